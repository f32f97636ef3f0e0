/*
 * Dialog button handler that tests the reminder screen's own licenseKey, not a fixed product id,
 * against billing. It shows dialog 4 when that key is unlicensed and then dismisses the dialog.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class PurchaseCheckDialogListener implements DialogInterface.OnClickListener {

    PurchaseCheckDialogListener(CalendarReminderView s) {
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
