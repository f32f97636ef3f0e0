/*
 * Lets the user write a new quick message or edit an existing one, and asks for the PIN again when
 * the screen comes back after being away too long. onCreate reads ACTION, SELECTED_ID and
 * SELECTED_MSG from the intent, sets the title and text, and hands the title and id to the OK
 * button's listener. onPause stamps the time and arms EASSync.resumeCheck; onResume registers the
 * screen receiver and, when armed, checks the stored PIN settings and may open PausePinEntry under
 * request 25. onActivityResult disarms the check and closes the screen when PolicyManager reports
 * a pending wipe.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

public class AddEditQuickMessages extends Activity {

	/**
	 * 0 for a new message, 1 for an edit; read from ACTION, defaulting to 0.
	 */
	int action;
	TextView titleView;
	EditText messageField;
	Button okButton;
	Button cancelButton;
	/**
	 * Wall-clock time of the last onPause, subtracted in onResume to get the idle time.
	 */
	long pausedAtMillis = 0;
	/**
	 * When true, onResume applies only the inactivity rules and clears the flag after one check.
	 */
	boolean pinCheckPending = false;
	static Context instance;
	/**
	 * isFinishing() captured in onPause for onDestroy.
	 */
	private boolean finishing;
	/**
	 * Registered for screen-on and screen-off in onResume; each unregister is wrapped in try so a
	 * repeat is ignored.
	 */
	BroadcastReceiver screenReceiver = new QuickMessageScreenReceiver(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    try{
		    	// Disarms the PIN check, since onActivityResult runs before the onResume that
		    	// follows a child screen.
		    	EASSync.resumeCheck = false;
		    	if(PolicyManager.deviceWipePending) {
			    	  try{
							  unregisterReceiver(screenReceiver);
						  }catch( Exception e) {
						  }//end try
					finish();
			    }else {
		    
			    switch(requestCode){
			    
			    // Only the PIN screen's return is handled; other request codes do nothing.
			    case 25:
			    	
			    	if(PolicyManager.deviceWipePending) {
				    	  try{
								  unregisterReceiver(screenReceiver);
							  }catch( Exception e) {
							  }//end try
						finish();
				    }
			    	break;
			    }//end switch
			    		
			    	}//end if
		    	} catch (Exception e) {				    	
		    	} //try..catch
	}//END onActivityResult	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.resumeCheck = false;
		setContentView(R.layout.add_edit_quickmessage);
		instance = this;
		Intent intent = getIntent();
		action = intent.getIntExtra("ACTION", 0);		
		String msgId = intent.getStringExtra("SELECTED_ID");
		String quickMessage = intent.getStringExtra("SELECTED_MSG");		
		titleView = (TextView)findViewById(R.id.lblAddEditQuikMsg); 
		messageField = (EditText)findViewById(R.id.editTxtQuickMsg);
		messageField.setText(quickMessage);
		// Any ACTION other than 0 gives the listener the edit title, while the label is set only
		// for 0 and 1.
		String title = action == 0 ? (String)getString(R.string.label_new_quick_message) : (String)getString(R.string.label_edit_quick_message); 
		
		if(action == 0){
			titleView.setText(R.string.label_new_quick_message);
			messageField.setHint(R.string.new_quick_message);
		}else if(action == 1){
			titleView.setText(R.string.label_edit_quick_message);
		}//end if..else 
		 		
		okButton = (Button)findViewById(R.id.btnQuikMsgOK);
		// The OK listener gets the title and SELECTED_ID, which getStringExtra returns as null
		// when absent.
		okButton.setOnClickListener(new SaveQuickMessageListener(this, title, msgId));
		cancelButton = (Button)findViewById(R.id.btnQuikMsgCancel);		
		cancelButton.setOnClickListener(new QuickMessagesCancelListener(this));
		
	}//end onCreate
	
	@Override
	protected void onDestroy() {
		// Only a destroy not preceded by a finishing pause releases SyncSchedules.isLocked.
		if (!finishing)
			SyncSchedules.isLocked = false;
		try{
		 unregisterReceiver(screenReceiver);
		}catch(Exception e)
			{
			}
			super.onDestroy();
	}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{

	switch (keyCode)
	{
		case KeyEvent.KEYCODE_BACK:
			try{
				  // Back only drops the receiver, ignoring the error if it is already
				  // unregistered, then default handling closes the screen.
				  unregisterReceiver(screenReceiver);
			  }catch( Exception e)
			  {
			  }//End try
			break;
	}
	return super.onKeyDown(keyCode, event);
}//end onKeyDown

