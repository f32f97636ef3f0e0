/*
 * Confirms the periodic-days choice by branching on idp_ish. A value of 0 or 1 puts Every Day or
 * Week Days on the periodicsyncdays button, and 2 shows dialog 4 so the days can be picked
 * individually.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.gapp.ui.activity.R;

/** Confirm the periodic preset choice; swap button label or open the custom picker. */
final class PeriodicDaysConfirmListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    PeriodicDaysConfirmListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String dpdcoID = "";
        Button dayToPush = (Button)schedule.findViewById(R.id.periodicsyncdays);
        if (schedule.idp_ish == 0) {
            dpdcoID = "Every Day";
        } else if (schedule.idp_ish == 1) {
            dpdcoID = "Week Days";
        } else if (schedule.idp_ish == 2) {
            dpdcoID = "Custom";
        }

        // For 2 the Custom label computed above is not applied here. Any idp_ish outside 0 to 2
        // leaves dpdcoID empty, so the button text is cleared.
        if (schedule.idp_ish == 2) {
            schedule.showDialog(4);
        } else {
            dayToPush.setText(dpdcoID);
        }
    }
}
