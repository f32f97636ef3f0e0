/*
 * Dialog button handler for TaskView that cancels its dialog on any click, behaving the same as
 * CancelDialogListener.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

    final TaskView view;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    DismissDialogListener(TaskView taskview) {
        super();
        view = taskview;
    }
}
