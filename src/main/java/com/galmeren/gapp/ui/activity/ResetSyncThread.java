/*
 * Clears PingHandler.pingDone and SyncScheduler.syncPending and sets EASSync.syncInProgress, then
 * calls MenuGrid.runOtherCollectionSync on this background thread. Any exception from these steps
 * is dropped.
 */
package com.galmeren.gapp.ui.activity;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;

// reset sync
final class ResetSyncThread extends Thread {

    final MenuGrid grid;
    ResetSyncThread(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public void run() {
        try {
            PingHandler.pingDone = false;
            EASSync.syncInProgress = true;
            SyncScheduler.syncPending = false;
            boolean inProgress = EASSync.syncInProgress;
            MenuGrid.runOtherCollectionSync(grid);
        } catch (Exception e) {
            // ignore
        }

    }

}
