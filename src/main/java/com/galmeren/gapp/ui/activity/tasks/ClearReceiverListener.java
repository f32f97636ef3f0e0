package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

/**
 * Unregister the receiver and check and return the recurrence
 *
 */
final class ClearReceiverListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;

	ClearReceiverListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		try {
			owner.unregisterReceiver(owner.screenReceiver);
		} catch (Exception ex) {
			// already unregistered
		}
		// Runs whether or not unregistering succeeded.
		TaskRecurrenceTypes.saveRecurrence(owner);
	}
}
