/*
 * Lets the user enter an event title and search for it: startSearch warns with a dialog when the
 * trimmed text is empty, otherwise it opens SearchEventResult with the text under SEARCH_TEXT
 * using request code 0, and this activity finishes once that child returns, passing on RESULT_OK.
 * Around this, onPause stamps the pause time and sets the shared EASSync.pinCheckNeeded flag,
 * onCreate and onActivityResult clear it, and onResume, when it is still set, reads the account's
 * PIN settings to decide whether to open PausePinEntry. onDestroy clears SyncSchedules.isLocked
 * unless the activity was finishing at its last pause.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;
import java.util.Date;

public class SearchEvent extends Activity {

	EditText eventNameField;
	private boolean finishing;
	Button searchButton;
	Button clearButton;
	/**
	 * Set to the latest created instance in onCreate; startSearch builds its intent from it.
	 */
	static Context context;
	/**
	 * Static, so the last trimmed search text is shared by all instances and outlives this one.
	 */
	static String searchText = "";
	/**
	 * Epoch milliseconds of the last onPause; onResume subtracts it from the current time.
	 */
	long pauseTime = 0;
	/**
	 * When true, onResume applies the INACTIVE_TIME rule once and clears it; otherwise the
	 * REMEMBER_PIN rule applies.
	 */
	boolean pendingPinCheck = false;
	
	// Receiver for the screen on/off broadcasts
    BroadcastReceiver screenReceiver = new SearchEventReceiver (this);

    static void trace() {}

    // Reads the search text and opens the results, or warns when nothing was entered
    static void startSearch(SearchEvent event) {
    	event.eventNameField = (EditText)event.findViewById(R.id.editTxtEventName);
    	// Whitespace-only input trims to empty and gets the warning.
    	searchText = event.eventNameField.getText().toString().trim();
    	if (searchText.length() == 0) {
    		String message = event.getString(R.string.one_character_warning);
    		AlertDialog dialog = new AlertDialog.Builder(event).setIcon(android.R.drawable.ic_dialog_alert).create();
    		dialog.setTitle("Search Event");
    		dialog.setMessage(message);
    		dialog.setButton("OK", new DialogFocusListener(event));
    		dialog.show();
    	} else {
    		Intent intent = new Intent(context, SearchEventResult.class);
    		intent.putExtra("SEARCH_TEXT", searchText);
    		event.startActivityForResult(intent, 0);
    		// Safe to drop because startSearch looks the field up again on each call.
    		event.eventNameField = null;
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			// onActivityResult runs before onResume, so clearing the flag here keeps a returning
			// child from triggering the PIN check.
			EASSync.pinCheckNeeded = false;
			// Check whether a device wipe is required
			if (PolicyManager.deviceWipePending == true) {
				// unregisterReceiver throws when the receiver is not registered, so failures are
				// ignored here and below.
				try{unregisterReceiver(screenReceiver);}catch(Exception e){}
				finish();
			} else {
				// Only request code 0 acts; -1 and any other code, such as 25 from the PIN entry,
				// do nothing.
				switch(requestCode) {
					case -1:
						break;
					case 0:
						// Pass a successful result from the child on
						// to whoever called this activity
						if (resultCode == Activity.RESULT_OK) {
							setResult(Activity.RESULT_OK);
						}
						// Finishes for any result code, not only RESULT_OK.
						finish();
					break;
				}
			}
		} catch (Exception e) {
		}
	}
    
	
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so the first onResume after creation skips the PIN check.
        EASSync.pinCheckNeeded = false;
        context = this;
        
        setContentView(R.layout.searchevent);
        
        eventNameField = (EditText)findViewById(R.id.editTxtEventName);
        eventNameField.setHint(R.string.hint_event_name);
        searchButton = (Button)findViewById(R.id.btnGoSearchEvent);
        clearButton = (Button)findViewById(R.id.btnClearSearchEvent);
        
        // Add button listeners
        searchButton.setOnClickListener(new UnregisterClickListener(this));
        clearButton.setOnClickListener(new ClearSearchClickListener2(this));
       
    }
    
    /**
     * finishing is sampled in onPause, which runs before onDestroy.
     */
    @Override
    protected void onDestroy() {
    	// Make sure to clear the global lock
    	if (finishing == false) SyncSchedules.isLocked = false;
    	try{unregisterReceiver(screenReceiver);}catch(Exception e){}
    	super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Unregister the screen receiver when the back key is pressed
				try{unregisterReceiver(screenReceiver);}catch(Exception e){}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		finishing = isFinishing();
		// The flag is static on EASSync, so SearchEventResult's onCreate also clears it.
		EASSync.pinCheckNeeded = true;
		//Remember the timestamp when the activity gets paused
		Calendar now = Calendar.getInstance();
		Date current = now.getTime();
		now.setTime(current);
		// The getTime/setTime round trip leaves the calendar unchanged, so this is just the
		// current time.
		pauseTime = now.getTimeInMillis();
	}

    @Override
	protected void onResume() {
		// Register for the screen state on/off broadcast events
		super.onResume();
		IntentFilter filterOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filterOn);
		IntentFilter filterOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filterOff);
		if(EASSync.pinCheckNeeded) {
			EASSync.pinCheckNeeded = false;
			AccountSettingsDb accountSettingsDb = new AccountSettingsDb(this);
			try {
				Cursor account = accountSettingsDb.queryAccount("DB_EAS_ACCOUNT");
				account.moveToFirst();
				String lastLogin = account.getString(account.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinTime = account.getInt(account.getColumnIndexOrThrow("REMEMBER_PIN"));
				// This local shadows the field, which is read below as this.pauseTime.
				int pauseTime = account.getInt(account.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = account.getString(account.getColumnIndexOrThrow("SERVER_TYPE"));
				long checkBack = 0;
				// INACTIVE_TIME counts minutes for SERVER_TYPE 2.5 and seconds otherwise: 5 gives
				// 300000 ms or 5000 ms. Without it, REMEMBER_PIN 1, 3 or 5 counts minutes, so 3
				// gives 180000 ms; anything else leaves 0.
				if(pauseTime > 0) {
					if (serverType.equals("2.5"))
						checkBack = pauseTime * 60 * 1000;
					else
						checkBack = pauseTime * 1000;
				} else if(pinTime == 1 || pinTime == 3 || pinTime == 5) {
					checkBack = pinTime * 60 * 1000;
				}
				account.close();
				Calendar now = Calendar.getInstance();
				long timeNow = now.getTimeInMillis();
				long diffTime = timeNow - this.pauseTime;
				if(pendingPinCheck) {
					pendingPinCheck = false;
					// Asks when a positive INACTIVE_TIME has elapsed, or when it is -1 and a 1, 3
					// or 5 minute REMEMBER_PIN window has.
					if (((pauseTime > 0) && (diffTime >= checkBack)) || ((pauseTime == -1) && (diffTime >= checkBack) && (pinTime == 1 || pinTime == 3 || pinTime == 5))) {
						// It has been longer than the pause time so require the password
						EASSync.pinRequired = true;
						// -1 becomes 3; any other threshold is kept.
						if(EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinEntryMode = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult (i, 25);
					}
				} else {
					// REMEMBER_PIN 0 always asks; 24 asks when LAST_LOGIN differs from today's day
					// of month, so "14" on the 15th asks; 1, 3 or 5 ask once diffTime reaches
					// checkBack.
					if ((pinTime == 0) || ((pinTime == 24) && (lastLogin.equals(String.valueOf(now.get(Calendar.DATE))) == false)) || ((diffTime >= checkBack) && (pinTime == 1 || pinTime == 3 || pinTime == 5))) {
						// It has been longer than the pause time so require the password
						EASSync.pinRequired = true;
						if(EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinEntryMode = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult (i, 25);
					}
				}					
			} catch (Exception e) {
				// A failure, such as no account row, prints the trace and opens no PIN screen.
				e.printStackTrace();
			} finally {
				accountSettingsDb.close();
			}
		}
		
	}
}
