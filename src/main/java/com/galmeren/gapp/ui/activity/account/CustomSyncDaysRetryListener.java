/*
 * Handles OK on the no-day-checked alert by asking the owner's schedule to show dialog 1 again,
 * the same id that SyncDaysPickerOpenListener opens.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/** Prompt again if no days get checked */
final class CustomSyncDaysRetryListener implements DialogInterface.OnClickListener {
    final CustomSyncDaysConfirmListener owner;

    CustomSyncDaysRetryListener(CustomSyncDaysConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.schedule.showDialog(1);
    }
}
