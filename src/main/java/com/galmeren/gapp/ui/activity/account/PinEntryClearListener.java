/*
 * Handles a PinEntry dialog button by always emptying the PIN field; unlike
 * PinEntryErrorDismissListener, it checks no error flag first, so any alert it is attached to
 * resets the input.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

/**
 * Dismiss listener for PIN entry alert. Clears the PIN input field.
 */
final class PinEntryClearListener implements DialogInterface.OnClickListener {

    final PinEntry activity;

    PinEntryClearListener(PinEntry activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText pinField = (EditText) activity.findViewById(R.id.editTxtPin);
        pinField.setText("");
    }
}
