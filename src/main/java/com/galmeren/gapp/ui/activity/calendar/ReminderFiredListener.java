/*
 * Dialog button handler that either dismisses every reminder through
 * CalendarReminderView.dismissAllReminders or marks the single reminder at index as FIRED. The
 * allEvents flag, set at construction, chooses between the two.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.prefs.SyncSchedules;

final class ReminderFiredListener implements DialogInterface.OnClickListener {

    ReminderFiredListener(CalendarReminderView s, boolean b, int i) {
        reminderView = s;
        allEvents = b;
        index = i;
    }

    final CalendarReminderView reminderView;

    /**
     * When true, index is ignored and all reminders are dismissed together.
     */
    private final boolean allEvents;

    /**
     * Position in reminderView.serverIds of the reminder to mark; it must still be in range when
     * the button is clicked.
     */
    private final int index;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (allEvents)
            CalendarReminderView.dismissAllReminders(reminderView);
        else {
            CalendarDb db = new CalendarDb(
                    reminderView.context);
            try {
                db.updateReminderRecord("REM_STATUS",
                        "FIRED", "SERVERID",
                        reminderView.serverIds[index]);
                // A length of 1 means the marked reminder was the only one, so notification id 0
                // is cancelled and the screen closes instead of reloading.
                if (reminderView.serverIds.length == 1) {
                    SyncSchedules.wasSynced = false;
                    NotificationManager mNotificationMgr = (NotificationManager) reminderView.context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationMgr.cancel(0);
                    reminderView.finish();
                } else
                    reminderView.loadReminders();
            } catch (Exception e) {
                // Errors are printed and not rethrown, and the finally still closes the database.
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

}