@Override
protected void onPause() {
    super.onPause();
    finishing = isFinishing();
    
    // Arms the PIN check for the next onResume and stamps the pause time.
    EASSync.resumeCheck = true;
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(calendar.getTime());		
	pausedAtMillis = calendar.getTimeInMillis();		
}//end onPause

@Override
protected void onResume() {
    super.onResume();
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    // One receiver, two registrations, one per screen action.
    registerReceiver(screenReceiver, filter);
    filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    registerReceiver(screenReceiver, filter);
    if (EASSync.resumeCheck) {
  	  EASSync.resumeCheck = false;
  	  AccountSettingsDb db = new AccountSettingsDb(this);
	try {
		Cursor cursor = db.queryAccount("DB_EAS_ACCOUNT");
		cursor.moveToFirst();
		
		int rememberPin = 99;
		int inactiveTime = 99;
		long inactiveMillis = 0;
		String serverType = "";
		String lastLogin = "";
		long elapsedMillis = 0;
		
		lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
		rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
		inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
		serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));		
		
		// INACTIVE_TIME is minutes for server type 2.5 and seconds otherwise, e.g. 5 gives 300000
		// or 5000 ms; otherwise REMEMBER_PIN 1, 3 or 5 gives that many minutes, and any other
		// value leaves 0.
		if (inactiveTime > 0) {
			if (serverType.equals("2.5")) {
				inactiveMillis = inactiveTime * 60 * 1000;
			}else {
				inactiveMillis = inactiveTime * 1000;
			}
		}else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
			inactiveMillis = rememberPin * 60 * 1000;
		}//end if..else 
		cursor.close();
		Calendar calendar = Calendar.getInstance();
		elapsedMillis = calendar.getTimeInMillis() - pausedAtMillis;
		// Ask for the PIN again when the inactivity or remember-PIN period has passed
		if (pinCheckPending) {
			pinCheckPending = false;
			// Here only a positive INACTIVE_TIME past its timeout, or INACTIVE_TIME -1 with
			// REMEMBER_PIN 1, 3 or 5 past its minutes, asks for the PIN.
			if ((inactiveTime > 0 && elapsedMillis >= inactiveMillis) 
			|| (inactiveTime == -1 && elapsedMillis >= inactiveMillis 
			&& (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
				EASSync.pinRequired = true;
				if (EASSync.deviceWipeThreshold == -1) {
					EASSync.deviceWipeThreshold = 3;
				}
				EASSync.pinResult = 1;
				Intent pinIntent = new Intent(this, PausePinEntry.class);
				startActivityForResult(pinIntent, 25);
			}
		}else {
			// Otherwise REMEMBER_PIN 0, REMEMBER_PIN 24 with LAST_LOGIN not today's day of month,
			// or REMEMBER_PIN 1, 3 or 5 past its minutes asks for the PIN.
			if (rememberPin == 0 || (rememberPin == 24 && ! lastLogin.equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))))
			|| ((elapsedMillis >= inactiveMillis && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))) {
							
				EASSync.pinRequired = true;
				if (EASSync.deviceWipeThreshold == -1) {
					EASSync.deviceWipeThreshold = 3;
				}
				EASSync.pinResult = 1;
				Intent pinIntent = new Intent(this, PausePinEntry.class);
				startActivityForResult(pinIntent, 25);
				
			}//end if
		}//end i..else
				
		}catch (Exception e) {
			// A failure reading the account is only logged and no PIN screen is started.
			e.printStackTrace();
		}finally{
			db.close();
		}//end try..catch..finally
  }//fi resumeCheck
		  
}//end onResume
}//end AddEditQuickMessages
