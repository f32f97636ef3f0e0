/*
 * Reacts to numbered messages posted for the account settings screen and turns each outcome into a
 * UI step: an error message, the PIN prompt, a progress view, a saved password, a saved policy or
 * database table setup. Every message first releases the screen's wake lock if one is held, and
 * nulls the field so the lock is released only once. A fresh AccountSettingsDb is opened for each
 * message and closed in finally, and any exception thrown by a case is printed rather than passed
 * on to the looper.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

final class AccountSettingsHandler extends Handler {
	private final AccountSettings activity;
	
	AccountSettingsHandler(final AccountSettings activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		
		int txtID;
		final AccountSettingsDb settingsCmd = new AccountSettingsDb(this.activity.appContext);
		
		AccountSettings.noOp();
		
		if (this.activity.wakeLock != null) {
			this.activity.wakeLock.release();
			this.activity.wakeLock = null;
		}
		
		try {
			
			switch (msg.what) {
			
				// Failure path: the "errMsg" extra, compared ignoring case, chooses between the
				// certificate confirmation dialog and a plain message; the sync-in-progress flag
				// is cleared only on the plain-message branch.
				case 0:
					// Closes any activity this screen started with request code 33 before the
					// result is shown.
					this.activity.finishActivity(33);
					txtID = R.id.txtAccSetServer;
					((EditText)this.activity.findViewById(txtID)).requestFocus();
					if (msg.getData().getString("errMsg").equalsIgnoreCase("Not trusted server certificate")) {
						this.activity.showConfirmDialog(this.activity.getString(R.string.unsupported_ssl));
					} else {
						EASSync.syncInProgress = false;
						this.activity.showMessage(msg.getData().getString("errMsg"));
					}
					break;
					
				case 1:
					// A pending wipe blocks the PIN step, so the message is shown and the account
					// row is never read.
					if (PolicyManager.deviceWipePending) {
						this.activity.showMessage("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
						break;
					}
					
					Cursor accountRow = settingsCmd.queryAccount("DB_EAS_ACCOUNT");
					
					// Only the first account row is read, and the cursor is closed before the next
					// activity starts.
					accountRow.moveToFirst();
					int iPassEnabled = accountRow.getInt(accountRow.getColumnIndexOrThrow("DEV_PASS_ENABLED"));
					int iComplexcity = accountRow.getInt(accountRow.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
					
					accountRow.close();
					
					AccountSettings.noOp();
					AccountSettings.noOp();
					
					// The PIN prompt gets the current sync settings as extras, and its result
					// returns to the activity's onActivityResult under request code 25.
					Intent intent = new Intent(this.activity.appContext, PinPrompt.class);   
					intent.putExtras(AccountSettings.getSyncSettings(this.activity));
					this.activity.startActivityForResult(intent, 25);
					this.activity.finishActivity(33);
					break;
					
				case 2:
					ProgressView.show(this.activity.getString(R.string.fetching_server_policy_info));
					break;
					
				case 3:
					if (PolicyManager.deviceWipePending) {
						this.activity.finishActivity(33);
						this.activity.showMessage("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
						break;
					}
					// Writes only the PASSWORD column of the account table, using the password the
					// account object now holds, then confirms with a centred toast and closes the
					// screen.
					String[] updateData = new String[2];
					String[] updateColumns = new String[] {"PASSWORD"};
					updateData[0] = this.activity.account.getPassword();
					settingsCmd.upsertAccount("DB_EAS_ACCOUNT", updateColumns, updateData);
					
					final Toast toast1 = Toast.makeText(this.activity.getBaseContext(), R.string.pass_updated_msg, Toast.LENGTH_LONG);
	            	toast1.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
	            	toast1.show();     
					this.activity.finish();
					break;
					
				case 100:
					AccountSettings.noOp();
					// When no PIN prompt has happened yet, the sync flag is cleared and message 1
					// is posted to this same handler, so the PIN prompt opens on a later loop
					// pass; otherwise only the request-33 activity is closed.
					if (!EASSync.pinPrompted) {
						EASSync.syncInProgress = false;
						if (!EASSync.pinPrompted) {sendEmptyMessage(1);}
						break;
					}
					this.activity.finishActivity(33);
					break;
					
				// The follow-up is handed to the activity's resultHandler as message 1 instead of
				// being handled here.
				case 101:
					EASSync.syncInProgress = false;
					this.activity.resultHandler.sendEmptyMessage(1);
					break;

				// The policy save runs between initCipher and releaseCipher, and sync type 4 and
				// mode 1 are set on the account before savePolicy receives it.
				case 144:
					SyncSchedules.initCipher();
					this.activity.account.setSyncType(4);
					this.activity.account.setSyncMode(1);
					PolicyManager.savePolicy(this.activity.account, this.activity.appContext);
				  	EASSync.syncInProgress = false;
					if (!EASSync.pinPrompted) activity.resultHandler.sendEmptyMessage(1);
					SyncSchedules.releaseCipher();
					break;
					
				// Creates the database tables on this handler's thread, the same two calls
				// AppInitRunnable makes.
				case 201:
					EasSetup.getInstance();
					EasSetup.createTables(this.activity.getApplication());
					break;
					
				// Message codes not listed above go to the default Handler behaviour.
				default:
					super.handleMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			settingsCmd.close();
		}
	}
}
