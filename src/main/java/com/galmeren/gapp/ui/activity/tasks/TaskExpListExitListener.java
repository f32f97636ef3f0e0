/*
 * Dialog button handler that finishes the task list activity only while PolicyManager reports a
 * pending device wipe; otherwise the click does nothing here.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class TaskExpListExitListener implements DialogInterface.OnClickListener {
    final TaskExpList activity;

    TaskExpListExitListener(TaskExpList activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (PolicyManager.deviceWipePending) { 
        	activity.finish();
        }
    }
}
