/*
 * Dialog button handler on the preferences screen that does nothing, so pressing the button only
 * closes the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final EmailPreferences preferences;

    NoOpDialogListener(EmailPreferences emailpreferences) {
        super();
        this.preferences = emailpreferences;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
