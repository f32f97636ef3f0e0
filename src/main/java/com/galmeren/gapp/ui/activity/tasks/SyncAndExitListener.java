package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Lets go of the editor's sync wake lock, then closes with RESULT_OK.
 */
final class SyncAndExitListener implements android.content.DialogInterface.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        editor.releaseWakeLock();
        editor.setResult(-1);
        editor.finish();
    }

    SyncAndExitListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
