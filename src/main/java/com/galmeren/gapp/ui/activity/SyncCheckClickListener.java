package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class SyncCheckClickListener implements DialogInterface.OnClickListener {

    SyncCheckClickListener(AlertStatus alertstatus) {
        super();
        status = alertstatus;
    }

    /**
     * Resets syncBox from syncMode: checked only when the mode is 1, unchecked for any other value.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        status.setResult(0);
        if(status.syncMode == 1)
        {
            status.syncBox.setChecked(true);
            return;
        } else
        {
            status.syncBox.setChecked(false);
            return;
        }
    }

    final AlertStatus status;
}
