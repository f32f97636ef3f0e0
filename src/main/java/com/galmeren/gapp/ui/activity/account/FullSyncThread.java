/*
 * Runs FullSync.handleSync on a background thread after clearing PingHandler.pingDone, which keeps
 * the full sync off the thread that starts it.
 */
package com.galmeren.gapp.ui.activity.account;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.gapp.ui.activity.EASSync;

final class FullSyncThread extends Thread {
    final FullSync sync;

    FullSyncThread(FullSync fullsync) {
        super();
        this.sync = fullsync;
    }

    @Override
    public final void run() {
        PingHandler.pingDone = false;
        boolean syncActive = EASSync.syncActive;
        FullSync.handleSync(sync);
    }
}
