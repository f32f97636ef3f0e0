/*
 * Dialog button handler whose pending-wipe check runs first, so a pending wipe finishes the grid
 * even when the view name is DayView. Any name other than the exact string DayView leaves the
 * click with no effect.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.calendar.CalendarDayView;

/**
 * Opens the calendar day view when the dialog's view name is "DayView",
 * or closes the grid while a device wipe is pending.
 */
final class DayViewClickListener implements DialogInterface.OnClickListener {

    private final String viewName;
    final MenuGrid grid;

    DayViewClickListener(MenuGrid grid, String viewName) {
        this.grid = grid;
        this.viewName = viewName;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

            if (PolicyManager.deviceWipePending) {
                grid.finish();
                return;
            }

            if (viewName.equals("DayView")) {
                grid.loadInitSyncDate();
                SyncSchedules.isRunning = true;
                Intent dayIntent = new Intent(grid.cntx,
                        CalendarDayView.class);
                dayIntent.putExtra("DAY_VIEW_DATE",
                        SyncSchedules.dateStamp);
                // Launched for result with request code 1, carrying the current
                // SyncSchedules.dateStamp as DAY_VIEW_DATE.
                grid.startActivityForResult(
                        dayIntent, 1);
            }

    }
}
