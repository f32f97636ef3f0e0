/*
 * Lets the user pick start and end dates and times, held in two Calendars and shown in four
 * EditText fields. onCreate seeds each Calendar from the START_DATE, START_TIME, END_DATE and
 * END_TIME intent extras, or failing that from ISO date-time strings in
 * SettingsExpList.settingsItems, then gives this activity to the field and button click listeners.
 * onPause stamps the pause time and sets the shared EASSync.isPaused flag. When onResume still
 * finds that flag set, it checks the account's timeout rules and may open PausePinEntry with
 * request code 25. onActivityResult clears the flag and finishes when a device wipe is pending.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OutOfOfficeDatePicker extends Activity {

	// Widgets and Counters
	EditText startDateField = null;
	EditText startTimeField = null;
	EditText endDateField = null;
	EditText endTimeField = null;
	Calendar startCalendar = null;
	Calendar endCalendar = null;

	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * 12-hour pattern for both time fields; HOUR_OF_DAY 14 with MINUTE 5 formats as "02:05 PM" in
	 * an English locale.
	 */
	SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm aa");
	String startDateText = "";
	String endDateText = "";

	int sessionCode = 0;

	/**
	 * Holds the long that parseIsoDateTime returns, which formatWithZone turns back into text; the
	 * end branch overwrites the start value when both run.
	 */
	long accountRowId = -1;

	private boolean wasFinishing;
	/**
	 * Wall-clock time taken in onPause; onResume subtracts it from the current time to get the
	 * time spent away.
	 */
	long pausedAtMillis = 0;
	/**
	 * When set, onResume clears it and applies only the inactivity-timeout test instead of the
	 * PIN-duration rules.
	 */
	boolean pendingCheck = false;

	DatePickerDialog.OnDateSetListener startDateListener = new OutOfOfficeStartDateSetListener(this);

	DatePickerDialog.OnDateSetListener endDateListener = new OutOfOfficeEndDateSetListener(this);

	TimePickerDialog.OnTimeSetListener startTimeListener = new OutOfOfficeStartTimeSetListener(this);

	TimePickerDialog.OnTimeSetListener endTimeListener = new OutOfOfficeEndTimeSetListener(this);

	BroadcastReceiver screenReceiver = new DatePickerScreenReceiver(this);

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
					// unregisterReceiver throws IllegalArgumentException for a receiver that is
					// not registered, so the exception is ignored.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so the onResume that follows creation does not run the PIN timeout check.
		EASSync.isPaused = false;

		setContentView(R.layout.oof_customduration);

		// Both start at the current time; if neither the intent nor the settings entry supplies a
		// value, that Calendar stays at now and its fields stay empty.
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		startDateField = (EditText) this.findViewById(R.id.etStartDate);
		startTimeField = (EditText) this.findViewById(R.id.etStartTime);
		endDateField = (EditText) this.findViewById(R.id.etEndDate);
		endTimeField = (EditText) this.findViewById(R.id.etEndTime);

		int YY = 0;
		int MM = 0;
		int DD = 0;

		// The launching intent must carry extras. A non-blank START_DATE extra wins over settings
		// entry 15, and START_TIME must then be present as "HH:mm".
		if (this.getIntent().getExtras().getString("START_DATE") != null
				&& this.getIntent().getExtras().getString("START_DATE").trim()
						.length() > 0) {
			String sDate = this.getIntent().getExtras().getString("START_DATE");
			String[] dateVals = sDate.split("-");

			// START_DATE is "MM-dd-yyyy": piece 2 is the year, piece 0 the month, piece 1 the day;
			// Calendar months run from 0, so "07" sets MONTH 6.
			YY = Integer.parseInt(dateVals[2]);
			MM = Integer.parseInt(dateVals[0]);
			DD = Integer.parseInt(dateVals[1]);

			startCalendar.set(Calendar.YEAR, YY);
			startCalendar.set(Calendar.MONTH, MM - 1);
			startCalendar.set(Calendar.DAY_OF_MONTH, DD);

			startDateField
					.setText(DateFormat.getDateFormat(this).format(
							startCalendar.getTime()));

			String sTime = this.getIntent().getExtras().getString("START_TIME");
			String[] timeVals = sTime.split(":");

			int hour = Integer.parseInt(timeVals[0]);
			startCalendar.set(Calendar.HOUR_OF_DAY, hour);

			int min = Integer.parseInt(timeVals[1]);
			String sStart = "sStart TIME: " + hour + ":" + min;

			startCalendar.set(Calendar.MINUTE, Integer.parseInt(timeVals[1]));
			startTimeField.setText(timeFormat12.format(startCalendar.getTime()));

		} else if (((String) SettingsExpList.settingsItems.elementAt(15)).trim()
				.length() > 0) {

			// Settings entry 15 is parsed to a long and then formatted back by formatWithZone into
			// fixed-position text read below.
			accountRowId = EasTimeZoneHelper.getInstance(this)
					.parseIsoDateTime(
							((String) SettingsExpList.settingsItems.elementAt(15))
									.trim());
			this.startDateText = EasTimeZoneHelper.getInstance(this)
					.formatWithZone(accountRowId, false);
			// Read by position: characters 0-3 year, 4-5 month, 6-7 day, 9-10 hour, 11-12 minute,
			// with index 8 skipped.
			YY = Integer.parseInt(this.startDateText.substring(0, 4));
			MM = Integer.parseInt(this.startDateText.substring(4, 6));
			DD = Integer.parseInt(this.startDateText.substring(6, 8));

			startCalendar.set(Calendar.YEAR, YY);
			startCalendar.set(Calendar.MONTH, MM - 1);
			startCalendar.set(Calendar.DAY_OF_MONTH, DD);

			startDateField
					.setText(DateFormat.getDateFormat(this).format(
							startCalendar.getTime()));

			int hour = Integer.parseInt(this.startDateText.substring(9, 11));
			startCalendar.set(Calendar.HOUR_OF_DAY, hour);

			int min = Integer.parseInt(this.startDateText.substring(11, 13));
			String sStart = "sStart TIME: " + hour + ":" + min;

			startCalendar.set(Calendar.MINUTE, min);
			startTimeField.setText(timeFormat12.format(startCalendar.getTime()));
		}

		// End values follow the same rules: END_DATE and END_TIME extras first, otherwise settings
		// entry 17 read at the same character positions.
		if (this.getIntent().getExtras().getString("END_DATE") != null
				&& this.getIntent().getExtras().getString("END_DATE").trim()
						.length() > 0) {
			String eDate = this.getIntent().getExtras().getString("END_DATE");
			String[] dateVals = eDate.split("-");

			YY = Integer.parseInt(dateVals[2]);
			MM = Integer.parseInt(dateVals[0]);
			DD = Integer.parseInt(dateVals[1]);

			endCalendar.set(Calendar.YEAR, YY);
			endCalendar.set(Calendar.MONTH, MM - 1);
			endCalendar.set(Calendar.DAY_OF_MONTH, DD);

			endDateField.setText(DateFormat.getDateFormat(this).format(
					endCalendar.getTime()));

			String eTime = this.getIntent().getExtras().getString("END_TIME");
			String[] timeVals = eTime.split(":");

			int hour = Integer.parseInt(timeVals[0]);
			endCalendar.set(Calendar.HOUR_OF_DAY, hour);

			endCalendar.set(Calendar.MINUTE, Integer.parseInt(timeVals[1]));
			endTimeField.setText(timeFormat12.format(endCalendar.getTime()));

			String sEnd = "sEnd TIME: " + hour + ":"
					+ Integer.parseInt(timeVals[1]);

		} else if (((String) SettingsExpList.settingsItems.elementAt(17)).trim()
				.length() > 0) {

			accountRowId = EasTimeZoneHelper.getInstance(this)
					.parseIsoDateTime(
							((String) SettingsExpList.settingsItems.elementAt(17))
									.trim());
			this.endDateText = EasTimeZoneHelper.getInstance(this)
					.formatWithZone(accountRowId, false);
			String sEndDate = "sEndDate: " + this.endDateText;
			YY = Integer.parseInt(this.endDateText.substring(0, 4));
			MM = Integer.parseInt(this.endDateText.substring(4, 6));
			DD = Integer.parseInt(this.endDateText.substring(6, 8));

			endCalendar.set(Calendar.YEAR, YY);
			endCalendar.set(Calendar.MONTH, MM - 1);
			endCalendar.set(Calendar.DAY_OF_MONTH, DD);

			endDateField.setText(DateFormat.getDateFormat(this).format(
					endCalendar.getTime()));

			int hour = Integer.parseInt(this.endDateText.substring(9, 11));
			endCalendar.set(Calendar.HOUR_OF_DAY, hour);

			endCalendar.set(Calendar.MINUTE, Integer.parseInt(this.endDateText
					.substring(11, 13)));
			endTimeField.setText(timeFormat12.format(endCalendar.getTime()));

			String sEnd = "sEnd TIME: " + hour + ":"
					+ Integer.parseInt(this.endDateText.substring(11, 13));

		}

		startDateField.setOnClickListener(new OutOfOfficeStartDateClickListener(this));

		endDateField.setOnClickListener(new OutOfOfficeEndDateClickListener(this));

		startTimeField.setOnClickListener(new OutOfOfficeStartTimeClickListener(this));

		endTimeField.setOnClickListener(new OutOfOfficeEndTimeClickListener(this));

		Button sDone = (Button) this.findViewById(R.id.btnOofDurationOk);
		Button sCancel = (Button) this.findViewById(R.id.btnOofDurationCancel);

		sCancel.setOnClickListener(new OutOfOfficeDatePickerCancelListener(this));

		sDone.setOnClickListener(new OutOfOfficeDatePickerDoneListener(this));
	}

	@Override
	protected void onDestroy() {
		// The shared SyncSchedules.isLocked flag is cleared only when the activity was not
		// finishing at its last pause.
		if (!wasFinishing) {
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

		wasFinishing = isFinishing();
		EASSync.isPaused = true;
		Calendar sysCal = Calendar.getInstance();
		sysCal.setTime(sysCal.getTime());
		pausedAtMillis = sysCal.getTimeInMillis();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The same receiver is registered under two filters; one unregisterReceiver call removes
		// both.
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter1);

		IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter2);

		// Runs only when onPause set the flag and neither onCreate nor onActivityResult has
		// cleared it since.
		if (EASSync.isPaused) {
			EASSync.isPaused = false;

			long timeoutSeconds = 0;

			AccountSettingsDb accountsDb = new AccountSettingsDb(this);
			try {

				// Uses the first DB_EAS_ACCOUNT row; with no row the getters throw, the exception
				// is printed and no lock screen opens.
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

				// timeoutSeconds holds milliseconds. A positive INACTIVE_TIME counts minutes on
				// SERVER_TYPE "2.5" and seconds otherwise, so 5 gives 300000 or 5000. Otherwise a
				// REMEMBER_PIN of 1, 3 or 5 gives 60000, 180000 or 300000, and any other value
				// leaves 0.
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

				// With pendingCheck set, the lock opens once the timeout is reached for a positive
				// INACTIVE_TIME, or for -1 with REMEMBER_PIN 1, 3 or 5. Otherwise it opens when
				// REMEMBER_PIN is 0, when it is 24 and LAST_LOGIN differs from today's day of
				// month as text (such as "7"), or when a 1, 3 or 5 minute timeout has passed.
				if (pendingCheck) {
					pendingCheck = false;
					if ((userInactivityPeriod > 0 && inactiveInterval >= timeoutSeconds)
							|| (userInactivityPeriod == -1
									&& inactiveInterval >= timeoutSeconds && (pinDuration == 1 || pinDuration == 3 || pinDuration == 5))) {
						EASSync.pinScreenRequested = true;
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
