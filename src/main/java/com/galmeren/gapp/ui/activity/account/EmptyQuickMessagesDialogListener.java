/*
 * Gives a QuickMessagesView dialog a button whose click adds nothing beyond the dialog's own
 * dismissal.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/**
 * No-op dialog click listener for QuickMessagesView.
 */
final class EmptyQuickMessagesDialogListener implements DialogInterface.OnClickListener {

    final QuickMessagesView activity;

    EmptyQuickMessagesDialogListener(QuickMessagesView activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do Nothing
    }
}
