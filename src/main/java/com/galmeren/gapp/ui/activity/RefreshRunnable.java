/*
 * Runs the grid's trial-period check and then its license check, in that order. Any exception is
 * swallowed, so a failure in the trial check also skips the license check.
 */
package com.galmeren.gapp.ui.activity;

final class RefreshRunnable implements Runnable {

    final MenuGrid grid;
    RefreshRunnable(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public void run() {

        try {
            // Do initialization tasks
            String mUpToDateString = "111 noOfDays "+ grid.noOfDays;
            MenuGrid.logCall();

            // init the values
            MenuGrid.checkTrialPeriod(grid);

            // check for updated license
            grid.checkLicense();
        } catch (Exception e)
        {
        }

    }

}
