/*
 * A click listener for the unknown-sender checkbox. It copies the box's checked state into
 * host.unknownSenderChecked, then moves touch focus to the box.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class ExternalSenderCheckListener implements View.OnClickListener {
    final OutOfOfficeSettings host;
    private final CheckBox unknownSender;
    
    ExternalSenderCheckListener(OutOfOfficeSettings host,CheckBox externalSender) {
        this.host=host;
        unknownSender=externalSender;
    }
    
    public final void onClick(View v) {
        if(unknownSender.isChecked()) {
            host.unknownSenderChecked = true;
            if(host.knownSenderChecked) {
            }
        } else {
            host.unknownSenderChecked = false;
        }
        // The box is given focus on every click, whether it ends up checked or unchecked.
        unknownSender.requestFocusFromTouch();
    }
}
