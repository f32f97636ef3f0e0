/*
 * Dialog button handler on the preferences screen. It clears every notification this app has
 * posted and silences the alert ringtone. It then resets a sync counter and starts a new sync.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.galmeren.eas.sync.SyncResponseParser;
import com.galmeren.eas.service.PingService;

final class ClearNotificationsListener implements DialogInterface.OnClickListener {
    final EmailPreferences preferences;

    ClearNotificationsListener(EmailPreferences emailpreferences) {
        super();
        this.preferences = emailpreferences;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        ((NotificationManager) preferences.getSystemService("notification")).cancelAll();
        // Any exception from the ringtone is ignored, including one from a null ringtone or a
        // failed stop, so the steps below still run.
        try {
            if (PingService.alertRingtone.isPlaying()) {
                PingService.alertRingtone.stop();
            }
        } catch (Exception exception) {
        }
        // The counter is cleared before upgradeCollections and startSync, so it reads zero when
        // the new sync starts.
        SyncResponseParser.processedCount = 0;
        EmailPreferences.upgradeCollections();
        preferences.startSync();
    }
}
