/*
 * Dialog button handler for the contact compose screen that finishes the screen only while a
 * device wipe is pending; otherwise the click does nothing here.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class WipeDialogListener implements DialogInterface.OnClickListener {

    final ContactCompose compose;

    WipeDialogListener(final ContactCompose compose) {
        this.compose = compose;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {
        // The wipe flag is not cleared here, so it stays set for later checks.
        if (PolicyManager.deviceWipePending) {
        	compose.finish();
        }
    }
}
