/*
 * Dialog button listener that closes the AlertStatus alert through closeAlert, whichever button
 * was pressed.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    CancelClickListener(AlertStatus alertstatus) {
        super();
        status = alertstatus;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        status.closeAlert();
    }

    final AlertStatus status;
}
