/*
 * Matches the PausePinEntry input against the stored PIN. Misses add to EASSync.wipeCount, a
 * static counter that PinEntryConfirmListener raises and clears too, so misses on both screens
 * count toward one deviceWipeThreshold. On a match it sets SyncSchedules.isLocked to true and
 * clears pinRequired and wipeCount before the LAST_LOGIN write.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

/**
 * Confirm button click listener for PausePinEntry.
 *
 * Compares the entered PIN with the stored one; on match, updates LAST_LOGIN and finishes with RESULT_OK;
 * on mismatch, increments the wipe count and either shows an alert or launches PasswordEntry.
 */
final class PausePinConfirmListener implements View.OnClickListener {

    final PausePinEntry activity;
    private final EditText pinField;
    /**
     * If this is null, trim throws and the outer catch ends the click with no visible effect.
     */
    private final String oldPin;

    PausePinConfirmListener(PausePinEntry activity, EditText pinField, String oldPin) {
        this.activity = activity;
        this.pinField = pinField;
        this.oldPin = oldPin;
    }

    @Override
    public void onClick(View v) {
        PausePinEntry.init();
        try {
            String enteredPin = pinField.getText().toString();
            String enteredTrim = enteredPin.trim();
            String enteredLog = "mPin: " + enteredTrim;
            PausePinEntry.init();
            String storedLog = "mDBOldPin: " + oldPin;
            PausePinEntry.init();
            // Both sides are trimmed, so spaces around the PIN are ignored.
            if (!oldPin.trim().equals(enteredTrim)) {
                // Example with deviceWipeThreshold 3: the first and second misses leave the count
                // below 3 and show the pin_mismatch alert; the third makes it 3 and opens
                // PasswordEntry instead.
                EASSync.wipeCount++;
                String thresholdLog = "EASSync.iDeviceWipe: " + EASSync.deviceWipeThreshold;
                PausePinEntry.init();
                String countLog = "EASSync.iDeviceWipeCount: " + EASSync.wipeCount;
                PausePinEntry.init();
                if (EASSync.deviceWipeThreshold > EASSync.wipeCount) {
                    // hasError lets PausePinErrorDismissListener clear the field once the alert is
                    // dismissed.
                    activity.hasError = true;
                    if (EASSync.deviceWipeThreshold > EASSync.wipeCount) {
                        activity.showSecurityAlert(activity.getString(R.string.pin_mismatch));
                    } else {
                        activity.showSecurityDialog(activity.getString(R.string.pin_mismatch_first) + " "
                                + EASSync.wipeCount + " " + activity.getString(R.string.pin_mismatch_second));
                    }
                } else {
                    Intent pinIntent = new Intent(activity.activityContext, PasswordEntry.class);
                    activity.startActivityForResult(pinIntent, 1);
                }
                // Focus returns to the PIN field after every miss, including the one that opens
                // PasswordEntry.
                EditText pinField = (EditText) activity.findViewById(R.id.editTxtPin);
                pinField.requestFocus();
                return;
            }
            SyncSchedules.isLocked = true;
            EASSync.pinRequired = false;
            EASSync.wipeCount = 0;
            String expirationLog = "11EASSync.iPass_Exp: " + EASSync.passwordExpiration;
            PausePinEntry.init();
            // Only the day of the month is stored, for example 17 on the 17th, so LAST_LOGIN holds
            // no month or year.
            Calendar cal = Calendar.getInstance();
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            String dayStr = String.valueOf(currentDay);
            String[] cols = new String[1];
            String[] vals = new String[1];
            cols[0] = "LAST_LOGIN";
            vals[0] = dayStr;
            // The database is closed in finally even when the upsert throws. That exception then
            // reaches the outer catch, and setResult and finish are skipped, so the screen stays
            // open.
            AccountSettingsDb db = new AccountSettingsDb(activity.activityContext);
            try {
                Context context = activity.activityContext;
                db.upsertAccount("DB_EAS_ACCOUNT", cols, vals);
            } finally {
                db.close();
            }
            // -1 is the value of Activity.RESULT_OK.
            activity.setResult(-1);
            PausePinEntry.init();
            activity.finish();
        } catch (Exception e) {
            // Do Nothing
        }
    }
}
