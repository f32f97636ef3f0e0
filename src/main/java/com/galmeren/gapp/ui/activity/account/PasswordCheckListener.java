/*
 * Checks the text typed into PasswordEntry against the expected password, tracking failures in the
 * static counters on EASSync. A match resets the counters and opens PinPrompt to set a new PIN.
 * Each miss raises passwordAttempts, and its distance from deviceWipeThreshold chooses a mismatch
 * alert, a wipe warning or an account reset.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

/**
 * Click listener for OK button on PasswordEntry.
 */
final class PasswordCheckListener implements View.OnClickListener {

    final PasswordEntry activity;
    /**
     * Both this value and the input are trimmed before comparing, so surrounding spaces never
     * matter.
     */
    private final String expectedPassword;

    PasswordCheckListener(PasswordEntry activity, String expectedPassword) {
        this.activity = activity;
        this.expectedPassword = expectedPassword;
    }

    @Override
    public void onClick(View v) {
        try {
            EditText passwordField = (EditText) activity.findViewById(R.id.editTxtPin);
            String userEntry = passwordField.getText().toString().trim();
            if (expectedPassword.trim().equals(userEntry)) {
                EASSync.passwordAttempts = 0;
                EASSync.wipeCount = 0;
                EASSync.pinRequired = true;
                EASSync.passwordChecked = true;
                Intent pinIntent = new Intent(activity.activityContext, PinPrompt.class);
                pinIntent.putExtra("IS_PIN", true);
                activity.startActivityForResult(pinIntent, 25);
                return;
            }
            // Example with deviceWipeThreshold 5: attempts 1 to 3 show password_mismatch, attempt
            // 4 shows data_wipe, and attempt 5 or later clears both counters and resets the
            // account.
            if (++EASSync.passwordAttempts <= EASSync.deviceWipeThreshold - 2) {
                activity.dialogShown = true;
                activity.showAlert(activity.getString(R.string.password_mismatch));
            } else if (EASSync.passwordAttempts == EASSync.deviceWipeThreshold - 1) {
                activity.dialogShown = true;
                activity.showAlert(activity.getString(R.string.data_wipe));
            } else {
                EASSync.wipeCount = 0;
                EASSync.passwordAttempts = 0;
                PasswordEntry.resetAccount(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            EASSync.wipeCount = 0;
            EASSync.passwordAttempts = 0;
            PasswordEntry.resetAccount(activity);
        }
    }
}
