/*
 * Dialog button handler that marks the reminder at selectedPosition as FIRED in the calendar
 * database. It then either closes the reminder screen or reloads its list.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.prefs.SyncSchedules;

final class ReminderDismissListener implements DialogInterface.OnClickListener {

	ReminderDismissListener(CalendarReminderView s) {
		reminderView = s;
	}

	final CalendarReminderView reminderView;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		CalendarDb db = new CalendarDb(
				reminderView.context);
		try {
			db.updateReminderRecord("REM_STATUS",
					"FIRED", "SERVERID",
					reminderView.serverIds[reminderView.selectedPosition]);
			// With only one reminder in the list there is nothing left to show, so wasSynced is
			// cleared, notification id 0 is cancelled and the screen finishes; otherwise the list
			// is reloaded.
			if (reminderView.serverIds.length == 1) {
				SyncSchedules.wasSynced = false;
				NotificationManager mNotificationMgr = (NotificationManager) reminderView.context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationMgr.cancel(0);
				reminderView.finish();
			} else
				reminderView.loadReminders();
		} finally {
			// The database is closed here even when the update or the reload throws.
			db.close();
		}

	}

}
