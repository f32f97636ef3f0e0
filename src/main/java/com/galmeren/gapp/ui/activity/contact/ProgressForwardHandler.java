package com.galmeren.gapp.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Passes progress messages on to ProgressView while no sync is running.
 */
final class ProgressForwardHandler extends Handler
{
	final SearchGAL owner;	
	
	ProgressForwardHandler(SearchGAL owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (!EASSync.syncRunning)
			//Forward an incoming message, m, to the progress thread:
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
	}
}
