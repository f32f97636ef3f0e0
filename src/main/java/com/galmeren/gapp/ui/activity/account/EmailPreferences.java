/*
 * Lets the user choose how far back the inbox is synchronised and whether sent mail is kept, and
 * reloads the mailbox when that window changes. onCreate reads the account row and the settings
 * row into fields and the radio buttons, and saveEmailPreferences writes the choices back. A
 * changed filter only raises a resync prompt. runEmailSync then clears local mail, stores the new
 * values, resets the inbox key and syncs again, while a ProgressView opened by startSync under
 * request code 9 waits. onActivityResult handles that screen and the PIN screen (code 25). onPause
 * and onResume decide when a PIN is needed.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.io.File;
import java.util.Calendar;

public class EmailPreferences extends Activity {
	/**
	 * emailFilter runs from 1 to 5 in radio order (one day, three days, week, two weeks, month).
	 * originalEmailFilter is the value loaded in onCreate and stays 0 when no settings row exists.
	 * saveSentMessages is 1 or 0 from the checkbox.
	 */
	int emailFilter = 2, originalEmailFilter = 0, saveSentMessages = 0;
	String errorMessage ="";
	/**
	 * hasError and errorMessage are set by runEmailSync on an EasException and read in
	 * onActivityResult case 9. syncPending makes the next runEmailSync call processBatch first.
	 */
	boolean hasError = false, syncPending = false;
	/**
	 * Set to true when saveEmailPreferences detects a changed filter, just before the resync
	 * prompt.
	 */
	static boolean resyncNeeded = false;
	AccountSettings account = null;
	boolean saveSentChecked = true;
	/**
	 * Holds the latest instance, set in onCreate. The static helpers use it for database access
	 * and dialogs.
	 */
	static Context context;
	/**
	 * Time of the last onPause, which onResume subtracts to get how long the screen was away.
	 */
	long pauseTimeMillis = 0;
	/**
	 * Read and reset only in onResume, where it selects the INACTIVE_TIME based PIN rule.
	 */
	boolean pinPending = false;
	Application application;
	/**
	 * Captured from isFinishing in onPause. onDestroy clears SyncSchedules.isLocked only when the
	 * activity was not finishing at that point.
	 */
	private boolean finishing;
	
	/**
	 * Widens the stored COLLECTION list so that it contains EMAIL. "CONTACT" becomes
	 * "EMAIL,CONTACT", "CALENDAR" becomes "EMAIL,CALENDAR", and any two-entry list becomes all
	 * three. Other single entries and three-entry lists are left as they are. A missing row makes
	 * the read throw, and the catch prints the error.
	 */
	static void upgradeCollections() {
		AccountSettingsDb dbHelper = new AccountSettingsDb(context);
		
		try {						
			Cursor c = dbHelper.queryAccount("DB_EAS_SETTINGS");		
			c.moveToFirst();
			
			String collection = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
			c.close();
			
			String[] collections = collection.split(",");
			
			// split only yields zero entries for a string of nothing but commas. An empty string
			// splits into one empty entry and is written back unchanged.
			if (collections.length == 0) {
				collection = "EMAIL";
			}else if (collections.length == 1) {
				if (collections[0].equals("CONTACT"))
					collection = "EMAIL,CONTACT";
				else if (collections[0].equals("CALENDAR"))
					collection = "EMAIL,CALENDAR";
			}else if (collections.length == 2) {
				collection = "EMAIL,CONTACT,CALENDAR";
			}
			
			String[] keys = {"COLLECTION"};
			String[] values = {collection};
			dbHelper.upsertAccount("DB_EAS_SETTINGS", keys, values);
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			dbHelper.close();
		}
	}
	
	/**
	 * When the stored COLLECTION list lacks EMAIL, the method only warns and returns, without
	 * saving or finishing. With no settings row, collection stays null and saving goes ahead.
	 */
	static void saveEmailPreferences(EmailPreferences preferences) {
		AccountSettingsDb dbHelper = new AccountSettingsDb(context);
		
		try {
			Cursor c = dbHelper.queryAccount("DB_EAS_SETTINGS");
			String collection = null;
			if (c.moveToFirst())
				collection = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
			c.close();
			
			// Email preferences only apply when the email collection is synchronised
			if (collection != null && collection.indexOf("EMAIL") == -1) {
				new AlertDialog.Builder(context).setTitle(preferences.getString(R.string.title_preferences))
						.setMessage(R.string.warning_email_preferences).setPositiveButton(android.R.string.ok, null)
						.create().show();
				return;
			}
			
			RadioButton rdoEmPrefoneDay = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPrefoneDay);
			RadioButton rdoEmPrefthreeDays = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPrefthreeDays);
			RadioButton rdoEmPrefWeek = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPrefWeek);
			RadioButton rdoEmPref2Weeks = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPref2Weeks);
			RadioButton rdoEmPrefmonth = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPrefmonth);
			
			// If no radio button is checked, emailFilter keeps its previous value.
			if (rdoEmPrefoneDay.isChecked())
				preferences.emailFilter = 1;
			else if (rdoEmPrefthreeDays.isChecked())
				preferences.emailFilter = 2;
			else if (rdoEmPrefWeek.isChecked())
				preferences.emailFilter = 3;
			else if (rdoEmPref2Weeks.isChecked())
				preferences.emailFilter = 4;
			else if (rdoEmPrefmonth.isChecked())
				preferences.emailFilter = 5;
			
			CheckBox chk_BoxSaveinSentItems = (CheckBox) preferences.findViewById(R.id.CheckBoxSentMails);
			if (chk_BoxSaveinSentItems.isChecked())
				preferences.saveSentMessages = 1;
			else
				preferences.saveSentMessages = 0;
			
			String[] keys = {"EMAIL_FILTERS", "SAVE_SENT_MESSAGES"};
			String[] values = {String.valueOf(preferences.emailFilter), String.valueOf(preferences.saveSentMessages)};
			
			// With no settings row yet, the values are inserted directly and no resync is offered.
			if (dbHelper.countAccountRows("DB_EAS_SETTINGS") == 0) {
				dbHelper.insertAccount("DB_EAS_SETTINGS", keys, values);
			}else {
				// Example: loaded filter 2 (three days) and the user picks week, giving 3. The
				// values differ, so the dialog is shown and the method returns without writing.
				// The new filter is saved later by runEmailSync.
				if (preferences.originalEmailFilter != preferences.emailFilter) {
					// A changed filter requires the inbox to be synchronised again
					String message = preferences.getString(R.string.alert_pref_modified_resync);
					resyncNeeded = true;
					new AlertDialog.Builder(context).setTitle(preferences.getString(R.string.title_email_sync)).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
							.setPositiveButton(android.R.string.yes, new ClearNotificationsListener(preferences))
							.setNegativeButton(android.R.string.no, new NoOpDialogListener(preferences)).create().show();
					return;
				}
				
				// With the filter unchanged, the row is written only if the checkbox differs from
				// its loaded state. The activity still finishes with RESULT_OK either way.
				if (chk_BoxSaveinSentItems.isChecked() != preferences.saveSentChecked)
					dbHelper.upsertAccount("DB_EAS_SETTINGS", keys, values);
			}
			
			preferences.setResult(RESULT_OK, null);
			preferences.finish();
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			dbHelper.close();
		}
	}
	
    /**
     * Shows a sync error whose OK button goes to FinishOnConfirmListener with this activity.
     */
    private void showSyncError(String error) {
    	new AlertDialog.Builder(context).setTitle(getString(R.string.title_email_sync)).setIcon(android.R.drawable.ic_dialog_alert).setMessage(error)
				 .setPositiveButton(android.R.string.ok, new FinishOnConfirmListener(this)).create().show();
    }
    
    /**
     * Drops the static account, contact and calendar caches and clears the cancel flag. It then
     * opens ProgressView under request code 9, so its return lands in onActivityResult case 9, and
     * starts EmailSyncThread.
     */
    final void startSync() {
    	PingService.accounts = null;
    	ContactReferenceLoader.contacts = null;
    	CalendarCache.allEvents = null;
    	EASSync.syncCancelled = false;
    	Intent progressView = new Intent(this, ProgressView.class);
		progressView.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		this.startActivityForResult(progressView, 9);		
    	
    	EmailSyncThread easEmailSync = new EmailSyncThread(this);
    	easEmailSync.start();
    }
    
    // Clears the local mail data and synchronises the inbox again with the saved filter
    static void runEmailSync(EmailPreferences preferences) {
    	AccountSettingsDb dbHelper = new AccountSettingsDb(context);
    	EmailDao mailDb = new EmailDao(context);
    	// A partial wake lock keeps the CPU running through the sync. Both handled outcomes
    	// release it when they close the progress screen.
    	PowerManager.WakeLock wakeLock = ((PowerManager) preferences.getSystemService(Context.POWER_SERVICE))
    			.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
    	
    	try {
    		wakeLock.acquire();
    		
    		// syncPending is set by onActivityResult after a provisioning or sync-not-enabled
    		// error, so processBatch runs before the inbox is fetched again.
    		if (preferences.syncPending) {
    			preferences.syncPending = false;
    			EASController.getInstance(preferences.application);
    			EASController.processBatch(preferences.account, preferences.syncHandler);
    		}
    		
    		// With a device wipe pending, only the progress screen is closed and local data is
    		// left untouched.
    		if (PolicyManager.deviceWipePending) {
    			preferences.finishActivity(9);
    			wakeLock.release();
    		}else {
    			TaskLabels folder = new TaskLabels();
    			folder.setFourth("Inbox");
    			EASController.getInstance(preferences.application);
    			folder.getFirst();
    			EASController.sendSync(preferences.account);
    			
    			// Local mail, read states, deleted items and attachment files are removed first,
    			// so nothing from the old date window survives the refetch.
    			mailDb.clearTable("DB_EAS_EMAIL");
    			mailDb.clearTable("DB_EAS_READSTATUS");
    			mailDb.clearTable("DB_EAS_DELETEDITEMS");
    			
    			// listFiles returns null when the path is missing or not a directory, hence the
    			// guard.
    			File[] files = context.getDatabasePath("Attachment.db_att").listFiles();
    			if (files != null) {
    				for (File file : files)
    					file.delete();
    			}
    			GappAttachmentProvider.clearAll();
    			
    			String[] keys = {"EMAIL_FILTERS", "SAVE_SENT_MESSAGES"};
    			String[] values = {String.valueOf(preferences.emailFilter), String.valueOf(preferences.saveSentMessages)};
    			// The settings are stored only after the clear, so the saved filter matches the
    			// mail about to be fetched.
    			dbHelper.upsertAccount("DB_EAS_SETTINGS", keys, values);
    			
    			// Setting the Inbox key to "0", the Exchange ActiveSync initial key, makes the
    			// next sync start the folder from scratch.
    			FolderSync.getInstance().updateKey(context, "Inbox", "0");
    			// syncInProgress stays true only for the syncEmail call and is cleared once the
    			// progress screen is closed.
    			EASSync.syncInProgress = true;
    			EASSync.syncCancelled = false;
    			EASController.getInstance(preferences.application);
    			EASController.syncEmail(preferences.account, "Inbox", folder.getFirst(), preferences.syncHandler);
    			
    			preferences.finishActivity(9);
    			wakeLock.release();
    			
    			PingHandler.pingDone = true;
    			EASSync.syncInProgress = false;
    			
    			// The ping service is restarted with START_SYNC after a success, and again in the
    			// error path below.
    			Intent intent = new Intent(context, PingService.class);
    			intent.setAction("START_SYNC");
    			context.startService(intent);
    		}
    	}catch(EasException ex) {
    		// These values are read in onActivityResult case 9 once the closed ProgressView
    		// reports back.
    		preferences.hasError = true;
    		preferences.errorMessage = ex.getMessage();
    		preferences.finishActivity(9);
    		wakeLock.release();
    		
    		Intent intent = new Intent(context, PingService.class);
    		intent.setAction("START_SYNC");
    		context.startService(intent);
    	}finally {
    		dbHelper.close();
    		mailDb.close();
    	}
    }
    
    /**
     * Handles results from the progress screen (9) and the PIN screen (25). A pending device wipe
     * ends the activity before either case is examined.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	    	
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	SyncKeyDao keyDao = new SyncKeyDao(context);
		
		try {
	    	// The result arrives before onResume, so clearing resumeCheck here stops the PIN check
	    	// after returning from this activity's own screens.
	    	EASSync.resumeCheck = false;
			
			if (PolicyManager.deviceWipePending) {
				try {
					// unregisterReceiver throws when the receiver is not registered, so the
					// failure is ignored.
					unregisterReceiver(screenReceiver);
				}catch(Exception ex){}
				
				finish();
				return;
			}
			
	    	switch(requestCode) {
	    		case 25:
	    			if (PolicyManager.deviceWipePending) {
	    				try {
							unregisterReceiver(screenReceiver);
						}catch(Exception ex){}
	    				finish();
	    			}
	    			break;
	    		
	    		case 9:
	    			if (hasError) {
	    				hasError = false;
	    				
	    				// These two errors retry automatically. syncPending makes runEmailSync
	    				// call processBatch first, and the provisioning error also clears the
	    				// stored policy key before the retry.
	    				if (errorMessage.equals("Device Provisioning required") || errorMessage.equals("Synchronization not enabled")) {
	    					if (!PolicyManager.deviceWipePending)
	    						syncPending = true;
	    					
	    					if (errorMessage.equals("Device Provisioning required"))
	    						account.setPolicyKey("");
	    					
	    					startSync();
	    				}else {
	    					// Any other error ends the sync state, stores the message in the ERROR
	    					// column of the Inbox sync-key row and shows it.
	    					PingHandler.pingDone = true;
	    					EASSync.syncInProgress = false;
	    					
	    					keyDao.updateSyncKey("Inbox", new String[]{"ERROR"}, new String[]{errorMessage});
	    					showSyncError(errorMessage);
	    				}
	    			}else {
	    				if (PolicyManager.deviceWipePending) {
	    	    			try {
	    						unregisterReceiver(screenReceiver);
	    					}catch(Exception ex){}
	    					// A wipe detected after a successful run ends with this message, whose
	    					// OK button finishes the activity.
	    					showSyncError("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. " +
			        				"At least one collection must be selected for synchronization.");	    	    			
	    				}else {
	    					// Tells the account-success screen that a sync is still outstanding
	    					// unless this sync was cancelled.
	    					if (!EASSync.syncCancelled)
	    						AccountSaveSuccess.syncPending = true;
	    					
	    					setResult(RESULT_OK, null);
	    					finish();
	    				}
	    			}
	    			break;
	    	}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			keyDao.close();
		}
    }
    
	/**
	 * Registered in onResume and unregistered on back, on destroy and when a wipe is pending.
	 * syncHandler is passed to every EASController call in runEmailSync.
	 */
	BroadcastReceiver screenReceiver =  new ScreenStateReceiver(this);
    Handler syncHandler = new PrefsMessageHandler(this);
    
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
    	EASSync.resumeCheck = false;
		EmailPreferences.context = this;
		account = new AccountSettings();
		// Saved so the static runEmailSync can pass the Application to EASController.getInstance.
		application = getApplication();
		
		// Load the layout
		this.setContentView( R.layout.email_preferences );
		AccountSettingsDb dbHelper = new AccountSettingsDb(EmailPreferences.context);
		
		try {						
			Cursor c = dbHelper.queryAccount("DB_EAS_ACCOUNT");		
			// moveToFirst is not checked. With an empty account table the reads throw, the catch
			// prints the error, and the listeners below are never attached.
			c.moveToFirst();
			
			account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
			account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
			account.setProtocolVersion(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setIgnoreSsl(c.getShort(c.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setSignature(c.getString(c.getColumnIndexOrThrow("SIGNATURE")));
			account.setPolicyKey(c.getString(c.getColumnIndexOrThrow("POLICY")));
			account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
			account.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
			try {
				// getColumnIndexOrThrow throws IllegalArgumentException when CONTACT_NATIVE is
				// absent, and that alone is tolerated here.
				account.setContactNative(c.getInt(c.getColumnIndexOrThrow("CONTACT_NATIVE")));
			}catch(IllegalArgumentException iex) {
				//Ignore error, the contact native column may be missing
			}
			account.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
	    	c.close();
			
			String savedSendItems, emailFilters;
			// Defaults when no settings row exists: three days, with save-sent left checked.
			int filter = 2;
			
			if (dbHelper.countAccountRows("DB_EAS_SETTINGS") > 0) {
				c = dbHelper.queryAccount("DB_EAS_SETTINGS");
				c.moveToFirst();
				
				savedSendItems = c.getString(c.getColumnIndexOrThrow("SAVE_SENT_MESSAGES"));
				emailFilters = c.getString(c.getColumnIndexOrThrow("EMAIL_FILTERS"));	    	
		    	c.close();
		    	
		    	// Only the exact string "0" unchecks the box. Any other stored value leaves it
		    	// checked.
		    	if (savedSendItems.equals("0"))
		    		saveSentChecked = false;
		    	
		    	// A non-numeric EMAIL_FILTERS throws NumberFormatException, which the outer catch
		    	// prints, skipping the rest of the setup.
		    	filter = Integer.parseInt(emailFilters);
		    	originalEmailFilter = filter;
			}
			
			CheckBox chk_BoxSaveinSentItems = (CheckBox) findViewById(R.id.CheckBoxSentMails);
			// Account types 14 and 16 hide the save-sent option and force it unchecked.
			if (account.getAccountType() == 14 || account.getAccountType() == 16) {
				saveSentChecked = false;
				chk_BoxSaveinSentItems.setVisibility(View.GONE);
				findViewById(R.id.txtSaveinSentItems).setVisibility(View.GONE);
			}
			
			chk_BoxSaveinSentItems.setChecked(saveSentChecked);
			
			// filter-1 maps the stored 1 to 5 onto cases 0 to 4. For example, "4" becomes case 3,
			// the two-weeks button. A value outside that range checks no button.
			switch(filter-1) {
				case 0: {
					RadioButton rdoEmPrefoneDay = (RadioButton)findViewById(R.id.RadiobtnEmPrefoneDay);
					rdoEmPrefoneDay.setSelected(true);
					rdoEmPrefoneDay.setChecked(true);
					break;
				}case 1: {
					RadioButton rdoEmPrefthreeDays = (RadioButton)findViewById(R.id.RadiobtnEmPrefthreeDays);
					rdoEmPrefthreeDays.setSelected(true);
					rdoEmPrefthreeDays.setChecked(true);
					break;
				}case 2: {
					RadioButton rdoEmPrefWeek = (RadioButton)findViewById(R.id.RadiobtnEmPrefWeek);
					rdoEmPrefWeek.setSelected(true);
					rdoEmPrefWeek.setChecked(true);
					break;
				}case 3: {
					RadioButton rdoEmPref2Weeks = (RadioButton)findViewById(R.id.RadiobtnEmPref2Weeks);
					rdoEmPref2Weeks.setSelected(true);
					rdoEmPref2Weeks.setChecked(true);
					break;
				}case 4: {
					RadioButton rdoEmPrefmonth = (RadioButton)findViewById(R.id.RadiobtnEmPrefmonth);
					rdoEmPrefmonth.setSelected(true);
					rdoEmPrefmonth.setChecked(true);
					break;
				}
			}
			
			// Set on click listener of the set button
			Button b = (Button)findViewById( R.id.btnEmPrefSet );
			b.setOnClickListener( new UnregisterPrefReceiverListener(this) );
			
			// Set cancel button listener
			b = (Button)findViewById( R.id.btnEmPrefCancel );
			b.setOnClickListener( new UnregisterCancelListener(this) );
			
			// Set Checkbox
			chk_BoxSaveinSentItems.setOnClickListener(new CheckBoxFocusListener(this, chk_BoxSaveinSentItems));
			
			final RadioButton rdoEmPrefoneDay = (RadioButton)findViewById(R.id.RadiobtnEmPrefoneDay);
			final RadioButton rdoEmPrefthreeDays = (RadioButton)findViewById(R.id.RadiobtnEmPrefthreeDays);
			final RadioButton rdoEmPrefWeek = (RadioButton)findViewById(R.id.RadiobtnEmPrefWeek);
			final RadioButton rdoEmPref2Weeks = (RadioButton)findViewById(R.id.RadiobtnEmPref2Weeks);
			final RadioButton rdoEmPrefmonth = (RadioButton)findViewById(R.id.RadiobtnEmPrefmonth);
			
			// Each radio listener receives the clicked button first, followed by the other four.
			rdoEmPrefoneDay.setOnClickListener(new ExclusiveRadioTwoListener(this, rdoEmPrefoneDay, rdoEmPrefthreeDays, rdoEmPrefWeek, rdoEmPref2Weeks, rdoEmPrefmonth));
			
			rdoEmPrefthreeDays.setOnClickListener(new ExclusiveRadioThreeListener(this, rdoEmPrefthreeDays, rdoEmPrefoneDay, rdoEmPrefWeek, rdoEmPref2Weeks, rdoEmPrefmonth));
			
			rdoEmPrefWeek.setOnClickListener(new ExclusiveRadioFourListener(this, rdoEmPrefWeek, rdoEmPrefoneDay, rdoEmPrefthreeDays, rdoEmPref2Weeks, rdoEmPrefmonth));
			
			rdoEmPref2Weeks.setOnClickListener(new ExclusiveRadioFiveListener(this, rdoEmPref2Weeks, rdoEmPrefoneDay, rdoEmPrefthreeDays, rdoEmPrefWeek, rdoEmPrefmonth));
			
			rdoEmPrefmonth.setOnClickListener(new ExclusiveRadioOneListener(this, rdoEmPrefmonth, rdoEmPrefoneDay, rdoEmPrefthreeDays, rdoEmPrefWeek, rdoEmPref2Weeks));
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			dbHelper.close();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
			// The receiver is unregistered before the default back handling finishes the activity.
			case KeyEvent.KEYCODE_BACK:
				try {
					unregisterReceiver(screenReceiver);
				}catch(Exception ex){}
				break;
	    }
    	
	    return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onDestroy() {
    	// When the activity was still running at its last pause, the lock in SyncSchedules is
    	// released here.
    	if (!finishing)
    		SyncSchedules.isLocked = false;
    	
    	try {
			unregisterReceiver(screenReceiver);
		}catch(Exception ex){}
    	
    	super.onDestroy();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Recorded before onDestroy, which runs after isFinishing can no longer be read
		// meaningfully for this decision.
		finishing = isFinishing();
		
		// Arms the PIN check in the next onResume, unless onActivityResult clears it first.
		EASSync.resumeCheck = true;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
        pauseTimeMillis = cal.getTimeInMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The same receiver is registered for the screen-on and the screen-off filter.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);		
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
		
    	if (EASSync.resumeCheck) {
    		EASSync.resumeCheck = false;
    		
    		AccountSettingsDb dbHelper = new AccountSettingsDb(context);
    		
    		try {
    			Cursor c = dbHelper.queryAccount("DB_EAS_ACCOUNT");
    			
    			c.moveToFirst();
    			String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
    			int rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
    			int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
    			String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
    			long inactiveMillis = 0;
    			
    			// The timeout is INACTIVE_TIME in minutes when SERVER_TYPE is "2.5", otherwise in
    			// seconds. For example, 5 gives 300000 ms or 5000 ms. Without it, a REMEMBER_PIN
    			// of 1, 3 or 5 counts as minutes, so 3 gives 180000 ms.
    			if (inactiveTime > 0) {
    				if (serverType.equals("2.5"))
        				inactiveMillis = 1000 * 60 * inactiveTime;
        			else
        				inactiveMillis = 1000 * inactiveTime;
    			}else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5){
    				inactiveMillis = 1000 * 60 * rememberPin;
    			}
    			c.close();
         		
    	        Calendar now = Calendar.getInstance();
    	        long deltaMillis = now.getTimeInMillis() - pauseTimeMillis;
    	        
    	        // With pinPending, a PIN is asked when the time away reaches INACTIVE_TIME, or
    	        // when INACTIVE_TIME is -1 and the REMEMBER_PIN minutes have passed.
    	        if (pinPending) {
    	        	pinPending = false;
    	        	
    	        	if (inactiveTime > 0 && deltaMillis >= inactiveMillis) {
    	        		EASSync.pinRequired = true;
						
    	        		// A threshold of -1 is replaced by 3. PausePinEntry runs under request
    	        		// code 25, whose result is handled in onActivityResult.
    	        		if (EASSync.deviceWipeThreshold == -1)
    	        			EASSync.deviceWipeThreshold = 3;
						
						EASSync.pinState = 1;
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
    	        	}else if (inactiveTime == -1 && deltaMillis >= inactiveMillis && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
    	        		EASSync.pinRequired = true;
					
    	        		if (EASSync.deviceWipeThreshold == -1)
    	        			EASSync.deviceWipeThreshold = 3;
					
    	        		EASSync.pinState = 1;
    	        		startActivityForResult(new Intent(this, PausePinEntry.class), 25);
    	        	}
    	        }else {				
    	        	// Otherwise a PIN is asked when REMEMBER_PIN is 0, or 24 with LAST_LOGIN
    	        	// differing from today's day of month, or 1, 3 or 5 with that many minutes
    	        	// away. Example: 24 with LAST_LOGIN "12" on the 13th prompts.
    	        	if (rememberPin == 0 || (rememberPin == 24 && !lastLogin.equals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)))) || 
    	        			(deltaMillis >= inactiveMillis && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
    	        		EASSync.pinRequired = true;
					
	        			if (EASSync.deviceWipeThreshold == -1)
	        				EASSync.deviceWipeThreshold = 3;
					
	        			EASSync.pinState = 1;
	        			startActivityForResult(new Intent(this, PausePinEntry.class), 25);
    	        	}
    	        }
    		}catch(Exception ex) {
    			ex.printStackTrace();
    		}finally {
    			dbHelper.close();
    		}
    	}
	}
}
