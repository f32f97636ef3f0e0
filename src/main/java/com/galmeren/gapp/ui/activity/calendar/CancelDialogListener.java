/*
 * Dialog button handler that only cancels its dialog, which also runs any cancel listener set on
 * that dialog.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final CalendarDayEventView owner;

	CancelDialogListener(CalendarDayEventView event) {
		owner = event;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
