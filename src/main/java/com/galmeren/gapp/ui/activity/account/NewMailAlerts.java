/*
 * Edits the new-mail alert settings: the stored vibrate flag and alert tone are loaded into fields
 * and a checkbox, and the listeners for the checkbox, save, cancel and ringtone buttons each
 * receive this activity. A result with request code 1 carries the picked ringtone and replaces
 * ringtoneUri. Pause and resume work as in Help: onPause stamps the time and sets
 * EASSync.resumePending, onResume may start PausePinEntry with code 25, and a pending device wipe
 * closes the screen.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.prefs.SyncSchedules;

import java.util.Calendar;
import java.util.Date;

public class NewMailAlerts extends Activity {

	Context context;
	private boolean finishing;
	
	String vibrateSetting = "";
	boolean alertEnabled = false;
	/**
	 * True only when the stored MAIL_ALERT_VIBRATE value is "1"; it sets the checkbox's initial
	 * state.
	 */
	boolean vibrateChecked = false;

	/**
	 * An empty string stands for silent; filled from the settings row in onCreate and from the
	 * picker result.
	 */
	String ringtoneUri = "";
	
	long pauseTimeMillis = 0;
	boolean pinRecheckNeeded = false;
	
	// Listens for screen on / off events
	BroadcastReceiver screenReceiver = new MailScreenStateReceiver (this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Clearing the flag before onResume runs keeps a return from the picker or PIN entry
			// from starting a PIN check.
			EASSync.resumePending = false;
			if (PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver (screenReceiver);
				} catch (Exception ex) {
				}
				finish ();
				return;
			}

			switch(requestCode){
			case 1:
				// A cancelled picker leaves the previous tone in place; RingtoneManager returns a
				// null URI when silent is picked.
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

					if (uri != null) {
						ringtoneUri = uri.toString();
					}
					else {
						ringtoneUri = ""; // Silent
					}
				}
				break;
			case 25:
					if (PolicyManager.deviceWipePending) {
						try {
							unregisterReceiver (screenReceiver);
						} catch (Exception ex) {
						}
						finish ();
						return;
					}
					break;

			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.resumePending=false;
		context=this;
		CheckBox chckVibrateOnlyIdle = null;
		// Opened before the try so the finally block can close it whether or not loading succeeds.
		AccountSettingsDb easDatabase = new AccountSettingsDb(context);
		// Load the stored mail alert settings
		try {
			setContentView(R.layout.newmailalerts);
			Context ctx = context;
			// Only the first settings row is read. An empty table makes getString throw, which
			// leaves the defaults in place while the rest of the screen is still set up.
			String vibrateValue = null;
			try {
				Cursor easCursor =  easDatabase.queryAccount("DB_EAS_SETTINGS");

				easCursor.moveToFirst();

				vibrateValue = easCursor.getString(easCursor.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE"));
				ringtoneUri = easCursor.getString(easCursor.getColumnIndexOrThrow("MAIL_ALERT_TONE"));

				String logMessage = "ringToneUri: " + ringtoneUri;
				easCursor.close();
			} catch (Exception ex) {
				ex.printStackTrace ();
			}

			// Example: "1" checks the box; "0", an empty value or a missing row leaves it
			// unchecked.
			if (vibrateValue != null && vibrateValue.length() > 0 && vibrateValue.equalsIgnoreCase("1"))
				vibrateChecked = true;	
			
			chckVibrateOnlyIdle = (CheckBox)findViewById(R.id.ChckEmNmailVibrate);
			chckVibrateOnlyIdle.setChecked(vibrateChecked);
			
			chckVibrateOnlyIdle.setOnClickListener( new NewMailVibrateFocusListener (this,chckVibrateOnlyIdle) );

			Button btnSave = (Button)findViewById(R.id.btnEmMailAlertsSet);
			btnSave.setOnClickListener(new NewMailSaveListener (this));

			Button btnCancel = (Button)findViewById(R.id.btnEmMailAlertsCancel);
			btnCancel.setOnClickListener(new NewMailCancelListener (this));
			
			// Ringtone chooser
			Button btnRingtoneChooser = (Button)findViewById(R.id.btnAlertstonechooser);
			btnRingtoneChooser.setOnClickListener(new RingtoneChooserListener (this,btnRingtoneChooser));
		}
		catch (Exception ex) {
			ex.printStackTrace ();
		}
		finally {
			easDatabase.close();
		}

	}
	
	@Override
	protected void onDestroy() {
		// finishing comes from the last onPause, so an activity that was already finishing then
		// leaves SyncSchedules.isLocked as it is.
		if (!finishing) {
			SyncSchedules.isLocked=false;
		}
		try {
			unregisterReceiver (screenReceiver);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Unlike Help, Back here only unregisters the receiver and leaves
		// EASController.syncEnabled untouched.
		switch (keyCode) {
		case (KeyEvent.KEYCODE_BACK):
			try {
				unregisterReceiver (screenReceiver);
			} catch (Exception ex) {
			}
			break;
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		finishing = isFinishing();
		EASSync.resumePending = true;
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		cal.setTime(d);
		pauseTimeMillis = cal.getTimeInMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter;

		filter = new IntentFilter (Intent.ACTION_SCREEN_ON);
		registerReceiver (screenReceiver, filter);

		filter = new IntentFilter (Intent.ACTION_SCREEN_OFF);
		registerReceiver (screenReceiver, filter);
		if (EASSync.resumePending) {
			EASSync.resumePending=false;
			AccountSettingsDb easDatabase = new AccountSettingsDb(this);
			try {
				// An empty account table makes the first getString throw; the catch below then
				// skips the check entirely.
				Cursor easCursor = easDatabase.queryAccount("DB_EAS_ACCOUNT");
				easCursor.moveToFirst();

				String lastLogin = easCursor.getString(easCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = easCursor.getInt(easCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inActiveTime = easCursor.getInt(easCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = easCursor.getString(easCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				long maxTimeMillis = 0;

				// Example: INACTIVE_TIME 2 means 120000 ms on a "2.5" server and 2000 ms on
				// others; INACTIVE_TIME 0 with REMEMBER_PIN 1 gives 60000 ms, and other
				// REMEMBER_PIN values leave the limit at 0.
				if (inActiveTime > 0) {
					if (serverType.equals("2.5")) {
						maxTimeMillis = inActiveTime * 60 * 1000;
					} else {
						maxTimeMillis = inActiveTime * 1000;
					}
				} else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
					maxTimeMillis = rememberPin * 60 * 1000;
				}

				easCursor.close();	

				Calendar cal = Calendar.getInstance();
				Date d = cal.getTime();
				cal.setTime(d);

				long inactiveTime = cal.getTimeInMillis() - pauseTimeMillis;

				// Ask for the PIN again when the app was inactive for too long

				if (pinRecheckNeeded) {
					pinRecheckNeeded = false;
					// With a recheck pending, only the inactivity limits count: a positive
					// INACTIVE_TIME, or INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5.
					if (( inActiveTime > 0 && inactiveTime >= maxTimeMillis ) || ( inActiveTime == -1 && inactiveTime >= maxTimeMillis && 
							( rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) ) ) {
						EASSync.pinRequired = true;
						// A wipe threshold already set is kept; only the unset value -1 is
						// replaced by 3.
						if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
						EASSync.pinMode = 1;
						Intent pinCheck = new Intent(this, PausePinEntry.class);
						// Request code 25 brings the result back to onActivityResult, which closes
						// this screen if a wipe became pending.
						startActivityForResult(pinCheck, 25);
						
					}
				} else {
						// REMEMBER_PIN 0 always asks, 24 asks once the stored LAST_LOGIN day no
						// longer matches today, and 1, 3 or 5 ask when time away reaches the
						// limit; e.g. 200000 ms away against 180000 ms for REMEMBER_PIN 3 with
						// INACTIVE_TIME 0 asks.
						if (rememberPin == 0 || ( rememberPin == 24 && !lastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) ) ||
								( inactiveTime >=  maxTimeMillis && ( rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) ) ) {
							EASSync.pinRequired = true;
							if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
							EASSync.pinMode = 1;
							Intent pinCheck = new Intent(this, PausePinEntry.class);
							startActivityForResult(pinCheck, 25);
						}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				easDatabase.close();
			}
		}
	}	

}
