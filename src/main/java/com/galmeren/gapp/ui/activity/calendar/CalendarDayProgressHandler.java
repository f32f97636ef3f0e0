package com.galmeren.gapp.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class CalendarDayProgressHandler extends Handler{

	final private CalendarDayEventView calendarDayEventView;
	
	CalendarDayProgressHandler(CalendarDayEventView calendarDayEventView)
	{
		super();
		this.calendarDayEventView = calendarDayEventView;
	}
	
	@Override
	public final void handleMessage(Message msg)
    {
        // Progress is forwarded to the shared progress view until the sync is cancelled;
        // later updates are dropped.
        if(!EASSync.syncCancelled)
        {
        	 ProgressView.progressHandler.sendEmptyMessage(msg.what);
        }

    }
}
