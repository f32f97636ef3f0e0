/*
 * List-dialog handler that uses the tapped index to pick an entry of the activity's serverUrls. It
 * stores that entry in the static SyncSchedules.serverUrl, then reloads the task list.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskExpListChoiceListener implements DialogInterface.OnClickListener {
    final TaskExpList activity;

    TaskExpListChoiceListener(TaskExpList activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    	com.galmeren.eas.prefs.SyncSchedules.serverUrl=activity.serverUrls[which];
        activity.reload();
    }
}
