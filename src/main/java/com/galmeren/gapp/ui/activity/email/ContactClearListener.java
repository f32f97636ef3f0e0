/*
 * Click handler that empties both the compose screen's mailId and the bound text field.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.EditText;

final class ContactClearListener implements View.OnClickListener {

    private final EditText textField;
    final ContactCompose compose;

    ContactClearListener(final ContactCompose compose,
                                final EditText text) {
        this.compose = compose;
        this.textField = text;
    }

    @Override
    public final void onClick(final View v) {
        // mailId is reset first and then written into the field, so both end up holding the same
        // empty value.
        compose.mailId = "";
        textField.setText(compose.mailId);
    }
}
