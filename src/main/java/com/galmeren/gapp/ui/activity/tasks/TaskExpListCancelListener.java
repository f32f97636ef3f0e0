/*
 * Dialog button handler that cancels the dialog it belongs to and does nothing else, whichever
 * button was pressed.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskExpListCancelListener implements DialogInterface.OnClickListener {
    final TaskExpList activity;

    TaskExpListCancelListener(TaskExpList activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
