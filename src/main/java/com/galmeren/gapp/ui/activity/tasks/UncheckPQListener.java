/*
 * Click handler that clears noEndRadio and endAfterRadio so endByRadio stands alone among the end
 * options, then gives endByRadio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class UncheckPQListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	UncheckPQListener(TaskRecurrenceTypes owner) {
		this.owner = owner;		
	}

	@Override
	public final void onClick(View v) {
		owner.noEndRadio.setChecked(false);
		owner.endAfterRadio.setChecked(false);
		owner.endByRadio.requestFocusFromTouch();
	}
}
