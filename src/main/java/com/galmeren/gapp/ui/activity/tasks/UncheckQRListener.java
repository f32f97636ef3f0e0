/*
 * Click handler that clears endAfterRadio and endByRadio so noEndRadio stands alone among the end
 * options, then gives noEndRadio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class UncheckQRListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	UncheckQRListener(TaskRecurrenceTypes owner) {
		this.owner = owner;		
	}

	@Override
	public final void onClick(View v) {
		owner.endAfterRadio.setChecked(false);
		owner.endByRadio.setChecked(false);
		owner.noEndRadio.requestFocusFromTouch();
	}
}
