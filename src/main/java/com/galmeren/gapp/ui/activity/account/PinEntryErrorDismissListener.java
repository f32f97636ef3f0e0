package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

/**
 * Dismiss listener for PIN entry error alert. Resets error flag and clears PIN field.
 */
final class PinEntryErrorDismissListener implements DialogInterface.OnClickListener {

    final PinEntry activity;

    PinEntryErrorDismissListener(PinEntry activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears only after the confirm listener set hasError, then resets the flag.
        if (activity.hasError) {
            activity.hasError = false;
            EditText pinField = (EditText) activity.findViewById(R.id.editTxtPin);
            pinField.setText("");
        }
    }
}
