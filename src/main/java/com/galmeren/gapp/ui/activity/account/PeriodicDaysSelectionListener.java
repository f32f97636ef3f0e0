package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/** Records which periodic-days option is checked in the dialog. */
final class PeriodicDaysSelectionListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    PeriodicDaysSelectionListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        ListView listView = alert.getListView();
        listView.getCheckedItemPositions();
        // The first checked position of 0, 1 and 2 wins; if none is checked, idp_ish
        // keeps its previous value.
        if (listView.getCheckedItemPositions().get(0)) {
            schedule.idp_ish = 0;
        } else if (listView.getCheckedItemPositions().get(1)) {
            schedule.idp_ish = 1;
        } else if (listView.getCheckedItemPositions().get(2)) {
            schedule.idp_ish = 2;
        }
        String message = "iSelected..........." + schedule.idp_ish;
        Customschedule.logSelection();
    }
}
