package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class MonthPickerItemListener implements DialogInterface.OnClickListener {
	
	final CalendarMonthView owner;
	private final CharSequence[] choices;

	MonthPickerItemListener(CalendarMonthView owner, CharSequence[] choices) {
		this.owner = owner;
		this.choices = choices;
	}
	
	/**
	 * Closes the dialog and passes the option the user has chosen
	 * on to the month view.
	 */
	public final void onClick(DialogInterface d, int item) {
		// The dialog is cancelled before the view switch happens.
		d.cancel();
		// The item index must be within the bounds of choices.
		owner.switchView(choices[item]);
	}
}
