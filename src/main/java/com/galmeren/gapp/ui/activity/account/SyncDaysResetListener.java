/*
 * Unchecks all seven rows of the dialog's list, then re-derives idp and daycountdp from the dp
 * label and puts that label on the dpsyncdaysbutton. This is the same mapping
 * SyncDaysPresetListener applies, so the field state follows the saved label rather than any rows
 * checked in the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.gapp.ui.activity.R;

/** Clears all day checks and restores the sync-days option from its label. */
final class SyncDaysResetListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    SyncDaysResetListener(Customschedule schedule) {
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
        Button dayToPush = (Button)schedule.findViewById(R.id.dpsyncdaysbutton);
        if (schedule.dp.equals("Every Day")) {
            dpdcoID = "Every Day";
            // Every Day sets all seven low bits (127) and Week Days sets bits 1 to 5 (62). Custom
            // keeps daycountdp as it was, and an unmatched label leaves the button text empty.
            schedule.daycountdp = 0x7f;
            schedule.idp = 0;
        } else if (schedule.dp.equals("Week Days")) {
            dpdcoID = "Week Days";
            schedule.daycountdp = 62;
            schedule.idp = 1;
        } else if (schedule.dp.equals("Custom")) {
            dpdcoID = "Custom";
            schedule.idp = 2;
        }
        dayToPush.setText(dpdcoID);
    }
}
