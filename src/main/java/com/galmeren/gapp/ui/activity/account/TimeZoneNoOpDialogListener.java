/*
 * Gives an RTimeZone dialog a button whose click adds nothing beyond the dialog's own dismissal.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/**
 * No-op dialog click listener for RTimeZone.
 */
final class TimeZoneNoOpDialogListener implements DialogInterface.OnClickListener {

    final RTimeZone activity;

    TimeZoneNoOpDialogListener(RTimeZone activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do Nothing
    }
}
