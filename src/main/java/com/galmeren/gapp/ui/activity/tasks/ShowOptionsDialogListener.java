/*
 * Click handler that opens the editor's dialog 7, marks the editor's result as RESULT_OK right
 * away, and moves touch focus to the priority field.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ShowOptionsDialogListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        editor.showDialog(7);
        editor.setResult(-1);
        editor.priorityField.requestFocusFromTouch();
    }

    ShowOptionsDialogListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
