/*
 * Cancel button of the reminder dialog. It sets result 0, which is Activity.RESULT_CANCELED, and
 * flips reminderBox back to undo the tap that opened the dialog.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class ReminderCancelClickListener implements android.content.DialogInterface.OnClickListener {
    ReminderCancelClickListener(AlertStatus alertstatus) {
        super();
        status = alertstatus;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        status.setResult(0);
        if(status.reminderBox.isChecked())
            status.reminderBox.setChecked(false);
        else
            status.reminderBox.setChecked(true);
    }

    final AlertStatus status;
}
