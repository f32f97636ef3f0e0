/*
 * Lets the user edit the one stored sync account or enter a new one, and decides on resume whether
 * a PIN screen must be shown. onCreate either loads the first row of DB_EAS_ACCOUNT into the
 * model, the fields and the old* snapshot, or sets up a reduced new-account layout. It then wires
 * the buttons to listener classes that call back into the static helpers, which take the activity
 * as a parameter. saveChanges runs validateFields and compares the result with the snapshot to
 * choose a reset dialog, a threaded password check behind ProgressView (request code 33), or a
 * direct column write. onPause records the time; onResume compares it with the stored inactivity
 * and remember-PIN settings and may start PausePinEntry.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.ProviderList;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;
import java.util.Date;

public class AccountSettings extends Activity {
	/**
	 * Set in onCreate; onKeyDown, savePeriodicSyncs, onResume and the static helpers use it to
	 * open databases and start services, so none of them may run before onCreate.
	 */
	Context appContext;
	
	Application application;
	
	TextView titleView;

	private String signature = "";
	
	/**
	 * Comma-separated collection list sent in getSyncSettings and saved by saveSyncSettings. The
	 * Advanced result (request code 0) can overwrite it, and the back key nulls it when
	 * fromProvider is set.
	 */
	String syncCollections = "EMAIL,CONTACT,CALENDAR,TASKS";

	String syncCollectionsNoTasks = "EMAIL,CONTACT,CALENDAR";
	
	/**
	 * These three flags travel as strings into both the sync bundle and the DB_EAS_SETTINGS row.
	 */
	String directPush = "1";
	String periodicSync = "1";
	String mailSettings = "2";

	/**
	 * Replaced by the intent's ACTION extra in onCreate. With 5, validateFields copies the
	 * signature field into the account; with 6, onCreate hides the signature views.
	 */
	int action = 5;
	
	/**
	 * Acquired in startAccountValidation, which releases it itself only on its failure path.
	 */
	PowerManager.WakeLock wakeLock;

	/**
	 * Working model: onCreate fills it from the database, validateFields overwrites it from the
	 * fields, and the validation and password helpers send it to the sync layer.
	 */
	com.galmeren.eas.account.AccountSettings account = new com.galmeren.eas.account.AccountSettings();

	/**
	 * Row count of DB_EAS_ACCOUNT taken in onCreate. A value of 0, which is also the result when
	 * counting fails, selects the new-account layout and turns off the pause/resume PIN logic.
	 */
	int accountCount = 0;

	/**
	 * Snapshot of the stored connection details. saveChanges compares each one with the edited
	 * account to decide whether the account must be reset or only the password revalidated.
	 */
	String oldServer = "";
	int oldSsl = 0;
	String oldUsername = "";
	String oldDomain = "";
	String oldEmail = "";
    String oldSignature = "";
    String oldPassword = "";
	/**
	 * Wall-clock millis written by onPause; onResume subtracts it from the current time to get how
	 * long the screen was away.
	 */
	long lastActiveTime = 0;
	/**
	 * When onResume finds this true, it clears it and uses the inactive-time rule with request
	 * code 25 instead of the remember-PIN rule.
	 */
	boolean pendingPinCheck = false;
	final int pinRequestCode = 10;

	/**
	 * isFinishing() as seen in the last onPause; onDestroy clears SyncSchedules.isLocked only when
	 * this is false.
	 */
	private boolean wasFinishing;

	final short accountRequestCode = 201;

	/**
	 * onCreate forces this to 15 for both new and existing accounts. The back key sets it to -1
	 * when the screen came from the provider list.
	 */
	short accountType = 15;

	/**
	 * Taken from the intent's "provider" extra. When true, onCreate leaves the fields unfilled and
	 * the back key wipes every table.
	 */
	boolean fromProvider = false;
	
	/**
	 * Broadcast receiver instance for detecting phone locked/ unlocked status
	 */
	BroadcastReceiver screenReceiver = new ScreenReceiver3(this);

	Handler uiHandler = new UiHandler(this);

	/**
	 * Given to SyncCommand as its reply handler. This class posts what 0 with an "errMsg" bundle
	 * on failure, and also what 2 and what 3.
	 */
	Handler resultHandler = new AccountSettingsHandler(this);

	/**
	 * Builds the sync settings bundle; account types 14, 15 and 16 do not sync tasks.
	 */
	static Bundle getSyncSettings(AccountSettings settings)
	{
		// Only the collection list depends on the account type: types 14, 15 and 16 get
		// syncCollectionsNoTasks, so type 15 yields "EMAIL,CONTACT,CALENDAR" and any other type
		// gets the list with TASKS.
		Bundle bundle = new Bundle();
		if (settings.account != null)
		{
			String tmpString = "&&&&&&&&&&7 account.getAccount_Type() " + (int) settings.account.getAccountType();
			if (settings.account.getAccountType() != 14 && settings.account.getAccountType() != 16
					&& settings.account.getAccountType() != 15)
			{
				bundle.putString("SYNC_COLLECTION", settings.syncCollections);
			}
			else
			{
				bundle.putString("SYNC_COLLECTION", settings.syncCollectionsNoTasks);
			}
		}
		else if (settings.accountType != 14 && settings.accountType != 16 && settings.account.getAccountType() != 15)
		{
			bundle.putString("SYNC_COLLECTION", settings.syncCollections);
		}
		else
		{
			bundle.putString("SYNC_COLLECTION", settings.syncCollectionsNoTasks);
		}
		// The push, periodic and mail values are copied unchanged and may be null after the back
		// key or a result with missing extras.
		bundle.putString("DIRECT_PUSH", settings.directPush);
		bundle.putString("PERIODIC_SYNC", settings.periodicSync);
		bundle.putString("MAIL_SETTINGS", settings.mailSettings);
		return bundle;
	}

	static void noOp()
	{
	}
	
	/**
	 * Validate the input field values
	 */
	final boolean validateFields()
	{
		boolean blnInvalidValue;
		String tmpString;
		int tmpInt;
		blnInvalidValue = false;
		tmpInt = account.getSsl();
		// Saves the account's SSL value from before this validation, because the next lines
		// overwrite it with the checkbox state that saveChanges then compares against.
		oldSsl = tmpInt;
		account.setServerName(((EditText) findViewById(R.id.txtAccSetServer)).getText().toString().trim());
		if (((CheckBox) findViewById(R.id.chckBxAccSetSsl)).isChecked()) {
			tmpInt = 1;
		} else {
			tmpInt = 0;
		}

		account.setSsl(tmpInt);
		tmpString = ((EditText) findViewById(R.id.txtAccSetUsername)).getText().toString();
		tmpString = tmpString.trim();
		account.setUsername(tmpString);
		tmpString = ((EditText) findViewById(R.id.txtAccSetPassword)).getText().toString();
		tmpString = tmpString.trim();
		account.setPassword(tmpString);
		tmpString = "text pass    " + account.getPassword();
		tmpString = ((EditText) findViewById(R.id.txtAccSetDomain)).getText().toString();
		tmpString = tmpString.trim();
		account.setDomain(tmpString);
		tmpString = ((EditText) findViewById(R.id.txtAccSetEmailAdd)).getText().toString();
		tmpString = tmpString.trim();
		account.setEmail(tmpString);
		// For account types 17 and 15 the email field is ignored and the username is used as the
		// email, which fits the new-account layout where the email field is hidden.
		if (accountType == 17 || accountType == 15)
		{ 
			account.setEmail(account.getUsername());
		}
		// Domain is not required here. Server, username, password and email must each be non-blank
		// after trimming.
		if ((account.getServerName().trim().length() == 0) || (account.getUsername().trim().length() == 0)
				|| (account.getPassword().trim().length() == 0) || (account.getEmail().trim().length() == 0)) {
			blnInvalidValue = true;
		}
		if (action == 5) {
			tmpString = ((EditText) findViewById(R.id.txtAccSetSignature)).getText().toString();
			signature = tmpString;
			tmpString = "mSignature   " + signature;
			account.setSignature(signature);
		}
		
		// Focus goes to the first blank field in screen order. For example, with a blank domain
		// and a blank email, focus lands on the domain field even though only the email made the
		// input invalid.
		if (blnInvalidValue) {
			showMessage(getResources().getString(R.string.alert_no_information));
			if (account.getServerName().trim().length() == 0) {
				((EditText) findViewById(R.id.txtAccSetServer)).requestFocus();
			} else {
				if (account.getUsername().trim().length() == 0) {
					((EditText) findViewById(R.id.txtAccSetUsername)).requestFocus();
				} else {
					if (account.getPassword().trim().length() == 0) {
						((EditText) findViewById(R.id.txtAccSetPassword)).requestFocus();
					} else {
						if (account.getDomain().trim().length() == 0) {
							((EditText) findViewById(R.id.txtAccSetDomain)).requestFocus();
						} else {
							if (account.getEmail().trim().length() == 0) {
								((EditText) findViewById(R.id.txtAccSetEmailAdd)).requestFocus();
							}
						}
					}
				}
			}
			return false;
		} else {
			// isValidEmail returns true for an invalid address, so true here means rejection.
			if (isValidEmail(account.getEmail().trim()) == true)
			{
				showMessage(getResources().getString(R.string.alert_NotValid_Email));
				((EditText) findViewById(R.id.txtAccSetEmailAdd)).requestFocus();
				return false;
			}
			else
			{
				return true;
			}
		}
		
	}
	/**
	 * Validates the email address
	 * 
	 * @param mail
	 *            - address to be validated
	 * @return True if invalid email address, otherwise false
	 */
	private static boolean isValidEmail(String mail) {
		boolean boolInvalidEmail = false;
		int atIndex = mail.trim().indexOf("@");
		int dotIndex = mail.trim().indexOf(".");
		int at = mail.trim().indexOf("@");
		int x = 0;
		do {
			at = mail.trim().indexOf("@", at + 1);
			x++;
		} while (at != -1);

		if (mail.length() == 0)
			boolInvalidEmail = true;
		else if (x > 1)
			boolInvalidEmail = true;
		if (atIndex < 0 || dotIndex < 0
				|| atIndex > 0 ||
				dotIndex > 0
				|| dotIndex == 0
				) {
			if (atIndex < 0) // @ is not present
				boolInvalidEmail = true;
			else if (atIndex > 0) { // @ is present
				// Rejects an address that ends right after the '@', such as "john@".
				if (mail.trim().substring(atIndex + 1).length() == 0) // www is
					// missing
					boolInvalidEmail = true;
				else {
					// dotIndex is the first dot anywhere in the address, so a leading dot (index
					// 0) or no dot at all rejects it.
					if (dotIndex < 0 || dotIndex == 0 ) { // .com .net is
						// missing
						boolInvalidEmail = true;
					} else if (dotIndex > 0) {

						String st1 = mail.trim();
						// s3 runs from the first dot to the end; a length of 1 means that dot is
						// the last character.
						String s3 = st1.substring(dotIndex);
						String s2 = st1.substring(atIndex, st1.length());
						String s1 = st1.substring(0, atIndex + 1);
						int dotIndexsub = s2.indexOf(".");
						String s4 = st1.substring(st1.lastIndexOf(".") + 1);
						int dotnxt = s1.indexOf(".@");
						int nxtat = s2.indexOf("@.");
						int cp = s2.indexOf("..");
						if (s3.length() == 1) {
							boolInvalidEmail = true;
						} else if (dotnxt > 0 || nxtat != -1) {
							boolInvalidEmail = true;
						} else if (s4.length() == 0) {
							boolInvalidEmail = true;
						} else if (dotIndexsub >= 0) {

							// Doubled dots in the domain part are rejected, and so are doubled
							// dots after the first character of the local part.
							if (cp > 0) {
								boolInvalidEmail = true;
							} else {
								if (atIndex > 0 && mail.length() > 0) {
									int dotsub = (mail.substring(0, atIndex))
											.indexOf("..");
									if (dotsub > 0) {
										boolInvalidEmail = true;
									}
								}

							}
						} else {
							// The domain part (from '@' on) has no dot, for example "a.b@host",
							// even though a dot appears earlier.
							boolInvalidEmail = true;
						}
					}

				}

			}
		}

		return boolInvalidEmail;

	}

	static void clearFields(AccountSettings settings)
	{
		((EditText) settings.findViewById(R.id.txtAccSetPassword)).setText("");
		((EditText) settings.findViewById(R.id.txtAccSetUsername)).setText("");
		((EditText) settings.findViewById(R.id.txtAccSetEmailAdd)).setText("");
		// Account type 17 keeps server, SSL, domain and signature, so only the credential fields
		// are cleared.
		if (settings.accountType != 17)
		{
			((EditText) settings.findViewById(R.id.txtAccSetServer)).setText("");
			((CheckBox) settings.findViewById(R.id.chckBxAccSetSsl)).setChecked(false);
			((EditText) settings.findViewById(R.id.txtAccSetDomain)).setText("");
			((EditText) settings.findViewById(R.id.txtAccSetSignature)).setText("");
		}
	}

	static void saveSyncSettings(AccountSettings settings)
	{
		com.galmeren.eas.database.AccountSettingsDb dbManager = new com.galmeren.eas.database.AccountSettingsDb(settings.appContext);
		try
		{
			// Values line up by index with the nine columns. Alert vibrate, tone URI, alert
			// filters and reminders are fixed defaults rather than user input.
			String values[] = new String[9];
			String columns[] = { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES",
					"MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS", "REMINDERS" };
			values[0] = settings.syncCollections;
			values[1] = String.valueOf(settings.directPush);
			values[2] = String.valueOf(settings.periodicSync);
			values[3] = String.valueOf(settings.mailSettings);
			values[4] = "1";
			switch (settings.accountType)
			{
			case 14:
			case 16:
				// Account types 14 and 16 store SAVE_SENT_MESSAGES as "0"; every other type stores
				// "1".
				values[4] = "0";
				break;
			default:
				break;
			}
			values[5] = "0";
			values[6] = "content://settings/system/notification_sound";
			values[7] = "";
			values[8] = "1";
			// Upsert on a single settings row: insert when the table is empty, otherwise
			// overwrite.
			if (dbManager.countAccountRows("DB_EAS_SETTINGS") == 0)
			{
				dbManager.insertAccount("DB_EAS_SETTINGS", columns, values);
			}
			else
			{
				dbManager.writeAccount("DB_EAS_SETTINGS", columns, values);
			}
			// Runs only after a successful write; an exception skips it and is only printed.
			Advanced.settingsSaved = false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			dbManager.close();
		}
	}

	static void startVersionCheck(AccountSettings settings)
	{
		// Opens the progress screen under request code 33 before starting the worker thread that
		// does the fetch.
		Intent intent = new Intent(settings, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", settings.getString(R.string.fetching_version_info));
		settings.startActivityForResult(intent, 33);
		new FetchVersionThread(settings).start();
	}

	static void saveChanges(AccountSettings settings)
	{
		com.galmeren.eas.database.AccountSettingsDb dbManager = new com.galmeren.eas.database.AccountSettingsDb(settings.appContext);
		try
		{
			boolean sameSignature;
			try
			{
				String tmpString = " sOldPass: " + settings.oldPassword;
				tmpString = " account.getPassword(): " + settings.account.getPassword();
				// validateFields already shows its own alert and moves focus on failure, so this
				// only stops.
				if (!settings.validateFields())
				{
					tmpString = " account.getPassword(): " + settings.account.getPassword();
					return;
				}
				// Any change to server, SSL, username, domain or email goes through a confirmation
				// dialog, and AfterClearListener handles the OK choice. The method returns without
				// saving, so a pending password or signature change is not written on this pass.
				if (!settings.oldServer.trim().equals(settings.account.getServerName().trim())
						|| settings.oldSsl != settings.account.getSsl()
						|| !settings.oldUsername.equals(settings.account.getUsername())
						|| !settings.oldDomain.equals(settings.account.getDomain())
						|| !settings.oldEmail.equals(settings.account.getEmail()))
				{
					// Changing the connection details resets the account
					int messageId = settings.account.getAccountType() != 14 && settings.account.getAccountType() != 16
							&& settings.account.getAccountType() != 15
							? R.string.account_reset_alert : R.string.account_reset_alert_zim_lot;
					new AlertDialog.Builder(settings).setTitle(R.string.title_account_setup).setMessage(messageId)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new AfterClearListener(settings))
					.setNegativeButton(R.string.cancel_button, null).create().show();
					return;
				}
				// A changed password alone is checked off the UI thread by PassValidateThread
				// behind the progress screen (request code 33). The return also skips the
				// signature write on this pass.
				if (settings.oldPassword != null && !settings.oldPassword.equals(settings.account.getPassword()))
				{
					tmpString = "sOldPass  == " + settings.oldPassword;
					tmpString = "spass  == " + settings.account.getPassword();
					Intent intent = new Intent(settings, ProgressView.class);
					intent.putExtra("PROGRESSBAR_LABEL", settings.getString(R.string.pass_validating_info));
					settings.startActivityForResult(intent, 33);
					new PassValidateThread(settings).start();
					return;
				}
				sameSignature = settings.oldSignature.equals(settings.account.getSignature());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return;
			}
			// A changed signature is written to its column and a dialog is shown; its listeners
			// handle the rest. With an unchanged signature the domain column is rewritten and the
			// activity ends with RESULT_OK.
			if (!sameSignature)
			{
				try
				{
					String values[] = new String[1];
					String columns[] = { "SIGNATURE" };
					values[0] = settings.account.getSignature();
					dbManager.writeAccount("DB_EAS_ACCOUNT", columns, values);
					new AlertDialog.Builder(settings).setTitle(R.string.title_account_setup)
					.setMessage(R.string.account_signature).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new AccountSettingsDoneListener(settings))
					.setOnKeyListener(new AccountSettingsKeyListener(settings))
					.create().show();
				}
				catch (Exception ex)
				{
				}
			}
			else
			{
				try
				{
					String values[] = new String[1];
					String columns[] = { "DOMAIN" };
					values[0] = settings.account.getDomain();
					dbManager.writeAccount("DB_EAS_ACCOUNT", columns, values);
					settings.setResult(RESULT_OK);
					settings.finish();
				}
				catch (Exception ex)
				{
				}
			}
		}
		finally
		{
			// Runs even on the early returns above, because they sit inside this outer try.
			dbManager.close();
		}
	}

	static void startAccountValidation(AccountSettings settings)
	{
		// On success the wake lock stays held after this method returns; only the catch block
		// below releases it.
		settings.wakeLock = ((PowerManager) settings.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AccountSync Tag");
		settings.wakeLock.acquire();
		try
		{
			EASSync.syncCancelled = false;
			// The policy key is cleared before every validation, so the queued command starts with
			// an empty key.
			settings.account.setPolicyKey("");
			com.galmeren.eas.sync3.SyncCommand task = new com.galmeren.eas.sync3.SyncCommand();
			task.account = settings.account;
			task.replyHandler = settings.resultHandler;
			task.context = settings.application.getApplicationContext();
			task.application = settings.application;
			String tmpString = "account " + settings.account.getPassword();
			// The task type depends on the domain and server. With a blank domain and one specific
			// server name, the account is switched to type 17 (sync type 4, mode 1) and task 144
			// is queued. With any other server and a blank domain, task 101 is queued. With a
			// non-blank domain, task 100 is queued and no what-2 message is posted.
			if (settings.account.getDomain().trim().length() == 0)
			{
				if (settings.account.getServerName().equals("m.hotmail.com"))
				{
					settings.account.setAccountType((short) 17);
					settings.account.setSyncType(4);
					settings.account.setSyncMode(1);
					settings.account.setAccountType((short) 17);
					settings.resultHandler.sendEmptyMessage(2);
					task.type = 144;
					com.galmeren.eas.sync3.CommandWorker.getInstance().enqueue(task);
				}
				else
				{
					settings.resultHandler.sendEmptyMessage(2);
					task.type = 101;
					com.galmeren.eas.sync3.CommandWorker.getInstance().enqueue(task);
				}
			}
			else
			{
				task.type = 100;
				com.galmeren.eas.sync3.CommandWorker.getInstance().enqueue(task);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			settings.wakeLock.release();
			settings.finishActivity(33);
			// Closes the progress screen and reports the exception text as what 0 with an "errMsg"
			// extra.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			settings.resultHandler.sendMessage(message);
		}
	}

	static void changeAccountPassword(AccountSettings settings)
	{
		Message message = new Message();
		Bundle bundle = new Bundle();
		PowerManager.WakeLock lock = ((PowerManager) settings.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AccountSync Tag");
		lock.acquire();
		try
		{
			try
			{
				// A cipher setup failure is only logged, and the encryption below still runs.
				com.galmeren.eas.prefs.SyncSchedules.initCipher();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			EASSync.syncCancelled = false;
			settings.account.setPolicyKey("");
			String values[] = new String[2];
			String columns[] = { "PASSWORD" };
			// The account now holds the encrypted password, not the plain text the user typed.
			values[0] = com.galmeren.eas.prefs.SyncSchedules.encryptText(settings.account.getPassword());
			settings.account.setPassword(values[0]);
			// The same single server name as in startAccountValidation selects sendSync; any other
			// server goes through processBatch.
			if (settings.account.getServerName().equals("m.hotmail.com"))
			{
				com.galmeren.eas.sync3.EASController.getInstance(settings.application);
				com.galmeren.eas.sync3.EASController.sendSync(settings.account);
			}
			else
			{
				com.galmeren.eas.sync3.EASController.getInstance(settings.application);
				com.galmeren.eas.sync3.EASController.processBatch(settings.account, null);
			}
			// On success the progress screen closes, the sync flags are reset, PingService is
			// started with START_SYNC, and what 3 is posted.
			settings.finishActivity(33);
			lock.release();
			SyncScheduler.syncPending = true;
			EASSync.syncCancelled = false;
			EASSync.syncInProgress = false;
			Intent intent = new Intent(settings.appContext, PingService.class);
			intent.setAction("START_SYNC");
			settings.appContext.startService(intent);
			settings.resultHandler.sendEmptyMessage(3);
		}
		catch (com.galmeren.eas.error.EasException ex)
		{
			// On an EasException the error text is posted as what 0 and PingService is still
			// restarted.
			lock.release();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			settings.resultHandler.sendMessage(message);
			Intent intent = new Intent(settings.appContext, PingService.class);
			intent.setAction("START_SYNC");
			settings.appContext.startService(intent);
		}
		// Reached after success or after an EasException; other exception types skip it.
		com.galmeren.eas.prefs.SyncSchedules.releaseCipher();
	}

	/**
	 * This method is used to show the messages. Here we can 
	 * pass the message to display.
	 * @param messageToDisplay(Message to be display in Dialog box) 
	 */  
	final void showMessage(String messageToDisplay)
	{
		// AlertOkListener handles the single OK button.
		new AlertDialog.Builder(this).setTitle(R.string.title_account_setup)
		.setMessage(messageToDisplay).setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new AlertOkListener(this)).create().show();
	}

	/**
	 * This method is used to show the messages to get confirm from user. Here we can 
	 * pass the message to display.
	 * @param message(Message to be display in Dialog box) 
	 */
	final void showConfirmDialog(String message)
	{
		// The Yes and No buttons go to YesListener and NoListener.
		new AlertDialog.Builder(this).setTitle(getString(R.string.title_account_setup))
		.setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Yes", new YesListener(this))
		.setNegativeButton("No", new NoListener(this)).create().show();
		return;
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing this before onResume runs makes onResume skip the PIN check when control
		// returns from a child activity.
		EASSync.isPaused = false;
		try
		{
			
			// While a device wipe is pending, every result closes this screen. The receiver is
			// unregistered inside a try because it may already be unregistered.
			if(com.galmeren.eas.account.PolicyManager.deviceWipePending)
			{
				try
				{
					unregisterReceiver(screenReceiver);
				}
				catch(Exception ex)
				{
				}
				finish();
			}
			else
			{
				switch (requestCode)
				{
					
		        	case 0:
		        	{
		        		Bundle extras;
	        			// The Advanced result (request code 0) replaces all four sync values. A
	        			// missing key sets its value to null, and with no extras at all the
	        			// previous values stay.
	        			if((data!= null)&& (data.getExtras() != null))
	        			{	        			
	        				extras = data.getExtras();
	        				syncCollections = extras.getString("SYNC_COLLECTION");
	        				directPush = extras.getString("DIRECT_PUSH");
	        				periodicSync = extras.getString("PERIODIC_SYNC");
	        				mailSettings = extras.getString("MAIL_SETTINGS");
	        			}	        					        			
	        			extras = null;    			
	        			((Button)findViewById(R.id.btnAccSetOk)).setFocusableInTouchMode(true);
	        			((Button)findViewById(R.id.btnAccSetOk)).requestFocusFromTouch();	        			
		        	}
		        	break;
					
					// Request code 9 always finishes this screen. On RESULT_OK the data is
					// forwarded only when PROCESS_ERROR is set.
					case 9:
			        {
			    		if(resultCode == RESULT_OK)
			    		{	    					                    
			    			if(data != null && data.getBooleanExtra("PROCESS_ERROR", false) == true)
			    			{
			    				setResult(RESULT_OK, data);
			    			}
			    			else
			    			{
			    				setResult(RESULT_OK);
			    			}
			    			finish();
			    		}
			    		else
			    		{
			    			finish();
			    		}
			        }
			        break;
				// Request code 25 is the PausePinEntry launch from onResume. Cancel leaves the
				// screen open; OK finishes it and forwards the data when PROCESS_ERROR is set.
				case 25:
		    		if(resultCode == RESULT_CANCELED)
		    		{
		    			
		    		}
		    		else if (resultCode == RESULT_OK)
		    		{
		    			if((data != null) && (data.getBooleanExtra("PROCESS_ERROR", false) == true))
		    			{
		    				setResult(RESULT_OK, data);
		    			}
		    			else
		    			{
		    				setResult(RESULT_OK);
		    			}
		    			finish();
		    		}
			        break;
				
			    default:
			        break;
			    }
		    }
		}
		catch(Exception ex)
		{}
	}

	/**
	 * Method called on first time when the activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountsettings);
		
		//Object for database
		com.galmeren.eas.database.AccountSettingsDb dbManager = new com.galmeren.eas.database.AccountSettingsDb(this); 
		
		EASSync.isPaused = false; 
		try
		{
			String strTmp;
			
			Bundle extras = getIntent().getExtras();
			// Requires the launching intent to carry extras, because getExtras() is dereferenced
			// directly.
			action = extras.getInt("ACTION");
			accountType = 15;
			fromProvider = extras.getBoolean("provider", false);	
			Log.d("AccountSettings", "accountType"+accountType);
			titleView = (TextView) findViewById(R.id.lblAccSettings); 	
			appContext = getApplicationContext();	    
			application = getApplication();	    
			
			//If System is having account	    
			try
			{					
				// If counting fails, accountCount stays 0 and the new-account branch runs.
				accountCount = dbManager.countAccountRows("DB_EAS_ACCOUNT");	    		    							
			} catch (Exception ex)
			{
			}
			
			if(accountCount > 0)
			{
					
			    try
			    { 
			    	// Must come before decryptText below. The finally block releases it whether or
			    	// not this branch ran.
			    	com.galmeren.eas.prefs.SyncSchedules.initCipher();
			    } catch (Exception ex)
			    {
			        ex.printStackTrace();
			    }
				// Only the first row is read; the screen handles a single account.
				Cursor cursor = dbManager.queryAccount("DB_EAS_ACCOUNT");
				cursor.moveToFirst();
				strTmp = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME"));
				oldServer = strTmp;				
				account.setServerName(strTmp);
				oldSsl = cursor.getInt(cursor.getColumnIndexOrThrow("SSL"));
				account.setSsl( cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
				strTmp = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME"));
				oldUsername = strTmp;
				account.setUsername(strTmp);
				strTmp = "DBManager.PASSWORD  " + cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD"));
				// The column holds encrypted text. oldPassword and the model both hold the
				// decrypted value, which saveChanges compares against the field.
				oldPassword = com.galmeren.eas.prefs.SyncSchedules.decryptText(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
				strTmp = "sOldPass " + oldPassword;
				account.setPassword(oldPassword);
				
				strTmp = cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN"));
				oldDomain = strTmp;
				account.setDomain(strTmp);
				strTmp = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
				account.setProtocolVersion(strTmp);
				
				strTmp = cursor.getString(cursor.getColumnIndexOrThrow("EMAIL"));
				oldEmail = strTmp;
				account.setEmail(strTmp);
				strTmp = cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE"));

				// A null SIGNATURE becomes "" so the equals comparison in saveChanges does not
				// fail on null.
				if(strTmp == null)
					strTmp = "";
				oldSignature = strTmp;
				account.setSignature(strTmp);
				
				account.setPinState(0);
				strTmp = cursor.getString(cursor.getColumnIndexOrThrow("PIN"));
				account.setPin(strTmp);
				strTmp = cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN"));
				account.setConfirmPin(strTmp);
				// CONTACT_NATIVE is optional. getColumnIndexOrThrow throws
				// IllegalArgumentException when the column is missing, and the setting is then
				// left as is.
				try
				{
					int nContactNative = cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_NATIVE"));
					account.setContactNative(nContactNative);
					
				} catch (IllegalArgumentException ex)
				{
				}
				
				account.setAccountType((short) 15);
				// Publishes the type through ProviderList's static field for other screens.
				com.galmeren.gapp.ui.activity.ProviderList.selectedProvider = account.getAccountType();
				cursor.close();
				accountType = 15;				
			}
			else
			{
				// New account: the server is preset with SSL on. The server, domain, email and SSL
				// views are hidden and the username label becomes an email label, so
				// validateFields later copies the username into the email.
				account.setServerName("m.google.com");
				account.setSsl(1);
				((EditText)findViewById(R.id.txtAccSetDomain)).setText("");
				((TextView)findViewById(R.id.ex_textView1)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.ex_textView1)).setTextColor(Color.WHITE);
				((TextView)findViewById(R.id.ex_textView1)).setText("  example@gmail.com  or  example@business.com");
				((TextView)findViewById(R.id.lblAccSetDomain)).setVisibility(View.GONE);
				((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setChecked(true);
				((TextView)findViewById(R.id.lblAccSetServer)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.lblAccSetEmailAdd)).setVisibility(View.GONE);
				((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.lblAccSetUsername)).setText(R.string.email_address_string);
				((EditText)findViewById(R.id.txtAccSetServer)).setText("m.google.com");
				((EditText)findViewById(R.id.txtAccSetServer)).setVisibility(View.GONE);
				((EditText)findViewById(R.id.txtAccSetDomain)).setVisibility(View.GONE);
				((EditText)findViewById(R.id.txtAccSetEmailAdd)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.lblAccSetSsl)).setVisibility(View.GONE);
				account.setAccountType((short) 15);	
				// The initialization runs on its own thread and is not awaited.
				Thread initThread = new Thread(new AppInitRunnable(this));
				initThread.start();
				        
			}
			// Coming from the provider list, the fields keep their layout contents instead of the
			// model's values.
			if(fromProvider==false)
			{
			((EditText)findViewById(R.id.txtAccSetServer)).setText(account.getServerName());
	
			
			if(account.getSsl() == 1)
				((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setChecked(true);
			
			((EditText)findViewById(R.id.txtAccSetUsername)).setText(account.getUsername());
			((EditText)findViewById(R.id.txtAccSetPassword)).setText(account.getPassword());
			((EditText)findViewById(R.id.txtAccSetDomain)).setText(account.getDomain());
			((EditText)findViewById(R.id.txtAccSetEmailAdd)).setText(account.getEmail());
			((EditText)findViewById(R.id.txtAccSetSignature)).setText(account.getSignature());
			}
			Button btnAdvance = (Button)findViewById(R.id.btnAccSetAdvance);
			if(action == 6)
			{ 
				((EditText)findViewById(R.id.txtAccSetSignature)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.lblAccSetSignature)).setVisibility(View.GONE);				
			}	
			btnAdvance.setFocusable(true);			
			btnAdvance.setOnClickListener(new AdvancedClickListener(this, btnAdvance));
			CheckBox chkBxAccSetSsl = (CheckBox)findViewById(R.id.chckBxAccSetSsl);
			chkBxAccSetSsl.setOnClickListener(new FocusCheckBoxListener(this, chkBxAccSetSsl));
			((Button)findViewById(R.id.btnAccSetCancel)).setOnClickListener(new ClearAccountClickListener(this));
			Button btnOk = ((Button)findViewById(R.id.btnAccSetOk));
			btnOk.setFocusable(true);
			// The listener receives dbManager, which the finally block below closes as soon as
			// onCreate ends.
			btnOk.setOnClickListener(new SyncToggleListener(this, dbManager));			
		} 
		finally
		{
			dbManager.close();
			// Releases the cipher even when accountCount was 0 and initCipher was never called.
			com.galmeren.eas.prefs.SyncSchedules.releaseCipher();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (wasFinishing == false)
		{
			com.galmeren.eas.prefs.SyncSchedules.isLocked = false;
		}
		try
		{
			// The back key or a wipe may already have unregistered the receiver, and unregistering
			// twice throws IllegalArgumentException, which is ignored here.
			unregisterReceiver(screenReceiver);
		}
		catch(Exception ex)
		{
		}
		super.onDestroy();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue;
		com.galmeren.eas.database.AccountSettingsDb dbManager;
		dbManager = new com.galmeren.eas.database.AccountSettingsDb(appContext);
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			try
			{
				// Backing out of a screen opened from the provider list discards everything: the
				// type becomes -1, the sync values become null, and every table is cleared.
				if(fromProvider==true)
				{
		        accountType = -1;
				account.setAccountType(accountType);				
				syncCollections = null;
		        directPush = null;
		        periodicSync = null;
		        mailSettings = null;
		        dbManager.clearAllTables();   
				}
				com.galmeren.eas.prefs.SyncSchedules.isLocked = false;
				unregisterReceiver(screenReceiver);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				dbManager.close();
			}
			// The superclass handles the back key itself, which finishes the activity.
			returnValue = super.onKeyDown(keyCode, event);
			break;
		default:
			// Every other key only closes the database opened above and goes to the superclass.
			dbManager.close();
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		
		return returnValue;
	}

	public final void savePeriodicSyncs()
	{

		com.galmeren.eas.database.AccountSettingsDb dbManager = new com.galmeren.eas.database.AccountSettingsDb(appContext);   		
		try
		{
			// PolicySettings is used only as a value holder here. Name, frequency type, frequency
			// value, complexity, min pass length and inactiveTime map in that order to the first
			// six columns.
			String columns[] = { "SYNC_TYPE", "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION" };
			com.galmeren.eas.account.PolicySettings schedule;
			String values[];
			schedule = new com.galmeren.eas.account.PolicySettings();
			schedule.setName("DirectPush");
			schedule.setFrequencyType(7);
			schedule.setFrequencyValue(0x13);
			schedule.setComplexity(127);
			schedule.inactiveTime = 1;
			values = new String[7];
			values[0] = schedule.getName();
			values[1] = String.valueOf(schedule.getFrequencyType());
			values[2] = String.valueOf(schedule.getFrequencyValue());
			values[3] = String.valueOf(schedule.getComplexity());
			values[4] = String.valueOf(schedule.getMinPassLength());
			values[5] = String.valueOf(schedule.inactiveTime);			
			values[6] = "Every";
			// Each call inserts new rows and does not check for existing ones. The first row's
			// FREQUENCY comes from getMinPassLength, which this method never sets.
			dbManager.insertAccount("DB_EAS_PERIODIC_SYNC",  columns, values);
			
			// The second row is written as "ScheduleSync", "19", "7", "127", "60", "1", "Every".
			schedule = new com.galmeren.eas.account.PolicySettings();
			schedule.setName("ScheduleSync");
			schedule.setFrequencyType(0x13);
			schedule.setFrequencyValue(7);
			schedule.setComplexity(127);
			schedule.setMinPassLength(60);
			schedule.inactiveTime = 1;			
			values = new String[7];
			values[0] = schedule.getName();
			values[1] = String.valueOf(schedule.getFrequencyType());
			values[2] = String.valueOf(schedule.getFrequencyValue());
			values[3] = String.valueOf(schedule.getComplexity());
			values[4] = String.valueOf(schedule.getMinPassLength());
			values[5] = String.valueOf(schedule.inactiveTime);			
			values[6] = "Every";
			dbManager.insertAccount("DB_EAS_PERIODIC_SYNC",  columns, values);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			dbManager.close();
		}
	
	}

	@Override
	protected void onPause()
	{
		super.onPause();		
		wasFinishing = isFinishing();
		// Only an existing account arms the PIN check: it marks the pause and records the time,
		// which onResume compares.
		if(accountCount >0)
		{
			EASSync.isPaused = true;
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			calendar.setTime(date);
			lastActiveTime = calendar.getTimeInMillis();
			calendar = null;			
		}	
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		//Register a broadcast receiver for handling screen unlocked and locked status
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// The same receiver is registered for both screen-on and screen-off. Each resume registers
		// it again, and only onDestroy or the back key unregister it.
		registerReceiver(screenReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
		
		
		if(accountCount > 0)
		{
			// isPaused is true only when onPause ran and no activity result arrived in between, so
			// returning from a child screen does not trigger a PIN check.
			if(EASSync.isPaused == true)
			{
				EASSync.isPaused = false;
				com.galmeren.eas.database.AccountSettingsDb dbManager = new com.galmeren.eas.database.AccountSettingsDb(appContext);	
				try
				{					
					int day;
					int nInactiveTime = 0;
					long lTimeUnlocked = 0;
					Calendar cal = Calendar.getInstance();
					Date date = cal.getTime();
					cal.setTime(date);
					Cursor cursor = dbManager.queryAccount("DB_EAS_ACCOUNT");
					cursor.moveToFirst();
					String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
					int nRememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
					int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
					String strServerType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
					
					// A positive INACTIVE_TIME is read as minutes for server type "2.5" and as
					// seconds otherwise. For example, 5 becomes 300000 ms or 5000 ms. Without it,
					// REMEMBER_PIN 1, 3 or 5 is read as minutes, so 3 gives 180000 ms.
					if (inactiveTime > 0)
					{
						if (strServerType.equals("2.5"))
							nInactiveTime = inactiveTime * 60 * 1000;
						else
							nInactiveTime = inactiveTime * 1000;
						
					}
					else if (nRememberPin == 1 || nRememberPin == 3 ||  nRememberPin == 5)
					{
						nInactiveTime = (nRememberPin * 60 * 1000);
					}
					cursor.close();
					cursor = null;
					cal = Calendar.getInstance();
					date = cal.getTime();
					cal.setTime(date);
					
					// Time away since onPause, compared with the threshold computed above.
					lTimeUnlocked = cal.getTimeInMillis() - lastActiveTime; 
					
					if (pendingPinCheck == true)
					{
						pendingPinCheck = false;
						boolean boolShowPausePinEntryScreen = false;		
						
						// In the pending-check path, a positive INACTIVE_TIME prompts once the
						// time away reaches the threshold. An INACTIVE_TIME of -1 also requires
						// REMEMBER_PIN 1, 3 or 5 before it prompts.
						if (inactiveTime > 0)
						{
							if (lTimeUnlocked >= nInactiveTime)
							{
								boolShowPausePinEntryScreen = true;
							}
						}
						else if (inactiveTime == -1)
						{
							if (lTimeUnlocked >= nInactiveTime)
							{
								if (nRememberPin == 1 || nRememberPin ==3 || nRememberPin == 5)
								{
									boolShowPausePinEntryScreen = true;
								}
							}
						}		
						
						if (boolShowPausePinEntryScreen == true)
						{
							EASSync.pinScreenActive = true;
							
							// -1 is replaced with 3 before the PIN screen opens; any other value
							// is kept.
							if (EASSync.deviceWipeThreshold == -1)
								EASSync.deviceWipeThreshold = 3;
							EASSync.pinEntryMode = 1;
							startActivityForResult(new Intent(this, PausePinEntry.class), 25);
						}
					
					}
					else 
					{
	
						boolean boolShowPausePinEntryScreen = false;
			
						// REMEMBER_PIN 0 prompts on every resume. A value of 24 prompts when
						// LAST_LOGIN differs from today's day of the month, for example "14"
						// against 15. A value of 1, 3 or 5 prompts once the time away reaches the
						// threshold.
						if (nRememberPin == 0)
						{
							boolShowPausePinEntryScreen = true;
						}
						else if (nRememberPin ==24)
						{										
							day = cal.get(Calendar.DAY_OF_MONTH);
							if (!lastLogin.equals(String.valueOf(day)))
							{
								boolShowPausePinEntryScreen = true;
							}
						}
						else if (lTimeUnlocked >= nInactiveTime)
						{
							if (nRememberPin == 1 || nRememberPin ==3 || nRememberPin == 5)
							{
								boolShowPausePinEntryScreen = true;
							}
						}
								
						if (boolShowPausePinEntryScreen == true)
						{
							EASSync.pinScreenActive = true;
						    if (EASSync.deviceWipeThreshold == -1)
						    	EASSync.deviceWipeThreshold = 3;	
						    
						    EASSync.pinEntryMode = 1;					
							// Uses request code 10, which onActivityResult handles in its default
							// branch, so no result from this launch finishes the screen.
							startActivityForResult(new Intent(this, PausePinEntry.class), pinRequestCode);							
						}
					}					
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					dbManager.close();
				}
			}
		}	
	}
	
}
