/*
 * Click handler that keeps the completed-time field's visibility in step with the date-completed
 * checkbox.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ReminderToggleListener2 implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        // 0 is View.VISIBLE; 8 is View.GONE, which also removes the field's layout space.
        if (editor.dateCompletedCheck.isChecked()) {
            editor.completedTimeField.setVisibility(0);
            return;
        } else {
            editor.completedTimeField.setVisibility(8);
            return;
        }
    }

    ReminderToggleListener2(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;

    }
}
