/*
 * Handles the OK button of PausePinEntry's mismatch alert and empties the PIN field once for each
 * error raised.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

/**
 * Dismiss listener for pause-pin error alert. Resets error flag and clears PIN field.
 */
final class PausePinErrorDismissListener implements DialogInterface.OnClickListener {

    final PausePinEntry activity;

    PausePinErrorDismissListener(PausePinEntry activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // PausePinConfirmListener sets hasError on each miss; resetting it here means later clicks
        // with no new error leave the field alone.
        if (activity.hasError) {
            activity.hasError = false;
            EditText pinField = (EditText) activity.findViewById(R.id.editTxtPin);
            pinField.setText("");
        }
    }
}
