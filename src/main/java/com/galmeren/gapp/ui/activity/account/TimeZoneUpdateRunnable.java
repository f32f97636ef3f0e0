package com.galmeren.gapp.ui.activity.account;

/**
 * Runnable that shows the time zone warning of RTimeZone.
 */
final class TimeZoneUpdateRunnable implements Runnable {

    final RTimeZone activity;

    TimeZoneUpdateRunnable(RTimeZone activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shows the warning on whatever thread posts this runnable. It needs to run on the UI
        // thread.
        activity.showTimeZoneWarning();
    }
}
