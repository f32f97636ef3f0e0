/*
 * Lets the user set a PIN and choose how long it is remembered. onCreate loads the account's
 * expiration, complexity, PINs, remember setting and minimum length, checks the matching radio
 * button, and wires PinPromptSaveListener with those limits. Sync settings come either from intent
 * extras or, later, from getSyncSettings. The static validatePin and the two static flags hold
 * state shared with listeners across instances. onPause marks EASSync.pinPromptPending and stamps
 * the pause time. onResume registers screenReceiver and reads the account row when a prompt is
 * pending. onDestroy and the back key unregister the receiver and can release
 * SyncSchedules.isLocked.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class PinPrompt extends Activity {

	/**
	 * The four sync settings start at these defaults. onCreate fills them from intent extras, and
	 * getSyncSettings from DB_EAS_SETTINGS.
	 */
	private String syncCollection = "";
	private String directPush = "1";
	private String periodicSync = "1";
	private String mailSettings = "";
	Context activityContext;
	/**
	 * Complexity is -1 until onCreate, which turns any value outside 0 to 2 into 2. validatePin
	 * switches on this field.
	 */
	int passComplexity = -1, passwordExpiration;
	int rememberPin = -1;
	/**
	 * Milliseconds since the epoch, rewritten at every pause.
	 */
	long pauseTimeMillis = 0;
	boolean pendingLock = false;
	/**
	 * Works once: when set, the next pause does not mark a prompt as pending and clears this flag.
	 */
	boolean skipLockOnPause = false;
	final int secondaryRequestCode = 2;
	/**
	 * Static, so it is shared across instances. validatePin sets it on each failure and never
	 * clears it.
	 */
	static boolean validationFailed = false;
	/**
	 * Once set by markPinResetPending, it makes onDestroy release the lock even when the screen
	 * was finishing at its pause.
	 */
	static boolean pinResetPending = false;
	private boolean pausedFinishing;

	public static void init() {
	}

	RadioButton launchRadio;
	RadioButton pinOneRadio;
	RadioButton pinThreeRadio;
	RadioButton pinFiveRadio;
	RadioButton dailyRadio;

	@Override
	protected void onPause() {
		super.onPause();
		// Read after super.onPause, and used by onDestroy to decide on the lock.
		pausedFinishing = isFinishing();
		if (!skipLockOnPause) {
			EASSync.pinPromptPending = true;
		} else {
			skipLockOnPause = false;
		}
		Calendar vCal = Calendar.getInstance();
		vCal.setTime(vCal.getTime());
		pauseTimeMillis = vCal.getTimeInMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The one receiver gets both screen-on and screen-off broadcasts while the screen is
		// resumed.
		IntentFilter vFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, vFilter);
		vFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, vFilter);

		// Runs only after a pause marked a prompt as pending. The flag is cleared first, so a
		// single resume handles it.
		if (EASSync.pinPromptPending) {
			EASSync.pinPromptPending = false;
			AccountSettingsDb dbAccount = new AccountSettingsDb(this);
			try {
				Cursor vCursor = dbAccount.queryAccount("DB_EAS_ACCOUNT");
				vCursor.moveToFirst();
				String sLastLogin = vCursor.getString(vCursor
						.getColumnIndexOrThrow("LAST_LOGIN"));
				int iRemember = vCursor.getInt(vCursor
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				int iTimeOut = vCursor.getInt(vCursor
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				String sPin = vCursor.getString(vCursor
						.getColumnIndexOrThrow("PIN"));
				String sServerType = vCursor.getString(vCursor
						.getColumnIndexOrThrow("SERVER_TYPE"));
				// For server type "2.5", a positive INACTIVE_TIME replaces the REMEMBER_PIN value
				// read here.
				if (iTimeOut > 0) {
					if (sServerType.equals("2.5")) {
						iRemember = iTimeOut;
					}
				}
				vCursor.close();
				Calendar.getInstance().getTimeInMillis();
				long lPauseTime = pauseTimeMillis;
				EasTimeZoneHelper.getInstance(this).parseLocalDateTime(
						EasTimeZoneHelper.getInstance(this).formatFromZoneData(
								EasTimeZoneHelper.getInstance(this)
										.parseLocalDateTime(sLastLogin),
								false, sLastLogin));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbAccount.close();
			}
		}
	}

	/**
	 * Null counts as blank, but whitespace does not: " " returns false.
	 */
	static final boolean isBlank(String sKey) {
		return (sKey != null) ? sKey.equals("") : true;
	}

	// Returns an error message for the entered PIN pair, or an empty string when it is acceptable.
	static String validatePin(PinPrompt prompt, int iMinLength, String sPin, String sConfirmPin) {
		String sError = "";
		// The checks run in order and the first failure wins: both fields filled, then length,
		// then match, then complexity. For example, "12" and "34" with a minimum of 4 report the
		// length, not the mismatch. Only sPin's length is checked.
		if (!isBlank(sPin) && !isBlank(sConfirmPin)) {
			if (sPin.length() < iMinLength) {
				sError = prompt.getString(R.string.warning_pin_1) + iMinLength
						+ prompt.getString(R.string.warning_pin_2);
				validationFailed = true;
			} else if (!sPin.equals(sConfirmPin)) {
				sError = "PIN do not match.";
				validationFailed = true;
			} else {
				// Complexity 0 needs isAlphanumericWithSpecial, 1 needs digits only, and 2 needs
				// isAlphanumeric. Any other value accepts the PIN.
				switch (prompt.passComplexity) {
				case 0:
					if (!SyncSchedules.isAlphanumericWithSpecial(sPin)) {
						sError = prompt.getString(R.string.pin_minimum_msg_1) + iMinLength
								+ prompt.getString(R.string.pin_minimum_msg_alphanumeric);
						validationFailed = true;
					}
					break;
				case 1:
					if (!SyncSchedules.isNumericOnly(sPin)) {
						sError = prompt.getString(R.string.pin_minimum_msg_1) + iMinLength
								+ prompt.getString(R.string.pin_minimum_msg_numeric);
						validationFailed = true;
					}
					break;
				case 2:
					if (!SyncSchedules.isAlphanumeric(sPin)) {
						sError = prompt.getString(R.string.pin_minimum_msg_1) + iMinLength
								+ prompt.getString(R.string.pin_minimum_msg_numeric_alpha);
						validationFailed = true;
					}
					break;
				default:
					break;
				}
			}
		} else {
			sError = "Missing information, Complete all fields.";
			validationFailed = true;
		}
		return sError;
	}

	static void markPinResetPending() {
		pinResetPending = true;
	}

	final Bundle getSyncSettings() {
		AccountSettingsDb dbAccount = new AccountSettingsDb(activityContext);
		Bundle vBundle = new Bundle();
		try {
			// The flag is cleared before the read, so if the query throws it stays cleared and the
			// exception leaves this method. Without the flag, the cached field values are
			// returned.
			if (EASSync.syncSettingsChanged) {
				EASSync.syncSettingsChanged = false;
				Cursor vCursor = dbAccount.queryAccount("DB_EAS_SETTINGS");
				vCursor.moveToFirst();
				syncCollection = vCursor.getString(vCursor.getColumnIndexOrThrow("COLLECTION"));
				directPush = vCursor.getString(vCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
				periodicSync = vCursor.getString(vCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
				mailSettings = vCursor.getString(vCursor.getColumnIndexOrThrow("EMAIL_FILTERS"));
				vCursor.close();
			}
			vBundle.putString("SYNC_COLLECTION", syncCollection);
			vBundle.putString("DIRECT_PUSH", directPush);
			vBundle.putString("PERIODIC_SYNC", periodicSync);
			vBundle.putString("MAIL_SETTINGS", mailSettings);
		} finally {
			dbAccount.close();
		}
		return vBundle;
	}

	// Writes the account fields, separated by '\u001d', to account.txt in the app's data folder.
	final void saveAccountFile() {
		AccountSettingsDb dbAccount = new AccountSettingsDb(this);
		try {
			StringBuffer vBuffer = new StringBuffer();
			Cursor vCursor = dbAccount.queryAccount("DB_EAS_ACCOUNT");
			vCursor.moveToFirst();
			// Ten fields, each followed by the separator, including the last.
			vBuffer.append(vCursor.getString(vCursor.getColumnIndexOrThrow("SERVER_NAME"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("SSL"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("USERNAME"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("PASSWORD"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("DOMAIN"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("EMAIL"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("PIN"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("SERVER_TYPE"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("IGNORE_SSL"))).append('\u001d')
					.append(vCursor.getString(vCursor.getColumnIndexOrThrow("REMEMBER_PIN"))).append('\u001d');
			vCursor.close();
			try {
				// The text is written in full to a temporary file in the same folder before that
				// file is renamed to account.txt.
				File vFile = File.createTempFile("account.txt", null,
						new File("/data/data/com.galmeren.gapp.ui.activity/"));
				FileWriter vFileWriter = new FileWriter(vFile);
				BufferedWriter vWriter = new BufferedWriter(vFileWriter);
				vWriter.write(vBuffer.toString());
				vWriter.close();
				// File errors are silently ignored. Errors from the cursor are printed by the
				// outer catch.
				vFile.renameTo(new File("/data/data/com.galmeren.gapp.ui.activity/", "account.txt"));
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbAccount.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String wipeLog = "Pin Prompt requestCode: "+requestCode;
		try {
			// onActivityResult runs before the following onResume, so clearing the flag here stops
			// that resume from treating the pause for the child screen as a prompt to handle.
			EASSync.pinPromptPending = false;
			// With a wipe pending, the receiver is released and the screen closes without a
			// result.
			if (PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
				finish();
				return;
			}
		} catch (Exception vEx) {
		}

		switch (requestCode) {
		// Request 25, the code askIfDue uses, closes this screen whatever its result.
		case 25:
			finish();
			break;
		// Request 1 passes a cancel back as it is. An OK passes the data on only when
		// PROCESS_ERROR is true. Any other result code leaves the screen open.
		case 1:
			if (resultCode == RESULT_CANCELED) {

				setResult(RESULT_CANCELED);
				finish();
				break;
			} else if (resultCode == RESULT_OK) {
				if (data != null
						&& data.getBooleanExtra("PROCESS_ERROR", false)) {
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.pinPromptPending = false;
		activityContext = this;
		AccountSettingsDb dbAccount = new AccountSettingsDb(activityContext);
		// The IS_PIN extra blanks both stored PINs and forces the daily remember option.
		boolean isPin = getIntent().getBooleanExtra("IS_PIN", false);
		try {
			Cursor vCursor = dbAccount.queryAccount("DB_EAS_ACCOUNT");
			vCursor.moveToFirst();
			passwordExpiration = vCursor.getInt(vCursor
					.getColumnIndexOrThrow("DEVICE_PASSWORD_EXPIRATION"));
			passComplexity = vCursor.getInt(vCursor
					.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
			String vPin = vCursor.getString(vCursor
					.getColumnIndexOrThrow("PIN"));
			String sConfirmPin = vCursor.getString(vCursor
					.getColumnIndexOrThrow("CONFIRM_PIN"));
			rememberPin = vCursor.getInt(vCursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));
			String xPin = "sPropmtPin@@@@@@@@@: " + rememberPin;
			int iMinLength = vCursor.getInt(vCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
			vCursor.close();

			if (isPin) {
				vPin = "";
				sConfirmPin = "";
				rememberPin = 24;
			}

			String sMsg = getString(R.string.pin_minimum_msg_1); 
			if (passComplexity == 0) {
				sMsg = sMsg + iMinLength + getString(R.string.pin_minimum_msg_alphanumeric);
			} else if (passComplexity == 1) {
				sMsg = sMsg + iMinLength + getString(R.string.pin_minimum_msg_numeric);
			} else if (passComplexity == 2) {
				sMsg = sMsg + iMinLength + getString(R.string.pin_minimum_msg_numeric_alpha);
			} else {
				// An unknown complexity becomes 2 and the text shows a minimum of 4. The stored
				// iMinLength is still what the save listener receives.
				passComplexity = 2;
				sMsg = sMsg + 4 + getString(R.string.pin_minimum_msg_numeric_alpha);
			}

			// The layout is set only after the account row has been read, and read errors are not
			// caught, so they leave onCreate.
			setContentView(R.layout.pindialog);
			
			TextView txtPrompt = (TextView)findViewById(R.id.txtPinLabel);
			txtPrompt.setText(sMsg);
			
			EditText editPin = (EditText) findViewById(R.id.editTxtPin);
			EditText editSysPin1 = (EditText) findViewById(R.id.editCnfmTxtPin);

			launchRadio = (RadioButton) findViewById(R.id.radioBtnSecPinLaunch);
			pinOneRadio = (RadioButton) findViewById(R.id.radioBtnSecPinOne);
			pinThreeRadio = (RadioButton) findViewById(R.id.radioBtnSecPinThree);
			pinFiveRadio = (RadioButton) findViewById(R.id.radioBtnSecPinFive);
			dailyRadio = (RadioButton) findViewById(R.id.radioBtnSecPinDaily);

			// REMEMBER_PIN 0 with no stored PIN selects daily, just as 24 does. 0 with a PIN
			// selects the launch option. Values other than 0, 1, 3, 5 and 24 leave the radios as
			// the layout sets them.
			if ((rememberPin == 0)
					&& (vPin == null || vPin.trim().length() == 0)) {
				dailyRadio.setChecked(true);
				launchRadio.setChecked(false);
				pinOneRadio.setChecked(false);
				pinThreeRadio.setChecked(false);
				pinFiveRadio.setChecked(false);

			} else if (rememberPin == 0) {
				launchRadio.setChecked(true);
				pinOneRadio.setChecked(false);
				pinThreeRadio.setChecked(false);
				pinFiveRadio.setChecked(false);
				dailyRadio.setChecked(false);
			} else if (rememberPin == 1) {
				pinOneRadio.setChecked(true);
				launchRadio.setChecked(false);
				pinThreeRadio.setChecked(false);
				pinFiveRadio.setChecked(false);
				dailyRadio.setChecked(false);
			} else if (rememberPin == 3) {
				pinThreeRadio.setChecked(true);
				launchRadio.setChecked(false);
				pinOneRadio.setChecked(false);
				pinFiveRadio.setChecked(false);
				dailyRadio.setChecked(false);
			} else if (rememberPin == 5) {
				pinFiveRadio.setChecked(true);
				launchRadio.setChecked(false);
				pinOneRadio.setChecked(false);
				pinThreeRadio.setChecked(false);
				dailyRadio.setChecked(false);
			} else if (rememberPin == 24) {
				dailyRadio.setChecked(true);
				launchRadio.setChecked(false);
				pinOneRadio.setChecked(false);
				pinThreeRadio.setChecked(false);
				pinFiveRadio.setChecked(false);
			}


			String xComplexcity = "iComplexcity: " + passComplexity;
			// Complexity 1 switches both fields to number input.
			if (passComplexity == 1) {
				editPin.setInputType(InputType.TYPE_CLASS_NUMBER);
				editSysPin1.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			// Here the intent must carry extras: with none, getExtras returns null and the next
			// line throws.
			if (!EASSync.passwordChecked) {
				Bundle vData = getIntent().getExtras();
				syncCollection = vData.getString("SYNC_COLLECTION");
				directPush = vData.getString("DIRECT_PUSH");
				periodicSync = vData.getString("PERIODIC_SYNC");
				mailSettings = vData.getString("MAIL_SETTINGS");
			}

			if (vPin == null)
				vPin = "";
			if (sConfirmPin == null)
				sConfirmPin = "";

			// Lengths are measured after trimming, so a stored PIN of "  " counts as 0.
			int pinLength = vPin.trim().length(), cnfmPinLength = sConfirmPin
					.trim().length();

			Button onOkBtn = (Button) findViewById(R.id.BtnPinDlg);

			onOkBtn.setOnClickListener(new PinPromptSaveListener(this,
					editPin, editSysPin1, iMinLength, pinLength,
					cnfmPinLength, vPin, vPin));

		} finally {
			dbAccount.close();
		}
	}

	BroadcastReceiver screenReceiver = new PinPromptScreenReceiver(this);

	@Override
	protected void onDestroy() {
		// The lock is released when the screen was not finishing at its last pause, or when a PIN
		// reset is pending.
		if (!pausedFinishing)
			SyncSchedules.isLocked = false;
		try {
			if (pinResetPending) {
				SyncSchedules.isLocked = false;
			}
			// Unregistering a receiver that is not registered throws, and that is ignored here.
			unregisterReceiver(screenReceiver);
		} catch (Exception vEx) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// Back releases the lock and the pending flag, and unregisters the receiver in the
				// finally block even if that fails. The key is then passed on to the default
				// handling.
				SyncSchedules.isLocked = false; // Reset the lock when back is pressed.
				EASSync.pinPromptPending = false;
			} catch (Exception vEx) {
			} finally {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception vEx) {
				}
				SyncSchedules.isLocked = false;
				EASSync.pinPromptPending = false;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
