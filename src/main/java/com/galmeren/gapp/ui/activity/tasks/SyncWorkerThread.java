/*
 * Background thread that marks a sync as started in shared static flags, clearing ping-done and
 * sync-pending and setting sync-in-progress, then runs the editor's runSync on this thread.
 */
package com.galmeren.gapp.ui.activity.tasks;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;

final class SyncWorkerThread extends Thread {
    final TaskAddEdit editor;

    @Override
    public final void run() {
        PingHandler.pingDone = false;
        EASSync.syncInProgress = true;
        SyncScheduler.syncPending = false;
        boolean syncEnabled = EASSync.syncEnabled;
        editor.runSync();
    }

    SyncWorkerThread(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
