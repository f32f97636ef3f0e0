package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

/** Closes the settings screen on dialog click when the policy flag is set. */
final class SyncSettingsDialogDismissListener implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settings;

    SyncSettingsDialogDismissListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // The screen closes only while a device wipe is pending; otherwise clicking the dialog
        // just dismisses it.
        if (PolicyManager.deviceWipePending) {
            settings.finish();
        }
    }
}
