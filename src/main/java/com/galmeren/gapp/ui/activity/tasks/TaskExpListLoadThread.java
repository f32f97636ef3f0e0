/*
 * Background thread that clears PingHandler.pingDone and then runs the activity's syncTasks off
 * the UI thread. The sync handlers set pingDone back to true when a sync fails or completes.
 */
package com.galmeren.gapp.ui.activity.tasks;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.gapp.ui.activity.EASSync;

final class TaskExpListLoadThread extends Thread {
    final TaskExpList activity;
    
    TaskExpListLoadThread(TaskExpList activity)
    {
        this.activity = activity;
    }
    
    public final void run()
    {
        PingHandler.pingDone = false;
            boolean syncPending = EASSync.syncInProgress;
        activity.syncTasks();
    }
}
