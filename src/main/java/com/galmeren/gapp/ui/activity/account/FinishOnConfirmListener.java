/*
 * Dialog button handler that closes the preferences screen only while
 * PolicyManager.deviceWipePending is set; otherwise the dialog closes and the screen stays open.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishOnConfirmListener implements DialogInterface.OnClickListener {
    final EmailPreferences preferences;

    FinishOnConfirmListener(EmailPreferences emailpreferences) {
        this.preferences = emailpreferences;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (PolicyManager.deviceWipePending) {
            preferences.finish();
        }
    }
}
