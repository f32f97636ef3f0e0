package com.galmeren.gapp.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Forwards each message code to ProgressView while the progress view is showing, and drops it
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
        if(!EASSync.progressHidden)
        {
            // Only message.what is passed on; the data bundle and args are lost.
            ProgressView.handler.sendEmptyMessage(message.what);
            return;
        } else
        {
            return;
        }
    }
}
