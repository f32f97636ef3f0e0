/*
 * Click handler that clears the pattern radios belonging to the owner's current recurType and then
 * gives regenerateRadio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class RecurrenceResetListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceResetListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// recurType is compared with equals, so it must not be null; a value other than Daily,
		// Weekly, Monthly or Yearly clears nothing but still moves focus.
		if(owner.recurType.equals("Daily")) {
			owner.everyDayRadio.setChecked(false);
			owner.everyWeekdayRadio.setChecked(false);
		} else if(owner.recurType.equals("Weekly")) {
			owner.weekRadio.setChecked(false);
		} else if(owner.recurType.equals("Monthly")) {
			owner.dayOfMonthRadio.setChecked(false);
			owner.monthInstanceRadio.setChecked(false);
		} else if(owner.recurType.equals("Yearly")) {
			owner.monthOfYearRadio.setChecked(false);
			owner.yearlyInstanceRadio.setChecked(false);
		}
		owner.regenerateRadio.requestFocusFromTouch();
	}
}
