package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dismiss listener for PIN validation error alert. Returns focus to the PIN input field.
 */
final class PinPromptFocusListener implements DialogInterface.OnClickListener {

    final PinPromptSaveListener listener;
    private final EditText focusField;

    PinPromptFocusListener(PinPromptSaveListener listener, EditText focusField) {
        this.listener = listener;
        this.focusField = focusField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Returns focus so the user can fix the PIN without tapping the field again.
        focusField.requestFocus();
    }
}
