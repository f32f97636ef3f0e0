/*
 * Mirrors screen on and off broadcasts into the day event view's screenOff flag, but only while
 * SyncSchedules.wasSynced is false; when it is true, every broadcast leaves the flag unchanged.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.prefs.SyncSchedules;

final class ScreenStateReceiver extends BroadcastReceiver
{
    final CalendarDayEventView dayEventView;
    
    ScreenStateReceiver(CalendarDayEventView cdev)
    {
        this.dayEventView = cdev;
    }
    
    @Override
	public final void onReceive(Context context, Intent intent) 
	{
        if(!SyncSchedules.wasSynced)
        {
            // Any other action also leaves screenOff as it was.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
            {
                dayEventView.screenOff = true;
            } 
            else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
            {
                dayEventView.screenOff = false;
            }
        }
	}
}
