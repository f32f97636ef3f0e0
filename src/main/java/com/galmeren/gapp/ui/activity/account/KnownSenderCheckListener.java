/*
 * A click listener for the known-sender checkbox. It writes the box's checked state into
 * host.alreadySet and then gives the box touch focus.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class KnownSenderCheckListener implements View.OnClickListener {
    final OutOfOfficeSettings host;
    private final CheckBox knownSender;
    
    KnownSenderCheckListener(OutOfOfficeSettings host,CheckBox knownSender) {
        this.host=host;
        this.knownSender=knownSender;
    }
    
    public final void onClick(View v) {
        // Checking the box sets host.alreadySet to true; unchecking it sets the flag back to
        // false.
        if(knownSender.isChecked()) {
            host.alreadySet = true;
            if(host.unknownSenderChecked) {
            }
        } else {
            host.alreadySet = false;
        }
        knownSender.requestFocusFromTouch();
    }
}
