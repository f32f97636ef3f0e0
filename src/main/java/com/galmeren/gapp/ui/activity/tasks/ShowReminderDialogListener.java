/*
 * Click handler that opens the editor's dialog 8 and then puts touch focus on the completed-time
 * field.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ShowReminderDialogListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        editor.showDialog(8);
        editor.completedTimeField.requestFocusFromTouch();
    }

    ShowReminderDialogListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
