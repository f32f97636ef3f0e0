/*
 * Shows or hides the start and end hour fields to match the all-day checkbox, but only while the
 * recurrence text reads "Once"; for any other recurrence the fields are left as they are. Focus
 * then moves to the checkbox.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RepeatVisibilityListener implements View.OnClickListener {
	final CalendarEventAddEdit editor;

	RepeatVisibilityListener(CalendarEventAddEdit editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View view) {
		if (this.editor.allDayCheck.isChecked()) {
			if (this.editor.recurrenceEdit.getText().toString()
					.equals("Once")) {

				// 8 is View.GONE, so the hidden fields take no space; 0 below is View.VISIBLE.
				this.editor.startHourEdit.setVisibility(8);

				this.editor.endHourEdit.setVisibility(8);
			}
		} else if (this.editor.recurrenceEdit.getText().toString()
				.equals("Once")) {

			this.editor.startHourEdit.setVisibility(0);

			this.editor.endHourEdit.setVisibility(0);
		}

		this.editor.allDayCheck.requestFocusFromTouch();
	}
}
