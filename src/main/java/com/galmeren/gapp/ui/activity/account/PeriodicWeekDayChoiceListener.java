/*
 * Multi-choice toggle handler that records nothing per click. The list view keeps each row's
 * checked state, which confirm handlers such as CustomPeriodicDaysConfirmListener read through
 * getCheckedItemPositions.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

/*
 ** Day toggles are read when the dialog is confirmed.
 */
final class PeriodicWeekDayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final Customschedule schedule;

    PeriodicWeekDayChoiceListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        ((AlertDialog) dialog).getListView();
    }
}
