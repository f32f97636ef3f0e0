/*
 * Shows the result of saving an account and lets the user start a first sync from it. onCreate
 * fills the detail lines from intent extras and wires the Sync Now button. startSync opens the
 * progress screen under request code 9 and starts a thread. performSync loads the stored account,
 * then either posts an error to errorHandler or queues an Inbox sync whose replies go to
 * errorHandler and syncHandler. onPause stamps the time and sets EASSync.resumeCheck; onResume
 * uses both with the stored PIN settings to decide whether to open PausePinEntry, and
 * onActivityResult handles the progress, PIN and request-0 returns through statics shared with
 * other screens.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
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
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.net.HttpSyncClient;
import com.galmeren.eas.sync.SyncResponseParser;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.ProviderList;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

public class AccountSaveSuccess extends Activity {
	/**
	 * Hold the outcome of the last failed performSync; clearSyncState resets both.
	 */
	String errorMessage = "";
	boolean syncFailed = false;
	public static boolean syncPending = false;
	public static boolean resumed = false;
	public static boolean paused = false;
	AccountSettings account = new AccountSettings();
	/**
	 * One-shot flag: when true, performSync runs EASController.processBatch once and clears it.
	 */
	boolean initialSync = false;
	Application application;
	PowerManager.WakeLock wakeLock;
	/**
	 * Wall-clock time of the last onPause in milliseconds; onResume subtracts it to get the idle
	 * time that is compared against the PIN timeout.
	 */
	long pausedAtMillis = 0;
	/**
	 * Chooses which rule set onResume applies: when true, only the inactivity timeout can demand
	 * the PIN, and the flag is cleared after one check.
	 */
	boolean pinCheckPending = false;
	
	final View.OnClickListener syncNowListener = new AccountSaveClickListener(this);  
	final View.OnClickListener doneListener = new AccountSaveCloseListener(this);
	/**
	 * Static reference to the most recently created screen, set in onCreate.
	 */
	static Context instance;
	/**
	 * isFinishing() as captured in the last onPause, read by onDestroy.
	 */
	private boolean finishing;
	/**
	 * Registered for screen-on and screen-off in onResume and unregistered in several places, each
	 * call wrapped in try so a second unregister is ignored.
	 */
	BroadcastReceiver screenReceiver = new SyncScreenReceiver(this);
	
	Handler syncHandler = new SuccessMessageHandler(this);
	
	Handler errorHandler = new AccountSaveHandler(this);

	/* Forgets the failure of an earlier sync, so case 1 of errorHandler reports only a new one. */
	final void clearSyncState() {
		syncFailed = false;
		errorMessage = "";
	}

	/* Shows the progress screen and starts the background sync thread. */
	static void startSync(AccountSaveSuccess activity) {
		// Cleared before the run so case 9 of onActivityResult reports only an error from this
		// sync.
		EASSync.syncError = false;
		Intent progress = new Intent(activity, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", activity.getString(R.string.alert_synchronizing));
		// Request code 9 ties this screen to finishActivity(9) in performSync and to case 9 of
		// onActivityResult.
		activity.startActivityForResult(progress, 9);
		new AccountSaveSyncThread(activity).start();
	}

	/* Loads the stored account and queues the Inbox sync; errors are posted to errorHandler. */
	static void performSync(AccountSaveSuccess activity) {
		// Wake lock held for the sync; the wipe and error paths below release it before posting
		// their message.
		activity.wakeLock = ((PowerManager) activity.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
		activity.wakeLock.acquire();
		Message message = new Message();
		Bundle bundle = new Bundle();
		AccountSettingsDb db = new AccountSettingsDb(activity);
		try {
			Context context = AccountSaveSuccess.instance;
			Cursor cursor = db.queryAccount("DB_EAS_ACCOUNT");
			// Only the first account row is read.
			cursor.moveToFirst();
			activity.account.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
			activity.account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
			activity.account.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
			activity.account.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
			activity.account.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
			activity.account.setProtocolVersion(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
			activity.account.setIgnoreSsl(cursor.getShort(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
			activity.account.setPolicyKey(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
			activity.account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
			activity.account.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
			activity.account.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			try {
				activity.account.setContactNative(cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
				// column is missing in older databases
			}
			activity.account.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			cursor.close();
			// Publishes the stored account type as the selected provider for other screens.
			ProviderList.selectedProvider = activity.account.getAccountType();
			TaskLabels inbox = new TaskLabels();
			inbox.setFourth("Inbox");
			// Resets the parser's static count before this sync starts.
			SyncResponseParser.processedCount = 0;
			if (activity.initialSync) {
				activity.initialSync = false;
				EASController.getInstance(activity.application);
				EASController.processBatch(activity.account, activity.syncHandler);
			}
			// With a wipe pending no sync is queued: the progress screen is closed, the lock
			// released, and errorHandler gets what 0 with the text under errMsg.
			if (PolicyManager.deviceWipePending) {
				activity.finishActivity(9);
				activity.wakeLock.release();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				activity.errorHandler.sendMessage(message);
			} else {
				EASSync.syncCancelled = false;
				// Builds an Inbox sync command of type 145 and queues it on CommandWorker; errors
				// come back through errorHandler and results through syncHandler.
				SyncCommand request = new SyncCommand();
				request.account = activity.account;
				request.replyHandler = activity.errorHandler;
				request.context = activity.application.getApplicationContext();
				request.application = activity.application;
				request.type = 145;
				request.folderId = "Inbox";
				request.collectionId = inbox.getFirst();
				request.resultHandler = activity.syncHandler;
				CommandWorker.getInstance().enqueue(request);
			}
		} catch (EasException e) {
			// Records the failure for errorHandler, closes the progress screen and releases the
			// lock before posting what 0 with the exception text.
			activity.syncFailed = true;
			activity.errorMessage = e.getMessage();
			activity.finishActivity(9);
			activity.wakeLock.release();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			activity.errorHandler.sendMessage(message);
			HttpSyncClient.reset();
			return;
		} finally {
			// Runs on every path, including the early return, so the database is closed each time.
			db.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    try{
		    	// Cleared because leaving for a child screen passed through onPause, which set it;
		    	// onActivityResult runs before onResume, so no PIN check follows this return.
		    	EASSync.resumeCheck = false;
		    	// A pending wipe overrides every request code: the receiver is dropped, ignoring
		    	// the error if it is not registered, and the screen closes.
		    	if(PolicyManager.deviceWipePending) {
			    	  try{
							  unregisterReceiver(screenReceiver);
						  }catch( Exception e) {
						  }//end try
					finish();
			    }else {
		    
		    switch(requestCode){
		    // Return from PausePinEntry, started by onResume.
		    case 25:
		    	
		    	if(PolicyManager.deviceWipePending) {
			    	  try{
							  unregisterReceiver(screenReceiver);
						  }catch( Exception e) {
						  }//end try
					finish();
			    }
		    	break;
		    	
		    case 9:
		    	
		    	// A failed sync hands PROCESS_ERROR and a message back with RESULT_OK and closes,
		    	// so the caller must read the extras to tell failure from success.
		    	if (EASSync.syncError) {
		    		Intent failedSync = new Intent();
		    		failedSync.putExtra("PROCESS_ERROR", true);
		    		failedSync.putExtra("ERROR_MSG", getString(R.string.sync_not_completed_msg));
		    		setResult(RESULT_OK, failedSync);
		    		finish();
		    		return;
		    	}//end if
		    	
		    	if(PolicyManager.deviceWipePending) {
			    	  try{
							  unregisterReceiver(screenReceiver);
						  }catch( Exception e) {
						  }//end try
					finish();
			    }
		    	break;
		    
		    case 0:			
		    	
		    	// Closes with RESULT_OK only when the child also returned RESULT_OK; otherwise the
		    	// user stays on this screen.
		    	if(resultCode == RESULT_OK){
		    		
		    		setResult(RESULT_OK, null);
		    		finish();
		    		
		    	}	
		    	
		    	return;
		    		
		    	}//end switch
		    	}//end if
	    	} catch (Exception e) {
	    	} //try..catch
	}//END onActivityResult	
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		// Starts with no PIN check armed; onPause arms it again.
		EASSync.resumeCheck = false;
		instance = this;
		application = getApplication();
		Intent intent = getIntent();
		setContentView(R.layout.success_with_details);
		Button syncNowBtn = (Button)findViewById(R.id.btnSuccessSyncNow);
		syncNowBtn.setFocusable(true);
		syncNowBtn.requestFocus();
		TextView success = (TextView)findViewById(R.id.lblSuccDetailSuccessMsg);
		TextView txtEmailMsg = (TextView)findViewById(R.id.txtSuccDetailEmailMsg);
		TextView txtAutoSync = (TextView)findViewById(R.id.txtSuccDetailAutoSync);
		TextView txtSyncFdr = (TextView)findViewById(R.id.txtSuccDetailSyncFdr);
		TextView txtSyncMsg = (TextView)findViewById(R.id.txtSuccDetailSyncMsg);
		
		// Needs the extras with MAIL_SETTINGS and SYNC_COLLECTION present; an empty value for
		// either switches to the short layout below.
		Bundle bundle = intent.getExtras();
		if(bundle.getString("MAIL_SETTINGS").length() > 0 && bundle.getString("SYNC_COLLECTION").length() > 0){
			success.setText(R.string.acc_created_pref_msg);
			String txtEmail = (String)txtEmailMsg.getText();
			String emailOption = "";
			// MAIL_SETTINGS 1 to 5 picks a period from one day to one month, e.g. 3 gives the
			// one-week text; any other number appends nothing, and a non-number throws
			// NumberFormatException.
			switch(Integer.parseInt(bundle.getString("MAIL_SETTINGS"))){
			case 1:
				emailOption = getString(R.string.email_1day);
				break;
			case 2:
				emailOption = getString(R.string.email_3days);
				break;
			case 3:
				emailOption = getString(R.string.email_1week);
				break;
			case 4:
				emailOption = getString(R.string.email_2weeks);
				break;
			case 5:
				emailOption = getString(R.string.email_1month);
				break;
			}//end switch
			txtEmail += emailOption;
			txtEmailMsg.setText(txtEmail);
			
			String txtAuto = (String)txtAutoSync.getText();
			String scheduleType = "";
			String periodic = getString(R.string.periodic_sync_message);
			
			// Flags equal to 1, ignoring case, select the schedules: both give the push text, a
			// comma and the periodic text; neither gives the no-schedules text.
			if(bundle.getString("DIRECT_PUSH").equalsIgnoreCase("1"))
				scheduleType = getString(R.string.direct_push_message);
			
			if(bundle.getString("PERIODIC_SYNC").equalsIgnoreCase("1"))
				if(scheduleType.length() == 0)
					scheduleType = periodic;
				else
					scheduleType += "," + periodic;
			
			if(scheduleType.length() == 0)
				scheduleType = getString(R.string.no_schedules);			
			txtAuto += scheduleType;
			txtAutoSync.setText(txtAuto);		
			
			String txtFolder = (String)txtSyncFdr.getText();
			String syncCollection = bundle.getString("SYNC_COLLECTION");
			// For example EMAIL,CONTACT is shown as EMAIL,CONTACTS.
			syncCollection = syncCollection.replace("CONTACT", "CONTACTS");
			txtFolder += " " + syncCollection;
			txtSyncFdr.setText(txtFolder);
			
			// 0 is View.VISIBLE.
			txtEmailMsg.setVisibility(0);
			txtAutoSync.setVisibility(0);
			txtSyncFdr.setVisibility(0);
		}else{
			// Without details the three rows are hidden (8 is View.GONE), so the sync message is
			// anchored directly below the success label with extra top padding.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.lblSuccDetailSuccessMsg);
			txtSyncMsg.setLayoutParams(params);
			txtSyncMsg.setPadding(15,30, 15, 0);
			success.setText(R.string.acc_created_msg);
			txtEmailMsg.setVisibility(8);
			txtAutoSync.setVisibility(8);
			txtSyncFdr.setVisibility(8);
		}//end if..else
		
		syncNowBtn.setOnClickListener(syncNowListener);
	}//end onCreate
	
	@Override
	protected void onDestroy() {
		// finishing comes from the last onPause; only a destroy not preceded by a finishing pause
		// releases SyncSchedules.isLocked here.
		if (!finishing)
			SyncSchedules.isLocked = false;
		try{
		 // The receiver may already be gone after back or a wipe, so the error is ignored.
		 unregisterReceiver(screenReceiver);
		}catch(Exception e)
			{
			}
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {			
			case KeyEvent.KEYCODE_BACK:				
				
				try{
					
					// Back counts the press, releases the sync lock and sets deviceWipePending,
					// which onActivityResult and performSync act on, then lets the default
					// handling close the screen.
					EASSync.backPresses++;
					SyncSchedules.isLocked = false;
					PolicyManager.deviceWipePending = true;
					unregisterReceiver(screenReceiver);
				}catch(Exception e){					
				}				
				break;
		}//end switch
		return super.onKeyDown(keyCode, event);
	}//end onKeyDown
	
	
	@Override
	protected void onPause() {
	
	    super.onPause();
	    finishing = isFinishing();
	    paused = true;
	    // Arms the PIN check for the next onResume and stamps the pause time; onActivityResult
	    // disarms it when the return is from a child screen.
	    EASSync.resumeCheck = true;
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(calendar.getTime());		
		pausedAtMillis = calendar.getTimeInMillis();	   
	}//end onPause


	@Override
	protected void onResume() {

	  super.onResume();
	  
	  
	  // One receiver gets two registrations, one per action; a single unregisterReceiver call
	  // removes both.
	  IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	  
	  registerReceiver(screenReceiver, filter);
	  filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	  registerReceiver(screenReceiver, filter);	  
	  
	  // Runs only after a pause that onActivityResult did not disarm.
	  if (EASSync.resumeCheck) {
		  
		  EASSync.resumeCheck = false;
		  AccountSettingsDb db = new AccountSettingsDb(this);
		    int rememberPin = 99;
			int inactiveTime = 99;
			long inactiveMillis = 0;
			String serverType = "";
			String lastLogin = "";
			long elapsedMillis = 0;
			
			try{
				Cursor cursor = db.queryAccount("DB_EAS_ACCOUNT");
				cursor.moveToFirst();
				
				lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));	
				
				// INACTIVE_TIME is taken as minutes for server type 2.5 and as seconds otherwise,
				// e.g. 5 gives 300000 or 5000 ms; without a positive INACTIVE_TIME, REMEMBER_PIN
				// 1, 3 or 5 gives that many minutes, e.g. 3 gives 180000 ms, and any other value
				// leaves 0.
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
					// Here the PIN is asked only for a positive INACTIVE_TIME past its timeout, or
					// for INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5 and that many minutes
					// passed.
					if ((inactiveTime > 0 && elapsedMillis >= inactiveMillis) 
					|| (inactiveTime == -1 && elapsedMillis >= inactiveMillis && 
					(rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
						EASSync.pinRequired = true;
						// A deviceWipeThreshold of -1 is replaced by 3; any other value is kept.
						if (EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinResult = 1;
						Intent pinIntent = new Intent(this, PausePinEntry.class);
						// Request code 25 brings the result back to case 25 of onActivityResult.
						startActivityForResult(pinIntent, 25);
					}
				}else {
					// Otherwise the PIN is asked when REMEMBER_PIN is 0, when it is 24 and
					// LAST_LOGIN differs from today's day of month (e.g. stored 14, today 15), or
					// when it is 1, 3 or 5 and that many minutes have passed.
					if (rememberPin == 0 
					|| (rememberPin == 24 && ! lastLogin.equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))) 
					|| (elapsedMillis >= inactiveMillis && 
					(rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {							
						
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
}//end AccountSaveSuccess
