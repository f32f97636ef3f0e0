/*
 * Click handler on the add/edit screen that asks the activity to show dialog id 1, then moves
 * focus to startDateField.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class TaskAddEditDateClickListener implements View.OnClickListener {
    final TaskAddEdit activity;
    
    TaskAddEditDateClickListener(TaskAddEdit activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        activity.showDialog(1);
    activity.startDateField.requestFocusFromTouch();
    activity.startDateField.requestFocus();
    }
}
