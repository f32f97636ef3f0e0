/*
 * Dialog button handler that takes no action, so the button only does what the dialog itself does
 * on a press.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class IgnoreDialogClickListener implements
		DialogInterface.OnClickListener {
	IgnoreDialogClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
