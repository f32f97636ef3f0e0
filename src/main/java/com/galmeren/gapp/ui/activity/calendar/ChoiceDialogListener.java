/*
 * Dialog handler for a list of options that passes the picked option and a fixed tag string back
 * to the day view.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * called when any option is selected
 */
final class ChoiceDialogListener implements DialogInterface.OnClickListener {

	final CalendarDayView owner;

	ChoiceDialogListener(CalendarDayView view, CharSequence choices[],
			String s) {
		owner = view;
		this.choices = choices;
		tagData = s;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// which indexes choices, so the array must match the items shown in the dialog, in the
		// same order.
		owner.onChoiceSelected(choices[which], tagData);
	}

	private final CharSequence choices[];
	private final String tagData;
}
