/*
 * Dialog button handler that only cancels its dialog, which also runs any cancel listener set on
 * it.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * 
 * Click listeners for dismiss dialog listeners
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	final CalendarDayEventView owner;

	DismissDialogListener(CalendarDayEventView event) {
		owner = event;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
