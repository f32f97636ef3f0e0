/*
 * Dialog button handler that dismisses the dialog, clears SyncSchedules.isLocked and finishes the
 * reminder activity.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.prefs.SyncSchedules;

final class ExitListener implements android.content.DialogInterface.OnClickListener {

	final TaskReminderView owner;

	ExitListener(TaskReminderView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SyncSchedules.isLocked = false;
		owner.finish();
		// isLocked is set false both before and after finish(), so it is false once this handler
		// returns.
		SyncSchedules.isLocked = false;
	}
}
