/*
 * Saves the PIN chosen in PinPrompt. The trimmed PIN and confirmation go through
 * PinPrompt.validatePin, whose outcome is read from the static validationFailed flag, not from the
 * returned message. Two blank fields fall back to the default PINs when both length bounds are
 * positive. A valid entry becomes four DB_EAS_ACCOUNT columns, and EASSync.pinRequired with
 * pinFlowActive then decides between finishing and exporting the account.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

/**
 * Save button click listener for PinPrompt activity.
 * Validates PIN input, persists PIN and remember-pin mode to DB, then either finishes
 * or navigates to AccountSaveSuccess.
 */
final class PinPromptSaveListener implements View.OnClickListener {

    final PinPrompt activity;
    private final EditText pinField;
    private final EditText confirmPinField;
    private final int mode;
    /**
     * Used with defaultConfirmPin only when both fields are blank and minLength and maxLength are
     * both positive.
     */
    private final String defaultPin;
    private final String defaultConfirmPin;
    /**
     * Neither bound is checked against the input here; together they only turn on the blank-field
     * default.
     */
    private final int minLength;
    private final int maxLength;

    PinPromptSaveListener(PinPrompt activity, EditText pinField, EditText confirmPinField,
            int mode, int minLength, int maxLength, String defaultPin, String defaultConfirmPin) {
        this.activity = activity;
        this.pinField = pinField;
        this.confirmPinField = confirmPinField;
        this.mode = mode;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.defaultPin = defaultPin;
        this.defaultConfirmPin = defaultConfirmPin;
    }

    @Override
    public void onClick(View v) {
        try {
            PinPrompt.init();
            // Reset before validating so a failure left by an earlier click cannot block this one.
            PinPrompt.validationFailed = false;
            String pin = pinField.getText().toString();
            String confirmPin = confirmPinField.getText().toString();
            String trimmedPin = pin.trim();
            String trimmedConfirm = confirmPin.trim();
            // The message is built from trimmed values but shown only when validationFailed is
            // set.
            String error = PinPrompt.validatePin(activity, mode, trimmedPin, trimmedConfirm);
            // Example: both fields blank, with minLength 4 and maxLength 8, clears any failure and
            // saves defaultPin and defaultConfirmPin. Blank fields with minLength 0 keep
            // validatePin's verdict. Without the default, pin and confirmPin keep their untrimmed
            // text, and that text is stored.
            if (pin.trim().length() == 0 && confirmPin.trim().length() == 0 && minLength > 0 && maxLength > 0) {
                PinPrompt.validationFailed = false;
                pin = defaultPin;
                confirmPin = defaultConfirmPin;
            }
            if (PinPrompt.validationFailed) {
                // The dialog's OK button returns focus to the PIN field through
                // PinPromptFocusListener.
                new AlertDialog.Builder(activity.activityContext)
                        .setTitle(R.string.pin_security_label)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(error)
                        .setPositiveButton(android.R.string.ok, new PinPromptFocusListener(this, pinField))
                        .create().show();
            } else {
                AccountSettingsDb db = new AccountSettingsDb(activity.activityContext);
                try {
                    EASSync.passwordChecked = false;
                    // Set before the screen finishes or starts another activity, both of which
                    // pause it.
                    activity.skipLockOnPause = true;
                    // Radios map to 0, 1, 3, 5 and 24. Only pinOneRadio also sets
                    // passwordExpiration to 1, and with no radio checked rememberPin keeps its
                    // earlier value.
                    if (activity.launchRadio.isChecked()) {
                        activity.rememberPin = 0;
                    } else if (activity.pinOneRadio.isChecked()) {
                        activity.rememberPin = 1;
                        activity.passwordExpiration = 1;
                    } else if (activity.pinThreeRadio.isChecked()) {
                        activity.rememberPin = 3;
                    } else if (activity.pinFiveRadio.isChecked()) {
                        activity.rememberPin = 5;
                    } else if (activity.dailyRadio.isChecked()) {
                        activity.rememberPin = 24;
                    }
                    // LAST_LOGIN gets only the day of the month, for example 9 on the 9th.
                    Calendar cal = Calendar.getInstance();
                    int currentDay = cal.get(Calendar.DAY_OF_MONTH);
                    String dayStr = String.valueOf(currentDay);
                    // Parallel arrays: cols[i] names the column that receives vals[i].
                    String[] cols = new String[4];
                    String[] vals = new String[4];
                    cols[0] = "PIN";
                    cols[1] = "CONFIRM_PIN";
                    cols[2] = "LAST_LOGIN";
                    cols[3] = "REMEMBER_PIN";
                    vals[0] = pin;
                    vals[1] = confirmPin;
                    vals[2] = dayStr;
                    vals[3] = String.valueOf(activity.rememberPin);
                    Context context = activity.activityContext;
                    db.upsertAccount("DB_EAS_ACCOUNT", cols, vals);
                    // A new PIN asked for while one is required (after the password was re-entered,
                    // or from the settings list) finishes with RESULT_OK. Otherwise the account is
                    // exported and the success screen opens.
                    if (EASSync.pinRequired && !EASSync.pinFlowActive) {
                        // pinRequired is cleared only on this path; the export path leaves it
                        // unchanged.
                        EASSync.pinRequired = false;
                        activity.setResult(-1);
                        activity.finish();
                    } else {
                        // The account file is written before AccountSaveSuccess starts. That
                        // screen receives getSyncSettings as extras under request code 1.
                        activity.saveAccountFile();
                        Intent successIntent = new Intent(activity.activityContext, AccountSaveSuccess.class);
                        successIntent.putExtras(activity.getSyncSettings());
                        activity.startActivityForResult(successIntent, 1);
                    }
                } finally {
                    // Closed after either navigation has been requested, and also when the write
                    // throws.
                    db.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including from the database write, ends the click with no message, and
            // the screen stays open.
            PinPrompt.init();
        }
    }
}
