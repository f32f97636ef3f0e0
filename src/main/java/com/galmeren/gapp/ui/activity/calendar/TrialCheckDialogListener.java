/*
 * Dialog button handler that checks reminderView.licenseKey with billing, shows dialog 4 when the
 * key is not licensed, and then dismisses the dialog in either case.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class TrialCheckDialogListener implements DialogInterface.OnClickListener {

    TrialCheckDialogListener(CalendarReminderView s) {
        reminderView = s;
    }

    final CalendarReminderView reminderView;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!reminderView.billing.isLicensed(reminderView.licenseKey))
            reminderView.showDialog(4);
        dialog.dismiss();
    }

}
