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

        //Without an encoded time zone the time zone data is applied for the current date
        if (SyncSchedules.encodedTimeZone == null || SyncSchedules.encodedTimeZone.equals("")) {
            // A missing or empty encoded time zone both count as none; the zone is applied and then
            // loaded for the fresh date stamp.
            EasTimeZoneHelper.getInstance(context).applyTimeZoneForDate(SyncSchedules.dateStamp);
            EasTimeZoneHelper.getInstance(context).loadZoneForDate(SyncSchedules.dateStamp);
        }
        // Runs after the date stamp is rebuilt, so the sync date is loaded for the current day.
        CalendarCache.loadSyncDate(context);
    }
}
