/*
 * Save-button handler for TaskAddEdit. It unregisters the editor's screen receiver, ignoring any
 * failure, then saves either directly or after checking the subject. Exceptions from saveTask are
 * printed and not rethrown, so a failed save does not propagate out of the click.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

final class SaveTaskListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;
    /**
     * Bundle passed at construction; being non-null is one condition for skipping the subject
     * check.
     */
    private final Bundle savedState;

    @Override
    public final void onClick(View view) {
        try {
            editor.unregisterReceiver(editor.screenReceiver);
        } catch (Exception e) {
            ;
        }
        // With a saved-state bundle and a task id that is non-null and not "0", the subject check
        // is skipped.
        if (savedState != null && editor.editedTask != null && editor.editedTask.getId()  != null && !editor.editedTask.getId().equals("0")) {
            try {
                editor.saveTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A subject of only spaces, for example "   ", trims to length 0, so a warning is
            // shown and nothing is saved.
            if (editor.subjectField.getText().toString().trim().length() == 0) {
                (new AlertDialog.Builder(editor.context)).setIcon(0x1080027).setTitle("Warning").setMessage("Subject must not be empty").setPositiveButton(0x104000a, null).create().show();
                return;
            } else {
                try {
                    editor.saveTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return;
    }

    SaveTaskListener(TaskAddEdit taskaddedit, Bundle bundle) {
        super();
        editor = taskaddedit;

        savedState = bundle;
    }
}
