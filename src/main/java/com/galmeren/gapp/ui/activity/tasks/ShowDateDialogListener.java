/*
 * Click handler that opens the editor's managed dialog 4 and moves focus onto the reminder date
 * field, first by touch and then by a plain focus request.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ShowDateDialogListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        editor.showDialog(4);
        editor.reminderDateField.requestFocusFromTouch();
        editor.reminderDateField.requestFocus();
    }

    ShowDateDialogListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
