/*
 * Lets the user edit a comma-separated list of e-mail alert filters, offering the device's contact
 * e-mail addresses as autocomplete suggestions and hiding the search button for account type 17.
 * onCreate reads the account type and the stored filters from the settings database, saveFilters
 * reduces the edited text to bare addresses, writes it back and closes the screen, and
 * onActivityResult appends an address returned under request code 0. onPause records the pause
 * time, and onResume compares the elapsed time with the account's PIN settings to open
 * PausePinEntry under request code 25. State is shared through static fields of EASSync,
 * PolicyManager and SyncSchedules.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Class for managing custom email alert filters, and setting specific alert
 * filters.
 */
public class EmailFilters extends Activity
{
	String filterText = "";
	ArrayList contactEmails = null;
	/**
	 * Static, so it keeps the last value read by any instance; it is -1 only until a read
	 * succeeds.
	 */
	private static short accountType = -1;
	BroadcastReceiver screenReceiver = new ScreenStateReceiver(EmailFilters.this);
	Context context;
	long pauseTime = 0;
	/**
	 * When true, onResume uses the interval test below instead of the general PIN test, then
	 * clears it.
	 */
	boolean pinCheckPending = false;
	/**
	 * Captured in onPause from isFinishing() and read by onDestroy.
	 */
	private boolean finishing;

