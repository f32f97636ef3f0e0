/*
 * Button handler for TaskAddEdit dialogs whose click is ignored, the same empty behaviour as
 * CancelNoOpListener and DismissNoOpListener.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class IgnoreDialogListener implements android.content.DialogInterface.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {}

    
    IgnoreDialogListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
