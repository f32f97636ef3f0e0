package com.galmeren.gapp.ui.activity;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.calendar.EasTimeZoneHelper;

/**
 * Builds the date stamp, applies the time zone when no encoded time zone is set
 * and loads the initial sync date.
 */
final class InitDataRunnable implements Runnable
{
    final MenuGrid grid;

    InitDataRunnable(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public void run()
    {
        try {
            // Do initialization tasks
            SyncSchedules.buildDateStamp();
            boolean validTimeZone = false;
            // A set encoded time zone counts as a valid time zone; only when it is null or empty is the
            // zone applied and loaded from the date stamp.
            if (SyncSchedules.encodedTimeZone != null && !SyncSchedules.encodedTimeZone.equals("")) validTimeZone = true;
            if (!validTimeZone)
            {
                MenuGrid.logCall();
                // The zone is applied before being loaded, and both use the date stamp built
                // above.
                EasTimeZoneHelper.getInstance(grid.cntx).applyTimeZoneForDate(SyncSchedules.dateStamp);
                EasTimeZoneHelper.getInstance(grid.cntx).loadZoneForDate(SyncSchedules.dateStamp);
            }
            // set initial sync date
            grid.loadInitSyncDate();
        }
        catch (Exception e)
        {
        }

    }
}
