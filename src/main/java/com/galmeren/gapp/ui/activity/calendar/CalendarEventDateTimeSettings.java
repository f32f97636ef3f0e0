/*
 * Screen for picking an event date and time; it is filled from a "CURRENT_TIME" extra and hands
 * the picker values to DateTimeSetListener or DateTimeCancelListener. It also enforces a PIN
 * re-check after a pause: onPause stamps the time and sets EASSync.pausePending, and onResume
 * compares the time elapsed with a limit taken from the account row and may start PausePinEntry
 * with request code 25. The screen receiver is registered for screen on and screen off in each
 * onResume. It is unregistered on back, on destroy, or when a wipe is pending after a returned
 * result, and each unregister swallows the exception thrown when it is not registered.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;

public class CalendarEventDateTimeSettings extends Activity {

	int year, month, day;
	int hour, minute;
	public String label = "";
	/**
	 * Wall-clock milliseconds stamped by onPause; onResume subtracts it from the current time to
	 * get the pause length.
	 */
	long pausedAt = 0;
	/**
	 * When true, onResume applies the inactive-time rule once and resets this flag; when false, it
	 * applies the remember-PIN rule.
	 */
	boolean pinCheckPending = false;
	BroadcastReceiver screenReceiver = new DateTimeScreenReceiver(this);
	/**
	 * Whether the last pause was part of finishing; onDestroy clears SyncSchedules.isLocked only
	 * when it was not.
	 */
	private boolean finishing;

	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent); 
		try {
			EASSync.pausePending = false;
			// A pending wipe after any returned activity closes this screen.
			if (PolicyManager.deviceWipePending == true) {
				try {unregisterReceiver(screenReceiver);} catch (Exception ignore) {}
				finish();
			}     
		} catch (Exception ignore) {}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.pausePending = false;

		setContentView(R.layout.date_time_settings);
		
	    // Initialize UI elements
	    final DatePicker datePkr = (DatePicker) this.findViewById(R.id.datePkr);
	    final TimePicker timePkr = (TimePicker) this.findViewById(R.id.timePkr);
	    final Button btnSetDateTime = (Button) this.findViewById(R.id.btnSetDateTime);
	    final Button btnCancelDateTime = (Button) this.findViewById(R.id.btnCancelDateTime);
	    
	    // Initialize the elements using the intent extras
	    final Bundle extras = this.getIntent().getExtras();
	    if (extras != null ) {
	    	final String currentTime = extras.getString("CURRENT_TIME");
	    	
	    	// Expects fixed positions: year at 0–3, month at 4–5, day at 6–7, then one separator
	    	// character, hours at 9–10 and minutes at 11–12.
	    	year = Integer.parseInt(currentTime.substring(0, 4));
	    	month = Integer.parseInt(currentTime.substring(4, 6));
	    	// DatePicker months are zero-based, so a stored month of 03 becomes 2.
	    	month -= 1;
	    	day = Integer.parseInt(currentTime.substring(6, 8));
	    	hour = Integer.parseInt(currentTime.substring(9, 11));
	    	minute = Integer.parseInt(currentTime.substring(11, 13));

	    	datePkr.updateDate(year, month, day);
	    	timePkr.setCurrentHour(hour);
	    	timePkr.setCurrentMinute(minute);
	    }

		btnSetDateTime.setOnClickListener(new DateTimeSetListener(this, datePkr, timePkr));
		btnCancelDateTime.setOnClickListener(new DateTimeCancelListener(this));
	}
	

	protected void onDestroy() {
		if (!finishing) {
			SyncSchedules.isLocked = false;
		}
		try {unregisterReceiver(screenReceiver);} catch (Exception ignore) {}
		super.onDestroy();
	}	

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	switch(keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			try {
    				unregisterReceiver(screenReceiver);
    			} catch (Exception ignore) {}
    			break;
    	}
      return super.onKeyDown(keyCode, event);
    }

	protected void onPause() {
		super.onPause();
		// Captured here so onDestroy knows whether this pause was part of finishing.
		this.finishing = this.isFinishing();
		EASSync.pausePending = true;
		final Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());		
		pausedAt = cal.getTimeInMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(screenReceiver, filter);
		filter = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(screenReceiver, filter);
		
		// Ask for the PIN again if the pause lasted too long
		if (EASSync.pausePending) {
			EASSync.pausePending = false;
			final AccountSettingsDb settingsCmd = new AccountSettingsDb(this);
			try {
				long pauseLimit = 0;
				final Cursor c = settingsCmd.queryAccount("DB_EAS_ACCOUNT");
				c.moveToFirst();
				// Get current account info
				final String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
				final int rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
				final int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
				final String eas = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
				// Limit in milliseconds: with a positive INACTIVE_TIME, server type "2.5" counts
				// it in minutes (5 gives 300000) and other types count it in seconds (5 gives
				// 5000); otherwise a REMEMBER_PIN of 1, 3 or 5 counts as minutes (3 gives 180000),
				// and any other value leaves the limit at 0.
				if (inactiveTime > 0) {
					if (eas.equals("2.5")) {
						pauseLimit = inactiveTime * 60 * 1000;
					} else {
						pauseLimit = inactiveTime * 1000;
					}
				} else {
					if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
						pauseLimit = rememberPin * 60 * 1000;
					}
				}
				c.close();
				final Calendar cal = Calendar.getInstance();
				long pausedFor = cal.getTimeInMillis() - pausedAt;
				if (pinCheckPending) {
					pinCheckPending = false;
					// A PIN is required when the pause reached the limit and either INACTIVE_TIME
					// is positive, or INACTIVE_TIME is -1 and REMEMBER_PIN is 1, 3 or 5.
					if ((inactiveTime > 0 && (pausedFor >= pauseLimit)) || (inactiveTime == -1 && (pausedFor >= pauseLimit) && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
						EASSync.pinRequired = true;
						// A threshold of -1 is replaced by 3 before the prompt opens; any other
						// value is kept.
						if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
						EASSync.pinStage = 1;
						// The result returns through onActivityResult, which clears pausePending
						// and closes this screen if a wipe is pending.
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}
				} else {
					// A PIN is required when REMEMBER_PIN is 0, when it is 24 and LAST_LOGIN
					// differs from today's day of month, or when the pause reached a 1, 3 or 5
					// minute limit; with INACTIVE_TIME not positive, REMEMBER_PIN 3 and a 200000
					// ms pause, 200000 >= 180000 opens the prompt.
					if (rememberPin == 0 || (rememberPin ==  24 && !lastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) || ((pausedFor >= pauseLimit) && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {	

						EASSync.pinRequired = true;
						if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
						EASSync.pinStage = 1;
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}
				}
			} catch (Exception  e) {
				e.printStackTrace();
			} finally {
				settingsCmd.close();
			}
		}	
	}
}
