/*
 * Clears PingHandler.pingDone and SyncScheduler.syncPending and sets EASSync.syncInProgress, then
 * runs MenuGrid.runInboxSync on this thread. An exception from it is not caught here and ends the
 * thread.
 */
package com.galmeren.gapp.ui.activity;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;

// start initial sync
final class StartSyncThreadTwo extends Thread {

    final MenuGrid grid;

    StartSyncThreadTwo(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public void run() {
        PingHandler.pingDone = false;
        EASSync.syncInProgress = true;
        SyncScheduler.syncPending = false;
        boolean inProgress = EASSync.syncInProgress;
        MenuGrid.runInboxSync(grid);
    }

}
