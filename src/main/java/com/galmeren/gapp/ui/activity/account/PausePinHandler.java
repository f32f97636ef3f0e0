/*
 * Turns message codes sent to PausePinEntry into UI actions; codes other than 0 and 1 are ignored.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Handler for PausePinEntry. Message 0 = password OK, launch pin entry; message 1 = password error.
 */
final class PausePinHandler extends Handler {

    final PausePinEntry activity;

    PausePinHandler(PausePinEntry activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // IS_PIN true and request code 25 match the PinPrompt launch in
                // PasswordCheckListener, so the result returns under the same code.
                Intent prompt = new Intent(activity.activityContext, PinPrompt.class);
                prompt.putExtra("IS_PIN", true);
                activity.startActivityForResult(prompt, 25);
                break;
            case 1:
                activity.showSecurityAlert("Wrong password");
                break;
            default:
                break;
        }
    }
}
