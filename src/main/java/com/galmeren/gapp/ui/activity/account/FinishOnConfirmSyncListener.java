/*
 * Closes the full sync screen from a dialog button, but only while PolicyManager.deviceWipePending
 * is true; if it is false, the click only dismisses the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishOnConfirmSyncListener implements DialogInterface.OnClickListener {
    final FullSync sync;

    FinishOnConfirmSyncListener(FullSync fullsync) {
        this.sync = fullsync;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (PolicyManager.deviceWipePending)
            sync.finish();
    }
}
