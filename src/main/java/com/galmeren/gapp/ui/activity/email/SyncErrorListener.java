package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

/**
 * OK button for the sync error dialog; it finishes the list only when a device wipe is still
 * pending.
 */
final class SyncErrorListener implements DialogInterface.OnClickListener {
    final SyncMessageHandler handler;

    SyncErrorListener(SyncMessageHandler handler) {
        super();
        this.handler = handler;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if(PolicyManager.deviceWipePending) {
         this.handler.list.finish();
        }
    }
}
