/*
 * Click handler that opens the editor's dialog 5 and focuses the reminder time field, first in
 * touch mode and then by a plain focus request.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ShowTimeDialogListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        editor.showDialog(5);
        editor.reminderTimeField.requestFocusFromTouch();
        editor.reminderTimeField.requestFocus();
    }

    ShowTimeDialogListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
