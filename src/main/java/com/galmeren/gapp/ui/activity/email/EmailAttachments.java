/*
 * Lists a message's attachments and guards the screen with a PIN after inactivity. onCreate loads
 * the stored account and builds one list row per attachment record passed in "ATT_DETAILS".
 * onPause records the time and sets EASSync.suspended. onResume compares elapsed time and the
 * account's PIN settings against that timestamp, and may start PausePinEntry with request code 25.
 * onActivityResult handles that screen's return, and the viewer's with request code 0, closing
 * this screen whenever a device wipe is pending. A screen-state receiver is registered on resume
 * and unregistered on back, on destroy and on wipe.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EmailAttachments extends Activity {

	final Context context = this; 
	HashMap attachmentMap = null;
	int attachmentCount = 0;
	int selectedIndex = 0;
	private String attachDetails = "";
	/**
	 * attachLabels and attachTags are parallel arrays built in onCreate: index x of each describes
	 * the same attachment.
	 */
	private String[] attachLabels = null;
	private String[] attachTags = null;
	String mailId = "";
	/**
	 * Set in onPause and used as the start of the inactivity interval in onResume.
	 */
	long pausedAtMillis = 0;
	boolean resumedFromPause = false;
	/**
	 * True when the last pause came from the activity finishing; onDestroy then leaves
	 * SyncSchedules.isLocked untouched.
	 */
	private boolean paused;
	AccountSettings account = null;
	BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	
	/**
	 * Rebuilds the list from scratch, one row per label. Each row's id is its index and its tag is
	 * the raw record. Any exception is swallowed, which can leave the list empty or partly filled.
	 */
	private void loadAttachments() {
		try {
			ListView listMails = (ListView) findViewById(R.id.listAttachments);
			listMails.removeAllViewsInLayout(); 
			listMails.setAdapter(null);
			AttachmentAdapter adapter = new AttachmentAdapter(this);
			for (int x = 0; x < attachLabels.length; x++) {
				LinearLayout linear = new LinearLayout(this);
				TextView itemView = new TextView(this);
				itemView.setText(attachLabels[x]);
				itemView.setTextColor(Color.WHITE);
				itemView.setMinHeight(40);
				itemView.setTextSize(16);
				itemView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				itemView.setTypeface(itemView.getTypeface(), 1);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 5;
				linear.addView(itemView, params);
				linear.setId(x);
				// The tag keeps the whole record string, name and size fields included, for the
				// click listener.
				linear.setTag(attachTags[x]);
				adapter.addLayout(linear);
			}
			listMails.setOnItemClickListener(new AttachmentClickListener(this));
			listMails.setAdapter(adapter);
			listMails.requestLayout();
		} catch (Exception e) { }
		
	}

	
	void showErrorDialog(String sErrorMsg, String sErrorTitle) {
		AlertDialog dlgErr = new android.app.AlertDialog.Builder(context).setTitle(sErrorTitle)
		.setIcon(android.R.drawable.ic_dialog_alert).setMessage(sErrorMsg)
		.setPositiveButton(android.R.string.ok, new AttachmentDialogListener(this))
		.create();
		dlgErr.show();
	}

	
	/**
	 * A pending wipe unregisters the receiver and finishes before the switch, whatever the request
	 * code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			EASSync.suspended = false;
	
			if (PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) { }
				finish();
			}
		
			switch (requestCode) {
			// Request 25 is the PIN screen started from onResume.
			case 25: 
				if (PolicyManager.deviceWipePending) {
					unregisterReceiver(screenReceiver);
					finish();
				}
				break;
			// Request 0 shows an error dialog when WebViewDisplay reports that opening failed.
			case 0: 
				if (PolicyManager.deviceWipePending)
					finish();
				else if (WebViewDisplay.openFailed) {
					String sErrorMsg = getString(R.string.quickoffice_failure_msg);
					String sErrorTitle = getString(R.string.error_label);
					showErrorDialog(sErrorMsg, sErrorTitle);
				}
				break;
			default:
				// Any other child that returns OK closes this screen too.
				if (resultCode == RESULT_OK)
					finish();
				break;
			}
		} catch (Exception e) { 
		}
	} 

	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		EASSync.suspended = false;
		
		AccountSettingsDb dbAccounts = new AccountSettingsDb(this);
		try {
			account = new AccountSettings();
			getApplication();
			// Only the first account row is read. If there is none, the getters throw, the
			// exception is printed, and account stays partly filled.
			Cursor accountCursor = dbAccounts.queryAccount( "DB_EAS_ACCOUNT");
			accountCursor.moveToFirst();
			account.setServerName(accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(accountCursor.getInt(accountCursor.getColumnIndexOrThrow("SSL")));
			account.setUsername(accountCursor.getString(accountCursor.getColumnIndexOrThrow("USERNAME"))); 
			account.setPassword(accountCursor.getString(accountCursor.getColumnIndexOrThrow("PASSWORD"))); 
			account .setDomain(accountCursor.getString(accountCursor.getColumnIndexOrThrow("DOMAIN"))); 
			account.setProtocolVersion(accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_TYPE")));  
			account.setEmail(accountCursor.getString(accountCursor.getColumnIndexOrThrow("EMAIL"))); 
			account.setPolicyKey(accountCursor.getString(accountCursor.getColumnIndexOrThrow("POLICY")));  
			account.setSignature(accountCursor.getString(accountCursor .getColumnIndexOrThrow("SIGNATURE"))); 
			account.setIgnoreSsl(accountCursor.getInt(accountCursor .getColumnIndexOrThrow("IGNORE_SSL")));  
			account.setAttachmentsEnabled(accountCursor.getInt(accountCursor .getColumnIndexOrThrow("ATT_ENABLED"))); 
			// MAX_ATT_SIZE is read as an int and widened to long.
			account.setMaxAttachmentSize((long) accountCursor.getInt(accountCursor .getColumnIndexOrThrow("MAX_ATT_SIZE"))); 
			account.setPin(accountCursor.getString(accountCursor.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(accountCursor.getString(accountCursor.getColumnIndexOrThrow("CONFIRM_PIN"))); 
			account.setAccountType(accountCursor.getShort(accountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			accountCursor.close(); 
		} catch (Exception e) { 
	       e.printStackTrace();
		} finally {
			 dbAccounts.close();
		} 
		 
		setContentView(R.layout.attachment_list);
		 
		Intent incomingIntent = getIntent(); 
		// Without "ATT_DETAILS" no rows are built and the list stays empty.
		if (incomingIntent.getStringExtra("ATT_DETAILS") != null) {
			mailId = incomingIntent.getStringExtra("MAILID");
			attachDetails = incomingIntent.getStringExtra("ATT_DETAILS");
			String[] rows;
			rows = attachDetails.split("\u001e");
			attachLabels = new String[rows.length];
			for(int x=0; x<rows.length; x++) {
				String[] vals = rows[x].split("\u001d");
				attachLabels[x] = vals[0] + " (" + vals[1] + " Bytes" + ")";
			}
			// Split the same way as the labels, so each tag lines up with its label by index.
			attachTags = attachDetails.split("\u001e");

			loadAttachments();
		}
	}

	
	protected void onDestroy() {
		if(!paused)
			SyncSchedules.isLocked = false;
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) { }
		super.onDestroy();
	}

	
	/**
	 * Back unregisters the receiver early; a failure is ignored because onDestroy tries again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: 
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) { }
			}

		return super.onKeyDown(keyCode, event);
	}

	
	protected void onPause() {
		super.onPause();
		// EASSync.suspended tells onResume that a pause happened, so the PIN check runs.
		paused = isFinishing();
		EASSync.suspended = true;
        Calendar now = Calendar.getInstance();
        Date nowDate = now.getTime();
        now.setTime(nowDate);
		// Equal to the current time in milliseconds; the round trip through Date does not change
		// it.
		pausedAtMillis = now.getTimeInMillis();
	}

	protected void onResume() {
		super.onResume();
		IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// The same receiver is registered for screen-on and for screen-off.
		registerReceiver(screenReceiver, screenStateFilter);
		
		screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenStateFilter);

		// The check runs only after a pause, and the flag is cleared at once so it runs once per
		// resume.
		if(EASSync.suspended)
		{
			EASSync.suspended = false;
			AccountSettingsDb dbAccounts = new AccountSettingsDb(this);
			try {
				Cursor accountCursor = dbAccounts.queryAccount( "DB_EAS_ACCOUNT");
				accountCursor.moveToFirst();
				String lastSessionDate = "";
				int rememberPinHrs = 0;
				int inactiveMin = 0;
				String sServerType = "";
				long inactiveMilis = 0;
				lastSessionDate = accountCursor.getString( accountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				rememberPinHrs = accountCursor.getInt( accountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			 
				inactiveMin = accountCursor.getInt( accountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				sServerType = accountCursor .getString(accountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				// A positive INACTIVE_TIME counts as minutes for server type "2.5" and as seconds
				// otherwise. For example, 5 gives 300000 ms or 5000 ms. When it is not positive, a
				// REMEMBER_PIN of 1, 3 or 5 gives that many times 60000 ms.
				if(inactiveMin > 0) {
					if(sServerType.equals("2.5"))
						inactiveMilis = inactiveMin * 60 * 1000;
					else
						inactiveMilis = inactiveMin * 1000;
				}
				else if(rememberPinHrs == 1 || rememberPinHrs == 3 || rememberPinHrs == 5) 
					inactiveMilis = rememberPinHrs * 60 * 1000;
				else 
					inactiveMilis = 0;
				accountCursor.close();
			    Calendar now = Calendar.getInstance();
			    Date nowDate = now.getTime();
			    now.setTime(nowDate);
				long resumedAtMillis = now.getTimeInMillis();
				// Milliseconds between the recorded pause and this resume.
				long deltaTime = resumedAtMillis - pausedAtMillis;
				// This branch clears resumedFromPause and requires the PIN only once elapsed time
				// reaches the limit, under either the INACTIVE_TIME rule or INACTIVE_TIME -1 with
				// REMEMBER_PIN 1, 3 or 5.
				if(resumedFromPause) {
					resumedFromPause = false;
					if((inactiveMin > 0 && deltaTime >= inactiveMilis) ||
						inactiveMin == -1 && deltaTime >= inactiveMilis && 
							(rememberPinHrs == 1 || rememberPinHrs == 3 || rememberPinHrs == 5)) {
						EASSync.pinRequired = true;
						// A wipe threshold of -1 counts as unset, and 3 is used in its place.
						if(EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
						EASSync.lockMode = 1;
		        		Intent lockIntent = new Intent(this, PausePinEntry.class);
		        		startActivityForResult(lockIntent, 25); 
					}
				} else {
					// Otherwise the PIN is required when REMEMBER_PIN is 0, or when it is 24 and
					// LAST_LOGIN differs from today's day of month, or when it is 1, 3 or 5 and
					// elapsed time reaches the limit. For example, REMEMBER_PIN 24 with LAST_LOGIN
					// "14" on the 15th requires it.
					if(rememberPinHrs == 0 || (rememberPinHrs == 24 &&
					   !lastSessionDate.equals(String.valueOf(now.get(Calendar.DATE)))) ||
					   (deltaTime >= inactiveMilis && 
					   (rememberPinHrs == 1 || rememberPinHrs == 3 || rememberPinHrs == 5))) { 
						EASSync.pinRequired = true;
						if(EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
						EASSync.lockMode = 1;
			    		Intent lockIntent = new Intent(this, PausePinEntry.class);
			    		// Request code 25 brings the result back to onActivityResult, which closes
			    		// this screen if a wipe became pending.
			    		startActivityForResult(lockIntent, 25); 
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbAccounts.close();
			}
		}
	}

}
