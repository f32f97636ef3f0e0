/*
 * Dialog button handler that starts a refresh when menuAction is 0, and an event sync for any
 * other value.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class ModeDialogListener implements DialogInterface.OnClickListener {

	final CalendarDayView owner;

	ModeDialogListener(CalendarDayView view) {
		owner = view;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (owner.menuAction == 0)
			owner.startRefresh();
		else {
			owner.startEventSync();
		}
	}
}
