/*
 * Reacts to the first two rows of ScheduledList; a click on any other position only opens and
 * closes the settings database. For row 1 it reads DIRECT_PUSH and PERIODIC_SYNC from the first
 * DB_EAS_SETTINGS row and asks SyncSchedules.hasDefaultSchedules. A confirmation dialog then
 * passes control to PeriodicSyncClickListener or DismissListener, both of which are given this
 * listener.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

/**
 * Item click listener for ScheduledList of sync schedule presets.
 * Position 0 opens Customschedule; position 1 asks to turn the default schedule on unless direct push,
 * periodic sync and the default schedules are all already set.
 */
final class ScheduledListItemClickListener implements AdapterView.OnItemClickListener {

    final ScheduledList activity;

    ScheduledListItemClickListener(ScheduledList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
        // Opened for every click, even those that run no query, and closed in finally on each
        // path, including the early return.
        AccountSettingsDb settingsDb = new AccountSettingsDb(activity.activityContext);
        try {
            String logMsg = "adptrView::" + position + ":::" + id + ":::" + clickedView.getId();
            ScheduledList.debugLog();
            if (position == 0) {
                Intent customIntent = new Intent(activity.activityContext, Customschedule.class);
                activity.startActivityForResult(customIntent, 1);
            } else if (position == 1) {
                SyncSchedules schedules = activity.intentExtras;
                boolean hasDefaults = SyncSchedules.hasDefaultSchedules(activity.activityContext);
                String hasDefaultsMsg = "dExit......" + hasDefaults;
                ScheduledList.debugLog();
                Context context = activity.activityContext;
                Cursor cursor = settingsDb.queryAccount("DB_EAS_SETTINGS");
                // Requires at least one settings row; on an empty cursor getInt throws, and
                // finally still closes the database before the exception leaves.
                cursor.moveToFirst();
                int directPush = cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
                int periodicSync = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
                cursor.close();
                // Example: DIRECT_PUSH 1, PERIODIC_SYNC 1 and defaults present return with no
                // dialog; DIRECT_PUSH 0 with the rest unchanged shows the dialog.
                if (directPush == 1 && periodicSync == 1 && hasDefaults) {
                    return;
                }
                // The dialog is built on the activity itself rather than on activityContext.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.Alert)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("Default schedule will be turned ON, Proceed?")
                        .setPositiveButton(android.R.string.ok, new PeriodicSyncClickListener(this))
                        .setNegativeButton(R.string.cancel_button, new DismissListener(this))
                        .create().show();
            }
        } finally {
            settingsDb.close();
        }
    }
}
