/*
 * Runs the email preferences sync on its own thread after clearing PingHandler.pingDone, so
 * runEmailSync does not block the thread that calls start.
 */
package com.galmeren.gapp.ui.activity.account;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.gapp.ui.activity.EASSync;

final class EmailSyncThread extends Thread {
    final EmailPreferences preferences;

    EmailSyncThread(EmailPreferences emailpreferences) {
        super();
        this.preferences = emailpreferences;
    }

    @Override
    public final void run() {
        PingHandler.pingDone = false;
        boolean syncActive = EASSync.syncActive;
        EmailPreferences.runEmailSync(this.preferences);
    }
}
