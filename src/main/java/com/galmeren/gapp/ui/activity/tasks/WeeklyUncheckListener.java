/*
 * Click handler that clears regenerateRadio so the weekly choice stands alone, then gives
 * weekRadio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class WeeklyUncheckListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	WeeklyUncheckListener(TaskRecurrenceTypes owner) {
		this.owner = owner;		
	}

	@Override
	public final void onClick(View v) {
		owner.regenerateRadio.setChecked(false);
		owner.weekRadio.requestFocusFromTouch();
	}
}
