/*
 * Dialog button handler for the reminder screen: it checks the "ad_gapp" product on the screen's
 * billing object, shows dialog 4 when that product is not licensed, and then dismisses the dialog.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class AdLicenseDialogListener implements DialogInterface.OnClickListener {

    AdLicenseDialogListener(CalendarReminderView s) {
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
