/*
 * Confirms the sync-days choice by branching on idp. A value of 0 or 1 puts Every Day or Week Days
 * on the dpsyncdaysbutton, and 2 shows dialog 3 so the days can be picked individually.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.gapp.ui.activity.R;

/*
 ** Sync Days Confirm
 */
final class SyncDaysConfirmListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    SyncDaysConfirmListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String dpdcoID = "";
        Button dayToPush = (Button)schedule.findViewById(R.id.dpsyncdaysbutton);
        if (schedule.idp == 0) {
            dpdcoID = "Every Day";
        } else if (schedule.idp == 1) {
            dpdcoID = "Week Days";
        } else if (schedule.idp == 2) {
            dpdcoID = "Custom";
        }

        // For 2 the Custom label computed above is not applied here. Any idp outside 0 to 2 leaves
        // dpdcoID empty, so the button text is cleared.
        if (schedule.idp == 2) {
            schedule.showDialog(3);
        } else {
            dayToPush.setText(dpdcoID);
        }

    }
}
