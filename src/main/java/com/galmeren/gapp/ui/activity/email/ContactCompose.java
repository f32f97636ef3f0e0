/*
 * Lets the user pick recipients from the phone's contacts, or enter a filter, and hand them back
 * to the caller. Which menu appears depends on the "ACTION" extra. For an email compose, the To,
 * Cc and Bcc items append the typed contact to comma-separated strings, and Done returns all
 * three. For email filters, the typed text is returned as a filter. A second tab runs a directory
 * search on a worker thread, and the results come back through the two handlers.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.util.ArrayList;

public class ContactCompose extends TabActivity {

	/**
	 * Holds the data column of every phone contact method row found in onCreate; it feeds the
	 * auto-complete adapter.
	 */
	ArrayList contactNames = null;
	 AccountSettings account = new AccountSettings();
	 boolean filterEnabled = true;
	 /**
	  * When set, the next searchDirectory run first processes a sync batch and then clears the
	  * flag.
	  */
	 boolean syncPending = false;
	 String mailId = "";
	/**
	 * Captured in onPause, so onDestroy can tell whether the activity was closing on purpose.
	 */
	private boolean finishing;
	 /**
	  * Comma-separated recipient lists built by appendContact and returned by the Done menu item.
	  */
	 private String addTo = "";
	 private String addCc = "";
	 private String addBcc = ""; 
	 android.app.Application application;
	 Context context;
	 String action = "";
	 /**
	  * progressHandler receives batch progress, and resultHandler receives the search outcome:
	  * what 0 with an "errMsg" string, or an empty what 1 on success.
	  */
	 Handler progressHandler = new ContactMessageHandler(this);
	 Handler resultHandler = new ContactResultHandler(this);
	
	/**
	 * Category 1, 2 or 3 selects To, Cc or Bcc. For example, with addTo "a@x" and typed text
	 * "b@y", addTo becomes "a@x, b@y". An empty list gets no leading separator, and any other
	 * category changes nothing except clearing the field.
	 */
	private void appendContact(int category) {
		AutoCompleteTextView acTextView = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
		String name = acTextView.getText().toString();
		switch (category) {
		case 1:
			addTo = addTo.length() == 0 ? "" : addTo + ", ";
			addTo += name;
			break;
		case 2:
			addCc = addCc.length() == 0 ? "" : addCc + ", ";
			addCc += name;
			break;
		case 3:
			addBcc = addBcc.length() == 0 ? "" : addBcc + ", ";
			addBcc += name;
			break;
		default:
			break;
		}
		// The field is cleared after each append so the next contact starts fresh.
		acTextView.setText("");
	}

	// Runs the search under a wake lock and reports the outcome through resultHandler
	static void searchDirectory(ContactCompose compose) {
		// Each path releases the wake lock before posting its result to resultHandler.
		Message msg = new Message();
		Bundle data = new Bundle();
		PowerManager.WakeLock wakeLock = ((PowerManager) compose.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
		wakeLock.acquire();
		try {
			if (compose.syncPending) {
				compose.syncPending = false;
				EASController.getInstance(compose.application);
				EASController.processBatch(compose.account, compose.progressHandler);
			}
			// If a wipe is pending after the optional batch, the search is skipped and an error is
			// posted instead.
			if (PolicyManager.deviceWipePending) {
				// finishActivity(9) closes any child activity this one started with request code
				// 9.
				compose.finishActivity(9);
				wakeLock.release();
				data.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(data);
				msg.what = 0;
				compose.resultHandler.sendMessage(msg);
			} else {
				EASController.getInstance(compose.application);
				EASController.runSync(compose.account, compose.mailId);
				compose.finishActivity(9);
				wakeLock.release();
				// A cancelled fetch sends no success message, and the flag is reset so only this
				// one result is dropped.
				if (!EASSync.syncCancelled)
					compose.resultHandler.sendEmptyMessage(1);
				// The flag is reset so that only this one result is dropped.
				EASSync.syncCancelled = false;
			}
		} catch (EasException e) {
			compose.finishActivity(9);
			wakeLock.release();
			data.putString("errMsg", e.getMessage());
			msg.setData(data);
			msg.what = 0;
			compose.resultHandler.sendMessage(msg);
		}
	}

	
	/**
	 * Shows a progress screen with request code 33, then starts an AccountLoadThread bound to this
	 * activity.
	 */
	void searchContacts() {
		 Intent progressIntent = new Intent(ContactCompose.this, ProgressView.class);
		 String sText = getString(R.string.msg_searching_contacts);
		 progressIntent.putExtra("PROGRESSBAR_LABEL", sText);
		 startActivityForResult(progressIntent, 33);
		 Thread contactThread = new AccountLoadThread(this);
		 contactThread.start();
	}

	void showError(String sError) {
		 AlertDialog dlgErr = new android.app.AlertDialog.Builder(ContactCompose.this).setTitle(R.string.search_label)
		 .setIcon(android.R.drawable.ic_dialog_alert).setMessage(sError)
		 .setPositiveButton(android.R.string.ok, new WipeDialogListener(this))
		         .create();
		 dlgErr.show();

	}

	/**
	 * Only request code 0 is handled: the child's result data is passed through unchanged as this
	 * activity's OK result, and the activity closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 0:
			setResult(RESULT_OK, data);
			finish();
 			break;
		}

	}

	public void onCreate(Bundle savedInstanceState) {

		// The action is read before super.onCreate and drives onPrepareOptionsMenu.
		action = getIntent().getStringExtra("ACTION");
		mailId = "";
		super.onCreate(savedInstanceState);
        application = getApplication();
        context = this;
		setContentView(R.layout.contactsearch);
		 TabHost tabHost = getTabHost(); 
		 tabHost.addTab(tabHost.newTabSpec("tab_native")
			.setIndicator(getString(R.string.phone_label))
				.setContent(R.id.frameNative));
		  tabHost.addTab(tabHost.newTabSpec("tab_corp")
		  .setIndicator(getString(R.string.corp_directory_label))
		.setContent(R.id.frameCorpDir));
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(new ContactTabListener(this)); 
		// Reads the data column of contact method rows whose kind is 1, ordered by person.
		Cursor cursor = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
		new String[] { 
				"person",
				"kind",
				"data" 
		},
		"kind=1", null, "person ASC");
		contactNames = new ArrayList();
		// An empty result leaves contactNames empty, so the auto-complete has no suggestions.
		if (cursor.moveToFirst()) { 
		  int name = cursor.getColumnIndex("data");
		  do 
		  { 
		   String contactName = cursor.getString(name);
		   contactNames.add(contactName); 
		  }while (cursor.moveToNext()); 
		}
		if (cursor != null) 
		   cursor.close(); 
		AutoCompleteTextView actvPhNative = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
		ArrayAdapter aaNative = 
		new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, contactNames.toArray());
		actvPhNative.setAdapter(aaNative);
		registerForContextMenu(actvPhNative);
		findViewById(R.id.txtVwContNative);
		EditText edtTxtFilter = (EditText) findViewById( R.id.txtVwContCorpDir);
		Button btnContCorpGo = (Button) findViewById( R.id.btnContCorpGo );
		// The Go and Clear buttons on the directory tab both act on the same filter field.
		btnContCorpGo.setOnClickListener( new ContactSearchListener(this, edtTxtFilter) ); 
		Button btnContCorpClear = (Button) findViewById( R.id.btnContCorpClear ); 
		btnContCorpClear.setOnClickListener( new ContactClearListener(this, edtTxtFilter) ); 

	}


	/**
	 * The shared lock flag is cleared only when the activity was not finishing at its last pause.
	 */
	protected void onDestroy() {
		if(!finishing)
			SyncSchedules.isLocked = false;
		super.onDestroy();
	}

	/**
	 * Item ids match those added in onPrepareOptionsMenu: 0, 1 and 2 append to To, Cc or Bcc. 4
	 * returns the typed text as "ADD_FILTER", and 3 returns all three recipient strings.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			appendContact(1);
			return true;

		case 1:
			appendContact(2);
			return true;

		case 2:
			appendContact(3);
			return true;

		case 4:
			AutoCompleteTextView actTxtVw = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
			String filter = actTxtVw.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("ADD_FILTER", filter);
			setResult(RESULT_OK, intent);
			finish();
			return true;

		case 3:
			Intent data = new Intent();
			data.putExtra("ADD_TO", addTo);
			data.putExtra("ADD_CC", addCc);
			data.putExtra("ADD_BCC", addBcc);
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	protected void onPause() {
		finishing = isFinishing();
		super.onPause();
	}

	/**
	 * The menu is rebuilt on each display. For email filters, the add item shows only while
	 * filterEnabled is true; otherwise the menu stays empty.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (action.equalsIgnoreCase("compose_email")) {
			menu.add(0, 0, 0, R.string.to_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, 1, 0, R.string.cc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, 2, 0, R.string.bcc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, 3, 0, R.string.done_menu).setIcon(R.drawable.ic_menu_mark);
		} else if (action.equalsIgnoreCase("email_filters")) {
			if (filterEnabled)
				menu.add(0, 4, 0, R.string.caldayview_addnew).setIcon( android.R.drawable.ic_menu_add );
			else
				menu.clear();
		}
		return true;
	}
}
