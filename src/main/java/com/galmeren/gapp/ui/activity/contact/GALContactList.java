/*
 * Shows global address list contact names and lets the user either open one contact or check
 * several and send their e-mail addresses back to the calling screen. onCreate picks the mode from
 * the ACTION extra. compose_email and email_filters build a multi-choice list, whose menu items
 * gather the checked rows through collectSelectedContacts into ADD_TO, ADD_CC, ADD_BCC or
 * ADD_FILTER result extras. Any other action shows a plain filterable list gated on the static
 * contactEntries array. onPause stamps the pause time and sets EASSync.resumeCheckPending, and
 * onResume then reads the account settings to decide whether to open PausePinEntry;
 * onActivityResult clears that flag and finishes when a device wipe is pending.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GALContactList extends ListActivity {

	/**
	 * Captured from isFinishing() in onPause so onDestroy can tell a finish() from the system
	 * tearing the activity down.
	 */
	private boolean finishing;
	
	private String searchText = "";
	
	/**
	 * Static and not assigned in this class; outside the multi-select modes, onCreate finishes at
	 * once when it is null and sets an adapter only when it has entries.
	 */
	public static ContactRecord[] contactEntries = null;

	/**
	 * Row passed to the viewer in showSelectedContact, and also used as a view id in onKeyUp.
	 */
	int selectedIndex = 0;

    /**
     * Names from the GALContacts intent extra; they back the list in every mode and supply the
     * USERNAME sent to DisplayContact.
     */
    ArrayList<String> galContactNames = null;
	
	int legacyCount = 0;
	
	/**
	 * Comma-separated addresses filled by collectSelectedContacts for targets 1 to 3 and returned
	 * as ADD_TO, ADD_CC and ADD_BCC.
	 */
	private String toRecipients = "";
	private String ccRecipients = "";
	private String bccRecipients = "";
	
	/**
	 * Set from the ACTION extra; onCreate turns null or empty into gal_search, and
	 * onPrepareOptionsMenu builds the menu from it.
	 */
	private String action = "";
	/**
	 * ADD_CC or ADD_BCC enables only that menu item; any other value enables only To.
	 */
	String actionSpecific = "";
	
	/**
	 * Wall-clock milliseconds of the last onPause, compared in onResume against the inactivity
	 * timeout.
	 */
	long pausedAtMillis = 0;
	/**
	 * When set, onResume applies only the inactivity-timeout rule, skipping the every-resume and
	 * daily prompts, and then clears it.
	 */
	boolean pinCheckPending = false;

	/**
	 * OWA opens contacts in ViewContact; any other value opens DisplayContact.
	 */
	String contactClass = "";
	
	/**
	 * Static, so filter addresses from target 4 outlive this instance; also returned as
	 * ADD_FILTER.
	 */
	public static String filterContacts = "";
	
	ListView contactList = null; 
	
	/**
	 * Registered for screen on and off in each onResume and unregistered on back, wipe and
	 * destroy; each unregister swallows the exception thrown when it is not registered.
	 */
	BroadcastReceiver screenReceiver = new ScreenStateReceiver2(this);

	// Opens the contact at selectedIndex, in the OWA viewer or the GAL details screen
	void showSelectedContact() {
		// Both viewers use request code 10, so on return onActivityResult only clears the resume
		// PIN check and tests for a pending wipe.
		if (contactClass.equals("OWA")) {
			Intent intent = new Intent(this, ViewContact.class);
			Bundle bundle = new Bundle();
			bundle.putString("CLASS", "OWA");
			bundle.putInt("ID", selectedIndex);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10);
		}
		else {
			Intent intent = new Intent(this, DisplayContact.class);
			Bundle bundle = new Bundle();
			bundle.putInt("INDEX", selectedIndex);
			// USERNAME is read by the same index, so selectedIndex must be a valid position in
			// galContactNames.
			bundle.putString("USERNAME", galContactNames.get(selectedIndex));
			intent.putExtras(bundle);
			startActivityForResult(intent, 10);
		}
	}

    /**
     * Turns every checked row into bare addresses joined by commas and stores them in the field
     * picked by target (1 to, 2 cc, 3 bcc, 4 filter). With nothing checked it shows an alert and
     * returns false so the caller keeps the screen open; an unknown target stores nothing yet
     * returns true.
     */
    private boolean collectSelectedContacts(int target) {
        boolean collected = false;
        String selectedContacts = "";
        boolean selectedContactsExist = false;

        // Count and positions come from the list itself, so they include the title header added in
        // onCreate.
        int numContacts = contactList.getAdapter().getCount();
        for (int i = 0; i < numContacts; i++) {
            if (contactList.isItemChecked(i)) {
                String contactSelected = contactList.getItemAtPosition(i).toString();
                // Only the last space-separated token is kept, so a row First Last <user@host>
                // reduces to <user@host>.
                String emailParts[] = contactSelected.split(" ");
                // Quoted friendly names are removed first so commas or semicolons inside quotes do
                // not split the token.
                String emails = emailParts[emailParts.length - 1].replaceAll("\".*?\"", "");
                String tempRecipients[] = emails.split("[,;]");
                String address = "";
                for (int x = 0; x < tempRecipients.length; x++){
                    // A comma goes before every part after the first, even when an earlier part
                    // gave an empty address.
                    address = (address.length() > 0) ? address + "," : address;
                String email = "";
                //Friendly names start with quote, don't care about whats on left of first "<"
                if (tempRecipients[x].indexOf("<") >= 0){
                    email = tempRecipients[x].substring(tempRecipients[x].indexOf("<") + 1);
                }
                //Whatever is left should end with a ">", splitting if it exists on the right
                if (email.indexOf(">") >= 0){
                    email = email.substring(0, email.indexOf(">"));
                }

                //Finally if no "<>" friendly name present, just use what was given
                if (tempRecipients[x].indexOf("<") == -1 && tempRecipients[x].indexOf(">") == -1 && tempRecipients[x].indexOf("@") >= 0){
                    email = tempRecipients[x];
                }
                address += email;
            }
            // Every checked row adds a leading comma; the first one is dropped once the loop ends.
            selectedContacts += "," + address;
            selectedContactsExist = true;
            } // if isChecked
        } // for loop

        //do not close activity if there is no items selected
        if (!selectedContactsExist){
            new AlertDialog.Builder(GALContactList.this)
                .setTitle(R.string.search_label)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.select_one_contact)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
        }
        else {
            // Drops the comma in front of the first row, so ",x,y" becomes "x,y".
            selectedContacts = selectedContacts.substring(1);
            String debugSelected = "BEFORE selectedContacts: " + selectedContacts;

            switch (target) {
                case 1: // to
                    toRecipients = selectedContacts;
                    break;
                case 2: // cc
                    ccRecipients = selectedContacts;
                    break;
                case 3: // bcc
                    bccRecipients = selectedContacts;
                    break;
                case 4: // filter
                    filterContacts = selectedContacts;
                    break;
            }
            collected = true;
        }
        return collected;
    }
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {	
		
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			// Cleared first so returning from ViewContact, DisplayContact or PausePinEntry does
			// not trigger another PIN check in the onResume that follows.
			EASSync.resumeCheckPending = false;
			
			// A pending wipe closes this screen whatever request came back.
			if (PolicyManager.deviceWipePending) {
				try {unregisterReceiver(screenReceiver);} catch (Exception e) {}
				finish();
			}
			else {
		    switch (requestCode) {
		    	// Request 25 is the PausePinEntry launch from onResume.
		    	case 25 : if (PolicyManager.deviceWipePending) {
							try {unregisterReceiver(screenReceiver);} catch (Exception e) {}
							finish();
						}
		  			      break;
		    }
			}
		}catch (Exception e) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cleared so the first onResume after creation skips the PIN check.
		EASSync.resumeCheckPending = false;
		
		// CLASS is kept only when present and non-empty; otherwise contactClass stays empty and
		// contacts open in DisplayContact.
		if (getIntent() != null && getIntent().getStringExtra("CLASS") != null &&
				getIntent().getStringExtra("CLASS").length() > 0) contactClass = getIntent().getStringExtra("CLASS").toString();
	
		action = getIntent().getStringExtra("ACTION");

		LayoutInflater layoutFactory = getLayoutInflater();
		// Title row becomes a disabled, non-focusable header at list position 0.
		View convertView = layoutFactory.inflate(R.layout.title, null);

		convertView.setFocusable(false);
		convertView.setClickable(false);
		convertView.setLongClickable(false);
		convertView.setFocusableInTouchMode(false);
		convertView.setEnabled(false);
		
		contactList = getListView();
		
		contactList.addHeaderView(convertView);
        // A cache color hint of 0 stops the list from painting a solid background behind rows
        // while scrolling.
        contactList.setCacheColorHint(0);			
		
		if (action == null || action.length() == 0) action = "gal_search";
        galContactNames = getIntent().getStringArrayListExtra("GALContacts");

        //if multiselect mode then
        if ( action.equalsIgnoreCase("compose_email") || action.equalsIgnoreCase("email_filters") ){
            //action for multi select
            if (getIntent().getStringExtra("ACTION_SPECIFIC") != null) actionSpecific = getIntent().getStringExtra("ACTION_SPECIFIC");

            // Multi-select modes need the GALContacts extra, since the names are copied into an
            // array here.
            String[] simpleArray = new String[ galContactNames.size() ];
            String[] items = galContactNames.toArray( simpleArray );

            //Use built in list adapter
            contactList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, items));
            //set list to multiple choice selection
            contactList.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
            //disable focus on list or checkbox won't check
            contactList.setItemsCanFocus(false);
            contactList.setFocusable(true);
            contactList.requestFocus();
            contactList.setFocusableInTouchMode(true);
        }
        else if (contactEntries == null)finish();
        else if (contactEntries.length > 0 ){
            // This mode shows galContactNames, but only when contactEntries has entries; with an
            // empty array no adapter is set and the screen stays open.
            contactList.setAdapter(new ArrayAdapter( this, android.R.layout.simple_list_item_1, galContactNames ) );
            contactList.setTextFilterEnabled(true);
            contactList.setOnItemClickListener( new GalItemClickListener( this ) );
		}
	}

	@Override
	protected void onDestroy() {
		// The SyncSchedules lock is released only when the activity is destroyed without finish()
		// having been called.
		if (!finishing) SyncSchedules.isLocked = false;
		try {unregisterReceiver(screenReceiver);} catch (Exception e) {}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unregisters the receiver and finishes, then still passes the event to super.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:	{
				try {unregisterReceiver(screenReceiver);} catch (Exception e) {}
				finish();
			}
			break;
	
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean handled = true;
		switch (keyCode) {
			
			case KeyEvent.KEYCODE_DPAD_CENTER: 
			case KeyEvent.KEYCODE_ENTER: {

                // Finds a view whose id equals selectedIndex and toggles the checkbox that must be
                // its first child; when no such view exists the key is consumed with no effect.
                RelativeLayout rv = (RelativeLayout) findViewById(selectedIndex);
                if (rv != null){
                    CheckBox cb = (CheckBox) rv.getChildAt(0);
                    if (cb.isChecked()){
                        cb.setChecked(false);
                    }
                    else{
                        cb.setChecked(true);
                    }
                }
            }
			break;
		
			default:
				// Other keys fall through to super so their default handling keeps working.
				handled = super.onKeyUp(keyCode, event);
		}
		return handled;
			
	} 	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		
		EASSync.resumeCheckPending = false;
		
		// Ids 0, 1, 2 and 4 match the items added in onPrepareOptionsMenu; each collects the
		// checked rows and finishes with RESULT_OK only when something was checked.
		switch (item.getItemId()) {
		
			case 0: if (collectSelectedContacts(1)) {
				Intent resultIntent = new Intent();
                resultIntent.putExtra( "ADD_TO", toRecipients );
                setResult(RESULT_OK, resultIntent);
								finish();
							}
							break;
		
			case 1: if (collectSelectedContacts(2)) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra( "ADD_CC", ccRecipients );
                setResult(RESULT_OK, resultIntent);
								finish();
							}
							break;
		
			case 2: if (collectSelectedContacts(3)) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra( "ADD_BCC", bccRecipients );
                setResult(RESULT_OK, resultIntent);
								finish();
							}
							break;

			// Id 3 returns all three recipient strings as they stand, without reading the
			// checkboxes, so unset ones go back empty.
			case 3: Intent resultIntent = new Intent();
                    resultIntent.putExtra( "ADD_TO", toRecipients );
					resultIntent.putExtra( "ADD_CC", ccRecipients );
					resultIntent.putExtra( "ADD_BCC", bccRecipients );
					setResult(RESULT_OK, resultIntent);
					finish();
					break;

			case 4: if (collectSelectedContacts(4)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra( "ADD_FILTER", filterContacts );
                    setResult( RESULT_OK, returnIntent );
                    finish();
                }
                break;

			default :  handled = super.onContextItemSelected(item);
		}

		return handled;
		
	}

	@Override
	protected void onPause() {
        super.onPause();
        finishing = isFinishing();
        
        // Arms the PIN check for the next onResume; onCreate, onActivityResult and
        // onOptionsItemSelected clear it.
        EASSync.resumeCheckPending = true;
        
        // Setting the calendar to its own time changes nothing; pausedAtMillis ends up as the
        // current epoch milliseconds.
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
		now.setTime(date);
		pausedAtMillis = now.getTimeInMillis();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is rebuilt every time before it shows, so its items always match action and
		// actionSpecific.
		menu.clear();

		if ( action.equalsIgnoreCase("compose_email") ){
			menu.add(0, 0, 0, R.string.to_menu ).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, 1, 0, R.string.cc_menu ).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, 2, 0, R.string.bcc_menu ).setIcon(R.drawable.ic_menu_add_cc_bcc);

            // getItem follows insertion order, so 0, 1 and 2 are To, Cc and Bcc.
            if ( actionSpecific.equalsIgnoreCase("ADD_CC") ){
                menu.getItem(0).setEnabled(false);
                menu.getItem(1).setEnabled(true);
                menu.getItem(2).setEnabled(false);
            }
            else if ( actionSpecific.equalsIgnoreCase("ADD_BCC") ){
                menu.getItem(0).setEnabled(false);
                menu.getItem(1).setEnabled(false);
                menu.getItem(2).setEnabled(true);
            }
            else{
                menu.getItem(0).setEnabled(true);
                menu.getItem(1).setEnabled(false);
                menu.getItem(2).setEnabled(false);
             }
		}
        else if (action.equalsIgnoreCase("email_filters")){ //multi-select for email filters
            // Any other action, such as gal_search, gets an empty menu.
            menu.add(0, 4, 0, R.string.caldayview_addcontact).setIcon(android.R.drawable.ic_menu_add);
        }
		
		return true;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The same receiver gets two registrations, one per screen action.
		IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    	registerReceiver(screenReceiver, screenIntentFilter);

    	screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	registerReceiver(screenReceiver, screenIntentFilter);

		// Runs only when onPause armed the check and nothing cleared it since.
		if (EASSync.resumeCheckPending ) {
			EASSync.resumeCheckPending = false;

	        boolean promptPINOnResume;
	        long inactiveTimeout;
	        String today = "X";
	        
	        AccountSettingsDb db = new AccountSettingsDb(this);
	        
	        try {
	        	// Reads the first account row; any failure, such as a missing column, lands in the
	        	// catch and skips the prompt.
	        	Cursor c = db.queryAccount("DB_EAS_ACCOUNT");
	            c.moveToFirst();
	            today = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
	            int rememberPINTime = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));              
	            int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
	            String serverVersion = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));

	            // INACTIVE_TIME 5 gives 300000 ms when SERVER_TYPE is 2.5 (minutes) and 5000 ms
	            // otherwise (seconds); without a positive INACTIVE_TIME, REMEMBER_PIN 1, 3 or 5
	            // counts minutes, so 3 gives 180000 ms, and other values leave 0.
	            inactiveTimeout = 0;
	            if (inactiveTime > 0)
	            	if (serverVersion.equals("2.5"))
	            		inactiveTimeout = inactiveTime * 60 * 1000;
	            	else
	            		inactiveTimeout = inactiveTime * 1000;
	            else
        			if (rememberPINTime == 1 || rememberPINTime == 3 || rememberPINTime == 5) inactiveTimeout = rememberPINTime * 60 * 1000;
	            
	            c.close();
	            
		        Calendar now = Calendar.getInstance();
		        long pauseTimeMillis = now.getTimeInMillis() - pausedAtMillis;
		        
	            // REMEMBER_PIN 0 prompts on every resume; 24 prompts when LAST_LOGIN differs from
	            // today's day of month, so a stored 14 on the 15th prompts.
	            promptPINOnResume = (rememberPINTime == 0 || (rememberPINTime == 24 && !today.equals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)))));
		        
		        if (pinCheckPending) {
		        	pinCheckPending = false;
		        	// Here INACTIVE_TIME -1 is the only non-positive value that lets the
		        	// REMEMBER_PIN minute timeout apply.
		        	if ((inactiveTime > 0 && pauseTimeMillis >= inactiveTimeout) ||
		        			(inactiveTime == -1 && pauseTimeMillis >= inactiveTimeout && (rememberPINTime == 1 || rememberPINTime == 3 || rememberPINTime == 5))) {
		        		
							// Marks the PIN as required, defaults an unset wipe threshold to 3 and
							// opens PausePinEntry with request 25, whose return onActivityResult
							// checks for a pending wipe.
							EASSync.pinRequired = true;
							if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
							EASSync.pinState = 1;
							Intent newIntent = new Intent(this, PausePinEntry.class); 
							startActivityForResult(newIntent, 25);
		        	}
		        } else
		        
					if (promptPINOnResume ||
						(pauseTimeMillis >= inactiveTimeout && (rememberPINTime == 1 || rememberPINTime == 3 || rememberPINTime == 5))) {
						// Same launch, reached by the every-resume or daily rule, or when the
						// pause reached the computed timeout while REMEMBER_PIN is 1, 3 or 5.
						EASSync.pinRequired = true;
						if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
						EASSync.pinState = 1;
						Intent newIntent = new Intent(this, PausePinEntry.class); 
						startActivityForResult(newIntent, 25);
					}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The settings database is closed on every path, including after an exception.
				db.close();
			}
		}
	}
}
