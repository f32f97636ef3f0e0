/*
 * Dialog button handler that resets the periodic-sync schedules. It saves the current settings,
 * deletes every periodic-sync row, seeds the default schedules and relaunches the activity so the
 * new schedules are shown.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;

/**
 * Saves the settings, clears the periodic-sync schedules and restores the
 * default schedules.
 */
final class PeriodicSyncClickListener implements DialogInterface.OnClickListener
{
    final ScheduledListItemClickListener owner;

    PeriodicSyncClickListener(final ScheduledListItemClickListener listener)
    {
        owner = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog,
            final int whichButton)
    {
        final AccountSettingsDb db = new AccountSettingsDb(owner.activity.activityContext);
        // Any exception skips the remaining steps and is only printed, so a failed delete leaves
        // the old schedules in place and no relaunch happens; the helper is still closed.
        try {
            owner.activity.saveSettings();
            db.deleteAccountRows("DB_EAS_PERIODIC_SYNC");
            SyncSchedules schedules = owner.activity.intentExtras;
            SyncSchedules.seedDefaultSchedules(owner.activity.activityContext);
            owner.activity.relaunch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
