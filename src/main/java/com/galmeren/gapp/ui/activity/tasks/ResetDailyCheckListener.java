/*
 * Click handler that clears the everyWeekday and regenerate radios so the everyDay choice stands
 * alone, then gives everyDayRadio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ResetDailyCheckListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	ResetDailyCheckListener(TaskRecurrenceTypes owner) {
		this.owner = owner;		
	}

	@Override
	public final void onClick(View v) {
		owner.everyWeekdayRadio.setChecked(false);
		owner.regenerateRadio.setChecked(false);
		owner.everyDayRadio.requestFocusFromTouch();

	}
}
