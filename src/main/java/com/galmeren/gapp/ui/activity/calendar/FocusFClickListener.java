/*
 * On click, moves touch focus to the reminder field and opens the reminder choice list.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class FocusFClickListener implements View.OnClickListener {
	FocusFClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(View v) {
		activity.reminderEdit.requestFocusFromTouch();
		// The static helper receives the activity explicitly because this listener is a separate
		// class from it.
		CalendarEventAddEdit.showReminderChoices(activity);
	}
}
