/*
 * Closes a dialog by cancelling it when one of its buttons is pressed; the stored activity is not
 * used by the handler.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class CancelDialogClickListener implements
		DialogInterface.OnClickListener {
	CancelDialogClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// cancel() rather than dismiss() also fires any cancel listener set on the dialog before
		// it is closed.
		dialog.cancel();
	}
}
