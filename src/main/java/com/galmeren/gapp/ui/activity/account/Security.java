/*
 * Edits the PIN and the remember-PIN mode of the account. onCreate loads the stored PIN, its
 * minimum length and complexity code, and checks the radio button for the saved mode.
 * saveSecuritySettings reads the form, checks the old PIN against the stored one, validates the
 * new PIN when an old one is entered, writes the result and closes with an OK result. The shared
 * SyncSchedules lock is cleared on destroy unless the activity was finishing.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

public class Security extends Activity {

	Context activityContext;
	/**
	 * Radio mapping: 2 is launch, 1 is daily, 0 is never.
	 */
	int rememberPinMode = 0;
	String oldPin = "";
	String storedPin = "";
	String newPin = "";
	boolean sslEnabled = false;
	/**
	 * With 0 any length passes. With -1 the switch default applies, so no complexity rule is
	 * enforced.
	 */
	int minPassLength = 0;
	int passComplexity = -1;
	String errorMessage = "";
	
	static void saveSecuritySettings(Security security) {
		AccountSettingsDb dbAccount = new AccountSettingsDb(security);

		try {
			// With nothing checked (-1), the default case keeps the previous mode.
			switch (((RadioGroup) security.findViewById(R.id.radioGpSecurity)).getCheckedRadioButtonId()) {
			case R.id.radioBtnSecPinLaunch:
				security.rememberPinMode = 2;
				break;
			case R.id.radioBtnSecPinDaily:
				security.rememberPinMode = 1;
				break;
			case R.id.radioBtnSecPinNever:
				security.rememberPinMode = 0;
				break;
			default:
				break;
			}
			
			security.oldPin = ((EditText) security.findViewById(R.id.txtSecOldPin)).getText().toString();
			security.newPin = ((EditText) security.findViewById(R.id.txtSecNewPin)).getText().toString();
			security.sslEnabled = ((CheckBox) security.findViewById(R.id.checkBxSecSsl)).isChecked();
			
			// A blank old PIN skips the match and the validation, so only REMEMBER_PIN is saved.
			// The entered PIN is trimmed, but the stored PIN is not.
			if (security.oldPin.trim().length() != 0 && !security.oldPin.trim().equals(security.storedPin)) {
				security.showAlert(security.getResources().getString(R.string.pin_mismatch));
				((EditText) security.findViewById(R.id.txtSecOldPin)).requestFocus();
			} else {
				boolean pinInvalid;
				// The length test uses the trimmed new PIN. With minimum 4 and new PIN "12", the
				// message is warning_pin_1, then 4, then warning_pin_2.
				if (security.oldPin.trim().length() != 0 && security.newPin.trim().length() < security.minPassLength) {
					security.errorMessage = security.getString(R.string.warning_pin_1)
							+ security.minPassLength + security.getString(R.string.warning_pin_2);
					pinInvalid = true;
				} else if (security.oldPin.trim().length() != 0) {
					// Validate the new pin against the required complexity
					switch (security.passComplexity) {
					case 0:
						if (!SyncSchedules.isAlphanumericWithSpecial(security.newPin)) {
							security.errorMessage = security.getString(R.string.pin_alphanumeric_alert);
							pinInvalid = true;
							break;
						}
						pinInvalid = false;
						break;
					case 1:
						if (!SyncSchedules.isNumericOnly(security.newPin)) {
							security.errorMessage = security.getString(R.string.pin_numeric_alert);
							pinInvalid = true;
							break;
						}
						pinInvalid = false;
						break;
					case 2:
						if (!SyncSchedules.isAlphanumeric(security.newPin)) {
							security.errorMessage = security.getString(R.string.pin_numeric_alpha_alert);
							pinInvalid = true;
							break;
						}
						pinInvalid = false;
						break;
					default:
						pinInvalid = false;
						break;
					}
				} else {
					pinInvalid = false;
				}
				
				if (pinInvalid) {
					security.showAlert(security.errorMessage);
					((EditText) security.findViewById(R.id.txtSecNewPin)).requestFocus();
				} else {
					String[] keys;
					String[] values;
					// PIN and CONFIRM_PIN both get the new value, and only when old and new are
					// both non-blank.
					if (security.oldPin.trim().length() != 0 && security.newPin.trim().length() != 0) {
						keys = new String[3];
						values = new String[3];
						keys[0] = "REMEMBER_PIN";
						keys[1] = "PIN";
						keys[2] = "CONFIRM_PIN";
						values[0] = String.valueOf(security.rememberPinMode);
						values[1] = security.newPin;
						values[2] = security.newPin;
					} else {
						keys = new String[1];
						values = new String[1];
						keys[0] = "REMEMBER_PIN";
						values[0] = String.valueOf(security.rememberPinMode);
					}
					dbAccount.upsertAccount("DB_EAS_ACCOUNT", keys, values);
					// -1 is Activity.RESULT_OK.
					security.setResult(-1, null);
					security.finish();
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		finally { dbAccount.close(); }
	}
	
	/**
	 * A modal alert under the security title, with one OK button that only dismisses it.
	 */
	final void showAlert(String message) {
		new AlertDialog.Builder(this)
		 .setTitle(R.string.security_label)
		 .setMessage(message)
		 .setIcon(android.R.drawable.ic_dialog_alert)
		 .setPositiveButton(android.R.string.ok, null)
		 .create()
		 .show();
	}
	
	private boolean finishing;
	
	/**
	 * Assumes the account table has a row. A failure before setContentView leaves the activity
	 * without its layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityContext = this;
		
		AccountSettingsDb dbAccount = new AccountSettingsDb(this);

		try {
	
			Cursor mCursor = dbAccount.queryAccount("DB_EAS_ACCOUNT");
			mCursor.moveToFirst();
			int rememberPin = mCursor.getInt(mCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			storedPin = mCursor.getString(mCursor.getColumnIndexOrThrow("PIN"));
			minPassLength = mCursor.getInt(mCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
			passComplexity = mCursor.getInt(mCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
			mCursor.close();
			
			setContentView(R.layout.security);
			
			String iPin = "iPin: " + rememberPin;
			
			// A stored 0 checks never and 1 checks daily. Any other value, such as 2, checks
			// launch.
			if (rememberPin == 0 ) {
				((RadioButton) findViewById(R.id.radioBtnSecPinNever))
					.setChecked(true);
	    	} else if ( rememberPin == 1 ) {
	    		((RadioButton) findViewById(R.id.radioBtnSecPinDaily))
        			.setChecked(true);
	    	} else {
	    		((RadioButton) findViewById(R.id.radioBtnSecPinLaunch))
        			.setChecked(true);
	    	}
			
			((Button) findViewById(R.id.btnSecCancel)).setOnClickListener(new SecurityOkListener(this));
			((Button) findViewById(R.id.btnSecSet)).setOnClickListener(new SecurityRefreshListener(this));
			
		} catch (Exception e) { e.printStackTrace(); }
   		finally { dbAccount.close(); }
	}
	
	@Override
	protected void onDestroy() {
		// Clears the lock only when destroyed without finishing, as in ScheduledList.
		if (finishing == false) {
			SyncSchedules.isLocked = false;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Captured before super.onPause, for the check in onDestroy.
		finishing = isFinishing();
		super.onPause();
	}
}
