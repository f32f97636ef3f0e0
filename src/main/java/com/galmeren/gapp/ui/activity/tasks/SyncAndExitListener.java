package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Runs the editor step behind access$4900, then closes with RESULT_OK.
 */
final class SyncAndExitListener implements android.content.DialogInterface.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        TaskAddEdit.access$4900(editor);
        editor.setResult(-1);
        editor.finish();
    }

    SyncAndExitListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
