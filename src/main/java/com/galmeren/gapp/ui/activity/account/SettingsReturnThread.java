/*
 * Wipes the account and tears down the settings screen on a worker thread. It marks a reset as
 * requested, wipes all data through EasSetup, finishes the request-code-9 activity, and unlocks
 * sync schedules. It then sets deviceWipePending and clears syncInProgress before finishing the
 * activity. FinishOnExitClickListener reads deviceWipePending later to close the screen.
 */
package com.galmeren.gapp.ui.activity.account;

import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;

final class SettingsReturnThread extends Thread
{
    final SettingsExpList settings;

    SettingsReturnThread(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void run()
    {
    	PingHandler.pingDone = false;
    	boolean ws = EASSync.syncInProgress;
        // resetRequested is set before wipeAll runs, so code watching it sees the reset before
        // data disappears.
        EASSync.resetRequested = true;
        EasSetup.wipeAll(settings.context);
        settings.finishActivity(9);
        SyncSchedules.isLocked = false;
        // This flag stays set after the thread ends, and FinishOnExitClickListener's finish
        // depends on it.
        PolicyManager.deviceWipePending = true;
        EASSync.syncInProgress = false;
        settings.finish();
    }
}
