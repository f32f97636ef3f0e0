/*
 * Matches the PinEntry input against the stored PIN and shares EASSync.wipeCount with
 * PausePinConfirmListener. A miss uses the activity-managed dialog with id 2. A match also sets
 * EASSync.pinEntryDone, and clears pinRequired only after the LAST_LOGIN write. Exceptions are not
 * caught here.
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
 * Confirm button click listener for PinEntry activity.
 *
 * Compares the entered PIN with the stored one; on match, updates LAST_LOGIN and finishes with RESULT_OK;
 * on mismatch, increments the wipe count and either shows the error dialog or launches PasswordEntry.
 */
final class PinEntryConfirmListener implements View.OnClickListener {

    final PinEntry activity;
    private final EditText pinField;
    /**
     * Trimmed before comparing, like the input. A null value throws out of onClick after finally
     * closes the database.
     */
    private final String oldPin;

    PinEntryConfirmListener(PinEntry activity, EditText pinField, String oldPin) {
        this.activity = activity;
        this.pinField = pinField;
        this.oldPin = oldPin;
    }

    @Override
    public void onClick(View v) {
        PinEntry.init();
        // The database opens on every click, including misses; the finally block closes it on each
        // path.
        AccountSettingsDb db = new AccountSettingsDb(activity.activityContext);
        try {
            String enteredPin = pinField.getText().toString();
            String enteredTrim = enteredPin.trim();
            String enteredLog = "mPin: " + enteredTrim;
            PinEntry.init();
            String storedLog = "mDBOldPin: " + oldPin;
            PinEntry.init();
            if (!oldPin.trim().equals(enteredTrim)) {
                // Example with deviceWipeThreshold 3: the first two misses show dialog 2, and the
                // third makes the count 3 and opens PasswordEntry with request code 1.
                EASSync.wipeCount++;
                String thresholdLog = "EASSync.iDeviceWipe: " + EASSync.deviceWipeThreshold;
                PinEntry.init();
                String countLog = "EASSync.iDeviceWipeCount: " + EASSync.wipeCount;
                PinEntry.init();
                if (EASSync.deviceWipeThreshold > EASSync.wipeCount) {
                    // hasError lets PinEntryErrorDismissListener clear the field once the dialog
                    // is dismissed.
                    activity.hasError = true;
                    if (EASSync.deviceWipeThreshold > EASSync.wipeCount) {
                        // Activity.showDialog builds dialog id 2 through the activity's
                        // onCreateDialog the first time it is shown.
                        activity.showDialog(2);
                    } else {
                        activity.showSecurityDialog(activity.getString(R.string.pin_mismatch_first) + " "
                                + EASSync.wipeCount + " " + activity.getString(R.string.pin_mismatch_second));
                    }
                } else {
                    Intent pinIntent = new Intent(activity.activityContext, PasswordEntry.class);
                    activity.startActivityForResult(pinIntent, 1);
                }
                EditText pinField = (EditText) activity.findViewById(R.id.editTxtPin);
                pinField.requestFocus();
            } else {
                // Unlike the pause screen, this path also sets pinEntryDone.
                SyncSchedules.isLocked = true;
                EASSync.pinEntryDone = true;
                EASSync.wipeCount = 0;
                String expirationLog = "EASSync.iPass_Exp: " + EASSync.passwordExpiration;
                PinEntry.init();
                // Only the day of the month is stored, for example 3 on the 3rd.
                Calendar cal = Calendar.getInstance();
                int currentDay = cal.get(Calendar.DAY_OF_MONTH);
                String dayStr = String.valueOf(currentDay);
                String[] cols = new String[1];
                String[] vals = new String[1];
                cols[0] = "LAST_LOGIN";
                vals[0] = dayStr;
                Context context = activity.activityContext;
                // If this throws, finally still closes the database, but pinRequired stays set and
                // the activity neither sets a result nor finishes.
                db.upsertAccount("DB_EAS_ACCOUNT", cols, vals);
                if (EASSync.pinRequired) {
                    EASSync.pinRequired = false;
                }
                // -1 is the value of Activity.RESULT_OK.
                activity.setResult(-1);
                activity.finish();
            }
        } finally {
            db.close();
        }
    }
}
