/*
 * Click handler for the reminder checkbox that shows the reminder date and time fields when it is
 * checked and hides them with GONE when it is not.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ReminderToggleListener implements View.OnClickListener {

	final TaskAddEdit owner;
	
	ReminderToggleListener(TaskAddEdit owner) {
		this.owner = owner;		
	}

	@Override
	public final void onClick(View v) {
		if(owner.reminderCheck.isChecked()) {
			owner.reminderDateField.setVisibility(View.VISIBLE);
			owner.reminderTimeField.setVisibility(View.VISIBLE);
			// Both branches then move focus to dateCompletedCheck, calling requestFocusFromTouch
			// as well so focus also lands in touch mode.
			owner.dateCompletedCheck.requestFocus();
			owner.dateCompletedCheck.requestFocusFromTouch();
		} else {
			// GONE, unlike INVISIBLE, also frees the layout space the fields took.
			owner.reminderDateField.setVisibility(View.GONE);
			owner.reminderTimeField.setVisibility(View.GONE);
			owner.dateCompletedCheck.requestFocus();
			owner.dateCompletedCheck.requestFocusFromTouch();
		}
	}
}
