/*
 * OK handler for the alert raised by DoneClickListener; owner.owner is that listener's
 * TaskRecurrenceTypes activity.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

	final DoneClickListener owner;
	
	OkClickListener(DoneClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Closing the message opens the day chooser again.
		dialog.cancel();
		TaskRecurrenceTypes.showWeekDaysDialog(owner.owner);
	}
}
