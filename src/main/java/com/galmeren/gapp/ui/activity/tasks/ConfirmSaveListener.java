package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Runs the TaskView step behind access$1900, then returns RESULT_OK and closes.
 */
final class ConfirmSaveListener implements android.content.DialogInterface.OnClickListener {
    final TaskView view;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        TaskView.access$1900(view);
        view.setResult(-1);
        view.finish();
    }

    ConfirmSaveListener(TaskView taskview) {
        super();
        view = taskview;

    }
}
