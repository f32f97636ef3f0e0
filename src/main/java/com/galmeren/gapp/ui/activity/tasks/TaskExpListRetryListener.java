/*
 * Dialog button handler that calls the activity's onSyncConfirmed, regardless of which button was
 * pressed.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskExpListRetryListener implements DialogInterface.OnClickListener {
    final TaskExpList activity;

    TaskExpListRetryListener(TaskExpList activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    activity.onSyncConfirmed();
    }
}
