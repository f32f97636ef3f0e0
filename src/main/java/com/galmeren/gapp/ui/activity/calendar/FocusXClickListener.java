/*
 * On click, moves touch focus to the vibrate toggle and does nothing else.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class FocusXClickListener implements View.OnClickListener {
	FocusXClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(View v) {
		activity.vibrateToggle.requestFocusFromTouch();
	}
}
