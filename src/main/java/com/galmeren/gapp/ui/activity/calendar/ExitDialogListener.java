/*
 * Exit button handler for the reminder screen: it dismisses the dialog, clears the shared
 * SyncSchedules.isLocked flag and finishes the reminder activity, clearing the flag again after
 * finish().
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.prefs.SyncSchedules;

final class ExitDialogListener implements DialogInterface.OnClickListener {

    ExitDialogListener(CalendarReminderView s) {
        reminderView = s;
    }

    final CalendarReminderView reminderView;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SyncSchedules.isLocked = false;
        reminderView.finish();
        SyncSchedules.isLocked = false;
    }

}
