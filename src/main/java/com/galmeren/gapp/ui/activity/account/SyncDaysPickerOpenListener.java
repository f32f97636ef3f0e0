/*
 * Click handler that asks the schedule to show dialog 1, the id that CustomSyncDaysRetryListener
 * also reopens after an empty day selection.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

/** Opens the sync-days dialog. */
final class SyncDaysPickerOpenListener implements View.OnClickListener {
    final Customschedule schedule;

    SyncDaysPickerOpenListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(View view) {
        schedule.showDialog(1);
    }
}
