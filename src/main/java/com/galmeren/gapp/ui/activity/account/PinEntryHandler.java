package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Handler for PinEntry activity. Message 0 = password OK, launch pin entry; message 1 = password error.
 */
final class PinEntryHandler extends Handler {

    final PinEntry activity;

    PinEntryHandler(PinEntry activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 0 means the password was accepted and opens the PIN prompt with request code 25.
        // Message 1 shows an error. Other values are ignored.
        switch (msg.what) {
            case 0:
                Intent pinIntent = new Intent(activity.activityContext, PinPrompt.class);
                pinIntent.putExtra("IS_PIN", true);
                activity.startActivityForResult(pinIntent, 25);
                break;
            case 1:
                // Invalid password entered. Display error.
                activity.showSecurityAlert("Wrong password");
                break;
            default:
                break;
        }
    }
}
