/*
 * Handles the button of a PasswordEntry alert and empties the PIN field, but only while
 * PasswordEntry.dialogShown is set.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

/**
 * Clears the PIN input field when the wrong-password dialog is dismissed.
 */
final class ClearPinOnDismissListener implements DialogInterface.OnClickListener {

    final PasswordEntry activity;

    ClearPinOnDismissListener(PasswordEntry activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // PasswordCheckListener sets dialogShown before each alert it raises; clearing it here
        // makes later clicks with no new alert do nothing.
        if (activity.dialogShown) {
            activity.dialogShown = false;
            EditText pinField = (EditText) activity.findViewById(R.id.editTxtPin);
            pinField.setText("");
        }
    }
}
