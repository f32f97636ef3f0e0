/*
 * Dialog button handler that finishes the task list activity only while
 * PolicyManager.deviceWipePending is true; any other click leaves the activity open.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class TaskExpListFinishListener implements DialogInterface.OnClickListener {
    final TaskExpList activity;
    
    TaskExpListFinishListener(TaskExpList activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        if (PolicyManager.deviceWipePending)
        {
        activity.finish();
        }
    }
}
