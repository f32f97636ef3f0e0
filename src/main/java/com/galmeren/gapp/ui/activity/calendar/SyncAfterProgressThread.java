/*
 * Background thread that marks a sync as running, prepares it, tells the progress screen with
 * message 8 and then runs the activity's completion step.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class SyncAfterProgressThread extends Thread {
    SyncAfterProgressThread(final CalendarEventAddEdit  activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit  activity;

    @Override
    public final void run() {
        // Unlike SyncStartThread, the flags are set before prepareSync, so the preparation already
        // sees a sync marked in progress and none pending.
        PingHandler.pingDone = false;
        EASSync.syncInProgress = true;
        SyncScheduler.syncPending = false;
        boolean syncInProgress = EASSync.syncInProgress;
        activity.prepareSync();
        // ProgressView's static handler must already exist, or this call throws
        // NullPointerException.
        ProgressView.progressHandler.sendEmptyMessage(8);
        activity.onSyncComplete();

    }
}
