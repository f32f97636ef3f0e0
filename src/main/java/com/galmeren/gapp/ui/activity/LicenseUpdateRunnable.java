/*
 * Merges purchased item names into the grid's ownedItems set and sets the global billing and sync
 * flags from the merged set; because it only adds, items from earlier runs still count. The names
 * are checked in order, so gapp_lic or up_gapp wins over ad_gapp.
 */
package com.galmeren.gapp.ui.activity;

import java.util.Set;

import com.galmeren.eas.prefs.SyncSchedules;

final class LicenseUpdateRunnable implements Runnable {
    final private Set items;
    final MenuGrid grid;

    LicenseUpdateRunnable(MenuGrid grid, Set items) {
        this.grid = grid;
        this.items = items;
    }

    @Override
    public void run() {
        grid.ownedItems.addAll(items);
        String mUpToDateString = "mOwnedItems in run"
                + grid.ownedItems;
        MenuGrid.logCall();

        // set the license flags from the owned items
        if (grid.ownedItems.contains("gapp_lic")
                || grid.ownedItems.contains("up_gapp")) {
            EASSync.flgBilling = true;
            SyncSchedules.dirty = false;
            SyncSchedules.syncEnabled = true;
        } else if (grid.ownedItems.contains("ad_gapp")) {
            SyncSchedules.dirty = true;
            EASSync.flgBilling = true;
            SyncSchedules.syncEnabled = true;
        } else {
            // When no known item is owned, billing and sync are turned off, while dirty keeps its
            // previous value.
            EASSync.flgBilling = false;
            SyncSchedules.syncEnabled = false;
        }

    }

}
