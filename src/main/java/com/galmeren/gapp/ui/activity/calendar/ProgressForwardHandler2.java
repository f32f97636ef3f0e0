package com.galmeren.gapp.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Just forward the intent to the progress bar
 */
final class ProgressForwardHandler2 extends Handler {

	final CalendarDayView owner;

	ProgressForwardHandler2(CalendarDayView view) {
		owner = view;
	}

	public final void handleMessage(Message msg) {
		// After a cancel there is no progress screen, so progress messages are dropped.
		if (!EASSync.syncCancelled) {
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
		}
	}
}
