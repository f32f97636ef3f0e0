package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class ContactMessageHandler extends Handler {
	final ContactCompose compose;

	ContactMessageHandler(ContactCompose compose) {
		this.compose = compose;
	}

	/**
	 * Forwards only the progress code to the shared progress view; after a cancel progress is
	 * dropped.
	 */
	public void handleMessage(Message msg) {
		if (!EASSync.syncCancelled)//Normal mode
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
	}
}
