/*
 * Relays each message's what code to the shared ProgressView.progressHandler as an empty message.
 * Once EASSync.syncCancelled is set, messages are dropped, so a cancelled sync stops driving the
 * progress view.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class TaskExpListProgressHandler extends Handler {
    final TaskExpList activity;
    
    TaskExpListProgressHandler(TaskExpList activity)
    {
        this.activity = activity;
    }
    
    public final void handleMessage(Message message)
    {
        if (! EASSync.syncCancelled) ProgressView.progressHandler.sendEmptyMessage(message.what);
    }
}
