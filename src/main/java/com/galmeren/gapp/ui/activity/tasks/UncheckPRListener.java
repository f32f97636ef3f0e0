/*
 * Click handler that clears noEndRadio and endByRadio so endAfterRadio stands alone among the end
 * options, then gives endAfterRadio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class UncheckPRListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	UncheckPRListener(TaskRecurrenceTypes owner) {
		this.owner = owner;		
	}

	@Override
	public final void onClick(View v) {
		owner.noEndRadio.setChecked(false);
		owner.endByRadio.setChecked(false);
		owner.endAfterRadio.requestFocusFromTouch();
	}
}
