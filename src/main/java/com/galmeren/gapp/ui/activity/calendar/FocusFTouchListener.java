/*
 * Turns any touch on the reminder field into focus plus the reminder choice list, acting once per
 * gesture, when the finger lifts.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.MotionEvent;
import android.view.View;

final class FocusFTouchListener implements View.OnTouchListener {
	FocusFTouchListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final boolean onTouch(View v, MotionEvent ev) {
		// Only ACTION_UP triggers, so a single tap opens the list once instead of once for each
		// down and move event.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			activity.reminderEdit.requestFocusFromTouch();
			CalendarEventAddEdit.showReminderChoices(activity);
		}
		// Returning true consumes every touch event, so the view's own touch handling, such as
		// text editing, never runs.
		return true;
	}
}
