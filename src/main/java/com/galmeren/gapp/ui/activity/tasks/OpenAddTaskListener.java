/*
 * Dialog button handler that opens TaskAddEdit for the task at the view's taskPosition, passed as
 * the TASK_POS extra.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenAddTaskListener implements android.content.DialogInterface.OnClickListener {
    final TaskView view;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent editorIntent = new Intent(view.context, TaskAddEdit.class);
        editorIntent.putExtra("TASK_POS", view.taskPosition);
        // Request code 2 is the code the editor's reply carries when it comes back to TaskView's
        // onActivityResult.
        view.startActivityForResult(editorIntent, 2);
    }

    OpenAddTaskListener(TaskView taskview) {
        super();
        view = taskview;
    }
}
