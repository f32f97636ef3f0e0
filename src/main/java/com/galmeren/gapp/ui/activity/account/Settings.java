/*
 * Account settings screen that wires its buttons and two hidden option lists to listeners, opens
 * sub-screens and dialogs by request or dialog id, and shows per-collection sync times.
 * refreshFolders calls EASController and posts the outcome to resultHandler: what 1 on success, or
 * what 0 with an "errMsg" string. fetchOutOfOfficeSettings opens ProgressView under request code 9
 * and starts AccountLoadThread, and refreshFolders closes that screen with finishActivity(9) on
 * every path that does not throw. sectionIndex picks which entry openSyncOption and
 * openEmailOption open. Dialogs 1 to 3 are built in onCreateDialog from the stored account row,
 * and onPrepareDialog re-checks dialog 2 from the stored collection list each time it is shown.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.PolicySettings;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class Settings extends Activity {
	
	Context context;
	Application application;
	Bundle extras;
	public static PolicySettings[] folderArray=null;
	
    SyncSchedules settingsHelper = new SyncSchedules();
	int sectionIndex = 0;
	/**
	 * Static, so all instances share it; refreshFolders replaces it with the list returned by
	 * EASController.loadSettings.
	 */
	public static Vector collections = new Vector();
	String statusText = "";
	int pendingCount = 0;
	
	boolean enabled = true;
	/**
	 * When true, the next refreshFolders runs one EASController.processBatch pass and clears the
	 * flag first, so the batch runs once per setting.
	 */
	boolean needsRefresh = false;
	
	AccountSettings account = new AccountSettings();	  
	/**
	 * Index of the checked conflict-resolution choice, read from the CONTACT_FILTERS column when
	 * dialog 3 is built or dialog 0 or 2 is prepared.
	 */
	int contactFilters = 0;
	/**
	 * Captured in onPause so that onDestroy can tell whether the activity was finishing.
	 */
	private boolean wasFinishing;
	
 	 /**
 	  * Passed to EASController.processBatch, which receives it with the account for the batch run.
 	  */
 	 Handler syncHandler = new ProgressRelayHandler(this);
 	   
  	 /**
  	  * Receives the what 0 or what 1 message that refreshFolders posts.
  	  */
  	 Handler resultHandler = new SettingsMessageHandler(this);
 	 
  	 /**
  	  * Reloads the folder list and reports the outcome to the result handler
  	  * (what 1 on success, what 0 with "errMsg" on failure).
  	  */
  	 void refreshFolders() {
  		 try {
  			 // The shared EASSync flag is cleared before any controller call, so it is reset even
  			 // when the calls below throw.
  			 EASSync.syncInProgress = false;
  			 if(needsRefresh) {
  				 needsRefresh = false;
  				 // The instance is requested with the application before the static call; the
  				 // returned object is not kept.
  				 EASController.getInstance(application);
  				 EASController.processBatch(account, syncHandler);
  			 }
  			 Message msg = new Message();
  			 Bundle data = new Bundle();
  			 // A pending device wipe takes priority: the progress screen is closed and a what 0
  			 // message is posted instead of loading collections.
  			 if(PolicyManager.deviceWipePending) {
  				 finishActivity(9);
  				 data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
  				 msg.setData(data);
  				 msg.what = 0;
  				 resultHandler.sendMessage(msg);
  			 } else {
  				 EASController.getInstance(application);
  				 // On success the static collections list is replaced and what 1 is posted with no
  				 // data bundle.
  				 collections = EASController.loadSettings(account);
  				 finishActivity(9);
  				 msg.what = 1;
  				 resultHandler.sendMessage(msg);
  			 }
  		 } catch (EasException e) {
  			 // An EasException from processBatch or loadSettings ends like the wipe case, with the
  			 // exception message under errMsg.
  			 finishActivity(9);
  			 Message msg = new Message();
  			 Bundle data = new Bundle();
  			 data.putString("errMsg", e.getMessage());
  			 msg.setData(data);
  			 msg.what = 0;
  			 resultHandler.sendMessage(msg);
  		 }
  	 }
  	 
  	 /**
  	  * Routes by sectionIndex: 0 shows the collection multi-choice dialog (id 2), 1 the
  	  * conflict-resolution dialog (id 3), 2 opens ScheduledList under request code 11; any other
  	  * value does nothing.
  	  */
  	 void openSyncOption() {
  		 switch(sectionIndex) {
  			 case 0:
  				 showDialog(2);
  				 break;
  			 case 1:
  				 showDialog(3);
  				 break;
  			 case 2:
  				 Intent intent = new Intent(context, ScheduledList.class);
  				 // The stored schedule summary also replaces whatever the extras field held before
  				 // it is attached to the intent.
  				 extras = settingsHelper.loadScheduleSummary(context);
  				 intent.putExtras(extras);
  				 startActivityForResult(intent, 11);
  				 break;
  		 }
  	 }
  	 
  	 /**
  	  * Maps sectionIndex 0 to 3 onto email sub-screens with request codes 6, 7, 8 and 10; other
  	  * values do nothing. Of these, only code 6 is handled in onActivityResult.
  	  */
  	 void openEmailOption() {
  		 switch(sectionIndex) {
  			 case 0:
  				 startActivityForResult(new Intent(this, EmailPreferences.class), 6);
  				 break;
  			 case 1:
  				 startActivityForResult(new Intent(this, NewMailAlerts.class), 7);
  				 break;
  			 case 2:
  				 startActivityForResult(new Intent(this, EmailFilters.class), 8);
  				 break;
  			 case 3:
  				 Intent intent = new Intent(this, QuickMessagesView.class);
  				 intent.putExtra("ACTION", 0);
  				 startActivityForResult(intent, 10);
  				 break;
  		 }
  	 }
  	 
  	 void fetchOutOfOfficeSettings() {
  		 // The progress screen uses request code 9, the code that refreshFolders later closes with
  		 // finishActivity(9).
  		 Intent intent = new Intent(this, ProgressView.class);
  		 intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetch_oof_settings));
  		 startActivityForResult(intent, 9);
  		 new AccountLoadThread(this).start();
  	 }
  	 
     /**
      * Reads each collection's LAST_SYNC from DB_EAS_SYNCKEY and shows one line each for email,
      * calendar and contacts, as a label, a separator and an MM-dd-yyyy HH:mm:ss time, or a
      * not-synced text when no time was found.
      */
     final void showSyncDetails() {
    	 SyncKeyDao dao = new SyncKeyDao(context);
    	 
    	 try {
	    	    String emailKey = "";
	    		String calKey = "";
	    		String conKey = "";
	    		long timeStamp = 0L;	    		
  	    	    Date emailSync = null;
  	    	    Date calendarSync = null;
  	    	    Date contactSync = null;  	    	    
  	    	    String sEmail = "";
  	    	    String sCalendar = "";
  	    	    String sContact = "";
  	    	    String syncDetails = "";
  	    	    Cursor c = null;  	    	    
  	    	    // Walks every row; only rows named Inbox, Calendar and Contacts are used, and a
  	    	    // later row with the same name overwrites an earlier one.
  	    	    c = dao.queryTable("DB_EAS_SYNCKEY");
  	    	    if(c.moveToFirst()) {
		    		for(;;) {
		    			if(c.getString(c.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Inbox")) { 			    				
		    				emailKey = c.getString(c.getColumnIndexOrThrow("LAST_SYNC"));					 	    			    				
		    			} else if(c.getString(c.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Calendar")) {	
		    				calKey = c.getString(c.getColumnIndexOrThrow("LAST_SYNC"));
		    			} else if(c.getString(c.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Contacts")) {	
		    				conKey = c.getString(c.getColumnIndexOrThrow("LAST_SYNC"));
		    			}
		    			if(!c.moveToNext())
		    					break;
		    			
  	    	    	}
  	    	    }
  	    	    
  	    	    c.close();  		
  	    	    
  	    	    SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy, hh:mm:ss a");
      		 						
      		 	final String at = getString(R.string.label_at);
    		 	final String on = getString(R.string.label_on);
      		 	
    		 	// A null, empty or blank stored value counts as never synced and leaves the
    		 	// matching Date null, which later selects the not-synced text.
    		 	if(emailKey == null || emailKey.trim().length() <= 0) {    		 	
	    			syncDetails += getString(R.string.sync_details_email) + getString(R.string.not_synced_label);
	     		} else {
	     			// The stored string is reformatted through the time zone helper and then
	     			// parsed again to epoch milliseconds for the Date.
	     			emailKey = EasTimeZoneHelper.getInstance(context).formatFromZoneData(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(emailKey),false,emailKey);
	     			timeStamp = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(emailKey);
	    		 	emailSync = new Date();
	    		 	emailSync.setTime(timeStamp);
	    		 	syncDetails += getString(R.string.sync_details_email) + on + df.format(emailSync);
	     		}
    		 		
    		 	if(syncDetails.length() == 0) syncDetails += "";
    		 	else syncDetails +=  ", ";
	    		    		 		
    		 	if(calKey == null || calKey.trim().length() <= 0) {    		 			
    		 		syncDetails += getString(R.string.sync_details_calendar) + getString(R.string.not_synced_label);
	     		} else {
	     			calKey = EasTimeZoneHelper.getInstance(context).formatFromZoneData(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(calKey),false,calKey);
	     			timeStamp = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(calKey);	    		    
	     			calendarSync = new Date();
	    		 	calendarSync.setTime(timeStamp);
	    		 	syncDetails += getString(R.string.sync_details_calendar) + on + df.format(calendarSync);
    		 	}
    		 	    		 	
    		 	if(syncDetails.length() == 0) syncDetails += "";
    		 	else syncDetails +=  ", ";
    		 	
    		 	if(conKey == null || conKey.trim().length() <= 0) {    		 			
	    			syncDetails += getString(R.string.sync_details_contact) + getString(R.string.not_synced_label);
	     		} else {
	     			conKey = EasTimeZoneHelper.getInstance(context).formatFromZoneData(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(conKey),false,conKey);
	     			timeStamp = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(conKey);    		    
	     			contactSync = new Date();
	    		 	contactSync.setTime(timeStamp);
	    		 	syncDetails += getString(R.string.sync_details_contact) + on + df.format(contactSync);  
	     		}	    		    		 	    		 	
    	 
    		sEmail = "sEmail: " + emailKey;    		
    		sCalendar = "sCalendar: " + calKey;    		
    		sContact = "sContact: " + conKey;
    		syncDetails = "syncDetails: " + syncDetails;

    		SimpleDateFormat dfs = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    		
    		// The message shown in the alert is built from the three Date values below, one line
    		// each.
    		syncDetails = "";
    		if(emailSync != null) {                            
        	    syncDetails += getString(R.string.sync_details_email) + "\t\t: " + dfs.format(emailSync);
        	} else {
        		syncDetails += getString(R.string.sync_details_email) + "\t\t: " + getString(R.string.not_synced_standalone);
        	}
	        	
    		// The email line is never empty, so a newline always follows it.
    		if(syncDetails.length() == 0) syncDetails += "";
    		else syncDetails +=  "\n";
	        	    		 					    		
    		if(calendarSync != null) {                            
	    		syncDetails += getString(R.string.sync_details_calendar) + ": " + dfs.format(calendarSync);
	    	} else {
	    		syncDetails += getString(R.string.sync_details_calendar) + ": " + getString(R.string.not_synced_standalone);
	    	}
    		
	    	if(syncDetails.length() == 0) syncDetails += "";
    		else syncDetails +=  "\n";
	    		
    		if(contactSync != null) {                            	    		 		
    			syncDetails += getString(R.string.sync_details_contact) + "\t: " + dfs.format(contactSync);
    		} else {
    			syncDetails += getString(R.string.sync_details_contact) + "\t: " + getString(R.string.not_synced_standalone);
    		}
    	    		    		    		    		    		 		    		 	    		 	
    	    new AlertDialog.Builder(this)
    	    .setTitle(R.string.sync_details)
    	    .setMessage(syncDetails)	    	    
    	    .setPositiveButton(android.R.string.ok, null)
    	    .create().show();	
    	    
    	} catch (IllegalArgumentException iae) {			
			 //Ignore
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		dao.close();
    	}
 	}
    
    /**
     * Drops the cached time zone rules, so the next conversion loads the stored zone again.
     */
    static void clearCache() {
    	SyncSchedules.timeZoneData = "";
    	SyncSchedules.timeZoneFields = null;
    	SyncSchedules.encodedTimeZone = "";
    }

    /**
     * Shows an alert with the given message and title.
     */
    final void showAlert(String error, String Title) {
    	new AlertDialog.Builder(context)
    	.setTitle(Title)
    	.setMessage(error)
    	.setPositiveButton(android.R.string.ok, new ExitIfRequestedListener(this))
    	.create().show();
    }
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	String debugString = "requestCode: "+requestCode;
    	// Request 0 passes an OK result to this screen's caller and closes; 6 and 12 close only
    	// while a device wipe is pending; 13 closes on OK without setting a result. Codes 7 to 11
    	// are ignored.
    	switch(requestCode) {
	    	case 0:
	    		if(resultCode == RESULT_OK) {
	    			setResult(RESULT_OK);
	    			finish();
	    		}
	    		break;
	    	case 6:
	    		if(PolicyManager.deviceWipePending) {
	    			finish();
	    		}
		    	break;
	    	case 12:
	    		if(PolicyManager.deviceWipePending) {
	    			finish();
	    		}
	    		break;
	    	case 13:
	    		if(resultCode == RESULT_OK) {
	    			finish();
	    		}
	    		break;
    	}
   }
    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so listeners and dialog builders can use this activity as their Context.
        context = this;
        application = getApplication();
        setContentView(R.layout.settings);
        Button settingsAcctBtn = (Button)findViewById(R.id.btnSettingsAccount);
        settingsAcctBtn.setOnClickListener(new AccountSettingsLaunchListener(this, settingsAcctBtn));
        Button settingsSyncStatusBtn = (Button)findViewById(R.id.btnSettingsSyncStatus);
        settingsSyncStatusBtn.setOnClickListener(new RefreshAccountListener(this, settingsSyncStatusBtn));
        ListView listSettingsSyncOptions = (ListView)findViewById(R.id.listSettingsSyncOptions);
        // Each option list starts hidden and is handed, together with its button, to that button's
        // listener.
        listSettingsSyncOptions.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem, context.getResources().getStringArray(R.array.Sync_settings)));
        listSettingsSyncOptions.setVisibility(ListView.GONE);
        listSettingsSyncOptions.setOnItemClickListener(new PolicyItemClickListener(this));
        Button syncSettingsBtn = (Button)findViewById(R.id.btnSettingsSync);
        
        syncSettingsBtn.setOnClickListener(new EmailToggleListener(this, listSettingsSyncOptions, syncSettingsBtn));
        ListView listSettingsEmailOptions = (ListView)findViewById(R.id.listSettingsEmailOptions);
        listSettingsEmailOptions.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem, context.getResources().getStringArray(R.array.email_settings)));
        listSettingsEmailOptions.setVisibility(ListView.GONE);
        listSettingsEmailOptions.setOnItemClickListener(new SyncItemClickListener(this));
        Button emailSettingsBtn = (Button)findViewById(R.id.btnSettingsEmail);
        emailSettingsBtn.setOnClickListener(new FullSyncToggleListener(this, listSettingsEmailOptions, emailSettingsBtn));
        Button outOfOfficeBtn = (Button)findViewById(R.id.btnSettingsOutofOffice);
        outOfOfficeBtn.setOnClickListener(new ResetSettingsListener(this, outOfOfficeBtn));
        Button fullSyncBtn = (Button)findViewById(R.id.btnSettingsFullSync);
        fullSyncBtn.setOnClickListener(new FullSyncLaunchListener(this, fullSyncBtn));
        Button settingsGeneralBtn = (Button)findViewById(R.id.btnSettingsGeneral);
        // The general button starts disabled, although its listener is still attached.
        settingsGeneralBtn.setEnabled(false);
        settingsGeneralBtn.setOnClickListener(new GeneralLaunchListener(this, settingsGeneralBtn));        
     }
    
    @Override
    protected Dialog onCreateDialog(int id) {
		// Builds dialogs 1 to 3; any other id, or an exception while reading the database, returns
		// null. The AccountSettingsDb is closed on every path.
		Dialog dialog = null;
        AccountSettingsDb accountDb = new AccountSettingsDb(this);
		try {
			switch (id) {
			   
			case 1:
			    dialog = new AlertDialog.Builder(this)
			            .setTitle(R.string.titleOutOfOffice)
			            .setSingleChoiceItems(R.array.OutOfOffice_Duration , 0, new SettingsNeutralListener(this))
			    	    .setPositiveButton(R.string.ok_button, new OutOfOfficeChoiceListener(this))
			    	    .setNegativeButton(R.string.cancel_button, new SettingsIgnoreListener(this))
			    	    .create();
			    
				break;
			case 2:
				// Built with no items checked; onPrepareDialog sets the checks each time it is
				// shown.
				dialog = new AlertDialog.Builder(context)
			        .setTitle(R.string.what_sync)
			        .setMultiChoiceItems(R.array.what_to_sync, null, new CollectionChoiceListener(this))
			    	    .setPositiveButton(R.string.ok_button, new CollectionSaveListener(this, accountDb))
			    	    .setNegativeButton(R.string.cancel_button, new SettingsDismissListener(this))
			    	    .create();
			    
				break;
			case 3:
				// Reads the first DB_EAS_SETTINGS row; on an empty table getString throws, the
				// catch prints it and null is returned.
				Cursor c = accountDb.queryAccount("DB_EAS_SETTINGS");
     	        c.moveToFirst();
     	        String collection = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
			    contactFilters = c.getInt(c.getColumnIndexOrThrow("CONTACT_FILTERS"));
			    c.close();
				dialog = new AlertDialog.Builder(this)
			        .setTitle(R.string.Con_res)
			        .setSingleChoiceItems(R.array.show_conflict_resolution , contactFilters , new ContactFilterChoiceListener(this))
			    	    .setPositiveButton(R.string.ok_button, new ContactFilterSaveListener(this,accountDb))
			    	    .setNegativeButton(R.string.cancel_button, new SettingsCancelListener(this))
			    	        .create();
			    
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountDb.close();	
		}
		
		return dialog;
	}
    
    @Override
    protected void onDestroy() {
    	// isLocked is cleared only when the activity is destroyed without having been finishing at
    	// its last pause, for example a system teardown.
    	if(!wasFinishing) {
    		SyncSchedules.isLocked = false;
    	}
    	super.onDestroy();

    }
    
    @Override
    protected void onPause() {
    	wasFinishing = isFinishing();
    	super.onPause();
    }
    
    
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        // Slots 1 to 3 match the email, contacts and calendar rows by position; slot 0 is set only
        // when all three are.
        boolean[] changeArray =  new boolean[4];
        String colStr;
		AccountSettingsDb accountDb = new AccountSettingsDb(this);
		try {
			switch (id) {
			    // Case 0 clears a pending wipe and finishes, then, having no break, continues into
			    // the case 2 loading.
			    case 0:
			    	if(PolicyManager.deviceWipePending) {
			    		PolicyManager.deviceWipePending = false;
			    		finish();
			    	}
	            case 2:
	            	Cursor c = accountDb.queryAccount("DB_EAS_SETTINGS");
	   	         	c.moveToFirst();
	   	         	colStr = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
				    contactFilters = c.getInt(c.getColumnIndexOrThrow("CONTACT_FILTERS"));
				    c.close();
	    	    
	    	    // Example: COLLECTION "Email,Calendar" sets slots 1 and 3 and leaves 0 and 2
	    	    // false; matching ignores case but not spaces, so " Calendar" would not match.
	    	    String collections[] = colStr.split(",");
	    	    for(int i = 0; i < collections.length; i++) {
	    	    	if(collections[i].equalsIgnoreCase("EMAIL")) changeArray[1] = true;
	    	    	else if(collections[i].equalsIgnoreCase("CONTACT")) changeArray[2] = true;
	    	    	else if(collections[i].equalsIgnoreCase("CALENDAR")) changeArray[3] = true;    	    	
	    	    }
	    	    
	    	    if(changeArray[1] && changeArray[2] && changeArray[3]) {
	    	    	changeArray[0] = true;
	    	    }
			    ListView selectedFilterList = ((AlertDialog)dialog).getListView();
			    // Sets each row's check from changeArray by position, so the dialog list must have
			    // at most four rows.
			    for(int i=0; i< selectedFilterList.getCount(); i++) {
			    	selectedFilterList.setItemChecked(i, changeArray[i]);
			    }
				break;	
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountDb.close();	
		}
		
	}
 }
