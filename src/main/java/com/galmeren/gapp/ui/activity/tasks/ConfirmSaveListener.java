/*
 * Dialog click handler bound to a TaskView; its action is the same for every button index.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Deletes the shown task, then returns RESULT_OK and closes.
 */
final class ConfirmSaveListener implements android.content.DialogInterface.OnClickListener {
    final TaskView view;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The task is removed before the result is set and the activity closes, so the deletion
        // has already run when the caller gets RESULT_OK.
        view.deleteTask();
        view.setResult(-1);
        view.finish();
    }

    ConfirmSaveListener(TaskView taskview) {
        super();
        view = taskview;

    }
}
