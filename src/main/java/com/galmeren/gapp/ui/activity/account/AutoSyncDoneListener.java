/*
 * Dialog button handler that closes the settings screen only while PolicyManager reports a pending
 * device wipe. Otherwise the press just dismisses the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AutoSyncDoneListener implements DialogInterface.OnClickListener {
    final AutoSyncSettings settings;

    AutoSyncDoneListener(AutoSyncSettings settings) {
		this.settings = settings;
	}

	/**
     * Closes the settings screen when the flag is set.
     */
    public final void onClick(DialogInterface dialog, int which) {
        if (com.galmeren.eas.account.PolicyManager.deviceWipePending) {
        	settings.finish();
        }
    }
}
