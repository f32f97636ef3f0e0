package com.galmeren.gapp.ui.activity.account;

final class OutOfOfficeSyncThread extends Thread {
    final OutOfOffice host;
    
    OutOfOfficeSyncThread(OutOfOffice host) {
        this.host=host;
    }
    
    public final void run() {
        // Runs applySettings off the UI thread; results come back through the handlers.
        OutOfOffice.applySettings(host);
    }
}
