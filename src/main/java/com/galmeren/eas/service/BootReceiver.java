/*
 * Turns system broadcasts for connectivity, time, date, timezone, airplane mode, boot and battery
 * into actions for PingService or the ping handler, and manages one wakeup alarm aimed at
 * Schedulereceiver. The checks are separate if statements, so one broadcast can run several
 * branches; for example, ACTION_TIME_CHANGED starts three service actions and resets the alarm.
 * Any exception is swallowed.
 */
package com.galmeren.eas.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync3.EASController;

import java.util.Calendar;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver
{
    public static String logTag = ""; 
    public static int  counter = 0;
    Calendar alarmCalendar;
    Date now;
    String batteryOkayAction = Intent.ACTION_BATTERY_OKAY; 
	/**
	 * Builds the same intent and request code 0 as the boot branch, so the PendingIntent matches
	 * that alarm and cancel removes it.
	 */
	private static void cancelAlarm(Context context)
	{
		Intent intent = new Intent(context, Schedulereceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
    @Override
    public void onReceive(Context context, Intent i)
    {
    	try
    	{
	         String act = "Intent::" + i.getAction();
	         
		     if(ConnectivityManager.CONNECTIVITY_ACTION.equals(i.getAction())) 
		     {
		         // Ping sync is restarted only when the controller reports the network as
		         // available.
		         boolean isNetworkAvailable = EASController.isNetworkAvailable();
		         act = "Connected: " + isNetworkAvailable;
		         if(isNetworkAvailable) {
		        	 //restart ping	        	 
		        	 PingHandler.runPingSync();	        	 
		         }
		     }
		     if(Intent.ACTION_TIMEZONE_CHANGED.equals(i.getAction()))
		     {
		    	 Intent intent = new Intent();
		    	 intent.setClass(context,PingService.class);
		    	 intent.setAction("RESET_CALENDAR_TIMEZONE");
		    	 context.startService(intent);		    	         	     		         
		     }
		     if(Intent.ACTION_TIME_CHANGED.equals(i.getAction()))
		     {
		    	 Intent intent = new Intent();
		    	 intent.setClass(context,PingService.class);
		    	 intent.setAction("CALENDAR_CACHE_DATE_CHANGED");
		    	 context.startService(intent);		    	         	     		         
		     }
		     // ACTION_TIME_CHANGED also reaches the branch above, so it sends both
		     // CALENDAR_CACHE_DATE_CHANGED and REMINDER_DATE_CHANGED.
		     if((Intent.ACTION_DATE_CHANGED.equals(i.getAction())) || (Intent.ACTION_TIME_CHANGED.equals(i.getAction())))
		     {
		    	 Intent intent = new Intent();
		    	 intent.setClass(context,PingService.class);
		    	 intent.setAction("REMINDER_DATE_CHANGED");
		    	 context.startService(intent);		    	         	     		         
		     }
		     
		     // Each of these four actions cancels the pending alarm and restarts the SCHEDULER
		     // action. Only date or time changes add DATE_CHANGED=true.
		     if((Intent.ACTION_DATE_CHANGED.equals(i.getAction())) || (Intent.ACTION_TIMEZONE_CHANGED.equals(i.getAction())) || (Intent.ACTION_TIME_CHANGED.equals(i.getAction())) || (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(i.getAction())))
		     {
		    	 cancelAlarm(context);		    	 
			     Intent intent = new Intent();
			     if((Intent.ACTION_DATE_CHANGED.equals(i.getAction())) || (Intent.ACTION_TIME_CHANGED.equals(i.getAction())))
			     {
			    	 intent.putExtra("DATE_CHANGED", true);			    	 
			     }
			     intent.setClass(context,PingService.class);
			     intent.setAction("SCHEDULER");
			     context.startService(intent);		    	         	     		         
		     }		     
       	     String a = "i.getAction()...." + i.getAction();
       	     // On boot, any old alarm is replaced by one set about three minutes ahead, and a mail
       	     // check is started.
       	     if(Intent.ACTION_BOOT_COMPLETED.equals(i.getAction()))
		     {
	        	 cancelAlarm(context);
			     alarmCalendar = Calendar.getInstance();
				 String c = "in onReceive ...." + alarmCalendar;
				 now = new Date();
				 int hr = now.getHours();	
				 int min = now.getMinutes();
				 // Calendar is lenient by default, so an overflow rolls over. At 10:58, min
				 // becomes 61 and the alarm lands at 11:01, keeping the current seconds.
				 min = min + 3;
				 alarmCalendar.set(Calendar.MINUTE,min);
				 c = "in onReceive ...." + alarmCalendar;

			     Intent intent = new Intent(context, Schedulereceiver.class);
			     PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
 
			     AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			     // RTC_WAKEUP wakes the device when the wall-clock time is reached.
			     alarmManager.set(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), pendingIntent);
			     intent = new Intent();
		    	 intent.setClass(context,PingService.class);
		    	 intent.setAction("ACTION_CHECK_MAIL");
		    	 context.startService(intent);		    	         	     		         
			 }
		     if(Intent.ACTION_BATTERY_LOW.equals(i.getAction()))
		     {
			     Intent intent = new Intent();
			     intent.setClass(context,PingService.class);
			     intent.setAction("SCHEDULER");
				 // stopService matches the service by its component, so the SCHEDULER action has
				 // no effect on which service stops.
				 context.stopService(intent);
		     }
		     else if(batteryOkayAction.equals(i.getAction()))
			    {
					// When the battery recovers, the scheduler is started again.
					Intent in = new Intent();
					in.setClass(context,PingService.class);
		    	    in.setAction("SCHEDULER");
		    	    context.startService(in);
			    }
    	}
    	catch (Exception e) {
		}
    }
}
