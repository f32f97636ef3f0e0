/*
 * Confirm button of the reminder dialog. It turns the current reminderBox state into reminderMode,
 * 1 when checked and 0 when not, then calls updateReminderMode.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class ReminderConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    ReminderConfirmClickListener(AlertStatus alertstatus) {
        super();
        status = alertstatus;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        AlertStatus alertstatus = status;
        String s = (new StringBuilder("tglAR.isChecked(): ")).append(status.reminderBox.isChecked()).toString();
        AlertStatus.logCall();
        if(status.reminderBox.isChecked())
        {
            status.reminderMode = 1;
            // setChecked repeats the state just read, so the box does not change.
            status.reminderBox.setChecked(true);
        } else
        {
            status.reminderMode = 0;
            status.reminderBox.setChecked(false);
        }
        // Called after reminderMode is assigned, so it sees the confirmed value.
        status.updateReminderMode();
    }

    final AlertStatus status;
}
