/*
 * Handles OK on the no-day-checked alert by asking the owner's schedule to show dialog 2 again,
 * the same id that PeriodicDaysPickerOpenListener opens.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/** Prompt again if no days get checked */
final class CustomPeriodicDaysRetryListener implements DialogInterface.OnClickListener {
    final CustomPeriodicDaysConfirmListener owner;

    CustomPeriodicDaysRetryListener(CustomPeriodicDaysConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.schedule.showDialog(2);
    }
}
