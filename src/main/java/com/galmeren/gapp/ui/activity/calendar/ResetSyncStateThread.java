/*
 * Background thread that resets the shared sync flags and then runs the activity's sync-completion
 * step. When started, onSyncComplete runs on this thread, not on the UI thread.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;

final class ResetSyncStateThread extends Thread {
    ResetSyncStateThread(final CalendarEventAddEdit activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit activity;

    @Override
    public final void run() {
        // These static flags are shared with the ping and scheduler code, so they are set before
        // onSyncComplete reads the sync state.
        PingHandler.pingDone = false;
        EASSync.syncInProgress = true;
        SyncScheduler.syncPending = false;
        boolean syncInProgress = EASSync.syncInProgress;
        activity.onSyncComplete();

    }
}
