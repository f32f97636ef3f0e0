/*
 * Shows the help topics, one row per string array entry, and asks for the PIN again when the app
 * comes back after being away. onPause stamps the time and sets the shared EASSync.resumePending
 * flag; onResume registers the screen-state receiver and, if the flag is still set, reads the
 * account row to decide whether to start PausePinEntry with request code 25. onCreate and
 * onActivityResult clear the flag first, so opening this screen or returning from a child activity
 * does not trigger the check itself.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;
import java.util.Date;

public class Help extends Activity {

	/**
	 * Captured in onPause; onDestroy releases SyncSchedules.isLocked only when the activity was
	 * not already finishing at that point.
	 */
	private boolean finishing;
	private SyncSchedules easSession = new SyncSchedules ();
	private Context context = null;

	long pauseTimeMillis = 0;
	/**
	 * When set, onResume applies only the inactivity limits and clears it again; when clear, it
	 * also applies the always-ask and once-a-day rules.
	 */
	boolean pinRecheckNeeded = false;

	private AccountSettings easConfig = new AccountSettings ();
	short configuredAccountType = -1;

	// Listens for screen on / off events
	BroadcastReceiver screenReceiver = new ScreenStateReceiver2 (this);

	static void init() {
	}

	final void showDialog(String message,String Title) {
		new AlertDialog.Builder (
				this).setTitle(Title).setMessage(message).setPositiveButton(
						android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// onActivityResult runs before onResume, so clearing the flag here keeps a return from
			// PIN entry from starting another check.
			EASSync.resumePending=false;
			if (PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception ex) {
				}
				finish();
				return;
			}

			switch(requestCode){
			case 25:
				if (PolicyManager.deviceWipePending) {
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception ex) {
					}
					finish();
					return; 
				}
				break;
			}
		} catch (Exception ex) {
		}
	}


	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		EASSync.resumePending=false;
		this.setContentView(R.layout.help);
		context = this;


		Bundle extras = getIntent ().getExtras ();
		if (extras != null) {
			configuredAccountType = extras.getShort("CONFIGURED_ACCOUNT_TYPE");
		}

		// Build the help configuration list
		ListView lv = (ListView)findViewById(R.id.listViewHelpList);
		lv.setCacheColorHint(0);
		HelpListAdapter listAdapter = new HelpListAdapter(this);
		String[] helpListItems = getResources().getStringArray(R.array.help_list);
		for (int i = 0; i < helpListItems.length; i++) {
			listAdapter.addItem (new Help$HelpListItemView (this,getApplication(),helpListItems[i],i));
		}
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new HelpItemClickListener (this));

	}

	@Override
	protected void onDestroy() {
		if (!finishing) {
			SyncSchedules.isLocked=false;
		}
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key disables sync here; only Back turns it on again, and it does so before the
		// unregister call that may throw.
		EASController.syncEnabled=false;

		switch (keyCode) {
		case (KeyEvent.KEYCODE_BACK):
			try {
				EASController.syncEnabled=true;
				unregisterReceiver(screenReceiver);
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
		// The flag is static and shared, so whichever screen resumes next runs the PIN check.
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
				// Only the first account row is read; an empty result makes getString throw, which
				// is caught below and skips the check.
				Cursor easCursor = easDatabase.queryAccount("DB_EAS_ACCOUNT");
				easCursor.moveToFirst();

				String lastLogin = easCursor.getString(easCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = easCursor.getInt(easCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inActiveTime = easCursor.getInt(easCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = easCursor.getString(easCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				long maxTimeMillis = 0;

				// INACTIVE_TIME wins over REMEMBER_PIN. Example: INACTIVE_TIME 5 gives 300000 ms
				// for server type "2.5" and 5000 ms otherwise; with INACTIVE_TIME 0 and
				// REMEMBER_PIN 3 the limit is 180000 ms.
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
					// Example: INACTIVE_TIME -1, REMEMBER_PIN 5 and 320000 ms away passes the
					// second clause against a 300000 ms limit, while INACTIVE_TIME 0 never asks on
					// this path.
					if (( inActiveTime > 0 && inactiveTime >= maxTimeMillis ) || ( inActiveTime == -1 && inactiveTime >= maxTimeMillis && 
							( rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) ) ) {
						EASSync.pinRequired = true;
						// The wipe threshold is only defaulted to 3 when still unset at -1; an
						// existing value is kept.
						if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
						EASSync.pinMode = 1;
						Intent pinCheck = new Intent(this, PausePinEntry.class);
						startActivityForResult(pinCheck, 25);
					}
				} else {
					// REMEMBER_PIN 0 always asks; 24 asks when LAST_LOGIN differs from today's day
					// of month, e.g. stored "14" on the 15th; 1, 3 or 5 asks once the time away
					// reaches the limit.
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
