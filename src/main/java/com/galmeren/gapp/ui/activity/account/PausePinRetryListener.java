/*
 * Handles a dialog button that sends the user from PausePinEntry to PasswordEntry. The result
 * returns under request code 1, the same code PausePinConfirmListener uses once the miss threshold
 * is reached.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog listener for PausePinEntry that launches PasswordEntry.
 */
final class PausePinRetryListener implements DialogInterface.OnClickListener {

    final PausePinEntry activity;

    PausePinRetryListener(PausePinEntry activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent retryIntent = new Intent(activity.activityContext, PasswordEntry.class);
        activity.startActivityForResult(retryIntent, 1);
    }
}
