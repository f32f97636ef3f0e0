/*
 * Dialog button handler that detaches the editor's screen receiver and then finishes the editor
 * without setting a result.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class ExitEditorListener implements android.content.DialogInterface.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
            editor.unregisterReceiver(editor.screenReceiver);
        } catch (Exception e) {
            ;
        }
        editor.finish();
    }

    ExitEditorListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
