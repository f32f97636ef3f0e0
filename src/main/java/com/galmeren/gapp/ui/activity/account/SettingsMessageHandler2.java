package com.galmeren.gapp.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Forwards each message code to ProgressView unless the sync was cancelled, and drops it
 * otherwise.
 */
final class SettingsMessageHandler2 extends Handler
{
    final SettingsExpList settings;

    SettingsMessageHandler2(SettingsExpList Settings)
    {
        settings = Settings;
    }

    public final void handleMessage(Message message)
    {
        if(!EASSync.syncCancelled)
        {
            // Only message.what is passed on; the data bundle and args are lost.
            ProgressView.progressHandler.sendEmptyMessage(message.what);
            return;
        } else
        {
            return;
        }
    }
}
