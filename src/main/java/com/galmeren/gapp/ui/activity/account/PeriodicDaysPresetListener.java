/*
 * Maps the schedule's sh label onto the periodic-day state, setting daycountsh and idp_ish, and
 * shows the same label on the periodicsyncdays button.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.gapp.ui.activity.R;

/** Applies the periodic-days label to the day option and bitmask and shows it on the button. */
final class PeriodicDaysPresetListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    PeriodicDaysPresetListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String dpdcoID = "";
        Button dayToPush = (Button)schedule.findViewById(R.id.periodicsyncdays);
        if (schedule.sh.equals("Every Day")) {
            dpdcoID = "Every Day";
            // 0x7f is 127, with all seven low bits set; the Week Days branch uses 62, which sets
            // bits 1 to 5 only.
            schedule.daycountsh = 0x7f;
            schedule.idp_ish = 0;
        } else if (schedule.sh.equals("Week Days")) {
            dpdcoID = "Week Days";
            schedule.daycountsh = 62;
            schedule.idp_ish = 1;
        } else if (schedule.sh.equals("Custom")) {
            dpdcoID = "Custom";
            schedule.idp_ish = 2;
        }

        dayToPush.setText(dpdcoID);
    }
}
