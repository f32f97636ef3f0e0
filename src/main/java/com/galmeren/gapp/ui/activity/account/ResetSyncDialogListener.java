/*
 * Dialog button that clears local data, resets provisionRetried and starts a new full sync, in
 * that order, so the sync starts only after the reset.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class ResetSyncDialogListener implements DialogInterface.OnClickListener {
    final FullSync sync;

    ResetSyncDialogListener(FullSync fullsync) {
        this.sync = fullsync;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        sync.resetLocalData();
        sync.provisionRetried = false;
        sync.startSync();
    }
}
