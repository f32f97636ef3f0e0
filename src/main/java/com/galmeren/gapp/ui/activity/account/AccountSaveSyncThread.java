/*
 * A thread whose run method calls AccountSaveSuccess.performSync for its host, so the sync runs
 * away from the thread that starts it.
 */
package com.galmeren.gapp.ui.activity.account;

final class AccountSaveSyncThread extends Thread {
    final AccountSaveSuccess host;
    
    AccountSaveSyncThread(AccountSaveSuccess host) {
        this.host=host;
    }
    
    public final void run() {
        AccountSaveSuccess.performSync(host);
    }
}
