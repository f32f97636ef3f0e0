/*
 * Confirmation handler for the reminder list: with clearAll it dismisses every reminder through
 * TaskReminderView, otherwise it marks the reminder at its stored position as fired and then
 * finishes the activity or reloads the list.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.prefs.SyncSchedules;

final class ReminderConfirmListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	private final boolean clearAll;
	/**
	 * Index into owner.serverIds fixed when the dialog was built, not read from selectedPosition
	 * at click time.
	 */
	private final int position;
	
	ReminderConfirmListener(TaskReminderView owner, boolean clearAll, int position) {
		this.owner = owner;
		this.clearAll = clearAll;
		this.position = position;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TaskDatabase db = new TaskDatabase(owner.context);
		try {
			// Clear all reminders, or mark the one at position as fired
			if(clearAll) {
				TaskReminderView.dismissAllReminders(owner);
			} else {
				db.insertReminder("REM_STATUS", "FIRED", "SERVERID", owner.serverIds[position]);
				// With exactly one server id, notification 5 is cancelled and the activity
				// finishes; with more, loadReminders refreshes the list, as in
				// FiredNotifyListener.
				if(owner.serverIds.length == 1) {
					SyncSchedules.needsRestart = false;
					NotificationManager nm = (NotificationManager)owner.getApplication().getSystemService(TaskReminderView.NOTIFICATION_SERVICE);
					nm.cancel(5);
					owner.finish();
				} else {
					owner.loadReminders();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closed in finally so it is released even after an exception is printed.
			db.close();
		}
	}
}
