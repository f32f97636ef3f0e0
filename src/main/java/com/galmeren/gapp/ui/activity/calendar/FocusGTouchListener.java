/*
 * Turns touches on the recurrence field into focus plus the recurrence choice list, acting only
 * when the finger lifts so each tap opens it once.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.MotionEvent;
import android.view.View;

final class FocusGTouchListener implements View.OnTouchListener {
	FocusGTouchListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			activity.recurrenceEdit.requestFocusFromTouch();
			CalendarEventAddEdit.showRecurrenceChoices(activity);
		}
		// true consumes every event, so the view's default touch handling, including the keyboard,
		// does not run for this field.
		return true;
	}
}
