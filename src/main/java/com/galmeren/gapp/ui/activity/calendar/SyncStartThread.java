/*
 * Background thread that logs, prepares the sync, sends message 8 to the progress screen and only
 * then sets the shared sync flags before the completion step.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class SyncStartThread extends Thread {
    SyncStartThread(final CalendarEventAddEdit activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit activity;

    @Override
    public final void run() {
        CalendarEventAddEdit.logEvent();
        // Here prepareSync runs while the flags still hold their earlier values;
        // SyncAfterProgressThread sets them first.
        activity.prepareSync();
        ProgressView.progressHandler.sendEmptyMessage(8);
        // The flags are set just before onSyncComplete, so completion sees a sync in progress,
        // ping not done and nothing pending.
        PingHandler.pingDone = false;
        EASSync.syncInProgress = true;
        SyncScheduler.syncPending = false;
        boolean syncInProgress = EASSync.syncInProgress;
        activity.onSyncComplete();

    }
}
