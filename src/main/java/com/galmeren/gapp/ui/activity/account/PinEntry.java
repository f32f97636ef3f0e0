/*
 * Shows the PIN check when the app opens it directly. onCreate clears EASSync.pinPromptPending,
 * sets the layout, reads the stored PIN, complexity and minimum length, fills in the prompt, and
 * gives checking to PinEntryConfirmListener. Unlike the pause screen, errors while reading the
 * account row are not caught here, onCreateDialog supplies a PIN-mismatch dialog, and the back key
 * closes the screen. Request 25 and request 1 results close the screen the same way as on the
 * pause screen. SyncSchedules.isLocked is released in onDestroy only when the screen was not
 * finishing at its last pause.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

public class PinEntry extends Activity 
{
	Context activityContext;
	boolean hasError = false;
	/**
	 * Constant request code, so it can serve as a switch label in onActivityResult.
	 */
	final int defaultRequestCode = 1;
	public static void init(){}
	
	/**
	 * Recorded at each pause and read by onDestroy to decide whether to clear the lock.
	 */
	private boolean pausedFinishing;
	@Override
	protected void onPause() {
		pausedFinishing = isFinishing();
		super.onPause();
	}
	
	Handler handler = new PinEntryHandler(this);

	/**
	 * Differs from showSecurityDialog only in the OK listener: error-dismiss here, retry there.
	 */
	final void showSecurityAlert(String sMessage)
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.security_label)
		.setMessage(sMessage)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new PinEntryErrorDismissListener(this))
		.create()
		.show();
	}
	
	final void showSecurityDialog(String sMessage)
	{
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.security_label))
		.setMessage(sMessage)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new PinEntryRetryListener(this))
		.create()
		.show();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A pending wipe closes the screen without a result, whatever the request code.
		if(PolicyManager.deviceWipePending) { finish(); return; }
		
		switch(requestCode)
		{
		// A child result with PROCESS_ERROR true is passed back unchanged. Any other result
		// finishes the screen with a plain RESULT_OK.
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
			// Once the password has been checked, the screen stays open and no result is set.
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
		// Cleared at creation, so a prompt that was marked pending is treated as handled by this
		// screen.
		EASSync.pinPromptPending = false;
		setContentView(R.layout.pinentry);
		AccountSettingsDb dbAccount = new AccountSettingsDb(activityContext);
		try
		{
			// Nothing is caught here: a missing row or column throws out of onCreate after the
			// finally block closes the database.
			Cursor vCursor = dbAccount.queryAccount("DB_EAS_ACCOUNT");
			vCursor.moveToFirst();
			String vPin = vCursor.getString(vCursor.getColumnIndexOrThrow("PIN"));
			int iPassComplex =vCursor.getInt(vCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
			int iMinLength =  vCursor.getInt(vCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
			vCursor.close();

			String sMsg = getString(R.string.pin_minimum_msg_1);
			// For example, complexity 0 with a minimum of 6 gives pin_minimum_msg_1, then "6",
			// then the alphanumeric suffix. Unknown values show pin_dialog_label alone.
			sMsg = (iPassComplex == 0) ? sMsg + iMinLength + getString(R.string.pin_minimum_msg_alphanumeric) :
				(iPassComplex == 1) ? sMsg + iMinLength + getString(R.string.pin_minimum_msg_numeric) :
					(iPassComplex == 2) ? sMsg + iMinLength + getString(R.string.pin_minimum_msg_numeric_alpha) :
						getString(R.string.pin_dialog_label);
			
			TextView txtPrompt = (TextView)findViewById(R.id.txtPinLabel);
			txtPrompt.setText(sMsg);
			
			EditText editPin = (EditText)findViewById(R.id.editTxtPin);
			if(SyncSchedules.isNumericOnly(vPin))
			{
				editPin.setKeyListener(new DigitsKeyListener());	
			}
			Button onOkBtn = (Button)findViewById(R.id.BtnPinDlg);
			
			onOkBtn.setOnClickListener(new PinEntryConfirmListener(this, editPin,vPin));
			
		} finally{
			dbAccount.close();		
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 2 produces a dialog. Any other id returns null.
		Dialog vDlg = null;
		switch(id) {
		case 2:
			// The mismatch dialog's OK goes to the clear listener, so the entry can be retried.
			vDlg = new AlertDialog.Builder(this)
			.setTitle("Security").setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.pin_mismatch)
			.setPositiveButton(android.R.string.ok, new PinEntryClearListener(this))
			.create();

			break;
		}
		return vDlg;
	}


	@Override
	protected void onDestroy() {
		// The lock is kept when the screen was finishing at its last pause.
		if(!pausedFinishing) SyncSchedules.isLocked = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean vResult = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK: // Cancel and close this screen when back is pressed.
			setResult(RESULT_CANCELED);
			// Unlike the pause screen, back also closes this screen after marking it cancelled.
			finish();
			break;
		default: vResult = super.onKeyDown(keyCode, event);
		} 
		return vResult;
	}

}
