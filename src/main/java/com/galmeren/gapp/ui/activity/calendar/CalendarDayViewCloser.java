/*
 * A thread whose run first passes its day view to CalendarDayView.releasePause, then calls
 * finishActivity(9) on that same view.
 */
package com.galmeren.gapp.ui.activity.calendar;

final class CalendarDayViewCloser extends Thread
{
    final CalendarDayView dayView;

    CalendarDayViewCloser(CalendarDayView calendarDayView)
    {
        super();
        this.dayView = calendarDayView;
    }

    @Override
    public final void run()
    {
        CalendarDayView.releasePause(this.dayView);
        this.dayView.finishActivity(9);
    }
}
