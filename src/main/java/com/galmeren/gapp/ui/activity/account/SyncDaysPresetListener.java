/*
 * Maps the schedule's dp label onto the sync-day state, setting daycountdp and idp, and shows the
 * same label on the dpsyncdaysbutton.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.gapp.ui.activity.R;

/** Applies the sync-days label to the day option and bitmask and shows it on the button. */
final class SyncDaysPresetListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    SyncDaysPresetListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String dpdcoID = "";
        Button dayToPush = (Button)schedule.findViewById(R.id.dpsyncdaysbutton);

        if (schedule.dp.equals("Every Day")) {
            dpdcoID = "Every Day";
            // 0x7f is 127, with all seven low bits set; the Week Days branch uses 62, which sets
            // bits 1 to 5 only.
            schedule.daycountdp = 0x7f;
            schedule.idp = 0;
        } else if (schedule.dp.equals("Week Days")) {
            dpdcoID = "Week Days";
            schedule.daycountdp = 62;
            schedule.idp = 1;
        } else if (schedule.dp.equals("Custom")) {
            // Custom sets only idp and keeps the previous daycountdp. A dp matching none of the
            // three labels changes no state but sets the button text to the empty string.
            dpdcoID = "Custom";
            schedule.idp = 2;
        }
        dayToPush.setText(dpdcoID);
    }
}
