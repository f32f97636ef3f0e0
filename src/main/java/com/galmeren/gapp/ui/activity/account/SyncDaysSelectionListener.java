package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/** Records which sync-days option is checked in the dialog. */
final class SyncDaysSelectionListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    SyncDaysSelectionListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        ListView listView = alert.getListView();
        listView.getCheckedItemPositions();
        // The first checked position of 0, 1 and 2 wins; if none is checked, idp
        // keeps its previous value.
        if (listView.getCheckedItemPositions().get(0)) {
            schedule.idp = 0;
        } else if (listView.getCheckedItemPositions().get(1)) {
            schedule.idp = 1;
        } else if (listView.getCheckedItemPositions().get(2)) {
            schedule.idp = 2;
        }
        String message = "idpSelected..........." + schedule.idp;
        Customschedule.logSelection();
    }
}
