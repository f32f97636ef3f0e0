/*
 * Dialog button handler that opens the given URI with ACTION_VIEW and then closes the reminder
 * screen. Closing clears wasSynced, unregisters the screen receiver and releases
 * SyncSchedules.isLocked.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.prefs.SyncSchedules;

final class ViewUriAndFinishListener implements DialogInterface.OnClickListener {

    ViewUriAndFinishListener(CalendarReminderView s, Uri uri) {
        reminderView = s;
        this.uri = uri;
    }

    final CalendarReminderView reminderView;

    private final Uri uri;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                uri);
        // The view intent is started before finish(), so it is launched from an activity that is
        // still running.
        reminderView.startActivity(i);
        // unregisterReceiver throws when the receiver is not registered; the catch lets the finish
        // steps below still run.
        try {
            SyncSchedules.wasSynced = false;
            reminderView.unregisterReceiver(reminderView.screenReceiver);
        } catch (Exception e) {
        }
        SyncSchedules.isLocked = false;
        reminderView.finish();
        SyncSchedules.isLocked = false;
    }

}
