/*
 * On click, opens the activity's managed dialog 10 and moves touch focus to the end-hour field.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class ShowDialog10ClickListener implements View.OnClickListener {
	ShowDialog10ClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(View v) {
		// showDialog creates the dialog for this id through the activity on first use and reuses
		// it afterwards.
		activity.showDialog(10);
		activity.endHourEdit.requestFocusFromTouch();
	}
}
