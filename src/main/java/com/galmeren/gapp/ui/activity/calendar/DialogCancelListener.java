/*
 * Dialog button handler for the recurrence screen that only cancels the dialog; cancel, unlike
 * dismiss, also fires any cancel listener attached to the dialog.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

	DialogCancelListener(CalendarRecurrenceTypes recurrenceTypes) {
		this.recurrenceTypes = recurrenceTypes;
	}

	final CalendarRecurrenceTypes recurrenceTypes;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
