/*
 * On a preference click it shows a long toast, then stores a localized message under
 * "myCustomPref" in the "myCustomSharedPrefs" file and commits it synchronously.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

import com.galmeren.gapp.ui.activity.R;

final class CustomPrefClickListener implements Preference.OnPreferenceClickListener {
    final Preferences prefs;

    CustomPrefClickListener(Preferences preferences) {
        super();
        this.prefs = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
          Toast.makeText(this.prefs.getBaseContext(), R.string.msg_custom_pref_clicked, 1).show();
        // Mode 0 keeps the preferences file private to the app.
        SharedPreferences sharedPrefs = this.prefs.getSharedPreferences("myCustomSharedPrefs", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        String message = this.prefs.getString(R.string.msg_pref_clicked);
        editor.putString("myCustomPref", message);
        editor.commit();
        // Returning true tells the framework the click was handled.
        return true;
    }
}