	/**
	 * Reduces the entered filters to bare e-mail addresses, stores them and closes the screen.
	 */
	static void saveFilters(EmailFilters filters)
	{
		AccountSettingsDb sdb = new AccountSettingsDb(filters.context);
		try
		{
			EditText txtEmFilterMid = (EditText) filters.findViewById(R.id.txtEmFilterMid);
			if (txtEmFilterMid.getText() != null)
				filters.filterText = txtEmFilterMid.getText().toString();

			// Keep only the address part of each entry, dropping quoted display names
			String addresses = "";
			String[] entries = filters.filterText.replaceAll("\".*?\"", "").split("[,;]");
			for (int i = 0; i < entries.length; i++)
			{
				// The prefix is built from the addresses already collected, so a comma goes only
				// between entries.
				String prefix = addresses.length() > 0 ? addresses + "," : "";
				String address = "";
				if (entries[i].indexOf("<") >= 0)
					address = entries[i].substring(entries[i].indexOf("<") + 1);
				// Only a bracketed entry can reach this cut, because address is still empty
				// otherwise.
				if (address.indexOf(">") >= 0)
					address = address.substring(0, address.indexOf(">"));
				// An entry with no angle brackets is kept whole only if it contains "@".
				if (entries[i].indexOf("<") == -1 && entries[i].indexOf(">") == -1 && entries[i].indexOf("@") >= 0)
					address = entries[i];
				addresses = prefix + address;
			}
			filters.filterText = addresses;

			// Only the EMAIL_ALERT_FILTERS column is written.
			sdb.writeAccount("DB_EAS_SETTINGS", new String[] { "EMAIL_ALERT_FILTERS" }, new String[] { filters.filterText });
			// If anything above throws, these steps are skipped and the screen stays open.
			filters.setResult(RESULT_OK, null);
			filters.finish();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			sdb.close();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		try
		{
			// Android delivers the result before onResume, so clearing the flag here keeps
			// onResume from running its PIN check after a child activity returns.
			EASSync.appPaused = false;

			if(PolicyManager.deviceWipePending)
			{
				try{ unregisterReceiver(screenReceiver); } catch(Exception ex){}
				finish();
				return;
			}
	
			switch (requestCode)
			{
				// Request 25 is the PausePinEntry screen started from onResume.
				case 25: if(PolicyManager.deviceWipePending) { try{ unregisterReceiver(screenReceiver); } catch(Exception ex){} finish();return;} break;
				
				case 0:
					String filter;
					EditText txtEmFilterMid = (EditText) findViewById(R.id.txtEmFilterMid);
					if (data != null)
					{
						filter = data.getStringExtra("ADD_FILTER");
						if (filter != null && filter.length() > 0)
						{
							String currentFilter = txtEmFilterMid.getText().toString().length() == 0 ? "" : txtEmFilterMid.getText().toString().trim();
							if (currentFilter.length() > 0 && !currentFilter.endsWith(","))
								currentFilter += ",";
							currentFilter += filter;
							txtEmFilterMid.setText(currentFilter);
						}
						Spannable spn = txtEmFilterMid.getText();
						// Moves the caret to the end of the text.
						Selection.setSelection(spn, spn.length());
					}
					break;
			}
		} catch (Exception ex) {}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		EASSync.appPaused = false;
		setContentView(R.layout.email_filters);
		
		context = this;
		
		AccountSettingsDb asdb = new AccountSettingsDb(context);
		
		try
		{
			//Set UI properties based on Account Type
			getApplicationContext();
			// Reads the first account row; if the table is empty the exception is caught and
			// accountType keeps its earlier value.
			Cursor accountType = asdb.queryAccount("DB_EAS_ACCOUNT");	
		    accountType.moveToFirst();
				
			short type = accountType.getShort(accountType.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			accountType.close();
			EmailFilters.accountType = type;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			asdb.close();
		}
		
		Button searchFilber = (Button)findViewById(R.id.btnEmfilterSearch);
		if (accountType == 17)
			searchFilber.setVisibility(View.GONE);
		
        // Asks the contacts provider for e-mail entries only, ordered by person, to feed the
        // autocomplete list.
        Cursor people = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
                new String[] {  Contacts.ContactMethods.PERSON_ID,
        				Contacts.ContactMethods.KIND,
        				Contacts.ContactMethods.DATA
						},
                Contacts.ContactMethods.KIND + "=" + Contacts.KIND_EMAIL,
                null,
                "person ASC");
        
        contactEmails = new ArrayList();
        if(people.moveToFirst())
        {
        	int emColumn = people.getColumnIndex(Contacts.ContactMethodsColumns.DATA);
        	do
        	{
        		String email = people.getString(emColumn);
        		contactEmails.add(email);
        	}
        	while(people.moveToNext());
        }
        if(people != null)
        	people.close();
		
		//Retrieve the saved alert filters from DB
		AccountSettingsDb edb = new AccountSettingsDb(context);
		try
		{
			Cursor eacc = edb.queryAccount("DB_EAS_SETTINGS");
			eacc.moveToFirst();
			// A null stored value is shown as an empty field.
			String currentFilter = eacc.getString(eacc.getColumnIndexOrThrow("EMAIL_ALERT_FILTERS"));
			eacc.close();
			
			MultiAutoCompleteTextView emails = (MultiAutoCompleteTextView)findViewById(R.id.txtEmFilterMid);
			emails.setHint(getString(R.string.hint_email_ids));
			emails.setSingleLine();
			// The comma tokenizer lets each comma-separated address complete on its own.
			emails.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
			filterText = currentFilter != null ? currentFilter : "";
			emails.setText(filterText);
			@SuppressWarnings("unchecked")
			Object[] ea = new Object[contactEmails.size()];
			ea = contactEmails.toArray(ea);
			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, ea);
			emails.setAdapter(adapter);
			
			Button save = (Button)findViewById(R.id.btnEmfilterSet);
			// The search listener is attached even when the button is hidden for type 17.
			save.setOnClickListener(new UnregisterFiltersListener(EmailFilters.this));
			searchFilber.setOnClickListener(new OpenSearchGalListener(EmailFilters.this));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			edb.close();
		}	
	}
	
