package com.galmeren.eas.calendar;

import android.content.Context;

import com.galmeren.eas.prefs.SyncSchedules;

/**
 * Worker task that rebuilds the date stamp and reloads the date dependent
 * calendar data.
 */
final class DateRefreshTask implements Runnable {

    private final Context context;

    DateRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SyncSchedules.buildDateStamp();

        //Without a host name the time zone data is applied for the current date
        if (SyncSchedules.hostName == null || SyncSchedules.hostName.equals("")) {
            // A missing or empty host name both count as no host; the zone is applied and then
            // loaded for the fresh date stamp.
            EasTimeZoneHelper.getInstance(context).applyTimeZoneForDate(SyncSchedules.dateStamp);
            EasTimeZoneHelper.getInstance(context).loadZoneForDate(SyncSchedules.dateStamp);
        }
        // Runs after the date stamp is rebuilt, so the sync date is loaded for the current day.
        CalendarCache.loadSyncDate(context);
    }
}
