package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	NoOpDialogClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	/**
	 * Left empty on purpose: the button only dismisses the dialog.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

	}

}
