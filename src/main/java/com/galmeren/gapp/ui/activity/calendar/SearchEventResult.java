package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;
import java.util.Date;

/**
 * Lists events whose title matches the text from SearchEvent and opens the chosen one in
 * CalendarDayEventView.
 */
public class SearchEventResult extends Activity {

	private boolean finishing;
	Context context;
	String searchText = "";
	Cursor resultCursor;
	String[] serverIds;
	int selectedPosition = 0; //Position of the selected result in the list
	long pauseTime = 0;
	boolean pendingPinCheck = false;
	
	// Receiver for the screen on/off broadcasts
    BroadcastReceiver screenReceiver = new ResultScreenReceiver (this);
    
	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		EASSync.pinCheckNeeded = false;
		this.context = this;
		
		// Load the search results screen
		setContentView(R.layout.search_event_view);
		
    // Load any parameters
    Bundle extras = getIntent().getExtras();
		if (extras != null){
			// A missing extra leaves searchText null, and that null goes to the title query.
			this.searchText = extras.getString("SEARCH_TEXT");
		}
		
    //Load the search results
    this.loadSearchResults();
    
	}
	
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result;
		switch(keyCode) {
 		  case KeyEvent.KEYCODE_DPAD_CENTER:
		  case KeyEvent.KEYCODE_ENTER:
        // Enter or the D-pad centre opens the highlighted result only if there are real results;
        // the "no result" row has no server id.
        if (this.serverIds != null && this.serverIds.length > 0) this.openEvent(this.selectedPosition);
        // The key is consumed even when nothing is opened.
        result = true;
        break;
      default:
        result = super.onKeyUp(keyCode, event);
        break;
		}
    return result;
	}
  
  @Override
	protected void onPause() {
		super.onPause();

		// Saved here so onDestroy can tell a normal finish from the system destroying the
		// activity.
		finishing = isFinishing();
		// The next onResume runs the PIN check unless onCreate or onActivityResult clears this
		// first.
		EASSync.pinCheckNeeded = true;
		//Remember the timestamp when the activity gets paused
		Calendar now = Calendar.getInstance();
		Date current = now.getTime();
		now.setTime(current);
		pauseTime = now.getTimeInMillis();
	}
    
  @Override
	protected void onResume() {
		// Register for the screen state on/off broadcast events
		super.onResume();
		IntentFilter filterOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// The receiver is registered twice with the same object; the second filter is added to the
		// first registration.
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
				// This local shadows the pauseTime field; the field is read below as
				// this.pauseTime.
				int pauseTime = account.getInt(account.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = account.getString(account.getColumnIndexOrThrow("SERVER_TYPE"));
				long checkBack = 0;
				// INACTIVE_TIME counts minutes for server type "2.5" and seconds otherwise; 10
				// gives 600000 ms or 10000 ms.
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
					// An INACTIVE_TIME of -1 falls back to the REMEMBER_PIN minute timeout.
					if (((pauseTime > 0) && (diffTime >= checkBack)) || ((pauseTime == -1) && (diffTime >= checkBack) && (pinTime == 1 || pinTime == 3 || pinTime == 5))) {
						// It has been longer than the pause time so require the password
						EASSync.pinRequired = true;
						if(EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinEntryMode = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult (i, 25);
					}
				} else {
					// REMEMBER_PIN 0 always asks; 24 asks once the day of month differs from
					// LAST_LOGIN; 1, 3 and 5 ask after that many minutes.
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
				e.printStackTrace();
			} finally {
				accountSettingsDb.close();
			}
		}
		
	}
	
  /**
   * Load the Search Results
   */
	private void loadSearchResults() {
		CalendarDb calendarDb = new CalendarDb(this.context);
		
		try {
			CalendarEventListAdapter adapter = new CalendarEventListAdapter();
			
			//We get the Listview
			ListView listview = (ListView)findViewById(R.id.listEventSearch);
			//Transparent cache color hint
			listview.setCacheColorHint(0);
			
			//We get the events matching the search text
			resultCursor = calendarDb.queryCalendarByTitle(searchText);
			
			// Sized to the row count, so each list position indexes its row's server id.
			this.serverIds = new String[this.resultCursor.getCount()];
			
			//Here we loop through the Cursor to extract the data needed and add it to the adapter
			if (this.resultCursor.moveToFirst()) {
					// Passed to each row so a click or selection maps back to serverIds.
					int iPos = 0; //we need this to keep track of the position
					do {
						this.serverIds[iPos] = this.resultCursor.getString(this.resultCursor.getColumnIndexOrThrow("SERVERID"));
						String title = this.resultCursor.getString(this.resultCursor.getColumnIndexOrThrow("TITLE"));
						String reminderTimeStamp = this.resultCursor.getString(this.resultCursor.getColumnIndexOrThrow("REMINDER"));
						String status = this.resultCursor.getString(this.resultCursor.getColumnIndexOrThrow("EVENT_STATUS"));
						CalendarEventListView myCalendarEvent = new CalendarEventListView(this.context, title, reminderTimeStamp, status, iPos);
						myCalendarEvent.setOnClickListener(new ResultClickListener(this));
						adapter.addItem(myCalendarEvent);
						iPos++;
					} while (this.resultCursor.moveToNext());

			} else {
				// Shown when nothing matches; serverIds stays empty, so Enter opens nothing.
				CalendarEventListView myCalendarEvent = new CalendarEventListView(context, this.context.getResources().getString(R.string.calendar_no_result));
				adapter.addItem(myCalendarEvent);
			}
			
			//We put the adapter in the Listview
			listview.setAdapter(adapter);
			listview.setOnItemSelectedListener(new ResultItemSelectedListener(this));
			listview.setFocusable(true);

			// All row data has been copied out, so the cursor is not needed after the list is
			// built.
			this.resultCursor.close();
		} catch (Exception e) {
      e.printStackTrace();
    } finally {
		  calendarDb.close();
		}
  }
	
  final void openEvent(int position) {
    // position must be inside serverIds, as built by the last loadSearchResults call.
    String serverId = this.serverIds[position];
    String serId = "serID::"+serverId;
    Intent c = new Intent(this.context, CalendarDayEventView.class);
    c.putExtra("SEARCH_SERVERID", serverId);
    this.startActivityForResult(c, 0);
  }

  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		try{
			EASSync.pinCheckNeeded = false;
			// Check whether a device wipe is required
			if (PolicyManager.deviceWipePending == true) {
				try{unregisterReceiver(screenReceiver);}catch(Exception e){}
				finish();
			} else {
				switch(requestCode) {
					case -1:
						break;
					case 0:
						// Child calendar returned a success
						if (resultCode == Activity.RESULT_OK) {
							setResult(Activity.RESULT_OK);
							// The child returned OK so lets reload the results
							this.loadSearchResults();
						}
						break;
				}
			}
		} catch (Exception e) {
		}
	}
}
