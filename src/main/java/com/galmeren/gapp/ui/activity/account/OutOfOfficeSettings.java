/*
 * Edits the out-of-office replies: an internal message, an external message and two checkboxes for
 * external known and unknown senders. When the ALREADY_SET extra is true, onCreate fills the views
 * from intent extras. Otherwise it sets the checkboxes' enabled state from OOF_ENABLED and fills
 * values from fixed entries of SettingsExpList.settingsItems. The Set listener receives this
 * activity with both text areas and both checkboxes, and the Cancel listener receives this
 * activity alone. Pausing, resuming and results follow the same shared-flag and PIN-timeout
 * handling as OutOfOfficeDatePicker.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

public class OutOfOfficeSettings extends Activity {

	private boolean wasFinishing;

	boolean knownSenderChecked = false;
	boolean unknownSenderChecked = false;

	boolean alreadySet = false;

	String internalMessage = null;
	String externalMessage = null;

	long pausedAtMillis = 0;
	boolean pendingCheck = false;

	/**
	 * Registered twice in each onResume; one unregisterReceiver call removes it on back, destroy
	 * or a pending device wipe.
	 */
	BroadcastReceiver screenReceiver = new SettingsScreenReceiver(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);

		try {
			// Cleared first so the onResume that Android runs right after this result skips the
			// PIN timeout check.
			EASSync.isPaused = false;
			if (PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
				case 25:
					if (PolicyManager.deviceWipePending) {
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {
						}
						finish();
					}
					break;
				}
			}
		} catch (Exception e) {
			// Fail Silently !!!
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		// Cleared so the onResume after creation does not run the PIN timeout check.
		EASSync.isPaused = false;

		setContentView(R.layout.oof_settings);

		final EditText internalMsgArea = (EditText) findViewById(R.id.editTextInternal);
		final EditText externalMsgArea = (EditText) findViewById(R.id.editTextExternal);		

		internalMsgArea.setHint(R.string.editTextInternal);
		externalMsgArea.setHint(R.string.editTextExternal);

		final CheckBox externalSenderK = (CheckBox) this
				.findViewById(R.id.chckofsetExterK);
		final CheckBox externalSenderUK = (CheckBox) this
				.findViewById(R.id.chckofsetExterUk);

		boolean oofChecked = this.getIntent().getBooleanExtra("OOF_ENABLED",
				false);

		// Values passed back from an earlier edit take precedence; in this branch the checkboxes
		// keep the enabled state the layout gives them.
		if (this.getIntent().getBooleanExtra("ALREADY_SET", false)) {
			externalSenderK.setChecked(this.getIntent().getBooleanExtra(
					"EXTERNAL_KNOWN_SENDER", false));
			externalSenderUK.setChecked(this.getIntent().getBooleanExtra(
					"EXTERNAL_UNKNOWN_SENDER", false));
			internalMsgArea.setText(this.getIntent()
					.getStringExtra("INTERNAL_MSG"));
			externalMsgArea.setText(this.getIntent()
					.getStringExtra("EXTERNAL_MSG"));
		}
		else {
			if (oofChecked) {
				externalSenderK.setEnabled(true);
				externalSenderUK.setEnabled(true);
			} else {
				externalSenderK.setEnabled(false);
				externalSenderUK.setEnabled(false);
			}

			// The internal message comes from entry 5 only when entry 3 is "1" and entry 5 is not
			// blank.
			if (((String) SettingsExpList.settingsItems.elementAt(3)).trim()
					.equals("1")) {
				if (((String) SettingsExpList.settingsItems.elementAt(5))
						.trim().length() > 0)
					internalMsgArea
							.setText(((String) SettingsExpList.settingsItems
									.elementAt(5)).toString());
			}
			// Entries 7 and 11 check the known and unknown sender boxes only on the exact text "1"
			// after trimming.
			if (((String) SettingsExpList.settingsItems.elementAt(7)).trim()
					.equals("1")) {
				externalSenderK.setChecked(true);
			}

			if (((String) SettingsExpList.settingsItems.elementAt(9)).trim()
					.length() > 0)
				externalMsgArea.setText(((String) SettingsExpList.settingsItems
						.elementAt(9)).toString());
			if (((String) SettingsExpList.settingsItems.elementAt(11)).trim()
					.equals("1")) {
				externalSenderUK.setChecked(true);
			}

			// Entry 13 is applied after entry 9, so when both are non-blank the external area
			// shows entry 13.
			if (((String) SettingsExpList.settingsItems.elementAt(13)).trim()
					.length() > 0)
				externalMsgArea.setText(((String) SettingsExpList.settingsItems
						.elementAt(13)).toString());
		}

		// Each checkbox listener receives this activity and its own checkbox.
		externalSenderK.setOnClickListener(new ExternalSenderCheckListener(this, externalSenderK));
		externalSenderUK.setOnClickListener(new KnownSenderCheckListener(this, externalSenderUK));

		Button sSet = (Button) this.findViewById(R.id.btnoffStSet);
		Button sCancel = (Button) this.findViewById(R.id.btnoffStCancel);

		sSet.setOnClickListener(new SaveOutOfOfficeListener(this, internalMsgArea, externalMsgArea, 
				externalSenderK, externalSenderUK));

		sCancel.setOnClickListener(new CancelOutOfOfficeListener(this));
	}

	@Override
	protected void onDestroy() {
		if(!wasFinishing){
			SyncSchedules.isLocked = false;
		}

		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Captured so onDestroy clears SyncSchedules.isLocked only for a destroy not preceded by
		// finishing.
		wasFinishing = isFinishing();
		EASSync.isPaused = true;
		Calendar sysCal = Calendar.getInstance();
		sysCal.setTime(sysCal.getTime());
		// Pause time stamp; onResume subtracts it from the current time.
		pausedAtMillis = sysCal.getTimeInMillis();

	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter1);

		IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter2);

		if (EASSync.isPaused) {
			EASSync.isPaused = false;

			long timeoutSeconds = 0;

			AccountSettingsDb accountsDb = new AccountSettingsDb(this);
			try {

				// A missing account row makes the getters throw; the exception is printed and no
				// lock screen opens.
				Cursor accountCur = accountsDb.queryTable("DB_EAS_ACCOUNT");
				accountCur.moveToFirst();

				String lastLoginDay = accountCur.getString(accountCur
						.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinDuration = accountCur.getInt(accountCur
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				int userInactivityPeriod = accountCur.getInt(accountCur
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = accountCur.getString(accountCur
						.getColumnIndexOrThrow("SERVER_TYPE"));

				// timeoutSeconds is in milliseconds: an INACTIVE_TIME of 2 gives 120000 on server
				// type "2.5" and 2000 otherwise. Without a positive INACTIVE_TIME, a REMEMBER_PIN
				// of 1, 3 or 5 is taken as minutes, and other values leave 0.
				if (userInactivityPeriod > 0) {
					if (serverType.equals("2.5"))
						timeoutSeconds = userInactivityPeriod * 60 * 1000;
					else
						timeoutSeconds = userInactivityPeriod * 1000;
				} else {
					if (pinDuration == 1 || pinDuration == 3 || pinDuration == 5)
						timeoutSeconds = pinDuration * 60 * 1000;
				}
				accountCur.close();

				Calendar sysCal = Calendar.getInstance();
				long inactiveInterval = sysCal.getTimeInMillis() - pausedAtMillis;

				// A set pendingCheck is consumed here and limits the test to the elapsed timeout.
				// Otherwise REMEMBER_PIN 0 always locks, 24 locks when LAST_LOGIN is not today's
				// day of month, and 1, 3 or 5 lock once that many minutes have passed.
				if (pendingCheck) {
					pendingCheck = false;
					if ((userInactivityPeriod > 0 && inactiveInterval >= timeoutSeconds)
							|| (userInactivityPeriod == -1
									&& inactiveInterval >= timeoutSeconds && (pinDuration == 1 || pinDuration == 3 || pinDuration == 5))) {
						EASSync.pinScreenRequested = true;
						// Only a threshold of -1 is replaced by 3.
						if (EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinLockOrigin = 1;
						Intent login = new Intent(this, PausePinEntry.class);
						startActivityForResult(login, 25);
					}
				}
				else if (pinDuration == 0
						|| (pinDuration == 24 && !lastLoginDay.equals(String
								.valueOf(sysCal.get(Calendar.DATE))))
						|| (inactiveInterval >= timeoutSeconds && (pinDuration == 1 || pinDuration == 3 || pinDuration == 5))) {
					EASSync.pinScreenRequested = true;
					if (EASSync.deviceWipeThreshold == -1)
						EASSync.deviceWipeThreshold = 3;
					EASSync.pinLockOrigin = 1;
					Intent securityLock = new Intent(this, PausePinEntry.class);
					startActivityForResult(securityLock, 25);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				accountsDb.closeDatabase();
			}
		}
	}

}
