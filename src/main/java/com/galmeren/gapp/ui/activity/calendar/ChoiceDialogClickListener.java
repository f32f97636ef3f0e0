package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * Fills the activity's reminder field with the reminder choice the user taps in a list dialog,
 * then closes that dialog.
 */
final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
	ChoiceDialogClickListener(final CalendarEventAddEdit activity,
			final String[] remindChoices) {
		this.activity = activity;
		this.remindChoices = remindChoices;
	}

	final CalendarEventAddEdit activity;
	private final String[] remindChoices;

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		dialog.cancel();
		// item is the tapped row index and must lie inside remindChoices, so the dialog's list has
		// to be built from this same array.
		activity.reminderEdit.setText(remindChoices[item]);

	}
}
