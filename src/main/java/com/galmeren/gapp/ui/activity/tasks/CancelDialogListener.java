/*
 * Dialog button handler that cancels its dialog whatever button index arrives, so any cancel
 * listener set on that dialog then runs.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    final TaskView view;

    CancelDialogListener(TaskView taskview) {
        super();
        view = taskview;
    }
}
