/*
 * A thread that refreshes a CalendarDayView: it recomputes the date key, reloads and rebuilds the
 * cached events for that key, then resets the view's hour tables and selection, invalidates the
 * drawing, clears the global paused flag and finishes activity 9.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.prefs.SyncSchedules;

final class CalendarDayViewRefresher extends Thread 
{
    final CalendarDayView dayView;
    
    CalendarDayViewRefresher(CalendarDayView cdv)
    {
        super();
        this.dayView = cdv;
    }
    
    @Override
	public final void run() 
	{
		// This must come first because the next line reads dateKey.
		this.dayView.computeDateKey();
		CalendarCache.loadEvents(CalendarDayView.appContext, this.dayView.dateKey, false);
		CalendarCache.buildEventTables();
		
		CalendarDayView.requestRedraw(this.dayView);

		//Reset the hour tables
		this.dayView.hourBounds = null;
		this.dayView.hourRanges = null;
		this.dayView.hourBounds = new String[24][2];
		this.dayView.hourRanges = new String[24];

		//Reset the selection
		this.dayView.selectedServerId = "";

		//Lets reset the view
		this.dayView.dayView.postInvalidate();

		//Clear the paused flag
		SyncSchedules.isPaused = false;
		this.dayView.finishActivity(9);
	}
}
