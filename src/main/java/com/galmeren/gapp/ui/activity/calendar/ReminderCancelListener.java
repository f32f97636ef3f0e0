/*
 * Click listener that closes the reminder settings activity without setting a result or changing
 * its reminder value.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class ReminderCancelListener implements View.OnClickListener {

	final ReminderSettings settings;

	ReminderCancelListener(ReminderSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View v) {
		settings.finish();
	}
}
