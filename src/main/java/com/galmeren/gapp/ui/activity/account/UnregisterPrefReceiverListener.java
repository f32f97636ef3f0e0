/*
 * Click handler on the preferences screen. It unregisters the screen receiver, ignoring any
 * failure such as the receiver not being registered, and then saves through
 * EmailPreferences.saveEmailPreferences.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class UnregisterPrefReceiverListener implements View.OnClickListener {
    final EmailPreferences preferences;

    UnregisterPrefReceiverListener(EmailPreferences emailpreferences) {
        this.preferences = emailpreferences;
    }

    @Override
    public final void onClick(View view) {
        try {
            preferences.unregisterReceiver(preferences.screenReceiver);
        } catch (Exception exception) {
        }
        EmailPreferences.saveEmailPreferences(preferences);
    }
}
