/*
 * Wipes all account data through EasSetup on a separate thread, then closes PasswordEntry with
 * RESULT_OK. It leaves the shared flags saying that no PIN is required and that a device wipe is
 * pending.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;

import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * Thread that performs account wipe and finishes PasswordEntry.
 */
final class AccountResetThread extends Thread {

    final PasswordEntry activity;

    AccountResetThread(PasswordEntry activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PingHandler.pingDone = false;
        boolean syncCancelled = EASSync.syncCancelled;
        EasSetup.getInstance();
        EasSetup.wipeAll(activity.activityContext);
        // Request code 9 closes any child activity that PasswordEntry started with that code,
        // before PasswordEntry itself finishes.
        activity.finishActivity(9);
        EASSync.pinRequired = false;
        PolicyManager.deviceWipePending = true;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
