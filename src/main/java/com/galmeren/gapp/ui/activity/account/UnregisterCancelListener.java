/*
 * Cancel button for the preferences screen: it drops the screen receiver, then closes with result
 * code 0 and no data.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class UnregisterCancelListener implements View.OnClickListener {
    final EmailPreferences preferences;

    UnregisterCancelListener(EmailPreferences emailpreferences) {
        this.preferences = emailpreferences;
    }

    @Override
    public final void onClick(View view) {
        // An exception from unregistering, such as the receiver not being registered, is ignored
        // so the screen still closes.
        try {
            preferences.unregisterReceiver(preferences.screenReceiver);
        } catch (Exception exception) {
        }
        preferences.setResult(0, null);
        preferences.finish();
    }
}
