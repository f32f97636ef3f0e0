/*
 * On click, opens the activity's managed dialog 8 and moves touch focus to the start-hour field.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class ShowDialog8ClickListener implements View.OnClickListener {
	ShowDialog8ClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(View v) {
		// The id 8 selects the dialog the activity builds for managed dialogs; later clicks reuse
		// the same instance.
		activity.showDialog(8);
		activity.startHourEdit.requestFocusFromTouch();
	}
}
