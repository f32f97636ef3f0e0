/*
 * Handles a dialog button that sends the user from PinEntry to PasswordEntry. The result returns
 * under request code 1, the same code PinEntryConfirmListener uses once the miss threshold is
 * reached.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog listener for PinEntry that launches PasswordEntry.
 */
final class PinEntryRetryListener implements DialogInterface.OnClickListener {

    final PinEntry activity;

    PinEntryRetryListener(PinEntry activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity.activityContext, PasswordEntry.class);
        activity.startActivityForResult(intent, 1);
    }
}
