package com.galmeren.gapp.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Forwards only the message code to ProgressView. Messages that arrive after a cancel are dropped.
 */
final class UiHandler extends Handler {
	final AccountSettings settings;
	UiHandler(AccountSettings a) {
		super();
		settings = a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Forward the message to the progress view
		if (!EASSync.syncCancelled)
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
	}

}
