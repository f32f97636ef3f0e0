/*
 * On click, opens the activity's managed dialog 7 and moves touch focus to the start-date field.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class ShowDialog7ClickListener implements View.OnClickListener {
	ShowDialog7ClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(View v) {
		// The id 7 picks the dialog in the activity's managed dialog callbacks; a dialog shown
		// this way is created once and reused.
		activity.showDialog(7);
		activity.startDateEdit.requestFocusFromTouch();
	}
}
