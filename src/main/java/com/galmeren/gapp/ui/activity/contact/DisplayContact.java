/*
 * Shows one directory contact, picked by the "INDEX" extra from GALContactList.contactEntries,
 * with its non-blank phone numbers and email addresses as checkboxes and its organisation details
 * as text. onCreate builds the lists through fillContactFields and hands the counts to the email,
 * SMS and call button listeners and the checkbox listeners. dialNumber starts a call with request
 * code 1, and onActivityResult then unchecks the phone or email checkbox range. onPause records
 * when the screen was left, and onResume compares the time away with the account's inactivity
 * settings and may start PausePinEntry with request code 25. The options menu copies the contact
 * into the local contact database unless an entry with the same names already exists.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;

public class DisplayContact extends Activity
{
	public static String pendingMessage = "";

	/**
	 * Position of the shown contact in GALContactList.contactEntries; every lookup in this class
	 * reads that shared array at this index.
	 */
	private int contactIndex;
	/**
	 * Filled by fillContactFields with one label-plus-number string per non-blank phone;
	 * dialNumber sets it to null after starting a call.
	 */
	String phoneLabels[] = null;
	String emailAddresses[] = null;
	/**
	 * Set to false by onCreate when the contact has no phone numbers (the next flag does the same
	 * for email addresses).
	 */
	boolean hasPhoneNumbers = true;
	boolean hasEmailAddresses = true;
	/**
	 * Request code for the call intent; onActivityResult treats code 1 as the return from a call.
	 */
	private final int defaultAction = 1;
	/**
	 * Kept from onCreate so uncheckBoxes knows how many ids, counting from 10000 (phones) or 20000
	 * (emails), to reset.
	 */
	private int phoneCount = 0;
	private int emailCount = 0;
	/**
	 * When non-null, the back key puts this array back into GALContactList.contactEntries and then
	 * clears it.
	 */
	ContactRecord[] savedContacts = null;
	/**
	 * Time stamp from onPause; onResume subtracts it from the current time to get how long the
	 * screen was away.
	 */
	long pausedAtMillis = 0L;	
	boolean pendingPinCheck = false;
	BroadcastReceiver screenReceiver = new TaskGroup(this);
	/**
	 * Holds isFinishing() as seen in onPause, so onDestroy clears SyncSchedules.isLocked only when
	 * the activity was not already finishing.
	 */
	private boolean finishingOnPause;

	/**
	 * Builds phoneLabels and emailAddresses in two passes each: first count the non-blank entries
	 * to size the array, then fill it in source order.
	 */
	private void fillContactFields()
	{
		ContactRecord currentContact = GALContactList.contactEntries[this.contactIndex];

		String[] phoneNumbers = currentContact.getPhones();
		int nItemCount = phoneNumbers.length;
		int validNumbers = 0;
        for (int itemIndex = 0; itemIndex < nItemCount; ++itemIndex)
        {        
	        if(phoneNumbers[itemIndex].trim().length() > 0)
	        {
	        	validNumbers = validNumbers + 1;
			}
        }
        phoneLabels = new String[validNumbers];
        validNumbers = 0;
        String phoneNumLabel = "";
		for (int itemIndex = 0; itemIndex < nItemCount; ++itemIndex)
		{
			// The label depends on the position in getPhones(): 0 fax, 1 home, 2 mobile, 3 other,
			// 4 work. For example, {"", "123", "", "", "456"} gives two entries, home label +
			// "123" and work label + "456".
			if(itemIndex == 0)
			{
				phoneNumLabel = getString(R.string.fax_label);
			}
			else if(itemIndex == 1)
			{
				phoneNumLabel = getString(R.string.home_contact_label);
			}
			else if(itemIndex == 2)
			{
				phoneNumLabel = getString(R.string.mobile_label);
			}
			else if(itemIndex == 3)
			{
				phoneNumLabel = getString(R.string.other_label);
			}
			else if(itemIndex == 4)
			{
				phoneNumLabel = getString(R.string.work_label);
			}
			if(phoneNumbers[itemIndex].trim().length() > 0)
			{
            	phoneLabels[validNumbers++] = phoneNumLabel + phoneNumbers[itemIndex].trim();
 			}
		}
        
		validNumbers = 0;
		// Each of the three email slots counts only when it is non-blank after trimming, so the
		// array has no gaps; for example, blank email1 with email2 and email3 set gives a
		// two-element array.
		int nEmailCount = currentContact.getEmail1().trim().length() > 0 ? 1 : 0;
		
        if(currentContact.getEmail2().trim().length() > 0)
        {
        	nEmailCount++;
		}
        
        if(currentContact.getEmail3().trim().length() > 0)
        {
        	nEmailCount++;
        }

        emailAddresses = new String[nEmailCount];
        if (currentContact.getEmail1().trim().length() > 0)
        {
        	emailAddresses[validNumbers++] = currentContact.getEmail1().trim();
        }
        if (currentContact.getEmail2().trim().length() > 0)
        {
        	emailAddresses[validNumbers++] = currentContact.getEmail2().trim();
		}
        if (currentContact.getEmail3().trim().length() > 0)
        {
			emailAddresses[validNumbers] = currentContact.getEmail3().trim();
		}
    }

	/**
	 * Checkbox ids are consecutive from chboxStartId, as assigned in onCreate, so nCount must not
	 * exceed the number of boxes created there.
	 */
	final void uncheckBoxes(int chboxStartId, int nCount)
	{
		int i = 0;
		while (i < nCount)
		{
			final CheckBox checkBox = ((CheckBox) findViewById(chboxStartId + i));
			checkBox.setChecked(false);
			i++;
		}
	}

	static void showContactAlert(DisplayContact contact, int messageId)
	{
		new AlertDialog.Builder(contact).setTitle(R.string.contact_label).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(messageId).setPositiveButton(R.string.ok_button, null).create().show();
	}

	/**
	 * Removes every character that is not an ASCII digit, so "+1 (555)" becomes "1555".
	 */
	static String keepDigits(String phoneNumber)
	{
		return phoneNumber.replaceAll("[^0-9]", "");
	}

	/**
	 * Marks the app as in the background before the call so that onResume runs the PIN check on
	 * return.
	 */
	final void dialNumber(String phoneNumber)
	{
		EASSync.appInBackground = true;
		// Takes the text from the first colon to the end of the line. For example, "Mobile: +1
		// (555) 0100" gives ": +1 (555) 0100", and keepDigits turns that into "tel:15550100".
		final String selectedNumber = phoneNumber.substring(phoneNumber.indexOf(":"), phoneNumber.length());
		try
		{
			final Uri uri = Uri.parse("tel:" + keepDigits(selectedNumber).trim());
			final Intent intent = new Intent("android.intent.action.CALL", uri);
	  		// Any exception from parsing or starting the call is swallowed; the result comes back
	  		// through onActivityResult with request code 1.
	  		startActivityForResult(intent, defaultAction);
		}
		catch (Exception e) {}
		phoneLabels = null;
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// A return from the call (code 1) leaves appInBackground true, so the onResume that
			// follows checks for a PIN; every other request code clears it, so that check is
			// skipped.
			if(requestCode != 1)
			{
				EASSync.appInBackground = false;
			}

			// A pending device wipe closes the screen before any checkbox handling.
			if (PolicyManager.deviceWipePending)
			{
				try
				{
					unregisterReceiver(screenReceiver);
				}
				catch (Exception e) {}
				finish();
				return;
			}
			switch(requestCode)
			{
				case 0:
				{
					// Codes 0 and 1 reset the phone checkboxes and code 2 resets the email
					// checkboxes, ready for the next selection.
					uncheckBoxes(10000, phoneCount);
					break;
				}
				case 1:
				{
					uncheckBoxes(10000, phoneCount);
					break;
				}
				case 2:
				{
					uncheckBoxes(20000, emailCount);
					break;
				}
				case 25:
				{
					if (PolicyManager.deviceWipePending)
					{
						try
						{
							unregisterReceiver(screenReceiver);
						}
						catch (Exception e) {}
						finish();
						break;
					}
				}
				default:
				{
					break;
				}
			}
		}
		catch (Exception e) {}
	}

	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EASSync.appInBackground = false;
		setContentView(R.layout.contactmisc);
		final Intent startingIntent = getIntent();
        final Bundle bundle = startingIntent.getExtras();
        // The extra must be a valid index into GALContactList.contactEntries; no bounds check is
        // made.
        contactIndex = bundle.getInt("INDEX");
		// Joins the non-empty first, middle and last names, each of the first two followed by a
		// space.
		StringBuffer ContactDisplayName = new StringBuffer();
		if (GALContactList.contactEntries[contactIndex].getFirstName().length() > 0)
		{
			ContactDisplayName.append(GALContactList.contactEntries[contactIndex].getFirstName() + " ");
		}
		if (GALContactList.contactEntries[contactIndex].getMiddleName().length() > 0)
		{
			ContactDisplayName.append(GALContactList.contactEntries[contactIndex].getMiddleName() + " ");
		}
		if (GALContactList.contactEntries[contactIndex].getLastName().length() > 0)
		{
			ContactDisplayName.append(GALContactList.contactEntries[contactIndex].getLastName());
		}
		final Button btnSendEmail = (Button) findViewById(R.id.btnContactEmail);
		final Button btnCall = (Button) findViewById(R.id.btnContactCall);
		final Button btnSms = (Button) findViewById(R.id.btnContactSms);
		final TextView contactTitle = (TextView) findViewById(R.id.lblContactDisplayTitle);
		contactTitle.setText(ContactDisplayName.toString());
		final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relLayoutPhNumDisplay);
		relativeLayout.removeAllViews();
		int lastId = R.id.lblPhoneNumber;

		// Must run before the counts below are read, because it creates phoneLabels and
		// emailAddresses.
		fillContactFields();
		int phoneItemCount = phoneLabels.length;
		phoneCount = phoneItemCount;
		int emailItemCount = emailAddresses.length;
		emailCount = emailItemCount;
		btnSendEmail.setOnClickListener(new ComposeEmailClickListener(this, emailItemCount));
		btnSms.setOnClickListener(new SendSmsClickListener(this, phoneItemCount, this));
		btnCall.setOnClickListener(new PhoneSelectClickListener(this, phoneItemCount));

		// With no phones, the email label is attached below the separator in place of the hidden
		// phone label, and the call and SMS buttons are disabled.
		if (phoneItemCount == 0)
		{
			final TextView lblEmail = (TextView) findViewById(R.id.lblEmailAddress);
			final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lblEmail.getLayoutParams();
			rlp.addRule(RelativeLayout.BELOW, R.id.contactSeperator);
			lblEmail.setLayoutParams(rlp);
			final TextView lblPhone = (TextView) findViewById(R.id.lblPhoneNumber);
			lblPhone.setVisibility(View.INVISIBLE);
			btnCall.setEnabled(false);
			btnSms.setEnabled(false);
			hasPhoneNumbers = false;
		}

		// Phone checkboxes get ids from 10000 on, email checkboxes from 20000 on
		for (int itemIndex = 0; itemIndex < phoneItemCount; ++itemIndex)
		{
			final CheckBox checkBox = new CheckBox(this);
			checkBox.setText(phoneLabels[itemIndex]);
			checkBox.setId(10000 + itemIndex);
			checkBox.setOnCheckedChangeListener(new EmailCheckChangeListener(this, emailItemCount, phoneItemCount, btnSendEmail, btnCall));
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, lastId);
			relativeLayout.addView(checkBox, params);
			lastId = 10000 + itemIndex;
		}
		final RelativeLayout emailRelativeLayout = (RelativeLayout) findViewById(R.id.relLayoutEmailAddDisplay);
		emailRelativeLayout.removeAllViews();
		if (emailItemCount == 0)
		{
			final TextView lblEmail = (TextView) findViewById(R.id.lblEmailAddress);
			lblEmail.setVisibility(View.INVISIBLE);
			btnSendEmail.setEnabled(false);
			hasEmailAddresses = false;
		}
		lastId = R.id.lblEmailAddress;
		for (int itemIndex = 0; itemIndex < emailItemCount; ++itemIndex)
		{
			final CheckBox checkBox = new CheckBox(this);
			checkBox.setText(emailAddresses[itemIndex]);
			checkBox.setId(20000 + itemIndex);
			checkBox.setOnCheckedChangeListener(new PhoneCheckChangeListener(this, phoneItemCount, btnSms, btnCall));
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, lastId);
			emailRelativeLayout.addView(checkBox, params);
			lastId = 20000 + itemIndex;
		}
		TextView lblOrganisation;
		TextView lblOrganisationVal;
		// The organisation labels are hidden only when company, job title and office location are
		// all empty; otherwise each non-empty part goes on its own captioned line.
		if ((GALContactList.contactEntries[contactIndex].getCompanyName().length() == 0) &&
				(GALContactList.contactEntries[contactIndex].getJobTitle().length() == 0) &&
				(GALContactList.contactEntries[contactIndex].getOfficeLocation().length() == 0))
		{
			lblOrganisation = (TextView) findViewById(R.id.lblOrganisation);
			lblOrganisation.setVisibility(View.INVISIBLE);
			lblOrganisationVal = (TextView) findViewById(R.id.lblOrganisationVal);
			lblOrganisationVal.setVisibility(View.INVISIBLE);
		}
		else
		{
			final StringBuffer strOrganisation = new StringBuffer();
			if (GALContactList.contactEntries[contactIndex].getCompanyName().length() > 0)
			{
				strOrganisation.append("Company: ");
				strOrganisation.append(GALContactList.contactEntries[contactIndex].getCompanyName().trim());
			}
			if (GALContactList.contactEntries[contactIndex].getJobTitle().length() > 0)
			{
				strOrganisation.append("\nJob Title: ");
				strOrganisation.append(GALContactList.contactEntries[contactIndex].getJobTitle().trim());
			}
			if (GALContactList.contactEntries[contactIndex].getOfficeLocation().length() > 0)
			{
				strOrganisation.append("\nOffice Location: ");
				strOrganisation.append(GALContactList.contactEntries[contactIndex].getOfficeLocation().trim());
			}
			strOrganisation.append("\n");
			lblOrganisationVal = (TextView) findViewById(R.id.lblOrganisationVal);
			lblOrganisationVal.setText(strOrganisation.toString());
		}
    }

	protected void onDestroy()
	{
		// SyncSchedules.isLocked is cleared only when the destroy was not preceded by a finishing
		// pause.
		if (!finishingOnPause)
		{
			SyncSchedules.isLocked = false;
		}
		try
		{
			// The receiver may already be unregistered by the back key or a wipe, so a failure
			// here is ignored.
			unregisterReceiver(screenReceiver);
		}
		catch (Exception e) {}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key code 4 is the back key: it unregisters the screen receiver and restores any saved
		// contact array before normal back handling.
		if (keyCode == 4)
		{
			try
			{
				unregisterReceiver(screenReceiver);
			}
			catch (Exception e) {}
			if (savedContacts != null)
			{
				GALContactList.contactEntries = savedContacts;
				savedContacts = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		ContactDatabase contactDatabase = new ContactDatabase(this);
		try
		{
			// The cipher is set up before any database access and released in the finally block,
			// together with closing the database, whether or not the insert succeeds.
			SyncSchedules.initCipher();
			switch (item.getItemId())
			{
				// Item 1 is the only item added in onPrepareOptionsMenu.
				case 1:
				{
					// Checks for duplicates by matching first, middle and last name exactly; any
					// match at all skips the insert.
					final Cursor tempCursor = contactDatabase.findByFields("DB_EAS_CONTACT_REFERENCE", "FNAME",
							GALContactList.contactEntries[contactIndex].getFirstName(), "MNAME", GALContactList.contactEntries[contactIndex].getMiddleName(), "LNAME", GALContactList.contactEntries[contactIndex].getLastName());
					int dForEachTest = tempCursor.getCount();
					tempCursor.close();
					// This local string shadows the static pendingMessage, so the static field is
					// not changed here.
					String pendingMessage = "Contact already exists";
					if (dForEachTest <= 0)
					{
						// Clears ContactReferenceLoader.contacts and gives the record status 0
						// before it is inserted.
						ContactReferenceLoader.contacts = null;
						GALContactList.contactEntries[contactIndex].setStatus(0);
						contactDatabase.insertContact(GALContactList.contactEntries[contactIndex]);
						pendingMessage = "Contact is added to Phone";
					}
					Toast toast = Toast.makeText(getBaseContext(), pendingMessage, 1);
					toast.setGravity(1, 0, 0);
					toast.show();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			contactDatabase.close();
			SyncSchedules.releaseCipher();
		}
		return super.onContextItemSelected(item);
	}

	protected void onPause()
	{
		super.onPause();
		// Recorded here because onDestroy needs to know whether this pause was part of finishing.
		finishingOnPause = isFinishing();
		EASSync.appInBackground = true;
		final Calendar today = Calendar.getInstance();
		today.setTime(today.getTime());
		// Stores the moment the screen lost focus so onResume can measure the time away.
		pausedAtMillis = today.getTimeInMillis();
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.native_button).setIcon(android.R.drawable.ic_menu_save);
		return super.onPrepareOptionsMenu(menu);
	}

	protected void onResume()
	{
		super.onResume();
		// The screen receiver is registered on every resume for both screen-on and screen-off
		// broadcasts.
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
			registerReceiver(screenReceiver, filter);
			IntentFilter filter1 = new IntentFilter("android.intent.action.SCREEN_OFF");
			registerReceiver(screenReceiver, filter1);
			// The PIN check runs only when the app was marked as in the background, and the flag
			// is cleared first.
			if(EASSync.appInBackground == true)
			{
				EASSync.appInBackground = false;
				final AccountSettingsDb accountDb = new AccountSettingsDb(this);
				try
				{
			        final Cursor accountCursor = accountDb.queryAccount("DB_EAS_ACCOUNT");
			        // Reads settings from the first account row; missing columns throw, and the
			        // catch below handles that.
			        accountCursor.moveToFirst();
			        final String lastLoginDay = accountCursor.getString(accountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			        final int rememberPinSetting = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			        final int inactiveMinutes = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			        final String serverVersion = accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			        
			        long allowedInactiveMillis = 0L;
			        // A positive inactivity value counts as minutes for server type "2.5" and as
			        // seconds otherwise: 5 gives 300000 ms or 5000 ms. Without it, remember-PIN
			        // settings 1, 3 or 5 count as minutes, so 3 gives 180000 ms.
			        if(inactiveMinutes > 0)
			        {
			        	if(serverVersion.equals("2.5"))
			        	{
			        		allowedInactiveMillis = inactiveMinutes * 60 * 1000;
			        	}
			        	else
			        	{
			        		allowedInactiveMillis = inactiveMinutes * 1000;
			        	}
			        }
			        else if(rememberPinSetting == 1 || rememberPinSetting == 3 || rememberPinSetting == 5)
			        {
			        	allowedInactiveMillis = rememberPinSetting * 60 * 1000;
			        }
			        accountCursor.close();
			        final Calendar today = Calendar.getInstance();
			        final long actualInactiveMillis = today.getTimeInMillis() - pausedAtMillis;
	        		// With pendingPinCheck set, a PIN is asked for when the time away reaches the
	        		// limit, either from a positive inactivity value or, when the inactivity value
	        		// is -1, from a remember-PIN setting of 1, 3 or 5; the flag is then cleared.
	        		if (this.pendingPinCheck)
	        		{
	        			this.pendingPinCheck = false;
	        			if (inactiveMinutes > 0 && actualInactiveMillis >= allowedInactiveMillis || inactiveMinutes == -1 && actualInactiveMillis >= allowedInactiveMillis 
	        			&& (rememberPinSetting == 1 || rememberPinSetting == 3 || rememberPinSetting == 5))
			        	{
			        		EASSync.pinRequested = true;
			        		// Sets a default of three to the wipe threshold only when it is still
			        		// -1.
			        		if (EASSync.deviceWipeThreshold == -1)
			        		{
			        			EASSync.deviceWipeThreshold = 3;
			        		}
			        		EASSync.pinEntryCaller = 1;

			        		startActivityForResult(new Intent(this, PausePinEntry.class), 25);
			        	}
	        		}
	        		else if(rememberPinSetting == 0 || ((rememberPinSetting == 24) && !(lastLoginDay.equals(String.valueOf(today.get(Calendar.DAY_OF_MONTH))))) 
			        		|| actualInactiveMillis >= allowedInactiveMillis && (rememberPinSetting == 1 || rememberPinSetting == 3 || rememberPinSetting == 5))
			        {
			        	EASSync.pinRequested = true;
			        	if (EASSync.deviceWipeThreshold == -1)
			        	{
			        		EASSync.deviceWipeThreshold = 3;
			        	}
		        		EASSync.pinEntryCaller = 1;
		        		
			        	// Request code 25 returns to onActivityResult, where a pending wipe closes
			        	// this screen.
			        	startActivityForResult(new Intent(this, PausePinEntry.class), 25);
			        }
		      	}
		      	catch(Exception e)
		      	{
		      		e.printStackTrace();
		        }
		      	finally
		      	{
		      		accountDb.close();
		      	}
			}
	}
}
