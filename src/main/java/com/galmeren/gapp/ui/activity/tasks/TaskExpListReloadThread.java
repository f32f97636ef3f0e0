/*
 * Background thread whose only work is calling the activity's loadTasks, which keeps the load off
 * the UI thread.
 */
package com.galmeren.gapp.ui.activity.tasks;

final class TaskExpListReloadThread extends Thread {
    final TaskExpList activity;
    
    TaskExpListReloadThread(TaskExpList activity)
    {
        this.activity = activity;
    }
    
    public final void run()
    {
        activity.loadTasks();
    }
}
