package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	
	final CalendarEventAddEdit owner;

	ToggleClickListener(CalendarEventAddEdit owner) {
		this.owner = owner;
	}
	
	/**
	 * Executed when the check box is clicked; shows or hides the related fields.
	 */
	public final void onClick(View v) {
		// The fields follow the checkbox state as it is after the click.
		if (owner.inviteCheck.isChecked()) {
			owner.showInviteFields();
		} else {
			owner.hideInviteFields();
		}
		// Focus goes back to the checkbox after the fields change.
		owner.inviteCheck.requestFocusFromTouch();
	}
}
