package com.galmeren.gapp.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class ProgressForwardHandler extends Handler {
	
	final CalendarEventAddEdit owner;

	ProgressForwardHandler(CalendarEventAddEdit owner) {
		this.owner = owner;
	}
	
	/**
	 * Forwards the message code to the progress view unless the
	 * progress bar was cancelled.
	 */
	public final void handleMessage(Message msg) {
		// Once the progress bar is cancelled, progress codes are dropped rather than forwarded.
		if (!EASSync.syncCancelled) {
			// Only the message code is forwarded; the data bundle is not passed on.
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
		}
	}
}
