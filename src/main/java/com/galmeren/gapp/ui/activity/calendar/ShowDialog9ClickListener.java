/*
 * On click, opens the activity's managed dialog 9 and moves touch focus to the end-date field.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class ShowDialog9ClickListener implements View.OnClickListener {
	ShowDialog9ClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(View v) {
		// The id 9 is resolved by the activity's managed dialog callbacks, which build the dialog
		// once.
		activity.showDialog(9);
		activity.endDateEdit.requestFocusFromTouch();
	}
}
