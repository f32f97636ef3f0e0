package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Dialog button handler that sets RESULT_OK (-1) on the editor and then finishes it; the result is
 * set before finish so it reaches the calling activity.
 */
final class ConfirmExitListener implements android.content.DialogInterface.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        editor.setResult(-1);
        editor.finish();
    }

    ConfirmExitListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;

    }
}
