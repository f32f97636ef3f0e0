/*
 * Dialog button handler for the reminder screen: when billing reports that "ad_gapp" is not
 * licensed it shows dialog 4, and it always dismisses the dialog afterwards.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class LicenseCheckDialogListener implements DialogInterface.OnClickListener {

    LicenseCheckDialogListener(CalendarReminderView s) {
        reminderView = s;
    }

    final CalendarReminderView reminderView;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!reminderView.billing.isLicensed("ad_gapp"))
            reminderView.showDialog(4);
        dialog.dismiss();
    }


}
