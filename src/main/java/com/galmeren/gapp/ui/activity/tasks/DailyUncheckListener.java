/*
 * Click handler that clears the everyDay and regenerate radios so the everyWeekday choice stands
 * alone, then gives everyWeekdayRadio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class DailyUncheckListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	DailyUncheckListener(TaskRecurrenceTypes owner) {
		this.owner = owner;		
	}

	@Override
	public final void onClick(View v) {
		owner.everyDayRadio.setChecked(false);
		owner.regenerateRadio.setChecked(false);
		owner.everyWeekdayRadio.requestFocusFromTouch();
	}
}
