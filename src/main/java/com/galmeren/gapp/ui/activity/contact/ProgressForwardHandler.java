package com.galmeren.gapp.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Passes progress messages on to ProgressView unless the search was cancelled.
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
		if (!EASSync.syncCancelled)
			//Forward an incoming message, m, to the progress thread:
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
	}
}
