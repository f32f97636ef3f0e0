/*
 * Dialog button handler that unregisters the screen receiver and then always finishes the
 * activity.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class UnregisterReceiverClickListener implements
		DialogInterface.OnClickListener {
	UnregisterReceiverClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered; swallowing it lets finish still run.
			activity.unregisterReceiver(activity.screenReceiver);
		} catch (Exception _e) {
		}

		activity.finish();
	}
}
