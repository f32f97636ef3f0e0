/*
 * Routes reminder broadcasts by action. TASK_REM passes the SERVERID extra to
 * ReminderManager.checkReminder, and CAL_REM asks AccountCache to dispatch the next calendar
 * reminder. A null or any other action does nothing.
 */
package com.galmeren.eas.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.calendar.AccountCache;
import com.galmeren.eas.tasks.ReminderManager;

public class ReminderAlertReceiver  extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction() !=null && intent.getAction().equals("TASK_REM")){
			String id=intent.getStringExtra("SERVERID");
			ReminderManager.getInstance(context).checkReminder(id);
			
		}
		if(intent.getAction() !=null && intent.getAction().equals("CAL_REM")){
			AccountCache.getInstance(context).dispatchNextReminder();
		}
			
		
		
	}
}
