/*
 * Runnable that merges a set of product ids into the reminder screen's pendingIds. It then sets
 * the global billing and sync flags from the whole merged set, not just from the ids it was given.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.eas.prefs.SyncSchedules;

import java.util.Set;

final class LicenseStateUpdater implements Runnable {

    LicenseStateUpdater(CalendarReminderView s, Set pending) {
        reminderView = s;
        this.pendingIds = pending;
    }

    final CalendarReminderView reminderView;

    private final Set pendingIds;

    @Override
    public final void run() {
        reminderView.pendingIds.addAll(pendingIds);

        // The order of the checks sets precedence: "gapp_lic" or "up_gapp" wins over "ad_gapp", so
        // a set holding both "ad_gapp" and "gapp_lic" ends with dirty false. When none of the
        // three ids is present, sync is turned off and dirty keeps its old value.
        if (reminderView.pendingIds.contains("gapp_lic")
                || reminderView.pendingIds.contains("up_gapp")) {
            EASSync.flgBilling = true;
            SyncSchedules.dirty = false;
            SyncSchedules.syncEnabled = true;
        } else if (reminderView.pendingIds.contains("ad_gapp")) {
            EASSync.flgBilling = true;
            SyncSchedules.dirty = true;
            SyncSchedules.syncEnabled = true;
        } else {
            EASSync.flgBilling = false;
            SyncSchedules.syncEnabled = false;
        }

    }

}
