/*
 * Click handler on the add/edit screen that asks the activity to show dialog id 2, then moves
 * focus to dueDateField.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class TaskAddEditTimeClickListener implements View.OnClickListener {
    final TaskAddEdit activity;
    
    TaskAddEditTimeClickListener(TaskAddEdit activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        activity.showDialog(2);
    activity.dueDateField.requestFocusFromTouch();
    activity.dueDateField.requestFocus();
    }
}
