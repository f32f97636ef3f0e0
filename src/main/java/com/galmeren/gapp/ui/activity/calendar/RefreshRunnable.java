/*
 * Runnable that refreshes the reminder screen's state and then checks its license again. An
 * exception from either step is caught and dropped, which also skips the license check when the
 * refresh fails.
 */
package com.galmeren.gapp.ui.activity.calendar;

final class RefreshRunnable implements Runnable {

    RefreshRunnable(CalendarReminderView s) {
        reminderView = s;
    }

    final CalendarReminderView reminderView;

    @Override
    public final void run() {
        try {
            CalendarReminderView.refreshState(reminderView);
            reminderView.checkLicense();
        } catch (Exception e) {
        }
    }

}
