/*
 * The save button for the new-mail alerts screen. It unregisters the screen receiver, reads the
 * vibrate checkbox and writes the vibrate flag and the ringtone URI to the account settings
 * database. It then finishes with RESULT_OK. An error while saving is printed, and the screen
 * stays open.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.gapp.ui.activity.R;

final class NewMailSaveListener implements View.OnClickListener {
    final NewMailAlerts host;
    
    NewMailSaveListener(NewMailAlerts host) {
        this.host=host;
    }
    
    public final void onClick(View v) {
        AccountSettingsDb db=new AccountSettingsDb(host.context);
        
        try {
            try {
                // The receiver is unregistered before the save is tried, so it is gone even if the
                // save then fails.
                host.unregisterReceiver(host.screenReceiver);
            } catch (Exception e1) {
            }
            
            try {
                CheckBox vibrate = (CheckBox) host.findViewById(R.id.ChckEmNmailVibrate);
                // The checkbox value is also stored on the host before being written.
                host.vibrateChecked = vibrate.isChecked();
                
                String[] cols = {"MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE"};
                String[] values = new String[2];
                // The flag is stored as text: "1" when vibrate is checked and "0" when it is not.
                values[0] = new StringBuilder().append(host.vibrateChecked ? 1 : 0).toString();
                values[1] = host.ringtoneUri;
                // Both columns are written together into DB_EAS_SETTINGS, with the vibrate flag at
                // index 0 and the ringtone URI at index 1.
                db.upsertAccount("DB_EAS_SETTINGS", cols, values);
                
                // This line is reached only if the lookup and the upsert did not throw. On failure
                // no result is set and the activity stays open.
                host.setResult(Activity.RESULT_OK, null);
                host.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The database helper is closed on every path, including after a caught failure.
            db.close();
        }
    }
}
