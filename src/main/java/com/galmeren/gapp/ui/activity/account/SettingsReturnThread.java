package com.galmeren.gapp.ui.activity.account;

import com.galmeren.eas.core.AppState;
import com.galmeren.eas.core.WipeManager;
import com.galmeren.eas.ping.PingState;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * Wipes all account data off the UI thread, then closes the settings screen and marks a device
 * wipe as pending.
 */
final class SettingsReturnThread extends Thread
{
    final SettingsExpList settings;

    SettingsReturnThread(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void run()
    {
    	PingState.pingDone = false;
    	boolean ws = EASSync.wasRunning;
        EASSync.resetRequested = true;
        // The wipe runs before the flags change and before finish, so the screen closes only after
        // data is gone.
        WipeManager.getInstance().wipeAll(settings.context);
        settings.finishActivity(9);
        SyncSchedules.isLocked = false;
        AppState.deviceWipePending = true;
        EASSync.syncRunning = false;
        settings.finish();
    }
}
