/*
 * Cancel-on-click button handler for dialogs raised from TaskAddEdit: any button press cancels the
 * dialog it belongs to, whichever index is passed.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class CancelEditListener implements android.content.DialogInterface.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    CancelEditListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
