/*
 * Reads which of the seven rows are checked in a confirmed multi-choice dialog and copies them
 * into the schedule's dayOptions array as 1 or 0. It then stores SyncSchedules.daysToMask of that
 * array in temp_shcount. When no row is checked, it shows an alert whose OK button, through
 * CustomPeriodicDaysRetryListener, shows dialog 2 again. Otherwise it labels the periodicsyncdays
 * button Custom.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

/** Stores the checked custom periodic days; asks again when none is checked. */
final class CustomPeriodicDaysConfirmListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    CustomPeriodicDaysConfirmListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cleared first so that enabled ends up true only if this confirmation checked at least
        // one day; a true value left from an earlier pass would skip the retry prompt below.
        schedule.enabled = false;
        ListView listView = ((AlertDialog) dialog).getListView();
        SparseBooleanArray checked = listView.getCheckedItemPositions();

        // Positions 0 to 6 map to the same index in dayOptions, so checking rows 1 and 3 leaves
        // {0,1,0,1,0,0,0}. A position that was never touched reads as false from the
        // SparseBooleanArray.
        if (checked.get(0)) {
            schedule.enabled = true;
            schedule.dayOptions[0] = 1;
        } else {
            schedule.dayOptions[0] = 0;
        }

        if (checked.get(1)) {
            schedule.enabled = true;
            schedule.dayOptions[1] = 1;
        } else {
            schedule.dayOptions[1] = 0;
        }

        if (checked.get(2)) {
            schedule.dayOptions[2] = 1;
            schedule.enabled = true;
        } else {
            schedule.dayOptions[2] = 0;
        }

        if (checked.get(3)) {
            schedule.enabled = true;
            schedule.dayOptions[3] = 1;
        } else {
            schedule.dayOptions[3] = 0;
        }

        if (checked.get(4)) {
            schedule.enabled = true;
            schedule.dayOptions[4] = 1;
        } else {
            schedule.dayOptions[4] = 0;
        }

        if (checked.get(5)) {
            schedule.enabled = true;
            schedule.dayOptions[5] = 1;
        } else {
            schedule.dayOptions[5] = 0;
        }

        if (checked.get(6)) {
            schedule.enabled = true;
            schedule.dayOptions[6] = 1;
        } else {
            schedule.dayOptions[6] = 0;
        }

        // The mask is written before the empty check, so temp_shcount is updated even when the
        // alert is shown and the button keeps its old label.
        schedule.temp_shcount = SyncSchedules.daysToMask(schedule.dayOptions);
        if (!schedule.enabled) {
            AlertDialog alrtDlg = new AlertDialog.Builder(schedule.context)
                .setTitle(R.string.customschedule)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.select_one_day)
                .setNeutralButton(android.R.string.ok, new CustomPeriodicDaysRetryListener(this))
                .create();
            alrtDlg.show();
        } else {
            Button selectPeriodicDaysTxt = (Button)schedule.findViewById(R.id.periodicsyncdays);
            selectPeriodicDaysTxt.setText("Custom");
        }
    }
}
