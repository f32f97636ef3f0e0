package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class EndDateTimePickerListener implements View.OnClickListener {
	
	final CalendarEventEdit owner;

	EndDateTimePickerListener(CalendarEventEdit owner) {
		this.owner = owner;
	}
	
	/**
	 * When clicked, launch the date and time picker activity with
	 * request code 1 for the end date and time.
	 */
	public final void onClick(View v) {
		Intent i = new Intent(owner, CalendarEventDateTimeSettings.class);
		// Request code 1 tells onActivityResult that the result is the end date and time.
		owner.startActivityForResult(i, 1);
	}
}
