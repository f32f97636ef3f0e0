/*
 * Handler that relays each message's what code as an empty message to ProgressView's static
 * progress handler, dropping the update when EASSync reports the sync cancelled.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class ProgressForwardHandler2 extends Handler {
	final ReadMail mail;

	ProgressForwardHandler2(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void handleMessage(Message message) {
		if (!EASSync.syncCancelled) {
			ProgressView.progressHandler.sendEmptyMessage(message.what);
		}
	}
}
