/*
 * Asks for the account password. onCreate initialises the SyncSchedules cipher and reads EMAIL and
 * the encrypted PASSWORD from the first DB_EAS_ACCOUNT row. It decrypts the password, hands it to
 * the button's PasswordCheckListener, and then releases the cipher and database in a finally
 * block. resetAccount turns off EASSync.syncEnabled, opens ProgressView with request code 9 and
 * starts AccountResetThread; a result for request code 25 finishes the activity.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

public class PasswordEntry extends Activity {
	Context activityContext;
	private boolean wasFinishing;
	boolean dialogShown = false;

	// Shows a non-cancellable progress screen and resets the account in the background.
	static void resetAccount(PasswordEntry entry) {
		EASSync.syncEnabled = false;
		Intent intent = new Intent(entry, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", entry.getString(R.string.account_reset_info));
		intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		entry.startActivityForResult(intent, 9);
		new AccountResetThread(entry).start();
	}

	final void showAlert(String error) {
		// Shows the given error text with an alert icon; the OK button's listener receives this
		// activity.
		new AlertDialog.Builder(this).setTitle(R.string.security_label)
				.setMessage(error).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new ClearPinOnDismissListener(this))
						.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);

		switch (requestCode) {
		case 25:
			String s = "Request code @@@@ " + requestCode;
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		activityContext = this;

		this.setContentView(R.layout.pinentry);

		AccountSettingsDb accountsDb = new AccountSettingsDb(activityContext);
		try {
			try {
				// A failed cipher initialisation is only printed; decryption below still runs, and
				// releaseCipher in the finally block runs in every case.
				SyncSchedules.initCipher();
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			TextView lblSecurityTitle = (TextView) findViewById(R.id.lblSecurityTitle);
			lblSecurityTitle.setText(R.string.pass_string);

			String userEmail = "";
			String userPass = "";

			Cursor accountCur = accountsDb
					.queryTable("DB_EAS_ACCOUNT");
			accountCur.moveToFirst();
			
			userEmail = accountCur.getString(accountCur
					.getColumnIndexOrThrow("EMAIL"));
			userPass = SyncSchedules.decryptText(accountCur.getString(accountCur
					.getColumnIndexOrThrow("PASSWORD")));
			
			accountCur.close();

			TextView txtPinLabel = (TextView) findViewById(R.id.txtPinLabel);
			txtPinLabel.setText("Enter your "+ userEmail+ " Account Password");

			TextView txtPin = (TextView) findViewById(R.id.txtPin);
			txtPin.setText(R.string.pass_lbl);

			final Button btnPinDlg = (Button) findViewById(R.id.BtnPinDlg);
			btnPinDlg.setOnClickListener(new PasswordCheckListener(this, userPass));
			
		} finally {
			accountsDb.closeDatabase();
			// Runs even if reading the cursor throws, so the database is closed and the cipher
			// released before any exception leaves onCreate.
			SyncSchedules.releaseCipher();
		}
	}

	@Override
	protected void onDestroy() {
		if (!wasFinishing) {
			SyncSchedules.isLocked = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consumes the back key press instead of passing it to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Read before super.onPause so onDestroy clears SyncSchedules.isLocked only when the
		// activity was not finishing.
		wasFinishing = isFinishing();

		super.onPause();
	}
}
