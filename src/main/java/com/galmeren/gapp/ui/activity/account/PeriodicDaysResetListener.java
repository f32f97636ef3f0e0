/*
 * Unchecks all seven rows of the dialog's list, then re-derives idp_ish and daycountsh from the sh
 * label and puts that label on the periodicsyncdays button. This is the same mapping
 * PeriodicDaysPresetListener applies, so the field state follows the saved label rather than any
 * rows checked in the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.gapp.ui.activity.R;

/** Clears all day checks and restores the periodic-days option from its label. */
final class PeriodicDaysResetListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    PeriodicDaysResetListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        ListView listView = alert.getListView();
        listView.getCheckedItemPositions();
        // Clearing rows 0 to 6 means a later read of this list's checked positions finds none set.
        listView.setItemChecked(0, false);
        listView.setItemChecked(1, false);
        listView.setItemChecked(2, false);
        listView.setItemChecked(3, false);
        listView.setItemChecked(4, false);
        listView.setItemChecked(5, false);
        listView.setItemChecked(6, false);
        String dpdcoID = "";
        Button dayToPush = (Button)schedule.findViewById(R.id.periodicsyncdays);
        if (schedule.sh.equals("Every Day")) {
            dpdcoID = "Every Day";
            // Every Day sets all seven low bits (127) and Week Days sets bits 1 to 5 (62). Custom
            // keeps daycountsh as it was, and an unmatched label leaves the button text empty.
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
