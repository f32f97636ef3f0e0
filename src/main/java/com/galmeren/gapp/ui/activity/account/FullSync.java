/*
 * Lets the user pick which collections (email, contacts, calendar, tasks) to wipe locally and sync
 * again from scratch, then runs that sync behind a progress screen. onCreate loads the account row
 * and the stored collection list, and ticks the matching rows of a multiple-choice list.
 * resetLocalData clears local tables and sync keys for the chosen collections and builds
 * selectedCollections. handleSync stores that list and queues a sync command on the worker, and
 * startSync opens ProgressView with request code 9 before starting a FullSyncThread. Closing that
 * progress screen brings onActivityResult, which retries once on a provisioning error, records
 * other errors per collection, or finishes with RESULT_OK. onPause and onResume time the pause and
 * may ask for the PIN through PausePinEntry with request code 25.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.eas.sync.SyncResponseParser;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.io.File;
import java.util.Calendar;

public class FullSync extends Activity
{
	/**
	 * The activity itself, kept under this name for the dialogs and service intents built in
	 * static methods and inner listeners.
	 */
	final Context context = this;
	Button proceedButton;
	/**
	 * Set by onActivityResult before a provisioning retry, and read and cleared by the next
	 * handleSync, which then runs EASController.processBatch first.
	 */
	boolean needsReset = false;
	// Set once a sync the user started has been provisioned again and retried, so the same error
	// then ends it.
	boolean provisionRetried = false;
    
	/**
	 * Acquired in handleSync and released through releaseWakeLock, either on the wipe and error
	 * paths there or in onSyncComplete.
	 */
	PowerManager.WakeLock wakeLock;
	
	private CheckBox selectAllBox;
	private CheckBox emailBox;
	private CheckBox contactsBox;
	private CheckBox calendarBox;
	private CheckBox tasksBox;
	
	Application application;
	boolean unusedFlag = false;
	
	ListView syncList;
	
	/**
	 * These four flags are seeded in onCreate from the stored collection list, changed by key
	 * handling in onKeyUp, and read by resetLocalData to decide what to wipe.
	 */
	boolean contactsSelected = false;
	boolean calendarSelected = false;
	boolean emailSelected = false;
	boolean tasksSelected = false;
	
	/**
	 * Message of the last EasException; onActivityResult compares it exactly with two strings to
	 * decide whether to retry.
	 */
	String lastError = "";
	
	private final int delayMillis = 1000;
	
	/**
	 * Set by the error path of handleSync; onActivityResult reads it when the progress screen
	 * (request 9) closes and clears it.
	 */
	boolean syncFailed = false;
	
	AccountSettings account = null;
	
	public Handler handler;
	
	/**
	 * The collection list the current sync covers; errors are written against the collections it
	 * names, and it is saved back to DB_EAS_SETTINGS after request 9 returns.
	 */
	private String savedCollection = "";
    /**
     * Copied from isFinishing in onPause so onDestroy can tell whether the activity was closing on
     * purpose.
     */
    private boolean finishing;
    
    /**
     * Comma-separated names built by resetLocalData, for example "EMAIL,CALENDAR", and stored by
     * handleSync as the COLLECTION setting.
     */
    String selectedCollections = "";
    
    /**
     * Wall-clock time of the last onPause; onResume subtracts it to get the length of the pause.
     */
    long pauseTimeMillis = 0;
	/**
	 * When true, onResume checks the PIN by the inactivity rule once and clears the flag.
	 */
	boolean checkPinOnResume = false;

    /**
     * True when onCreate finds account type 14, 15 or 16; such accounts show no tasks row, and all
     * task handling is skipped for them.
     */
    boolean zlAccount = false;
    
    /**
     * The raw COLLECTION value read in onCreate, split on commas to tick the list.
     */
    String collections="";
    
    /**
     * Ends a sync: closes the progress screen started with request 9, which in turn delivers
     * onActivityResult, releases the wake lock, clears the global sync flags and sends START_SYNC
     * to PingService.
     */
    static void onSyncComplete (FullSync sync)
    {
    	sync.finishActivity (9);
    	sync.releaseWakeLock ();
    	PingHandler.pingDone = true;
    	EASSync.syncActive = false;
    	Intent pingIntent = new Intent(sync.context, PingService.class);
    	pingIntent.setAction ("START_SYNC");
    	sync.context.startService (pingIntent);
    }
    
    /**
     * The progress screen is opened for result 9 before the thread starts, so its closing is what
     * brings control back to onActivityResult once the sync ends.
     */
    final void startSync ()
	{
		EASSync.syncCancelled = false;
		syncInProgress = false;
		Intent progressIntent = new Intent(this, ProgressView.class);
		progressIntent.putExtra ("PROGRESSBAR_LABEL", getString (R.string.alert_synchronizing));
		startActivityForResult(progressIntent, 9);
		FullSyncThread fullSyncThread = new FullSyncThread(this); 
		fullSyncThread.start ();
	}
	
	/**
	 * A release that fails, for example on a lock already released by another path, is printed and
	 * does not stop the caller.
	 */
	final void releaseWakeLock()
	{
		try
		{
			if (wakeLock != null)
				wakeLock.release ();
		} catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	/**
	 * Runs the sync setup for the given activity: acquires a wake lock, runs a pending
	 * provisioning batch, stops on a pending device wipe, otherwise stores selectedCollections in
	 * DB_EAS_SETTINGS and queues an Inbox SyncCommand on the CommandWorker. The command answers
	 * through the activity's handler; an EasException marks the sync failed and closes the
	 * progress screen so onActivityResult can act on lastError.
	 */
	static void handleSync (FullSync sync)
	{
		AccountSettingsDb accountSettings = new AccountSettingsDb(sync);
		try
		{
			sync.wakeLock = ((PowerManager) sync.getSystemService ("power")).newWakeLock (1, "RemoSync Tag");
			sync.wakeLock.acquire ();
			try
			{
				// provisioning was requested by the server on the previous attempt
				if (sync.needsReset)
				{
					sync.needsReset = false;
					EASController.getInstance (sync.application);
					EASController.processBatch (sync.account, sync.handler);
				}
				// A pending wipe ends the sync at once; the alert's OK button runs
				// FinishOnConfirmSyncListener.
				if (PolicyManager.deviceWipePending)
				{
					sync.finishActivity (9);
					sync.releaseWakeLock ();
					sync.showAlert ("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				}
				else
				{
					String logMessage = "handleSync sCollection@@@@@@@@@@@@@: " + sync.selectedCollections;
					String[] columns = {"COLLECTION"};
					String[] values = {sync.selectedCollections};
					// A fresh settings table gets a new row; otherwise the existing COLLECTION
					// value is updated.
					if (accountSettings.countAccountRows ("DB_EAS_SETTINGS") == 0)
					{
						accountSettings.insertAccount ("DB_EAS_SETTINGS", columns, values);
					}
					else
					{
						accountSettings.upsertAccount ("DB_EAS_SETTINGS", columns, values);
					}
					// From here on, errors and the final save use the list just stored.
					sync.savedCollection = sync.selectedCollections;
					TaskLabels requestBuilder = new TaskLabels();
					requestBuilder.setFourth ("Inbox");
					// Global flags are set before the command is queued, so other parts of the app
					// see a sync running while it waits on the worker.
					EASSync.syncActive = true;
					SyncScheduler.syncPending = false;
					SyncCommand command = new SyncCommand();
					command.account = sync.account;
					// Both reply and result go to the same handler, a FullSyncMessageHandler made
					// in the constructor.
					command.replyHandler = sync.handler;
					command.context = sync.application.getApplicationContext ();
					command.application = sync.application;
					command.type = 145;
					command.folderId = "Inbox";
					command.collectionId = requestBuilder.getFirst ();
					command.resultHandler = sync.handler;
					// Enqueueing returns at once; the sync itself goes on in the worker and
					// reports through the handler.
					CommandWorker.getInstance ().enqueue (command);
				}
			} catch (EasException e)
			{
				// Closing the progress screen after setting syncFailed and lastError makes
				// onActivityResult take its failure branch for request 9.
				sync.syncFailed = true;
				sync.lastError = e.getMessage ();
				sync.finishActivity (9);
				sync.releaseWakeLock ();
				// The ping service is restarted with START_SYNC even though this sync failed.
				Intent pingIntent = new Intent(sync.context, PingService.class);
				pingIntent.setAction ("START_SYNC");
				sync.context.startService (pingIntent);
			}
		} catch (Exception e)
		{
			e.printStackTrace ();
		} finally
		{
			// The settings helper is closed on every path, including the wipe and error paths.
			accountSettings.close ();
		}
	}

	/**
	 * Wipes local data for the chosen collections and builds selectedCollections from the four
	 * selection flags. With all chosen, tasks counting as chosen for zl accounts, it clears mail
	 * data through EasSetup and resets every key; otherwise each chosen collection's tables are
	 * dropped and rebuilt on its own. Each reset collection gets folder key "0" and blank
	 * LAST_SYNC and ERROR columns. All six database helpers are closed in the finally block
	 * whatever fails.
	 */
	final void resetLocalData()
	{
		//get account settings
		AccountSettingsDb accountSettings = new AccountSettingsDb(context);
		SyncKeyDao syncKeyDao = new SyncKeyDao(context);
		EmailDao emailDatabaseHelper = new EmailDao(context);  
		CalendarDb calendarDb = new CalendarDb(context);
		ContactDatabase contactsDb = new ContactDatabase(context);
		TaskDatabase taskDb = new TaskDatabase(context);

		try
		{
			try
			{
				// A ringtone that is missing or fails to stop is ignored so the reset still runs.
				if (PingService.alertRingtone.isPlaying ())
				{
					PingService.alertRingtone.stop ();
				}
			} catch (Exception e)
			{

			}
			try
			{
				// Each reset collection gets blank LAST_SYNC and ERROR columns in its sync key
				// row.
				String columns[] = new String[2];
				String values[] = new String[2];
				columns[0] = "LAST_SYNC";
				columns[1] = "ERROR";
				values[0] = "";
				values[1] = "";

				// For a zl account tasksSelected is not needed, since that account has no tasks
				// row; for others all four must be true.
				if ((contactsSelected == true) && (calendarSelected == true) && (emailSelected == true) && (( zlAccount == true ) || (tasksSelected == true)))
				{
					PingService.accounts = null;
					ContactReferenceLoader.contacts = null;
					CalendarCache.allEvents = null;
					EasSetup.getInstance ();
					EasSetup.clearMailData (context);

					FolderSync.getInstance ().updateKey (context, "Inbox", "0");
					FolderSync.getInstance ().updateKey (context, "Contacts", "0");
					FolderSync.getInstance ().updateKey (context, "Calendar", "0");
					if (zlAccount == false)
					{
						FolderSync.getInstance ().updateKey (context, "Tasks", "0");
						// In this branch the list is assigned outright, replacing any earlier
						// value.
						selectedCollections = "EMAIL,CONTACT,CALENDAR,TASKS";
					}
					else
					{
						selectedCollections = "EMAIL,CONTACT,CALENDAR";
					}
					syncKeyDao.updateSyncKey("Inbox", columns, values);
					syncKeyDao.updateSyncKey("Contacts", columns, values);
					syncKeyDao.updateSyncKey("Calendar", columns, values);
					if (zlAccount == false)
						syncKeyDao.updateSyncKey("Tasks", columns, values);
				}
				else
				{
					// These static caches are cleared whichever collections are chosen, so cached
					// accounts, contacts and events are reloaded after the reset.
					PingService.accounts = null;
					ContactReferenceLoader.contacts = null;
					CalendarCache.allEvents = null;

					if (emailSelected == true)
					{
						PingService.accounts = null;
						// Email, when chosen, starts the list afresh; the other collections append
						// to whatever the list already holds.
						selectedCollections = "EMAIL";
						SyncResponseParser.processedCount = 0;

						emailDatabaseHelper.clearTable ("DB_EAS_EMAIL");
						emailDatabaseHelper.clearTable ("DB_EAS_READSTATUS");
						emailDatabaseHelper.clearTable ("DB_EAS_DELETEDITEMS");

						// The attachment store is treated as a directory; listFiles gives null if
						// it does not exist or is not a directory, and then nothing is deleted.
						File file = context.getDatabasePath ("Attachment.db_att");
						File files[] = file.listFiles ();

						if (files != null)
						{
							for (File f : files)
							{
								f.delete ();
							}
						}
						GappAttachmentProvider.clearAll ();

						FolderSync.getInstance ().updateKey (context, "Inbox", "0");
						syncKeyDao.updateSyncKey("Inbox", columns, values);

					}
					if (contactsSelected == true)
					{
						ContactReferenceLoader.contacts = null;

						// A comma is added only when the list is not blank, so contacts alone give
						// "CONTACT" and email plus contacts give "EMAIL,CONTACT".
						if (selectedCollections.trim ().length () == 0)
						{
							selectedCollections += "CONTACT";
						}
						else
						{
							selectedCollections += ",CONTACT";
						}

						// The contact reference table is dropped and created again with its full
						// column list rather than emptied.
						contactsDb.dropContactTable ();
						contactsDb
								.runSql ("create table DB_EAS_CONTACT_REFERENCE(_id INTEGER PRIMARY KEY autoincrement,SERVERID TEXT,FNAME TEXT,MNAME TEXT,LNAME TEXT,JOBTITLE TEXT,OFFICELOCATION TEXT,COMPANYNAME TEXT,MOBILE TEXT,HOME TEXT,WORK TEXT,FAX TEXT,OTHER TEXT,EMAIL1 TEXT,EMAIL2 TEXT,EMAIL3 TEXT, IM_ADDRESS TEXT,HOMEADD_STREET TEXT,HOMEADD_CITY TEXT,HOMEADD_STATE TEXT,HOMEADD_COUNTRY TEXT,HOMEADD_POSTALCODE TEXT, WORKADD_STREET TEXT,WORKADD_CITY TEXT,WORKADD_STATE TEXT,WORKADD_COUNTRY TEXT,WORKADD_POSTALCODE TEXT, OTHERADD_STREET TEXT,OTHERADD_CITY TEXT,OTHERADD_STATE TEXT,OTHERADD_COUNTRY TEXT,OTHERADD_POSTALCODE TEXT, NOTES TEXT,STATUS INTEGER(1), DELETED_ITEMS TEXT )");
						FolderSync.getInstance ().updateKey (context, "Contacts", "0");
						syncKeyDao.updateSyncKey("Contacts", columns, values);
					}
					if (calendarSelected == true)
					{
						if (selectedCollections.trim ().length () == 0)
						{
							selectedCollections += "CALENDAR";
						}
						else
						{
							selectedCollections += ",CALENDAR";
						}
						// Calendar retries are counted from zero again after a reset.
						SyncSchedules.retryCount = 0;

						// The calendar tables are cleared and then the five of them are created
						// again here, each with its full schema.
						calendarDb.clearCalendarTables ();

						calendarDb
								.runStatement ("create table DB_EAS_CALENDAR_MAIN(TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,EVENT_TONE TEXT,EVENT_VIB TEXT)");
						calendarDb
								.runStatement ("create table DB_EAS_CALENDAR_TEMP(CLIENTID INTEGER PRIMARY KEY autoincrement,TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,OFF_TYPE TEXT,MAIL_STATUS INTEGER(1))");
						calendarDb
								.runStatement ("create table DB_EAS_REMINDER(SERVERID TEXT,TITLE TEXT,LOCATION TEXT,STARTTIME TEXT,ENDTIME TEXT,REM_MINS NUMBER,REM_STATUS TEXT,EVENT_TONE TEXT,EVENT_VIB TEXT)");
						calendarDb
								.runStatement ("create table DB_EAS_CALENDAR_EXCEPTION(UID TEXT, SERVERID TEXT, EXCEP_DELETED TEXT, EXCEP_DEL_SD TEXT, EXCEP_DTSTAMP TEXT, EXCEP_STIME TEXT, EXCEP_SUB TEXT, EXCEP_LOC TEXT, EXCEP_ETIME TEXT, EXCEP_BODY TEXT, EXCEP_ALLDAY TEXT, EXCEP_BUSY TEXT, EXCEP_REMINDER TEXT, EXCEP_SENSITIVITY TEXT)");
						calendarDb.runStatement("create table DB_EAS_CALENDAR_REMINDER_RANGE(REMINDER_START TEXT, REMINDER_END TEXT)");

						FolderSync.getInstance ().updateKey (context, "Calendar", "0");
						syncKeyDao.updateSyncKey("Calendar", columns, values);
					}
					if (zlAccount == false)
					{
						if (tasksSelected == true)
						{
							if (selectedCollections.trim ().length () == 0)
							{
								selectedCollections += "TASKS";
							}
							else
							{
								selectedCollections += ",TASKS";
							}

							// The tasks poll interval is set to zero as part of a tasks reset.
							SyncSchedules.pollInterval = 0;

							taskDb.clearAllTables ();

							// deleteTaskSafely is given each CREATE statement in turn, rebuilding
							// the three task tables after clearAllTables.
							taskDb
									.deleteTaskSafely (
											"create table DB_EAS_TASK_MAIN (SERVERID TEXT, DATASIZE TEXT, NOTES TEXT, SUBJECT TEXT, PRIORITY INTEGER(1), UTC_START_DATE TEXT, START_DATE TEXT, UTC_DUE_DATE TEXT, DUE_DATE TEXT, COMPLETE INTEGER(1), DATE_COMPLETED TEXT, SENSITIVITY INTEGER(1), REMINDER_TIME TEXT, REMINDER_SET INTEGER(1), TASK_STATUS INTEGER(1), REGENERATE INTEGER(1), DEAD_OCCUR INTEGER(1), RECUR_TYPE TEXT, RECUR_INTERVAL TEXT, RECUR_OCCURRENCE TEXT, RECUR_DAY_OF_WEEK TEXT, RECUR_DAY_IN_MONTH TEXT, RECUR_INSTANCE TEXT, RECUR_MONTH TEXT, RECUR_UNTIL TEXT, TASK_TONE TEXT, TASK_VIB TEXT, RECUR_START TEXT)");
							taskDb
									.deleteTaskSafely (
											"create table DB_EAS_TASK_TEMP (CLIENTID INTEGER PRIMARY KEY autoincrement, SERVERID TEXT, DATASIZE TEXT, NOTES TEXT, SUBJECT TEXT, PRIORITY INTEGER(1), UTC_START_DATE TEXT, START_DATE TEXT, UTC_DUE_DATE TEXT, DUE_DATE TEXT, COMPLETE INTEGER(1), DATE_COMPLETED TEXT, SENSITIVITY INTEGER(1), REMINDER_TIME TEXT, REMINDER_SET INTEGER(1), TASK_STATUS INTEGER(1), OFF_TYPE TEXT, REGENERATE INTEGER(1), DEAD_OCCUR INTEGER(1), RECUR_TYPE TEXT, RECUR_INTERVAL TEXT, RECUR_OCCURRENCE TEXT, RECUR_DAY_OF_WEEK TEXT, RECUR_DAY_IN_MONTH TEXT, RECUR_INSTANCE TEXT, RECUR_MONTH TEXT, RECUR_UNTIL TEXT, RECUR_START TEXT)");
							taskDb
									.deleteTaskSafely (
											"create table DB_EAS_TASK_REM(SERVERID TEXT,SUBJECT TEXT,STARTDATE TEXT,DUEDATE TEXT,REM_MINS NUMBER,REM_STATUS TEXT,TASK_TONE TEXT,TASK_VIB TEXT)");

							FolderSync.getInstance ().updateKey (context, "Tasks", "0");
							syncKeyDao.updateSyncKey("Tasks", columns, values);
						}
					}

				}
				// The collection list stored before this sync is read back from the settings row;
				// if that row is missing, the exception is caught below and savedCollection keeps
				// its old value. handleSync sets it to the new list once it has stored it.
				Cursor query = accountSettings.queryAccount("DB_EAS_SETTINGS");
				query.moveToFirst();
				savedCollection = query.getString(query
						.getColumnIndexOrThrow("COLLECTION"));

				query.close();

				// The parse counter is zeroed on every path, not only when email is reset.
				SyncResponseParser.processedCount = 0;

			} catch (Exception e)
			{
				e.printStackTrace ();
			}
		} finally
		{
			accountSettings.close();
			syncKeyDao.close();
			emailDatabaseHelper.close(); 
			calendarDb.close();
			contactsDb.close();
			taskDb.close();
		}
	}
	
	/**
	 * The receiver and handler are made in the constructor so they exist before any lifecycle call
	 * uses them.
	 */
	public FullSync () 
	{
		screenReceiver = new ScreenReceiver(this);
		
		handler = new FullSyncMessageHandler(this);
	}
	
	/**
	 * A single-button alert; OK runs FinishOnConfirmSyncListener with this activity.
	 */
	final void showAlert (String message)
	{
		AlertDialog alert = new AlertDialog.Builder(context)
        .setTitle(getString (R.string.fullsync_title))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new FinishOnConfirmSyncListener(this))
        .create();
		alert.show();
	}
	
	/**
	 * OK runs ResetSyncDialogListener and Cancel runs NoOpSyncDialogListener, both given this
	 * activity.
	 */
	final void showRetryDialog (String message)
	{
		AlertDialog alert = new AlertDialog.Builder(context)
        .setTitle(getString (R.string.fullsync_title))
        .setMessage(message)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok,  new ResetSyncDialogListener (this))
        .setNegativeButton(android.R.string.cancel, new NoOpSyncDialogListener (this))
        .create();
		alert.show();
	}
	
	/**
	 * Static, so it is shared by all instances; startSync sets it false.
	 */
	static boolean syncInProgress = false;
	   
	/**
	 * Registered in onResume for screen on and screen off; each unregister is wrapped in try
	 * because the receiver may already be unregistered, which makes unregisterReceiver throw
	 * IllegalArgumentException.
	 */
	BroadcastReceiver screenReceiver;
	
	/**
	 * Handles the close of the progress screen (request 9) and of the PIN screen (request 25); any
	 * device wipe flagged meanwhile finishes the activity first.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
	   AccountSettingsDb accountSettings = new AccountSettingsDb(this);
	  SyncKeyDao syncKeyDao = new SyncKeyDao(this);
		try
    	{
	    		super.onActivityResult (requestCode, resultCode, data);
	    		
	    		// Cleared so the onResume that follows the return from a child screen skips the
	    		// PIN check that onPause would otherwise trigger.
	    		EASSync.resumed = false;
	    		
	    		if (PolicyManager.deviceWipePending == true)
	    		{
	    			try
	    			{
	    				unregisterReceiver (screenReceiver);
	    			} catch (Exception ex) {}
	    			finish ();
	    		}
	    		else
	    		{
	    			switch (requestCode)
	  		   		{
	    				case 9: 
		    					if (syncFailed == true)
		    					{
		    						syncFailed = false;
		    						//start provisioning
		    						if (((lastError.equals ("Device Provisioning required") == true) || (lastError.equals ("Synchronization not enabled") == true)) && !provisionRetried)
		    						{
		    							// Guards the retry: on the first "Device Provisioning
		    							// required" the policy key is blanked and startSync runs
		    							// again; the same error a second time goes to the error
		    							// branch.
		    							provisionRetried = true;
		    							if (PolicyManager.deviceWipePending == false)
										{
		    								// Makes the next handleSync run
		    								// EASController.processBatch before queuing the sync.
		    								needsReset = true;
		    							}
		    							
		    							//provision device
		    							if (lastError.equals ("Device Provisioning required") == true)
		    							{
		    								account.setPolicyKey ("");
		    								
		    							}
		    							startSync ();
		    						}
		    						else
		    						{
		    							// Error path: lastError goes into the ERROR column for
		    							// each collection named in savedCollection, for example
		    							// "EMAIL,TASKS" updates the Inbox and Tasks rows, and is
		    							// then shown in an alert.
		    							PingHandler.pingDone = true;
		    							EASSync.syncActive = false;
		    							String columns[] = new String[1];
		    							String values[] = new String[1];
		    							columns[0] = "ERROR";
		    							values[0] = lastError;
		    							if (savedCollection.contains ("EMAIL") == true)
		    							{
		    								syncKeyDao.updateSyncKey("Inbox", columns, values);
		    							}
		    							if (savedCollection.contains ("CONTACT") == true)
		    							{
		    								syncKeyDao.updateSyncKey("Contacts", columns, values);
		    							}
		    							if (savedCollection.contains ("CALENDAR") == true)
		    							{
		    								syncKeyDao.updateSyncKey("Calendar", columns, values);
		    							}
		    							if (savedCollection.contains ("TASKS") == true)
		    							{
		    								syncKeyDao.updateSyncKey("Tasks", columns, values);
		    							}
		    							
		    							// Cleared so the next resetLocalData builds its list from
		    							// an empty string.
		    							selectedCollections = "";
		    							showAlert (lastError);
		    						}
		    					}
		    					else
		    					{
		    						// Finish with the result only when the sync was not
		    						// cancelled.
		    						if (EASSync.syncCancelled == false)
		    						{
		    							try
		    							{
		    								unregisterReceiver (screenReceiver);
		    							} catch (Exception e) {}
		    							
		    							// Success path: the saved list is stored, the caller gets
		    							// RESULT_OK and the activity closes.
		    							AccountSaveSuccess.syncPending = true;
		    							String column [] = new String [1];
		    							String value[] = new String [1];
		    							
		    							column[0] = "COLLECTION";
		    							value[0] = savedCollection;
		    							
		    							accountSettings.upsertAccount("DB_EAS_SETTINGS", column, value);
		    							
		    							setResult(RESULT_OK);
		    							
		    							finish ();
		    						}
		    					}
		    					// savedCollection is stored again after either branch, so failed,
		    					// retried and cancelled syncs also save it.
		    					String[] column = new String [1];
								String[] value = new String [1];

								column[0] = "COLLECTION";
								value[0] = savedCollection;
								accountSettings.upsertAccount("DB_EAS_SETTINGS", column, value);
								
	    						break;
					
	    				// Return from PausePinEntry; the activity closes only if a device wipe is
	    				// pending.
	    				case 25:
	    					if (PolicyManager.deviceWipePending == true)
							{
    							try
    							{
    								unregisterReceiver (screenReceiver);
    							} catch (Exception ex) {}
    							
								finish ();
							}
		    					break;
		    			default:
		    					break;		    				
	    			}	
	    		}
	    	
    	} catch (Exception ex)
    	{
    		ex.printStackTrace ();
    	}
    	finally
    	{
    		accountSettings.close();
    		syncKeyDao.close();
    	}
	}
	
    /**
     * Loads the account row from DB_EAS_ACCOUNT into account, reads the stored collection list,
     * fills the list with one of two string arrays and wires the list and both buttons.
     * getColumnIndexOrThrow throws for any missing column; apart from CONTACT_NATIVE, such a
     * failure is printed and the rest of the setup is skipped.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        
        EASSync.resumed = false;
        AccountSettingsDb accountSettings = new AccountSettingsDb(getApplicationContext());
        try
        {
	        // When relaunched with ACTION_SLIDE, the collection list put into the intent by
	        // onDestroy is taken back.
	        Boolean fromSlide = getIntent () != null && getIntent ().getBooleanExtra ("ACTION_SLIDE", false);
	        if (fromSlide)
	        {
	        	savedCollection= getIntent ().getStringExtra ("SYNC_COLLECTION");
	        }
	        setContentView (R.layout.fullsync);
	        	
	        application = getApplication();
	        	
	        account = new AccountSettings();
	        	
	        //get account settings
	        application = this.getApplication();
	        Cursor query = accountSettings.queryAccount("DB_EAS_ACCOUNT");
	        query.moveToFirst();
	        
	        account.setServerName(query.getString(query.getColumnIndexOrThrow("SERVER_NAME")));
	        account.setSsl (query.getInt(query.getColumnIndexOrThrow("SSL")));
	        account.setUsername(query.getString(query.getColumnIndexOrThrow("USERNAME")));
	        account.setPassword(query.getString(query.getColumnIndexOrThrow("PASSWORD")));
	        account.setDomain(query.getString(query.getColumnIndexOrThrow("DOMAIN")));
	        account.setProtocolVersion(query.getString(query.getColumnIndexOrThrow("SERVER_TYPE")));
	        account.setIgnoreSsl (query.getShort (query.getColumnIndexOrThrow("IGNORE_SSL")));
	        account.setPolicyKey (query.getString(query.getColumnIndexOrThrow("POLICY")));
	        account.setEmail (query.getString(query.getColumnIndexOrThrow("EMAIL")));
	        account.setPin (query.getString(query.getColumnIndexOrThrow("PIN")));
        	account.setConfirmPin (query.getString(query.getColumnIndexOrThrow("CONFIRM_PIN")));
	        
	    	// CONTACT_NATIVE may be absent from the account table; getColumnIndexOrThrow then
	    	// throws IllegalArgumentException, which is ignored.
	    	try 
	    	{            	
	    		account.setContactNative (query.getInt (query.getColumnIndexOrThrow("CONTACT_NATIVE")));
	    	} catch (IllegalArgumentException e) {}
	        account.setAccountType (query.getShort (query.getColumnIndexOrThrow("ACCOUNT_TYPE")));
	        query.close ();
	        
	        application = this.getApplication();
	        query = accountSettings.queryAccount("DB_EAS_SETTINGS");
	        query.moveToFirst();
	        collections = query.getString(query.getColumnIndexOrThrow("COLLECTION"));
	        query.close();
	        
	        zlAccount = ((account.getAccountType () == 14 || (account.getAccountType () == 16) ||
	        		(account.getAccountType () == 15))? true : false);

	        String what = " ******** zl_account " + zlAccount;
	        // Row 0 is select-all; rows 1 to 4 are email, contacts, calendar and tasks, with no
	        // tasks row for zl accounts.
	        String[] all;
	        if (zlAccount)
	        {
	        	all = getResources ().getStringArray(R.array.what_to_sync_zl);
	        }
	        else
	        {
	        	all = getResources ().getStringArray(R.array.what_to_sync);
	        }
	        
	        syncList = (ListView) findViewById (R.id.listViewFullSync);
	    	ArrayAdapter<String> options = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_multiple_choice, all);
	    	syncList.setAdapter(options);
	    	
	    	syncList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    	syncList.setCacheColorHint (0);
	    	
	    	// Example: "EMAIL,CALENDAR" ticks rows 1 and 3 and sets emailSelected and
	    	// calendarSelected; row 0 is ticked only once every other row is ticked.
	    	String []collection = collections.split (",");
	    	
	    	for (int count=0;count < collection.length;count++)
		    {
	    		if (collection[count].equalsIgnoreCase ("Email") == true)
	    		{
	    			emailSelected = true;
	    			syncList.setItemChecked(1, true);
	    		}
	    		if (collection[count].equalsIgnoreCase ("Contact") == true)
	    		{
	    			contactsSelected = true;
	    			syncList.setItemChecked(2, true);
	    		}
	    		if (collection[count].equalsIgnoreCase ("Calendar") == true)
	    		{
	    			calendarSelected = true;
	    			syncList.setItemChecked(3, true);
	    		}
	    		if (zlAccount == false)
	    		{
		    		if (collection[count].equalsIgnoreCase ("Tasks") == true)
		    		{
		    			this.tasksSelected = true;
		    			syncList.setItemChecked(4, true);
		    		}
	    		}
	    		if (zlAccount == false)
	    		{
		    		if ((syncList.isItemChecked (1) == true) && (syncList.isItemChecked (2) == true) && (syncList.isItemChecked (3) == true) && (syncList.isItemChecked (4) == true))
		    		{
		    			syncList.setItemChecked(0, true);
		    		}
	    		}
	    		else
	    		{
	    			
	    			if ((syncList.isItemChecked (1) == true) && (syncList.isItemChecked (2) == true) && (syncList.isItemChecked (3) == true))
		    		{
		    			syncList.setItemChecked(0, true);
		    		}
	    		}
	    	}
	    	
	    	// Taps go to CollectionSelectionListener and the buttons to FullSyncStartListener and
	    	// FullSyncCancelListener, each given this activity.
	    	syncList.setOnItemClickListener(new CollectionSelectionListener (this));
	    	syncList.setNextFocusDownId (R.id.btnProceedFullSync);
	    	
	    	proceedButton = (Button) findViewById(R.id.btnProceedFullSync);
	    	
	    	proceedButton.setNextFocusDownId (R.id.btnCancelFullSync);
	    	proceedButton.setNextFocusUpId (R.id.listViewFullSync);
	    	proceedButton.setOnClickListener(new FullSyncStartListener (this));
	    	
	    	Button cancelButton = (Button) findViewById(R.id.btnCancelFullSync);
	    	
	    	cancelButton.setNextFocusUpId (R.id.btnProceedFullSync);
	    	cancelButton.setOnClickListener(new FullSyncCancelListener (this));
        }
        catch (Exception e)
        {
        	e.printStackTrace ();
        }
        finally
        {
        	accountSettings.close();
        }
   }

    /**
     * Puts ACTION_SLIDE and SYNC_COLLECTION into this activity's intent, the extras onCreate reads
     * back into savedCollection.
     */
    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        if (finishing == false)
		{
        	// Only a destroy that did not come from finishing clears the schedule lock.
        	SyncSchedules.isLocked = false;
		}
        getIntent ().putExtra ("ACTION_SLIDE", true);
        getIntent ().putExtra ("SYNC_COLLECTION", savedCollection);
        try
        {
        	unregisterReceiver (screenReceiver);
        } catch (Exception ex) {}
        
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        boolean handled = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	try
            	{
            		unregisterReceiver (screenReceiver);
            	} catch (Exception ex) {}
                break;
        }
        if (!handled)
        {
            handled = super.onKeyDown (keyCode, event);
        }
        return handled;
    }
    
	/**
	 * Enter or D-pad center toggles the selected row's checkbox and keeps the select-all row and
	 * the selection flags in step; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event)
    {
		boolean sat = true;
    	switch (keyCode)
		{
				case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
					ListView listViewFullSync = (ListView)findViewById(R.id.listViewFullSync);
			    	// The rows are plain strings that the list ticks itself, and with nothing
			    	// selected the item is null; either way there is no row view to change here.
			    	long position = listViewFullSync.getSelectedItem() instanceof SyncOptionView ? ((SyncOptionView)listViewFullSync.getSelectedItem()).getId() : -1;
			    
			    	// With no row view to toggle, false is returned for this key.
			    	if (position >= 0)
			    	{
			    		LinearLayout child = (LinearLayout)listViewFullSync.getSelectedItem();

			    		CheckBox box = (CheckBox) child.getChildAt(1);
			    		
			    		box.setChecked(!box.isChecked());
			    		int pos = (int)position;
			    		
			    		Activity activity = (Activity) context;
			    		
			    		ListView listView = (ListView) activity.findViewById(R.id.listViewFullSync); 
			    		
			    		SyncOptionAdapter adapter = (SyncOptionAdapter) listView.getAdapter (); 
			    		
			    		SyncOptionView syncOpt1 = (SyncOptionView) adapter.getItem (0);
			    		
			    		selectAllBox = (CheckBox) syncOpt1.getChildAt(1);
			    		
			    		syncOpt1 = (SyncOptionView) adapter.getItem (1);
			    		
			    		emailBox = (CheckBox) syncOpt1.getChildAt(1);
			    		
			    		syncOpt1 = (SyncOptionView) adapter.getItem (2);
			    		
			    		contactsBox = (CheckBox) syncOpt1.getChildAt(1);
			    		
			    		syncOpt1 = (SyncOptionView) adapter.getItem (3);
			    		
			    		calendarBox = (CheckBox) syncOpt1.getChildAt(1);
			    		
			    		if (zlAccount == false)
			    		{
				    		syncOpt1 = (SyncOptionView) adapter.getItem (4);
				    		
				    		tasksBox = (CheckBox) syncOpt1.getChildAt(1);
			    		}
			    		
			    		// Case numbers match the row positions used in onCreate; 4 is the tasks
			    		// row, and no row takes case 5.
			    		switch (pos)
			    		{
			    			
			    			case 0: 
										// Row 0 sets every collection checkbox to its own new
										// state, the tasks box only for non-zl accounts.
										if (box.isChecked())
										{
											contactsBox.setChecked(true);
											calendarBox.setChecked(true);
											emailBox.setChecked(true);
											if (zlAccount == false)
												tasksBox.setChecked(true);
										}
										else
										{
											contactsBox.setChecked(false);
											calendarBox.setChecked(false);
											emailBox.setChecked(false);
											if (zlAccount == false)
												tasksBox.setChecked(false);
										}
										break;
			    			
			    			case 1:
			    							// Ticking a row sets its flag and ticks select-all
			    							// when the other rows are all ticked; unticking clears
			    							// the flag and select-all.
			    							if (box.isChecked())
			    							{
			    								emailSelected = true;
			    								
			    								if (zlAccount)
			    								{
				    								if (calendarBox.isChecked() && contactsBox.isChecked())
				    								{
				    									selectAllBox.setChecked(true);
				    								}
			    								}
			    								else
			    								{
				    								if (calendarBox.isChecked() && contactsBox.isChecked() && tasksBox.isChecked())
				    								{
				    									selectAllBox.setChecked(true);
				    								}
			    								}

			    							}
			    							else
			    							{
			    								emailSelected = false;
			    								selectAllBox.setChecked(false);
			    							}
			    							break;
			    			case 2:
			    							if (box.isChecked())
			    							{
			    								contactsSelected = true;
			    								
			    								if (zlAccount)
			    								{
			    									if (calendarBox.isChecked() && emailBox.isChecked())
			    									{
			    										selectAllBox.setChecked(true);
			    									}
			    								}
			    								else
			    								{
			    									if (calendarBox.isChecked() && emailBox.isChecked() && tasksBox.isChecked())
			    									{
			    										selectAllBox.setChecked(true);
			    									}
			    								}

			    							}
			    							else
			    							{
			    								contactsSelected = false;
			    								
			    								selectAllBox.setChecked(false);
			    							}
			    							break;
			    			case 3: 
			    							if (box.isChecked())
			    							{
			    								calendarSelected = true;
			    								
			    								if (zlAccount)
			    								{
			    									if (contactsBox.isChecked() && emailBox.isChecked())
			    									{
			    										selectAllBox.setChecked(true);
			    									}
			    								}
			    								else
			    								{
			    									if (contactsBox.isChecked() && emailBox.isChecked() && tasksBox.isChecked())
			    									{
			    										selectAllBox.setChecked(true);
			    									}
			    								}

			    							}
			    							else
			    							{
			    								calendarSelected = false;
			    								selectAllBox.setChecked(false);
			    							}
			    							break;
			    			case 4:
			    							if (box.isChecked())
			    							{
			    								tasksSelected = true;
			    								if (zlAccount)
			    								{
			    									if (contactsBox.isChecked() && emailBox.isChecked())
			    									{
			    										selectAllBox.setChecked(true);
			    									}
			    								}
			    								else
			    								{
			    									if (contactsBox.isChecked() && emailBox.isChecked() && calendarBox.isChecked())
			    									{
			    										selectAllBox.setChecked(true);
			    									}
			    								}
			    							}
			    							else
			    							{
			    								tasksSelected = false;
			    								selectAllBox.setChecked(false);
			    							}
			    							break;
			    			case 5:
			    							if (box.isChecked())
			    							{
			    								tasksSelected = true;
			    								
			    								if (zlAccount)
			    								{
			    									if (contactsBox.isChecked() && emailBox.isChecked())
			    									{
			    										selectAllBox.setChecked(true);
			    									}
			    								}
			    								else
			    								{
			    									if (contactsBox.isChecked() && emailBox.isChecked() && tasksBox.isChecked())
			    									{
			    										selectAllBox.setChecked(true);
			    									}
			    								}
			    								
			    							}
			    							else
			    							{
			    								tasksSelected = false;
			    								selectAllBox.setChecked(false);
			    							}
			    							break;
			    		}
			    		listViewFullSync.requestLayout();
			    		sat=true;
			    	}
			        else
			        {
			            sat = false;
			        }
					break;
	    	   default:
                   sat = super.onKeyUp(keyCode, event);
                   break;
		}
		
		return sat;
    }
	
	    
    
	/**
	 * Records the pause time and sets the flag that makes the next onResume check the PIN.
	 */
	@Override
	protected void onPause ()
	{
	    super.onPause ();
	    finishing = isFinishing ();
	    EASSync.resumed = true;
	    Calendar cal = Calendar.getInstance();
        cal.setTime (cal.getTime ());
        pauseTimeMillis = cal.getTimeInMillis();
	}

    /**
     * Registers the screen receiver for screen on and off, then, after a pause, works out a PIN
     * timeout from the account row and starts PausePinEntry with request 25 when it has run out.
     */
    @Override
    protected void onResume ()
    {
        super.onResume ();
        
        
        IntentFilter userActionFilter = new IntentFilter (Intent.ACTION_SCREEN_ON);
        registerReceiver (screenReceiver, userActionFilter); 
        
        userActionFilter = new IntentFilter (Intent.ACTION_SCREEN_OFF);
        registerReceiver (screenReceiver, userActionFilter); 
        
        if (EASSync.resumed == true)
        {
	        String lastLoginDay;
	    	long pause;
	    	int timeOut=0;
	        int inactiveTime = 0;
	        int rememberPin = 0; 
	        
	        EASSync.resumed = false;
	    	AccountSettingsDb accountSettings = new AccountSettingsDb(this);
	    	Cursor query;
	        try 
	        {	        	
	    		query = accountSettings.queryAccount("DB_EAS_ACCOUNT");
	            query.moveToFirst ();
	            
	            lastLoginDay = query.getString(query.getColumnIndexOrThrow ("LAST_LOGIN"));
	            rememberPin = query.getInt(query.getColumnIndexOrThrow("REMEMBER_PIN"));
	            inactiveTime = query.getInt(query.getColumnIndexOrThrow("INACTIVE_TIME"));
	            String serverType = query.getString(query.getColumnIndexOrThrow("SERVER_TYPE"));
	            
	            // INACTIVE_TIME is taken as minutes for server type "2.5" and as seconds
	            // otherwise: 5 on "2.5" gives 300000 ms, and 300 on another server gives 300000 ms
	            // too.
	            if (inactiveTime > 0)
	            {
	                if (serverType.equals("2.5"))
	                {
	                    timeOut = (inactiveTime * 60) * 1000;
	                }
	                else
	                {
	                    timeOut = inactiveTime * 1000;
	                }
	            }
	            else if ((rememberPin == 1) || (rememberPin == 3) || (rememberPin == 5))
	            {
	                // Without an inactivity time, REMEMBER_PIN of 1, 3 or 5 counts as minutes: 3
	                // gives 180000 ms.
	                timeOut = rememberPin * 60 * 1000;
	            }
	            else
	            {
	                timeOut = 0;
	            }
	            query.close ();
	            
	            Calendar cal = Calendar.getInstance();
	            // Day of the month, compared as text with LAST_LOGIN: with REMEMBER_PIN 24, a
	            // stored "14" on the 15th asks for the PIN.
	            int lastLoginDate = cal.get(Calendar.DATE);
	            pause = cal.getTimeInMillis() - pauseTimeMillis;
	            if (checkPinOnResume == true)
	    		{
	    			checkPinOnResume = false;
	    			// Here the PIN is asked when a positive inactivity time has passed, or when
	    			// INACTIVE_TIME is -1 and the 1, 3 or 5 minute limit has passed.
	    			if (((inactiveTime > 0) && (pause >= timeOut))
	                        || (inactiveTime == -1 && pause >= timeOut
	                                && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
	                {
	    				EASSync.pinRequired = true;
	    				// A threshold of -1 is taken as unset and becomes 3.
	    				if (EASSync.deviceWipeThreshold == -1)
	    					EASSync.deviceWipeThreshold = 3;
	    				
	    				EASSync.pinMode = 1;
	    				Intent pausePin = new Intent(this,
	                            PausePinEntry.class);
	                    startActivityForResult (pausePin, 25);
	                }

	    		}
	            else
	            {
	            	// Otherwise a REMEMBER_PIN of 0 asks every time, 24 asks once the day changes,
	            	// and 1, 3 or 5 ask when the pause reaches the timeout.
	            	if ((rememberPin == 0)
	                        || ((rememberPin == 24) && !lastLoginDay
	                                .equals (String.valueOf (lastLoginDate)))
	                        || (pause >= timeOut
	                                && ((rememberPin == 1) || (rememberPin == 3) || (rememberPin == 5))))
	            	{	
	        			EASSync.pinRequired = true;
	        			if (EASSync.deviceWipeThreshold == -1)
	    					EASSync.deviceWipeThreshold = 3;
	        				
	        			EASSync.pinMode = 1;
	        			Intent pausePin = new Intent(this,
	                            PausePinEntry.class);
	                    startActivityForResult (pausePin, 25);
	                }
	            }
	        } catch (Exception e)
	        {
	        	e.printStackTrace ();
	        }
	        finally
	        {
	        	accountSettings.close();
	        }
        } //if (resumed == true)
    }
}
