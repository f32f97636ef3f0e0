/*
 * Passes progress codes from the preferences sync to ProgressView.progressHandler unless
 * EASSync.syncCancelled is set. Only message.what is sent; any data or arguments in the message
 * are dropped.
 */
package com.galmeren.gapp.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class PrefsMessageHandler extends Handler {
    final EmailPreferences preferences;

    PrefsMessageHandler(EmailPreferences emailpreferences) {
        super();
        this.preferences = emailpreferences;
    }

    @Override
    public final void handleMessage(Message message) {
        if (!EASSync.syncCancelled) {
            ProgressView.progressHandler.sendEmptyMessage(message.what);
        }
    }
}
