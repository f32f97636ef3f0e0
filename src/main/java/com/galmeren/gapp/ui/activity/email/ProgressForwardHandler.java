package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Forwards each progress code unchanged, but only until the sync is cancelled.
 */
final class ProgressForwardHandler extends Handler {
	ProgressForwardHandler(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void handleMessage(final Message msg) {
		if (!EASSync.syncCancelled) {
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
		}
	}
}
