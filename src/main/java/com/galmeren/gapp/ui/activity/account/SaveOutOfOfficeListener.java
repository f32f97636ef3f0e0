/*
 * Collects the two out-of-office messages and the two sender checkboxes from OutOfOfficeSettings
 * and returns them as result extras with RESULT_OK. The messages are first copied into the
 * activity's internalMessage and externalMessage fields, and the intent reads them from there. The
 * screen receiver is unregistered before anything else.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Click listener for saving OutOfOffice settings.
 */
final class SaveOutOfOfficeListener implements View.OnClickListener {

    private final EditText internalField;
    private final EditText externalField;
    private final CheckBox knownSenderBox;
    private final CheckBox unknownSenderBox;
    final OutOfOfficeSettings activity;

    SaveOutOfOfficeListener(OutOfOfficeSettings activity, EditText internalField,
            EditText externalField, CheckBox knownSenderBox, CheckBox unknownSenderBox) {
        this.activity = activity;
        this.internalField = internalField;
        this.externalField = externalField;
        this.knownSenderBox = knownSenderBox;
        this.unknownSenderBox = unknownSenderBox;
    }

    @Override
    public void onClick(View v) {
        // unregisterReceiver throws when the receiver is not registered; the exception is ignored
        // so saving still goes ahead.
        try {
            activity.unregisterReceiver(activity.screenReceiver);
        } catch (Exception ex) {
            // Do Nothing
        }
        activity.internalMessage = internalField.getText().toString();
        activity.externalMessage = externalField.getText().toString();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("INTERNAL_MSG", activity.internalMessage);
        resultIntent.putExtra("EXTERNAL_MSG", activity.externalMessage);
        // SENDER_INSIDE is always true; only the two external options follow the checkbox state.
        resultIntent.putExtra("SENDER_INSIDE", true);
        resultIntent.putExtra("EXTERNAL_KNOWN_SENDER", knownSenderBox.isChecked());
        resultIntent.putExtra("EXTERNAL_UNKNOWN_SENDER", unknownSenderBox.isChecked());
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
