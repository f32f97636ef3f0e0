/*
 * A screen for composing and sending one SMS to a phone number that arrives in the intent's PHONE
 * extra. A click on the send button is handled by SmsSendClickListener, and sendSms registers
 * receivers for the sent and delivered broadcasts before handing the text to SmsManager. Pressing
 * back opens a yes/no dialog instead of leaving at once. The pause and resume handlers use the
 * same PIN-timeout check as the contact search screen.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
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

public class SendSMS  extends Activity {
	EditText phoneField;
    EditText messageField;
    Button sendButton;

	/**
	 * Captured in onPause and read in onDestroy to decide whether to clear the sync lock.
	 */
	private boolean finishing;
	long pausedAt = 0;
	boolean pinCheckPending = false;
	BroadcastReceiver screenReceiver = new SmsScreenStateReceiver(this);

    // Sends the text and registers receivers for the sent and delivered reports
    static void sendSms(SendSMS sms, String phoneNumber, String message) {
    	// The custom "SMS_SENT" and "SMS_DELIVERED" actions link the PendingIntents handed to
    	// SmsManager to the receivers registered next.
    	PendingIntent sentIntent = PendingIntent.getBroadcast(sms, 0, new Intent("SMS_SENT"), 0);
    	PendingIntent deliveredIntent = PendingIntent.getBroadcast(sms, 0, new Intent("SMS_DELIVERED"), 0);
    	// Each call registers a new pair of receivers, and they are registered before the send so
    	// that no report broadcast is missed.
    	sms.registerReceiver(new SmsSentReceiver(sms), new IntentFilter("SMS_SENT"));
    	sms.registerReceiver(new SmsDeliveredReceiver(sms), new IntentFilter("SMS_DELIVERED"));
    	SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, sentIntent, deliveredIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	try {
		// Clearing appPaused before onResume runs stops a return from the PIN screen from starting
		// another PIN check.
		EASSync.appPaused = false;
		if (PolicyManager.deviceWipePending) {
			try {
				unregisterReceiver(screenReceiver);
			} catch(Exception ex) {}		
			finish();
		}
		else {		
	
			   switch(requestCode) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		EASSync.appPaused = false;

		setContentView(R.layout.sms);
		
		// Copy the phone number into the window
		EditText txt = (EditText)findViewById(R.id.txtPhoneNo);
		// txt and phoneField refer to the same view, so the number copied in here is what
		// phoneField reads later.
		txt.setText(getIntent().getStringExtra("PHONE"));
 
        sendButton = (Button) findViewById(R.id.btnSendSMS);
        phoneField = (EditText) findViewById(R.id.txtPhoneNo);
        messageField = (EditText) findViewById(R.id.txtMessage);
        sendButton.setOnClickListener(new SmsSendClickListener(this));        
    }
    
    
    @Override
    protected void onDestroy() {
    	
   		// The sync lock is cleared only when the activity was not already finishing when it
   		// paused.
   		if(!finishing)
   			SyncSchedules.isLocked = false;
   		
    	try {
    	    unregisterReceiver(screenReceiver);
    	} catch(Exception ex) {}
        
    	super.onDestroy();
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		
   		// The screen receiver is removed before the dialog opens; the exception is ignored when it
   		// was not registered.
   		try {
    	    unregisterReceiver(screenReceiver);
    	} catch(Exception ex) {}
    		
			AlertDialog.Builder buildExit = new AlertDialog.Builder(this);
        	
        	buildExit.setMessage(R.string.send_sms) 
        	 .setTitle(R.string.sms_button)
        	 .setIcon(android.R.drawable.ic_dialog_alert)
        	 .setPositiveButton("Yes", new SendSmsClickListener2(this))
        	 .setNegativeButton("No", new SendSmsCancelListener(this))
          	 .create()
          	 .show();
        	// Returning true consumes the back key, so the activity stays open until a dialog
        	// button decides.
        	result = true;
			break;
    	default:
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	finishing = isFinishing();
    	EASSync.appPaused = true;
    	Calendar now = Calendar.getInstance();
    	now.setTime(now.getTime());  
        // The pause time is stored for the timeout comparison in onResume.
        pausedAt = now.getTimeInMillis();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
		// Screen on/off receivers
   	    IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
   	    // The receiver is registered again on each resume, for screen-on and for screen-off.
   	    registerReceiver(screenReceiver, screenFilter);
   	    
   	    IntentFilter screenFilter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
   	    registerReceiver(screenReceiver, screenFilter2);
    	
    	if(EASSync.appPaused) {
    		EASSync.appPaused = false;
    		
			AccountSettingsDb db = new AccountSettingsDb(this);
	        Cursor cr = null;
			try {
				cr = db.queryAccount("DB_EAS_ACCOUNT");
				cr.moveToFirst();
				String lastLogin = cr.getString(cr.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = cr.getInt(cr.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cr.getInt(cr.getColumnIndexOrThrow("INACTIVE_TIME"));
		        String type      = cr.getString(cr.getColumnIndexOrThrow("SERVER_TYPE"));
				
				long timeLeft = 0;
				// For example, inactiveTime 2 gives 120000 ms when SERVER_TYPE is "2.5" and 2000
				// ms otherwise; with no positive inactiveTime, rememberPin 5 gives 300000 ms.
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
	        	long paused = now.getTimeInMillis() - this.pausedAt;
	        	
	    		// When a check is pending, the PIN is asked only once the timeout has passed, and
	    		// the flag is cleared whatever the result.
	    		if(this.pinCheckPending) {
	    			this.pinCheckPending = false;
		    		if((inactiveTime > 0 && paused >= timeLeft)
		       				|| (inactiveTime == -1 && paused >= timeLeft && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
		    			EASSync.pinRequested = true;
						if(EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
				        EASSync.pinEntryMode = 1;
				        startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}
	    		}
	    		else {
	    			// rememberPin 0 always asks; 24 asks when LAST_LOGIN is not today's day of
	    			// month; 1, 3 or 5 asks once the pause reaches the timeout.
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
