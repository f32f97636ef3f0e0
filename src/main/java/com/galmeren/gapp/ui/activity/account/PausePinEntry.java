/*
 * Shows a PIN check when the app comes back from a pause. onCreate reads the stored PIN and policy
 * values from the account row, builds the prompt text from the complexity and minimum length,
 * limits input to digits when the stored PIN is all digits, and gives checking to a confirm
 * listener on the OK button. The static askIfDue uses the account's timing settings to decide
 * whether the check is due, sets shared EASSync flags, and opens this screen with request code 25.
 * Results from child screens close this screen unless EASSync.passwordChecked is set. onDestroy
 * clears SyncSchedules.isLocked only when the screen was not finishing at its last pause.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

public class PausePinEntry extends Activity 
{
	Context activityContext;
	boolean hasError = false;
	/**
	 * Request code 1 is used as a switch label in onActivityResult, where any result under it
	 * counts as success and closes the screen.
	 */
	final int defaultRequestCode = 1;

	public static void init() {
	}
	
	/**
	 * Set at each pause, so onDestroy can tell whether the activity was already finishing then.
	 */
	private boolean pausedFinishing;
	@Override
	protected void onPause() {
		pausedFinishing = isFinishing();
		super.onPause();
	}
	
	Handler handler = new PausePinHandler(this);

	/**
	 * The two alert builders differ only in the OK listener: this one uses the error-dismiss
	 * listener and the next one uses the retry listener.
	 */
	final void showSecurityAlert(String sMessage)
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.security_label)
		.setMessage(sMessage)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new PausePinErrorDismissListener(this))
		.create()
		.show();
	}
	
	final void showSecurityDialog(String sMessage)
	{
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.security_label))
		.setMessage(sMessage)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new PausePinRetryListener(this))
		.create()
		.show();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A pending device wipe overrides every request code: the screen closes without setting a
		// result.
		if(PolicyManager.deviceWipePending) { finish(); return; }
		switch(requestCode)
		{
		// 25 is the request code askIfDue uses. A child result with PROCESS_ERROR true is passed
		// back to the caller unchanged.
		case 25:
			if(data != null)
			{
				final boolean vBool1 = data.getBooleanExtra("PROCESS_ERROR", false);
				if(vBool1 == true) //An error was reported, so exit this activity without re-locking the app.
				{
					setResult(RESULT_OK, data);
					finish();
					break;
				}
			}
			// When the password has already been checked, the screen stays open and no result is
			// set.
			if(EASSync.passwordChecked)
			{
				return;
			}
			setResult(RESULT_OK);
			finish();
			break;
		case defaultRequestCode:
			setResult(RESULT_OK);   	
			finish(); 
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		activityContext = this;
		AccountSettingsDb dbAccount = new AccountSettingsDb(activityContext);
		try
		{
			// The flag is cleared and finish is requested, but onCreate still builds the layout,
			// because finish only takes effect after onCreate returns.
			if(SyncSchedules.isInitialized)
			{       			
				SyncSchedules.isInitialized = false;
				setResult(RESULT_OK);
				finish();
			}
			setContentView(R.layout.pinentry);
			// Any failure while reading the first row, such as a missing column, is caught below
			// and printed, and the OK button then gets no listener.
			Cursor vCursor = dbAccount.queryAccount("DB_EAS_ACCOUNT");
			vCursor.moveToFirst();
			String vPin = vCursor.getString(vCursor.getColumnIndexOrThrow("PIN"));
			int iWipe = vCursor.getInt(vCursor.getColumnIndexOrThrow("DEVICE_WIPE"));
			int iPassComplex =vCursor.getInt(vCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
			int iMinLength =  vCursor.getInt(vCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
			vCursor.close();
			// A DEVICE_WIPE of -1 sets the shared wipe threshold to 3.
			if(iWipe == -1)
			{
				EASSync.deviceWipeThreshold = 3;
			}

			String sMsg = getString(R.string.pin_minimum_msg_1);
			// For example, complexity 1 with a minimum length of 4 gives pin_minimum_msg_1, then
			// "4", then pin_minimum_msg_numeric. Any complexity other than 0, 1 or 2 shows
			// pin_dialog_label alone, with no length.
			sMsg = (iPassComplex == 0) ? sMsg + iMinLength + getString(R.string.pin_minimum_msg_alphanumeric) :
				(iPassComplex == 1) ? sMsg + iMinLength + getString(R.string.pin_minimum_msg_numeric) :
					(iPassComplex == 2) ? sMsg + iMinLength + getString(R.string.pin_minimum_msg_numeric_alpha) :
						getString(R.string.pin_dialog_label);
			
			TextView txtPrompt = (TextView)findViewById(R.id.txtPinLabel);
			txtPrompt.setText(sMsg);

			EditText editPin = (EditText)findViewById(R.id.editTxtPin);
			if(SyncSchedules.isNumericOnly(vPin) == true) editPin.setKeyListener(new DigitsKeyListener());
			Button onOkBtn = (Button)findViewById(R.id.BtnPinDlg);
			
			onOkBtn.setOnClickListener(new PausePinConfirmListener(this, editPin,vPin));
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally{
			// The database is closed on every path, including after a caught exception.
			dbAccount.close();		
		}
	}
	@Override
	protected void onDestroy() {
		// An activity that was finishing at its pause leaves the lock as it is. Only one destroyed
		// without having been finishing then releases it.
		if(!pausedFinishing) SyncSchedules.isLocked = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean vResult = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK: // Consume the back key and report a cancelled result.
			// The result is set to cancelled, but finish is not called here, so the screen stays
			// up.
			setResult(RESULT_CANCELED);
			break;
		default: vResult = super.onKeyDown(keyCode, event);
		} 
		return vResult;
	}


	/**
	 * The PIN check of a screen coming back after a pause that began at pausedAt: with the
	 * account's PIN rules (INACTIVE_TIME counts minutes for server type "2.5" and seconds
	 * otherwise; without it, REMEMBER_PIN values 1, 3 and 5 are minutes, 0 asks every time and 24
	 * once a day), opens this screen (request 25) when the PIN is due. screenOff tells that the
	 * pause came from the screen being switched off.
	 */
	public static void askIfDue(Activity activity, long pausedAt, boolean screenOff) {
		AccountSettingsDb db = new AccountSettingsDb(activity);
		try {
			Cursor c = db.queryAccount("DB_EAS_ACCOUNT");
			c.moveToFirst();
			String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
			int rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
			int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
			String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
			c.close();
			// Only the remember values 1, 3 and 5 count as timed minutes.
			boolean timed = rememberPin == 1 || rememberPin == 3 || rememberPin == 5;
			long limit = 0;
			// INACTIVE_TIME 5 gives 300000 ms on server type "2.5" and 5000 ms otherwise. With
			// INACTIVE_TIME 0 and REMEMBER_PIN 3 the limit is 180000 ms. In every other case it
			// stays 0.
			if (inactiveTime > 0)
				limit = serverType.equals("2.5") ? inactiveTime * 60 * 1000L : inactiveTime * 1000L;
			else if (timed)
				limit = rememberPin * 60 * 1000L;
			java.util.Calendar now = java.util.Calendar.getInstance();
			long pausedFor = now.getTimeInMillis() - pausedAt;
			boolean ask;
			// After the screen was switched off, a positive INACTIVE_TIME asks once its limit has
			// passed. -1 asks only for a timed REMEMBER_PIN that has passed. INACTIVE_TIME 0 never
			// asks.
			if (screenOff) {
				ask = (inactiveTime > 0 && pausedFor >= limit) || (inactiveTime == -1 && pausedFor >= limit && timed);
			} else {
				// Otherwise REMEMBER_PIN 0 always asks. 24 asks when LAST_LOGIN differs from
				// today's day of the month, for example "14" on the 15th. Timed values ask once
				// the limit has passed, so 5 minutes with a 4-minute pause (240000 < 300000) does
				// not ask.
				ask = rememberPin == 0 || (rememberPin == 24 && !lastLogin.equals(String.valueOf(now.get(java.util.Calendar.DAY_OF_MONTH))))
						|| (pausedFor >= limit && timed);
			}
			if (ask) {
				// The shared flags are set before the launch, and the wipe threshold gets its
				// default of 3 only while it is still -1.
				EASSync.pinRequired = true;
				if (EASSync.deviceWipeThreshold == -1)
					EASSync.deviceWipeThreshold = 3;
				EASSync.pinMode = 1;
				activity.startActivityForResult(new Intent(activity, PausePinEntry.class), 25);
			}
		} catch (Exception e) {
			// Any error while reading is printed, and no prompt is opened.
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
