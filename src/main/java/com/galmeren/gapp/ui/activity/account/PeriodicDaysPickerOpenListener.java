/*
 * Click handler that asks the schedule to show dialog 2, the id that
 * CustomPeriodicDaysRetryListener also reopens after an empty day selection.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

/*
 **  Opens the periodic sync-days dialog.
 */
final class PeriodicDaysPickerOpenListener implements View.OnClickListener {
    final Customschedule schedule;

    PeriodicDaysPickerOpenListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(View view) {
        schedule.showDialog(2);
    }
}
