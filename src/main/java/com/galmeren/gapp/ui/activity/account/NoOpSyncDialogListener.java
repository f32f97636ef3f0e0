/*
 * Dialog button handler for the full sync screen with no action; pressing the button just closes
 * the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class NoOpSyncDialogListener implements DialogInterface.OnClickListener {
    final FullSync sync;

    NoOpSyncDialogListener(FullSync fullsync) {
        this.sync = fullsync;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
