/*
 * Dialog button handler that just cancels the dialog and changes nothing on the day view.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {

	final CalendarDayView owner;

	CloseDialogListener(CalendarDayView view) {
		owner = view;
	}

	public final void onClick(DialogInterface dialog, int which) {

		dialog.cancel();
	}
}