	@Override
	protected void onDestroy()
	{
		// SyncSchedules.isLocked is released only when the activity was not finishing at its last
		// pause.
		if(!finishing)
			SyncSchedules.isLocked = false;		

		// unregisterReceiver throws if the receiver is not registered, which the empty catch
		// absorbs.
		try{ unregisterReceiver(screenReceiver); } catch(Exception ex){}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg)
	{
		// Key events received.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// The receiver is removed before the default back handling closes the activity.
				try{ unregisterReceiver(screenReceiver); }catch(Exception e){}
				break;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		finishing = isFinishing();
		
		EASSync.appPaused = true;

		//Record time when app went to background
		Calendar time = Calendar.getInstance();
		Date d = time.getTime();
		time.setTime(d);
		pauseTime = time.getTimeInMillis();
		//Remember to compare present time while resuming
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The same receiver is registered once per filter, so it receives both screen-on and
		// screen-off broadcasts.
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenOnFilter);
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenOffFilter);
		
		// Runs only after onPause set the flag and no activity result cleared it.
		if(EASSync.appPaused)
		{
			EASSync.appPaused = false;
			//If remember pin is between 1 and 5 minutes and time since pause > remember pin time, invoke PIN check
			//Record the time at OnResume to recheck with time at onPause
			AccountSettingsDb sdb = new AccountSettingsDb(context);
			try
			{
				Cursor eacc = sdb.queryAccount("DB_EAS_ACCOUNT");
				eacc.moveToFirst();
				String lastLogin = eacc.getString(eacc.getColumnIndexOrThrow("LAST_LOGIN"));
				int pin = eacc.getInt(eacc.getColumnIndexOrThrow("REMEMBER_PIN"));
				int interval = eacc.getInt(eacc.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverVersion = eacc.getString(eacc.getColumnIndexOrThrow("SERVER_TYPE"));
				long timeIntervalMillis = 0;
					
				// A positive INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds
				// otherwise, e.g. 5 gives 300000 or 5000 ms; without it, REMEMBER_PIN 1, 3 or 5
				// counts minutes, e.g. 3 gives 180000 ms, and any other case leaves 0.
				if(interval > 0)
					if(serverVersion.equals("2.5"))
						timeIntervalMillis = (interval * 60 * 1000);
					else
						timeIntervalMillis = (interval * 1000);
				else
				{
					if (pin == 1 || pin == 3 || pin == 5)
						timeIntervalMillis = (pin * 60 * 1000);
				}
				
				eacc.close();
				
				Calendar current = Calendar.getInstance();
				Date currentTime = current.getTime();
				current.setTime(currentTime);
				long resumeTime = current.getTimeInMillis();
				long pausedTime = resumeTime - pauseTime;
				
				// The pending path prompts only when the interval has elapsed; otherwise the next
				// test prompts for PIN 0, for PIN 24 when LAST_LOGIN differs from today's day of
				// the month, or when the 1, 3 or 5 minute window has passed.
				if(pinCheckPending)
				{
					pinCheckPending = false;
					if((interval > 0 && pausedTime >= timeIntervalMillis) || (interval == -1 && pausedTime >= timeIntervalMillis && (pin == 1 || pin == 3 || pin == 5)))
					{
						EASSync.pinRequired = true;
						// Sets a threshold of 3 only when none has been set, which is marked by
						// -1.
						if(EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
						EASSync.pinTrigger = 1;
						Intent pauseIntent = new Intent(this, PausePinEntry.class);
						// The result comes back to onActivityResult under request code 25.
						startActivityForResult(pauseIntent, 25);
					}
				}
				else if(pin == 0 || (pin == 24 && !lastLogin.equals(String.valueOf(current.get(Calendar.DATE)))) || (pausedTime >= timeIntervalMillis && (pin == 1 || pin == 3 || pin == 5)))
				{
					EASSync.pinRequired = true;
					if(EASSync.deviceWipeThreshold == -1)
						EASSync.deviceWipeThreshold = 3;
					EASSync.pinTrigger = 1;
					Intent pauseIntent = new Intent(this, PausePinEntry.class);
					startActivityForResult(pauseIntent, 25);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				sdb.close();
			}
		}
	}
}
