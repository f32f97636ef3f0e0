/*
 * Shows a schedule summary passed in the launching intent above a list of schedule choices, and
 * asks for the PIN again when the user comes back after leaving the screen. onCreate reads the
 * push and periodic-sync flags, fills the text view and wires the list. onPause stamps the time
 * and sets the shared EASSync.wasPaused flag. onResume then reads the account row and may open
 * PausePinEntry. onActivityResult clears that flag first, so coming back from a child screen skips
 * the check. relaunch restarts the screen with fresh summary extras and rebuilds the sync alarms.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.PolicySettings;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

public class ScheduledList extends Activity {

	Context appContext;
	/**
	 * Builds the extras for relaunch, so the restarted screen shows the current schedule summary.
	 */
	SyncSchedules intentExtras = new SyncSchedules();
	String[] scheduleLabels; 
	
	public static PolicySettings[] syncTasks = null;
	/**
	 * Holds isFinishing() as seen in onPause, so onDestroy can tell a user close from a system
	 * teardown.
	 */
	private boolean finishing;

	Context activityContext = this;
	/**
	 * Both settings stay 0 when the settings table has no row.
	 */
	int directPushSetting = 0;
	int periodicSyncSetting = 0;
	ScheduleListAdapter listAdapter = null;
	String scheduleListText = "";
	
	/** Trace point of the listeners; the text they build is not passed in, so nothing is logged. */
	static void debugLog() {
	}

	/**
	 * Finishes this instance and starts a new one under request code 11, then cancels the pending
	 * alarm, reschedules from current settings and starts a ping sync, in that order.
	 */
	public final void relaunch() {

		this.finish();
		Intent i = new Intent(this, ScheduledList.class);
		i.putExtras(intentExtras.loadScheduleSummary(this.activityContext));
		startActivityForResult(i, 11);
	
		SyncScheduler.getInstance(
				this.activityContext, this.getApplication());
		SyncScheduler.cancelAlarm();
		
		SyncScheduler.getInstance(
				this.activityContext, getApplication()).refreshAndReschedule();
		PingHandler.runPingSync();
	}
	
	/**
	 * Writes "1" to both DIRECT_PUSH and PERIODIC_SYNC, turning both on whatever they held. Errors
	 * are printed, and the database is closed in every case.
	 */
	public final void saveSettings() {
		AccountSettingsDb dbSettings = new AccountSettingsDb(appContext);
 		String[] keys;
		String[] values;

		try {
			keys = new String[2]; values = new String[2];
			
			keys[0] = "DIRECT_PUSH"; values[0] = "1";
			keys[1] = "PERIODIC_SYNC"; values[1] = "1";

			dbSettings.upsertAccount("DB_EAS_SETTINGS", keys, values);
		} 
		catch (Exception e) { e.printStackTrace(); }
		finally { dbSettings.close(); }	
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		Context context;
		super.onCreate(savedInstanceState);
		
		// Clearing the pause flag here means the first onResume after creation does not ask for
		// the PIN.
		EASSync.wasPaused = false;
		SyncScheduler.customClicked = false;
		setContentView(R.layout.scheduled_list);
		
		activityContext = this;
		context = activityContext;
		
		AccountSettingsDb dbSettings = new AccountSettingsDb(context);
		
		try {
			Cursor mCursor = dbSettings.queryAccount("DB_EAS_SETTINGS");
			// An empty table leaves the defaults, and the rest of the screen is still set up.
			if (mCursor.moveToFirst()) {
				directPushSetting = mCursor.getInt(mCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
				periodicSyncSetting = mCursor.getInt(mCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
			}
			mCursor.close();
			
			String iDirectPushSetting = "iDP@@@@@@@@: " + directPushSetting;
			
			String iPeriodicSyncSetting = "iSH@@@@@@@@: " + periodicSyncSetting;
			
			
			TextView textView = (TextView) findViewById(R.id.txtScheduledList);

			// With no extras or no SCHEDULE_LIST, scheduleListText stays "" and the text view is
			// blank.
			Bundle extras = getIntent().getExtras(); 
			if (extras != null) {
				String scheduleList = extras.getString("SCHEDULE_LIST");
				if (scheduleList != null) {
					String s = ":::" + scheduleList;
					scheduleListText = extras.getString("SCHEDULE_LIST");
				}
			}
			String s1 = "::Slist :"+"" +  scheduleListText;
			textView.setText(scheduleListText);
			
			String CustomSave = getIntent().getExtras().getString("CUSTOMSAVE");
			String customSaved ="customsaved" + CustomSave;
			if(CustomSave!=null){
				if(CustomSave.equals("true"))
				{
			}
			}
			
			// The labels are filled in before the adapter is built with this activity.
			scheduleLabels = getResources().getStringArray(R.array.sheduled_sync_list);
			listAdapter = new ScheduleListAdapter(this, context);
			
			ListView listView = (ListView) findViewById(R.id.listViewScheduledList);
			if (listView != null) {
				listView.removeAllViewsInLayout();
				listView.setAdapter(null);
				listView.requestLayout();
				listView.setAdapter(listAdapter);
				listView.setTextFilterEnabled(true);
				listView.getParent().requestLayout();
			}
			
			ListView lv = (ListView) findViewById(R.id.listViewScheduledList);
			lv.setAdapter(listAdapter);
			
			// A transparent cache colour hint lets the list background show while scrolling.
			lv.setCacheColorHint(0);
			
			lv.setOnItemClickListener(new ScheduledListItemClickListener(this));
		} catch (Exception e) { e.printStackTrace(); }
		finally { 
			dbSettings.close();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared lock only when the activity is destroyed without having been finished.
		if (finishing == false) {
			SyncSchedules.isLocked = false;
		}
		// The receiver may already be gone, through the back key or the wipe path. The exception
		// from a second unregister is swallowed.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			
		}
		
		super.onDestroy();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent e){
		switch(keyCode){
	 		case KeyEvent.KEYCODE_BACK:
	 			try {
	 				unregisterReceiver(screenReceiver);
	 			} catch (Exception e1) {
	 			}
	 		}
	 		return super.onKeyDown(keyCode, e); 
	 }
	
	/**
	 * Runs before onResume when a child screen returns. Clearing wasPaused here stops the return
	 * itself from triggering a PIN prompt.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 super.onActivityResult(requestCode, resultCode, intent);
		 
		 try {
			 EASSync.wasPaused = false;
			 // While a device wipe is pending, no result is processed and the screen closes.
			 if (PolicyManager.deviceWipePending)	{
				 try {
						unregisterReceiver(screenReceiver);
					} catch (Exception e) {
					}
					this.finish();
				 return; 
			 }
			 
		  switch (requestCode) {
			// An OK result from request 0 or 1 is passed on to this screen's caller, and the
			// screen closes. Other request codes, such as 11 and 25, do nothing more.
			case 0:
				if(resultCode == Activity.RESULT_OK) {
					this.setResult(Activity.RESULT_OK, null);
				    this.finish();
				}
				break;
			case 1:
				if(resultCode == Activity.RESULT_OK) {
					this.setResult(Activity.RESULT_OK, null);
				    this.finish();
				}
				break;
			}
		 } catch (Exception e) { }
	}
	
	/**
	 * When set, onResume uses the inactivity rule. It is reset after a single use.
	 */
	boolean checkPinOnResume = false;
	/**
	 * Wall-clock milliseconds at the last onPause. It starts at 0.
	 */
	long pauseTimeMillis = 0;
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_SCREEN_ON);
		// Screen on and off broadcasts reach screenReceiver only while the screen is resumed.
		registerReceiver(screenReceiver, filter);
		IntentFilter filter1 = new IntentFilter(android.content.Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter1);
		
		// The PIN check runs only after an onPause with no onCreate or onActivityResult in
		// between.
		if(EASSync.wasPaused) {
			EASSync.wasPaused=false;

	   		AccountSettingsDb dbAccount = new AccountSettingsDb(this);
			try {
				Cursor mCursor = dbAccount.queryAccountRows("DB_EAS_ACCOUNT");
				mCursor.moveToFirst();
				String lastLogin = mCursor.getString(mCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = mCursor.getInt(mCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = mCursor.getInt(mCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				
				String serverType = mCursor.getString(mCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				long remPiN = 0;
				//inactivity time takes priority over the remember-pin setting
				if (inactiveTime > 0) {
					int mins = inactiveTime;
					if(serverType.equals("2.5")) {
						mins = mins * 60;
					}
						
					remPiN = mins * 1000;
				} else
					if(rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {	
					remPiN = rememberPin * 60 * 1000;
				}
				mCursor.close();

				Calendar cal = Calendar.getInstance();
				
				long resumeTimeMillis = cal.getTimeInMillis();
				long differenceMillis = (resumeTimeMillis - pauseTimeMillis);
				// This path prompts when inactivity is set and has run out, or when it is -1 and a
				// 1, 3 or 5 minute remember mode has run out.
				if (checkPinOnResume) {
		   			checkPinOnResume = false;
		   			if (inactiveTime > 0 && differenceMillis >= remPiN) { //Elapsed Time
		   				EASSync.pinEntryActive=true;
		   				// -1 marks the wipe threshold as unset. It is given 3 before the PIN
		   				// screen opens.
		   				if (EASSync.deviceWipeThreshold == -1) {
		   					EASSync.deviceWipeThreshold = 3;
		   				}
		   				EASSync.pinEntryMode = 1;
		   				//Load PinEntry Screen
		   				Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i,25);
		   			} else
		   				if (inactiveTime == -1 && differenceMillis >= remPiN) {
			   				if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) { 
			   					EASSync.pinEntryActive=true;
			   					if (EASSync.deviceWipeThreshold == -1) {
			   	   					EASSync.deviceWipeThreshold = 3;
			   	   				}
			   	   				EASSync.pinEntryMode = 1;
			   	   				//Load PinEntry Screen
			   	   				Intent i = new Intent(this, PausePinEntry.class);
								startActivityForResult(i,25);
			   				}
						} 
		   		} else {
					// Mode 0 always prompts. Mode 24 prompts when LAST_LOGIN differs from today's
					// day of the month. Modes 1, 3 and 5 prompt once that many minutes have passed
					// since onPause.
					if (rememberPin == 0 || 
						(rememberPin == 24 && 
						!lastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) ||
						(differenceMillis >= remPiN && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) 
						{
							EASSync.pinEntryActive=true;
		   					if (EASSync.deviceWipeThreshold == -1) {
		   						EASSync.deviceWipeThreshold = 3;
		   	   				}
		   	   				EASSync.pinEntryMode = 1;
		   	   				//Load PinEntry Screen
		   	   				Intent i = new Intent(this, PausePinEntry.class);
							startActivityForResult(i,25);
		   			}
		   		}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally { dbAccount.close(); }
		}
	}
	
	/**
	 * Built during construction with this activity. onResume registers it and the other paths
	 * unregister it.
	 */
	BroadcastReceiver screenReceiver = new ScheduledListScreenReceiver(this);

	protected void onPause() {
		super.onPause();
		// Recorded before onDestroy can run, for the lock check there.
		finishing = isFinishing();

		EASSync.wasPaused = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		
 		pauseTimeMillis = cal.getTimeInMillis();
	}
	
}
