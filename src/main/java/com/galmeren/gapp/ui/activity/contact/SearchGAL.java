/*
 * Searches the account's contact directory for the text the user types and turns the entries it
 * gets back into display strings. onCreate loads the first account row into the static account and
 * reads the list type and action from the intent. A search click ends in checkSearchText, which
 * validates the text and calls startSearch; startSearch opens a progress screen under request code
 * 33 and starts a SearchGalThread. performSearch queues a SyncCommand that carries the search
 * text, and reports failures to resultHandler as message 0 with an "errMsg" string. onPause and
 * onResume together ask for the PIN again after a timeout.
 */
package com.galmeren.gapp.ui.activity.contact;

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
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.ProviderList;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchGAL extends Activity {
    /**
     * Set from isFinishing() in onPause and read in onDestroy, so the sync lock is released only
     * when the activity was not already finishing at pause time.
     */
    private boolean finishing;
    Context context;
    /**
     * Static so that performSearch can read the text checkSearchText captured; it keeps the last
     * validated value between instances.
     */
    static String searchText = "";
    public  static String lastQuery = "";
    ArrayList<String> results = null;
	Application application;

	/**
	 * Shared static account, filled from the database in onCreate and attached to every queued
	 * search request.
	 */
	public static AccountSettings account = new AccountSettings();

	boolean resetRequired = false;
	String action = "gal_search";
	String actionSpecific = "";

	long pausedAt = 0;
	boolean pinCheckPending = false;
	/**
	 * "GAL" by default, or the intent's CLASS extra; it picks the command type in performSearch
	 * and the labels in startSearch and onCreate.
	 */
	String listType = "GAL";
	BroadcastReceiver screenReceiver = new ScreenStateReceiver3(this);

    // Validates the entered search text before starting the search
    static void checkSearchText(SearchGAL gal) {
		// The checks run in order and the first failure shows an alert and stops; for account type
		// 14 a three-character text such as "abc" fails the 4-character rule before the
		// 3-character rule is reached.
		searchText = ((EditText) gal.findViewById(R.id.txtContactSearch)).getText().toString();
		if (searchText.length() == 0) {
			gal.showAlert("Enter the search string");
		} else if (account.getAccountType() == 14 && searchText.length() < 4) {
			gal.showAlert("Your search string must contain at least 4 characters");
		} else if (searchText.length() < 3) {
			gal.showAlert("Your search string must contain at least 3 characters");
		} else if (SyncSchedules.containsRestrictedText(searchText)) {
			gal.showAlert(gal.getString(R.string.search_alert));
		} else {
			gal.startSearch();
		}
    }

    // Queues the search request; errors are reported to the result handler
    static void performSearch(SearchGAL gal) {
		// Both the wipe-pending branch and the exception path close the progress screen (request
		// 33) and send the same message shape: what 0 with an "errMsg" string.
		try {
			SyncCommand request = new SyncCommand();
			request.account = account;
			request.replyHandler = gal.resultHandler;
			request.context = gal.application.getApplicationContext();
			request.application = gal.application;
			request.resultHandler = gal.syncHandler;

			if (PolicyManager.deviceWipePending) {
				gal.finishActivity(33);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(data);
				msg.what = 0;
				gal.resultHandler.sendMessage(msg);
			} else {
				// The flag is cleared before the batch runs, so the batch runs at most once per
				// reset request even when enqueueing later fails.
				if (gal.resetRequired) {
					gal.resetRequired = false;
					EASController.getInstance(gal.application);
					EASController.processBatch(account, gal.syncHandler);
				}
				// The search text is carried in folderId; the GAL list uses command type 115 and
				// any other list type uses 116.
				if (gal.listType.trim().equals("GAL")) {
					request.type = 115;
					request.folderId = searchText;
				} else {
					request.type = 116;
					request.folderId = searchText;
				}
				CommandWorker.getInstance().enqueue(request);
			}
		} catch (EasException ex) {
			gal.finishActivity(33);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", ex.getMessage());
			msg.setData(data);
			msg.what = 0;
			gal.resultHandler.sendMessage(msg);
		}
    }

    void startSearch()
    {
		// The cancel flag is reset before the progress screen opens, so a cancel left over from an
		// earlier search does not affect this one.
		EASSync.syncCancelled = false;

		Intent progIntent = new Intent(this,ProgressView.class);
		String labelString = getString(R.string.msg_searching_contacts);

		if( listType.trim().equals("OWA")) {
		   	labelString = getString(R.string.msg_searching_OWA_contacts);
		}

		progIntent.putExtra("PROGRESSBAR_LABEL", labelString);
		// Request code 33 is what performSearch passes to finishActivity to close this progress
		// screen.
		startActivityForResult(progIntent, 33);

		SearchGalThread sync = new SearchGalThread(this);
		sync.start();
    }

    final void showAlert(final String message) {
        new AlertDialog.Builder(this)
            .setTitle(  R.string.search_label)
            .setIcon(   android.R.drawable.ic_dialog_alert)
            .setMessage(message)
            .setPositiveButton( android.R.string.ok, new ExitDialogListener(this))
            .create()
            .show();
    }

    Handler syncHandler = new ProgressForwardHandler(this);
    Handler resultHandler = new SearchResultHandler(this);

    final void loadResults() {
		// With no contact entries the previous results are kept; otherwise they are rebuilt from
		// scratch.
		if(GALContactList.contactEntries != null){
			int numResult = GALContactList.contactEntries.length;
			results = null;
			results = new ArrayList();
			for(int i = 0; i < numResult; i++){
				StringBuffer displayName = new StringBuffer();
				try {
					// The non-empty first, middle and last names are joined; a middle name of ""
					// with "Ann" and "Lee" gives "Ann Lee".
					if(GALContactList.contactEntries[i].getFirstName().length() > 0){
						displayName.append(GALContactList.contactEntries[i].getFirstName() + " ");
					}
					if(GALContactList.contactEntries[i].getMiddleName().length() > 0){
						displayName.append(GALContactList.contactEntries[i].getMiddleName() + " ");
					}
					if(GALContactList.contactEntries[i].getLastName().length() > 0){
						displayName.append(GALContactList.contactEntries[i].getLastName());
					}
					displayName.toString();

					//Compose Email or email filters: one entry per address
					if(action.equalsIgnoreCase("compose_email")
							|| action.equalsIgnoreCase("email_filters")){
						if(GALContactList.contactEntries[i].getEmail1().length() > 0){
							results.add(displayName.toString() + " <" +
									GALContactList.contactEntries[i].getEmail1() + ">");
						}

						if(GALContactList.contactEntries[i].getEmail2().length() > 0){
							results.add(displayName.toString() + " <" +
									GALContactList.contactEntries[i].getEmail2() + ">");
						}

						if(GALContactList.contactEntries[i].getEmail3().length() > 0){
							results.add(displayName.toString() + " <" +
									GALContactList.contactEntries[i].getEmail3() + ">");
						}
					}else{
						results.add(displayName.toString());
					}
				}catch(NullPointerException ex){
					// A null name or email field clears the shared entries; each later iteration
					// then indexes the null array and ends in this catch as well, so nothing more
					// is added.
					GALContactList.contactEntries = null;
				}
			}
		}
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// onActivityResult runs before onResume, so clearing appPaused here means returning from a
    	// child screen does not start the PIN check in onResume.
    	try {
		EASSync.appPaused = false;
		if (PolicyManager.deviceWipePending) {
			try {
				unregisterReceiver(screenReceiver);
			} catch(Exception ex) {}		
			finish();
		}
		else {		

			   switch(requestCode) {
				case 11:

					// In the email-picking actions a successful pick is passed straight back to
					// this activity's own caller.
					if( action.equalsIgnoreCase("compose_email")
							|| action.equalsIgnoreCase("email_filters") ){
						if (resultCode == RESULT_OK) {
							this.setResult(RESULT_OK,data);
							finish();
						}
					}
					break;
				case 25:
						// Returned from PIN entry
				    	if (PolicyManager.deviceWipePending) {
							try {
								unregisterReceiver(screenReceiver);
							} catch(Exception ex) {}		
				    		finish();
				    	}
				        break;
			   }
		  }
    	} catch(Exception ex) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database is closed in finally, so it is released even when loading the account row
        // fails.
        AccountSettingsDb db = new AccountSettingsDb(this);
    	
        try {        
			EASSync.appPaused = false;
			context = this;
			application = this.getApplication();
	        setContentView(R.layout.contact);

	        TextView searchType = (TextView)findViewById(R.id.txtVwSearchIndicator);

			if( ProviderList.selectedProvider == 14){
				searchType.setText(getString(R.string.lotusnotes_search_indicator));
			}

			Context context = this.context;
			// Only the first row of the account table is read; its values overwrite the shared
			// static account.
			Cursor cr = db.queryAccount("DB_EAS_ACCOUNT");
			cr.moveToFirst();

			account.setServerName(cr.getString(cr.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(cr.getInt(cr.getColumnIndexOrThrow("SSL")));

			account.setUsername(cr.getString(cr.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(cr.getString(cr.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(cr.getString(cr.getColumnIndexOrThrow("DOMAIN")));
			account.setProtocolVersion(cr.getString(cr.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setIgnoreSsl(cr.getInt(cr.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPolicyKey(cr.getString(cr.getColumnIndexOrThrow("POLICY")));
			account.setEmail(cr.getString(cr.getColumnIndexOrThrow("EMAIL")));

			account.setPin(cr.getString(cr.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(cr.getString(cr.getColumnIndexOrThrow("CONFIRM_PIN")));
	       // getColumnIndexOrThrow throws IllegalArgumentException when the CONTACT_NATIVE column
	       // is missing, and that is caught here so the rest of the account still loads.
	       try {
	           account.setContactNative(cr.getInt(cr.getColumnIndexOrThrow("CONTACT_NATIVE")));
	       } catch(IllegalArgumentException x) {}
			account.setAccountType(cr.getShort(cr.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			cr.close();
			
		    // The CLASS, ACTION and ACTION_SPECIFIC extras replace their defaults only when they
		    // are present and non-empty.
		    if ((getIntent() != null) && (getIntent().getStringExtra("CLASS") != null) && (getIntent().getStringExtra("CLASS").length() > 0))
		       listType = getIntent().getStringExtra("CLASS").toString();

		    TextView view = (TextView)findViewById(R.id.lblContactTitle);
		    if(listType.trim().equals("OWA"))
		    	view.setText(getString(R.string.contact_OWA_label));
		    else if(account.getAccountType() == 15)
		    	view.setText("Search GAL Contacts");
	    
	        EditText txt = (EditText)findViewById(R.id.txtContactSearch);
	        txt.setHint(R.string.default_contact);
	
			if ((getIntent() != null) && (getIntent().getStringExtra("ACTION") != null) && (getIntent().getStringExtra("ACTION").length() > 0))
				action = getIntent().getStringExtra("ACTION");
	
			if ((getIntent() != null) && (getIntent().getStringExtra("ACTION_SPECIFIC") != null) && (getIntent().getStringExtra("ACTION_SPECIFIC").length() > 0))
				actionSpecific = getIntent().getStringExtra("ACTION_SPECIFIC");
	        
	        Button btn = (Button)findViewById(R.id.btnContactClear);
	        btn.setOnClickListener(new ClearSearchClickListener(this, txt));
	
	        btn = (Button)findViewById(R.id.btnContactDone);
	        btn.setOnClickListener(new SearchClickListener(this, txt));
        } catch(Exception ex) {
        	ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    @Override
    protected void onDestroy() {
    	
   		// The sync lock is cleared only when the activity was not finishing at its last pause.
   		if(!finishing)
   			SyncSchedules.isLocked = false;
   		EASController.syncEnabled = true;

   		try {
    	    // unregisterReceiver throws when the receiver is not registered, for example after the
    	    // back key already removed it, so the exception is ignored.
    	    unregisterReceiver(screenReceiver);
    	} catch(Exception ex) {}
    	
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Sync stays disabled after any key except back, which turns it on again and unregisters
    	// the screen receiver.
    	EASController.syncEnabled = false;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		EASController.syncEnabled = true;
    		
    		try {
    			EASSync.appPaused = false;
		    	unregisterReceiver(screenReceiver);
		    } catch(Exception ex) {}
    		
    		break;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	finishing = isFinishing();
    	EASSync.appPaused = true;
    	Calendar now = Calendar.getInstance();
    	now.setTime(now.getTime());  
        // The pause time is stored so that onResume can measure how long the activity was away.
        pausedAt = now.getTimeInMillis();
    }

    @Override
    protected void onResume() {
    	super.onResume();

   	    IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
   	    // The same receiver is registered for both screen-on and screen-off broadcasts on every
   	    // resume.
   	    registerReceiver(screenReceiver, screenFilter);
   	    
   	    IntentFilter screenFilter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
   	    registerReceiver(screenReceiver, screenFilter2);
    	
    	if(EASSync.appPaused) {
    		EASSync.appPaused = false;
			AccountSettingsDb db = new AccountSettingsDb(this);

			try {
				Context context = this.context;
				Cursor cr = db.queryAccount("DB_EAS_ACCOUNT");
				cr.moveToFirst();
				String lastLogin = cr.getString(cr.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = cr.getInt(cr.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cr.getInt(cr.getColumnIndexOrThrow("INACTIVE_TIME"));
		        String type      = cr.getString(cr.getColumnIndexOrThrow("SERVER_TYPE"));
				
				long timeLeft = 0;
				// The timeout is in milliseconds: inactiveTime 5 gives 300000 when SERVER_TYPE is
				// "2.5" and 5000 otherwise; with no positive inactiveTime, rememberPin 3 gives
				// 180000.
				if(inactiveTime > 0) {
					if(type.equals("2.5"))
						timeLeft = (inactiveTime * 60 * 1000);	// setting is in minutes
					else
						timeLeft = (inactiveTime * 1000);	// setting is in seconds
				}
				else if(rememberPin == 1 || rememberPin == 3 || rememberPin == 5)
					timeLeft = (rememberPin * 60 * 1000);
				
				
				cr.close();
	        	Calendar now = Calendar.getInstance();
	        	long paused = now.getTimeInMillis() - pausedAt;
	        	
	    		// In the pending case the PIN is asked only once the timeout has passed, and the
	    		// flag is cleared so the pending check is done only once.
	    		if(this.pinCheckPending) {
  		    		this.pinCheckPending = false;
		    		if((inactiveTime > 0 && paused >= timeLeft)
		       				|| (inactiveTime == -1 && paused >= timeLeft && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
		    			EASSync.pinRequested = true;
						// A wipe threshold still at -1 is set to 3 before the PIN screen opens
						// under request code 25.
						if(EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
				        EASSync.pinEntryMode = 1;
				        startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}
	    		}
	    		else {
	    			// rememberPin 0 always asks; 24 asks when LAST_LOGIN differs from today's day
	    			// of month; 1, 3 or 5 asks once the pause reaches the timeout, for example a
	    			// 200000 ms pause with rememberPin 3.
	    			if(rememberPin == 0 ||
	    			   (rememberPin == 24 && !lastLogin.equals(String.valueOf(now.get(Calendar.DAY_OF_MONTH))))
	    			   || (paused >= timeLeft && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
		    			EASSync.pinRequested = true;
						if(EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
				        EASSync.pinEntryMode = 1;
			    		startActivityForResult(new Intent(this, PausePinEntry.class), 25);
	    			}
				}
			}
			catch(Exception ex) {
	        	ex.printStackTrace();
			} finally {
				db.close();
			}
    	}
    }
}
