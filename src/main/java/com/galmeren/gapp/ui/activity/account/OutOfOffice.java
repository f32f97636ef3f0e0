/*
 * Lets the user view and change an account's out-of-office auto-reply. onCreate fills the fields
 * from the shared SettingsExpList.settingsItems vector. Click listeners and sub-activity results
 * (request code 0 for messages, 1 for dates) then change those fields. startSettingsUpdate shows a
 * ProgressView under request code 9 and starts a worker thread, and applySettings sends state,
 * dates, sender flags and messages through EasSyncEngine.updateSettings, then posts the outcome to
 * resultHandler. onPause records the pause time, and onResume may ask for the PIN again through
 * PausePinEntry under request code 25.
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
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync.EasSyncEngine;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;
import java.util.Locale;

public class OutOfOffice extends Activity {
	Context context;
	Application application;
	CheckBox enabledCheckBox;
	/**
	 * When the enabled box is checked, true makes applySettings send state 1 and false makes it
	 * send state 2.
	 */
	boolean customMode = false;
	boolean messagesReceived = false;
	String internalMsg = "";
	String externalMsg = "";
	boolean senderInside = false;
	boolean externalKnownSender = false;
	boolean externalUnknownSender = false;
	/**
	 * Sent to the server as a string by applySettings, where 0 means off and 1 or 2 is chosen from
	 * customMode; onCreate sets 1 when item 1 of the settings vector is not "0".
	 */
	int oofState = 0;
	String startDate="";
	String endDate="";
	String startTime="";
	String endTime="";
	String savedStartDate="";
	String savedEndDate="";
	String savedStartTime="";
	String savedEndTime="";
	private boolean wasFinishing;
	/**
	 * Checked and cleared by applySettings before the update; when true, a pending batch is
	 * processed first, with syncHandler receiving its progress.
	 */
	boolean syncPending = false;
	AccountSettings account = null;
	
	boolean dirty = false;
    /**
     * Wall-clock time of the last onPause; onResume subtracts it from the current time to decide
     * whether the PIN timeout has passed.
     */
    long pausedAtMillis = 0l;
    // used to determine if we need to show the pin screen when the view resumes
    boolean pendingPinCheck = false;
	/**
	 * Chooses the date source in applySettings: false resends the server strings held at items 15
	 * and 17, and true converts the edited startDate, endDate, startTime and endTime fields.
	 */
	boolean datesEdited = false;
	
	/**
	 * Registered for screen on and off in onResume; every unregister call is wrapped in a try
	 * because the receiver may already be gone.
	 */
	BroadcastReceiver screenReceiver = new OutOfOfficeScreenReceiver(this);
	/**
	 * Passed to EASController.processBatch as the progress target when a sync is pending.
	 */
	Handler syncHandler = new OutOfOfficeProgressHandler(this);
	/**
	 * Receives the outcome of applySettings: what=1 on success, or what=0 with the text under
	 * "errMsg" on failure.
	 */
	Handler resultHandler = new OutOfOfficeSyncHandler(this);
	
	   // method to format time stamp for send to server
    final String formatTimestamp(long timestamp) {
		
		// The substrings below assume useTime starts with yyyyMMdd, 'T' and HHmmss, so at least 15
		// characters; for example "20110117T080000" becomes "2011-01-17T08:00:00.000Z", with
		// ".000Z" appended literally.
		String useTime = EasTimeZoneHelper.getInstance(context).formatWithZone(timestamp, true);
		String newTimestamp = "";
		
		// "yyyy-MM-dd'T'HH:mm:ss.000Z";
		
		newTimestamp = newTimestamp + useTime.substring(0, 4);
		newTimestamp = newTimestamp + "-";
		newTimestamp = newTimestamp + useTime.substring(4, 6);
		newTimestamp = newTimestamp + "-";
		// The range 6 to 11 carries the day, the 'T' separator and the hour in one piece.
		newTimestamp = newTimestamp + useTime.substring(6, 11);
		newTimestamp = newTimestamp + ":";
		newTimestamp = newTimestamp + useTime.substring(11, 13);
		newTimestamp = newTimestamp + ":";
		newTimestamp = newTimestamp + useTime.substring(13, 15);
		newTimestamp = newTimestamp + ".000Z";
		
		return newTimestamp;
		
	}
	
	// send the new settings to the server, runs on the worker thread
	static void applySettings(OutOfOffice office) {
		// Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running during the server
		// call; each branch below and the catch release it.
		PowerManager.WakeLock lock = ((PowerManager) office.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
		lock.acquire();
		try {
			EASSync.syncCancelled = false;
			if (office.syncPending) {
				office.syncPending = false;
				EASController.getInstance(office.application);
				EASController.processBatch(office.account, office.syncHandler);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// A pending wipe aborts the update: the progress screen opened under request code 9 is
			// closed and the fixed message is posted as a failure.
			if (PolicyManager.deviceWipePending) {
				lock.release();
				office.finishActivity(9);
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				office.resultHandler.sendMessage(message);
			} else {
				// Only this branch recomputes oofState from the checkbox: checked with customMode
				// gives 1, checked without it gives 2, and unchecked gives 0; the dates are the
				// stored server strings, sent back only trimmed.
				if (!office.datesEdited) {
					if (office.enabledCheckBox.isChecked()) {
						if (office.customMode) {
							office.oofState = 1;
						} else {
							office.oofState = 2;
						}
					} else {
						office.oofState = 0;
					}
					office.startDate = ((String) SettingsExpList.settingsItems.elementAt(15)).trim();
					office.endDate = ((String) SettingsExpList.settingsItems.elementAt(17)).trim();
				} else {
					String logMsg = "mStartDate: " + office.startDate;
					long startTimeLong = office.parseDateTime(office.startDate, office.startTime);
					long endTimeLong = office.parseDateTime(office.endDate, office.endTime);
					office.startDate = office.formatTimestamp(startTimeLong);
					String logMsgAfter = "mStartDate AFTER: " + office.startDate;
					office.endDate = office.formatTimestamp(endTimeLong);
				}
				// One 0 or 1 entry per sender group, in this order: inside, external known,
				// external unknown.
				int[] senderFlags = new int[3];
				if (office.senderInside) {
					senderFlags[0] = 1;
				} else {
					senderFlags[0] = 0;
				}
				if (office.externalKnownSender) {
					senderFlags[1] = 1;
				} else {
					senderFlags[1] = 0;
				}
				if (office.externalUnknownSender) {
					senderFlags[2] = 1;
				} else {
					senderFlags[2] = 0;
				}
				EASController.getInstance(office.application);
				EasSyncEngine.updateSettings(office.account, office.startDate, office.endDate, String.valueOf(office.oofState), senderFlags, office.internalMsg, office.externalMsg);
				lock.release();
				// Request code 9 matches the ProgressView started in startSettingsUpdate, so the
				// spinner closes before the result is posted.
				office.finishActivity(9);
				message.what = 1;
				office.resultHandler.sendMessage(message);
			}
		} catch (Exception e) {
			lock.release();
			office.finishActivity(9);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			office.resultHandler.sendMessage(message);
		}
	}
	
	// methods to parse date and time controls
	final long parseDateTime (String dateString, String timeString) {
	
		// set the new expiration time based on the date and time controls
		// date: 01-17-2011, time: 8:00
	    // "yyyyMMdd'T'HHmmss'Z'"
		String newTimestamp = "";
		String[] theDate;
		String[] theTime;
		
		// dateString must be month-day-year and timeString hour:minute; too few parts throws
		// ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
		theDate 	= dateString.split("-");
		theTime 	= timeString.split(":");
		
		// The year comes first, then month and day, so "1-17-2011" with "8:00" gives
		// "20110117T080000Z"; single digit fields, as onCreate stores them, are zero padded.
		newTimestamp = newTimestamp + theDate[2];
		newTimestamp = newTimestamp + String.format(Locale.US, "%02d", Integer.parseInt(theDate[0]));
		newTimestamp = newTimestamp + String.format(Locale.US, "%02d", Integer.parseInt(theDate[1]));
		newTimestamp = newTimestamp + "T";
		String logMsg = "date: " + newTimestamp;

		newTimestamp = newTimestamp + String.format(Locale.US, "%02d", Integer.parseInt(theTime[0]));
		newTimestamp = newTimestamp + String.format(Locale.US, "%02d", Integer.parseInt(theTime[1]));
		newTimestamp = newTimestamp + "00";
		newTimestamp = newTimestamp + "Z";
		
		// The built string is turned into epoch milliseconds by
		// EasTimeZoneHelper.parseLocalDateTime.
		return EasTimeZoneHelper.getInstance(context).parseLocalDateTime(newTimestamp);
		
	}
	
	// run the spinner and call 
	final void startSettingsUpdate() {
		// Request code 9 is what applySettings later passes to finishActivity to close this
		// progress screen.
		Intent pushIntent = new Intent(OutOfOffice.this, ProgressView.class);
		pushIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.update_oof_settings));
		startActivityForResult(pushIntent, 9);
		// Started right after the progress screen opens, so the update runs off the UI thread
		// while the spinner shows.
		OutOfOfficeSyncThread oofThread = new OutOfOfficeSyncThread(OutOfOffice.this);
    	oofThread.start();
	}
	
	// put up an alert
	final void showAlert(String msg, String title) {
		// Built on the activity context; pressing OK runs OutOfOfficeExitListener.
		new AlertDialog.Builder(context).setTitle(title).setIcon(android.R.drawable.ic_dialog_alert).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new OutOfOfficeExitListener(OutOfOffice.this)).create().show();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Cleared so that a flag left set by an earlier pause does not trigger the PIN check in
        // the onResume that follows creation.
        EASSync.checkPinOnResume = false;
        account = SettingsExpList.accountSettings;
        
        messagesReceived = false;
        context = this;
        application = this.getApplication();
        	        
        this.setContentView(R.layout.oof_layout);
        enabledCheckBox = (CheckBox)findViewById(R.id.checkBoxEnabled);
        RadioButton alwaysRadioButton = (RadioButton)findViewById(R.id.RadioButtonNone);
        RadioButton customRangeButton = (RadioButton)findViewById(R.id.RadioButtonCustom);
        Button btnSettingsGeneral = (Button)findViewById(R.id.btnSettingsGeneral);

        String logMsg = "vOOF: " + SettingsExpList.settingsItems;
        
        // The vector is read by fixed index, with odd items 1 to 17 holding state, sender
        // switches, messages and the two dates; the later reads need at least 18 items, so a
        // shorter vector makes elementAt throw.
        if (SettingsExpList.settingsItems.size() > 0 && !((String)SettingsExpList.settingsItems.elementAt(1)).trim().equals("0")) {
        	enabledCheckBox.setChecked(true);
        	oofState = 1;
        }
        String enabledState = ((String)SettingsExpList.settingsItems.elementAt(3)).trim();
        if (enabledState.equals("1")) senderInside = true;
        enabledState = (String)SettingsExpList.settingsItems.elementAt(5);
        if (enabledState.trim().length() > 0) internalMsg = ((String)SettingsExpList.settingsItems.elementAt(5)).toString();

        enabledState = ((String)SettingsExpList.settingsItems.elementAt(7)).trim();
        if (enabledState.equals("1")) externalKnownSender = true;
        enabledState = (String)SettingsExpList.settingsItems.elementAt(9);
        if (enabledState.trim().length() > 0) externalMsg = ((String)SettingsExpList.settingsItems.elementAt(9)).toString();

        enabledState = ((String)SettingsExpList.settingsItems.elementAt(11)).trim();
        if (enabledState.equals("1")) externalUnknownSender = true;
        enabledState = (String)SettingsExpList.settingsItems.elementAt(13);
        // Item 13 is read after item 9, so when both are non-blank the external message comes from
        // item 13.
        if (enabledState.trim().length() > 0)
        	externalMsg = ((String)SettingsExpList.settingsItems.elementAt(13)).toString();

        enabledState = (String)SettingsExpList.settingsItems.elementAt(15);
        if (enabledState.trim().length() > 0) {
        	// The stored ISO time is parsed to milliseconds and formatted by formatWithZone, whose
        	// text is read as yyyyMMdd, one skipped character, then HHmm. The parts are kept
        	// unpadded, so 2011-01-17 08:05 becomes "1-17-2011" and "8:5".
        	long startTimeMilis = EasTimeZoneHelper.getInstance(OutOfOffice.this).parseIsoDateTime(((String)SettingsExpList.settingsItems.elementAt(15)).trim());
		    String startTimeString = EasTimeZoneHelper.getInstance(OutOfOffice.this).formatWithZone(startTimeMilis, false);
        	int startYear = Integer.parseInt(startTimeString.substring(0, 4));
        	int startMonth = Integer.parseInt(startTimeString.substring(4, 6));
        	int startDay = Integer.parseInt(startTimeString.substring(6, 8));
        	startDate = startMonth+"-"+startDay+"-"+startYear;
        	int startHour = Integer.parseInt(startTimeString.substring(9, 11));
        	int startMin = Integer.parseInt(startTimeString.substring(11, 13));
        	startTime = startHour+":"+startMin;
        }
        
        enabledState = (String)SettingsExpList.settingsItems.elementAt(17);
        if (enabledState.trim().length() > 0) {
        	// Same conversion for the end time, taken from item 17.
        	long endTimeMilis = EasTimeZoneHelper.getInstance(OutOfOffice.this).parseIsoDateTime(((String)SettingsExpList.settingsItems.elementAt(17)).trim());
		    String endTimeString = EasTimeZoneHelper.getInstance(OutOfOffice.this).formatWithZone(endTimeMilis, false);
        	int endYear = Integer.parseInt(endTimeString.substring(0, 4));
        	int endMonth = Integer.parseInt(endTimeString.substring(4, 6));
        	int endDay = Integer.parseInt(endTimeString.substring(6, 8));
        	endDate = endMonth+"-"+endDay+"-"+endYear;
        	int endHour = Integer.parseInt(endTimeString.substring(9, 11));
        	int endMin = Integer.parseInt(endTimeString.substring(11, 13));
        	endTime = endHour+":"+endMin;
        }
        
	        datesEdited = false;
        if (enabledCheckBox.isChecked()) {
        	alwaysRadioButton.setEnabled(true);
        	customRangeButton.setEnabled(true);
            
	        // auto configure the UI based on current setting
	        if (((String)SettingsExpList.settingsItems.elementAt(1)).trim().equals("1")) alwaysRadioButton.setChecked(true);
	        else if (((String)SettingsExpList.settingsItems.elementAt(15)).trim().length() > 0) customRangeButton.setChecked(true);
	        else btnSettingsGeneral.setEnabled(true);
        } else {
        	alwaysRadioButton.setEnabled(false);
        	customRangeButton.setEnabled(false);
        	btnSettingsGeneral.setEnabled(false);
        }
        // enabled checkbox handler
        enabledCheckBox.setOnClickListener(new OutOfOfficeEnableListener(this, alwaysRadioButton, customRangeButton, btnSettingsGeneral));
        
        // listen to custom Range button
        customRangeButton.setOnClickListener(new OutOfOfficeCustomRangeListener(this, alwaysRadioButton, customRangeButton));
        
        // listen to always button
        alwaysRadioButton.setOnClickListener(new OutOfOfficeAlwaysListener(this, alwaysRadioButton, customRangeButton));
        
        // settings button
        btnSettingsGeneral.setOnClickListener(new OutOfOfficeSettingsListener(this, btnSettingsGeneral));
        
        // ok button handler
        ((Button)findViewById(R.id.btnOofOk)).setOnClickListener(new OutOfOfficeApplyListener(this, alwaysRadioButton));
 
        // cancel button listener
        ((Button)findViewById(R.id.btnOofCancel)).setOnClickListener(new OutOfOfficeCancelListener(this));
	}
	

	@Override
    protected void onDestroy() {
    	// wasFinishing comes from the last onPause, so SyncSchedules.isLocked is cleared only when
    	// that pause was not part of finishing.
    	if (!wasFinishing) {
			// the activity was not finishing when paused, so clear the lock
			SyncSchedules.isLocked = false;
		}
    	try {
    		// Swallows the failure when the receiver is already unregistered, as happens after
    		// back or a wipe.
    		unregisterReceiver(screenReceiver);
    	} catch (Exception e) {
    		
    	}
    	super.onDestroy();

    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK: {
			try {
				// The default key handling below still runs for every key, including back.
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {}
        	break;
		}
		default: break;
		}
		
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	protected void onActivityResult (int requestCode, int resultCode, Intent datax) {
   		try {
   			// returning from a sub-activity must not trigger the pin check
			EASSync.checkPinOnResume = false;
   			// A wipe pending on return from any sub-activity closes this screen at once, before
   			// the request code is examined.
   			if (PolicyManager.deviceWipePending) {
	    		try {unregisterReceiver(screenReceiver);} catch (Exception x) {}finish();return;
	    	}
   			switch (requestCode) {
	   			// Code 0 brings back the two reply messages and three sender switches; missing
	   			// booleans default to false, and a null intent leaves the fields as they were.
	   			case 0: {
	   				
	   				if (datax != null) { 

	   				internalMsg = datax.getStringExtra("INTERNAL_MSG");
	   				externalMsg = datax.getStringExtra("EXTERNAL_MSG");
	   				senderInside = datax.getBooleanExtra("SENDER_INSIDE", false);
	   				externalKnownSender = datax.getBooleanExtra("EXTERNAL_KNOWN_SENDER", false);
	   				externalUnknownSender = datax.getBooleanExtra("EXTERNAL_UNKNOWN_SENDER", false);
	   				messagesReceived = true;
	   				
	   				}
	   				
	   				break;
	   				
	   			}
	   			// Code 1 brings back the date range, and each value is also kept in its saved
	   			// copy.
	   			case 1: {
	   				if (datax != null) {
	   				
			   		startDate = datax.getStringExtra("START_DATE");
			   		savedStartDate = startDate;
			   		endDate = datax.getStringExtra("END_DATE");
			   		savedEndDate = endDate;
			   		
			   		startTime = datax.getStringExtra("START_TIME");
			   		savedStartTime = startTime;
			   		endTime = datax.getStringExtra("END_TIME");
			   		savedEndTime = endTime;
			   		}
			   		break;
			   	}
    	    	// Code 25 is the result of the PausePinEntry started in onResume; only a pending
    	    	// wipe acts on it.
    	    	case 25: {
    	    		if (PolicyManager.deviceWipePending) {
    	    			try {unregisterReceiver(screenReceiver);} catch (Exception x) {}finish();return;
    	    	    }
    	    		break;
    	    	}
	    	    	default: break;
	   			}
	    	
   		} catch (Exception x) {}	    
	}
	
	 @Override
	 protected void onPause() {
	    super.onPause();
	    wasFinishing = isFinishing();
	    // Set on every pause so the next onResume runs the PIN check; onCreate and
	    // onActivityResult clear it, and both run before onResume.
	    EASSync.checkPinOnResume = true;
	    
	    Calendar currentTime = Calendar.getInstance();
	    currentTime.setTime(currentTime.getTime());
	    // Pause time in epoch milliseconds, used for the elapsed-time test in onResume.
	    pausedAtMillis = currentTime.getTimeInMillis();
	     
	 }
	 
	 @Override
	 protected void onResume() {
		super.onResume();
		
	    // Screen on and screen off are registered on the same receiver, each with its own filter.
	    IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    registerReceiver(screenReceiver, screenOnFilter);
	    
	    IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	    registerReceiver(screenReceiver, screenOffFilter);
	    
	    if (EASSync.checkPinOnResume) {
	    	EASSync.checkPinOnResume = false;
	    	// the activity was paused - check the DB to see if the pin must be entered again
	    	AccountSettingsDb accountDb = new AccountSettingsDb(this);
	    	try {
		    	Cursor cursor = accountDb.queryTable("DB_EAS_ACCOUNT");
		    	cursor.moveToFirst();	 
		    	
		    	String lastLoginDay = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
		    	int rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTimeInterval = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
				
				// A positive INACTIVE_TIME counts minutes on a "2.5" server and seconds otherwise,
				// so 5 gives 300000 or 5000 ms. Otherwise REMEMBER_PIN 1, 3 or 5 counts minutes,
				// so 3 gives 180000, and any other value leaves 0.
				long timeoutInterval = 0;
				if (inactiveTimeInterval > 0) {
					 
					if (serverType.equals("2.5")) {
						timeoutInterval = inactiveTimeInterval * 60 * 1000;
					} else {
						timeoutInterval = inactiveTimeInterval * 1000;
					}
				} else {
					if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)
						timeoutInterval = rememberPin * 60 * 1000;
				}
				cursor.close();
				
				Calendar currentTime = Calendar.getInstance();
				long timeElapsed = currentTime.getTimeInMillis() - pausedAtMillis;
				
				if (pendingPinCheck) {
					pendingPinCheck = false;
 					// With pendingPinCheck set, the PIN is asked only once the timeout has run
 					// out, either for a positive INACTIVE_TIME or for -1 with REMEMBER_PIN 1, 3 or
 					// 5; the flag is cleared either way.
 					if ((inactiveTimeInterval > 0 && timeElapsed >= timeoutInterval) || (inactiveTimeInterval == -1 && timeElapsed >= timeoutInterval && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
 						EASSync.pinRequested = true;
 						// A threshold of -1 is replaced by 3 before the PIN screen opens, and
 						// request code 25 routes its result to onActivityResult.
 						if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
 						EASSync.pinEntryMode = 1;
 						Intent pinIntent = new Intent(OutOfOffice.this, PausePinEntry.class);
				    	startActivityForResult(pinIntent, 25);
				    	return;
				    }
				} else {
					// Otherwise, REMEMBER_PIN 0 asks every time, and 24 asks when LAST_LOGIN
					// differs from today's day of month, for example "16" on the 17th.
					// REMEMBER_PIN 1, 3 or 5 asks once the timeout has elapsed.
					if (rememberPin == 0 || (rememberPin == 24 && !lastLoginDay.equals(String.valueOf(currentTime.get(Calendar.DAY_OF_MONTH)))) || (timeElapsed >= timeoutInterval && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
						EASSync.pinRequested = true;
				    	if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
				    	EASSync.pinEntryMode = 1;
				    	Intent pinIntent = new Intent(OutOfOffice.this, PausePinEntry.class);
				    	startActivityForResult(pinIntent, 25);
				    	return;
					}
				} 
		    } catch (Exception x) {
		    	x.printStackTrace();
		    } finally {
		    	// The database is closed on every path, including the early returns after the PIN
		    	// screen starts.
		    	accountDb.close();
		    }
	    }
	 }
}
