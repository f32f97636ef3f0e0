/*
 * Opens the ReminderSettings activity for a result with request code 2. This code is distinct from
 * codes 0 and 1, which the start and end date pickers use.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class ReminderSettingsClickListener implements View.OnClickListener {
	
	final CalendarEventEdit owner;

	ReminderSettingsClickListener(CalendarEventEdit owner) {
		this.owner = owner;
	}
	
	/**
	 * When clicked, launch the reminder settings Activity
	 */
	public final void onClick(View v) {
		Intent i = new Intent(owner, ReminderSettings.class);
		owner.startActivityForResult(i, 2);
	}
}
