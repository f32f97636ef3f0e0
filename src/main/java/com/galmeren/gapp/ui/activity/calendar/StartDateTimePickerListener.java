package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class StartDateTimePickerListener implements View.OnClickListener {
	
	final CalendarEventEdit owner;

	StartDateTimePickerListener(CalendarEventEdit owner) {
		this.owner = owner;
	}
	
	/**
	 * When clicked, launch the date and time picker activity with
	 * request code 0 for the start date and time.
	 */
	public final void onClick(View v) {
		Intent i = new Intent(owner, CalendarEventDateTimeSettings.class);
		// Request code 0 tells onActivityResult that the result is the start date and time.
		owner.startActivityForResult(i, 0);
	}
}
