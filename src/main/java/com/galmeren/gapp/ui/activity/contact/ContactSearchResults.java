package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Contact Search Results Activity
 */
public class ContactSearchResults extends Activity {

    // Container view to display the results
    ListView listView;
    TextView headerLabel;
    ContactSearchAdapter adapter;
    /**
     * These constants serve both as menu item ids and as request codes. numberTwo is the "view"
     * menu id and also the request code for the contact viewer. numberNine is the request code for
     * the progress screen, so finishActivity(numberNine) closes it.
     */
    private final int numberOne = 1;
    private final int numberTwo = 2;
    private final int numberThree = 3;
    private final int numberFour = 4;
    private final int numberFive = 5;
    private final int numberSix = 6;
    private final int numberSeven = 7;
    private final int numberEight = 8;
    private final int numberNine = 9;
    private final int numberTen = 10;
    private final int numberEleven = 11;
    private final int numberTwelve = 12;
    private final int numberThirteen = 13;
    private final int numberFourteen = 14;
    private final int numberFifteen = 15;
    private boolean wasFinishing;
    int selectedIndex = 0;
    Context appContext;
    String[] names = null;
    String[] details = null;

    String query = "";

    int resultCount = 0;

    // Boolean to indicate a dialog is showing
    boolean busy = false;

    /**
     * Open the Contacts Database and load the search results
     */
    final void loadContacts() {

        // Contacts database
        ContactDatabase conDB;

        // Vars needed for database operations
        Cursor dbCursor = null;

        // Open the database
        conDB = new ContactDatabase(appContext);

        // Attempt to perform the search
        try {

            // Set up the adaptor
            adapter = new ContactSearchAdapter(this, appContext);

            // Perform the search
            dbCursor = conDB.queryContactsByName(query);
            // The row count sets the size of names, details, checked and
            // ContactList.searchResults. All four are indexed by the same position, which is also
            // the list position passed as "ID" to the viewer and editor.
            resultCount = dbCursor.getCount();

            // Get the number of contacts
            if (resultCount == 0) {

                // Empty Contacts List
                names = new String[1];
                details = new String[1];
                // With no results these arrays still get one slot, for the placeholder row. This
                // keeps checked[0] usable by the save-to-native menu handlers.
                // ContactList.searchResults stays at length zero.
                checked = new boolean[1];

                // Show the no result entry
                names[0] = "";
                // The placeholder row has an empty name, and its detail line carries the "no
                // result" text.
                details[0] = getString(R.string.calendar_no_result);

                // Set the label
                headerLabel.setText(getString(R.string.contact_list) + "( 0 )");

            } else {

                // Set up the array size
                names = new String[resultCount];
                details = new String[resultCount];
                checked = new boolean[resultCount];

                // Set the label
                headerLabel.setText(getString(R.string.contact_list) + " ( " + resultCount + " )");

            }

            // Set the search results array
            ContactList.searchResults = new ContactRecord[resultCount];

            // Process the rows if there are any
            if (dbCursor.moveToFirst()) {

                // We have data to process
                int counter = 0;

                // Loop through the data
                do {

                    // Check if we have a pending exit
                    if (EASSync.syncCancelled) {

                        // Skip the row
                        continue;

                    }

                    // Allocate memory for the contact
                    ContactList.searchResults[counter] = new ContactRecord();

                    // Set each returned contact field
                    ContactList.searchResults[counter].setId(textColumn(dbCursor, "_id"));
                    // Every text column is trimmed, and a NULL column reads as an empty string.
                    ContactList.searchResults[counter].setServerId(textColumn(dbCursor, "SERVERID"));
                    ContactList.searchResults[counter].setFirstName(textColumn(dbCursor, "FNAME"));
                    ContactList.searchResults[counter].setMiddleName(textColumn(dbCursor, "MNAME"));
                    ContactList.searchResults[counter].setLastName(textColumn(dbCursor, "LNAME"));
                    ContactList.searchResults[counter].setJobTitle(textColumn(dbCursor, "JOBTITLE"));
                    ContactList.searchResults[counter].setOfficeLocation(textColumn(dbCursor, "OFFICELOCATION"));
                    ContactList.searchResults[counter].setCompanyName(textColumn(dbCursor, "COMPANYNAME"));

                    // Phone Types
                    ContactList.searchResults[counter].setPhone(1, textColumn(dbCursor, "FAX"));
                    ContactList.searchResults[counter].setPhone(2, textColumn(dbCursor, "HOME"));
                    ContactList.searchResults[counter].setPhone(3, textColumn(dbCursor, "MOBILE"));
                    ContactList.searchResults[counter].setPhone(4, textColumn(dbCursor, "OTHER"));
                    ContactList.searchResults[counter].setPhone(5, textColumn(dbCursor, "WORK"));
                    ContactList.searchResults[counter].setEmail1(textColumn(dbCursor, "EMAIL1"));
                    ContactList.searchResults[counter].setEmail2(textColumn(dbCursor, "EMAIL2"));
                    ContactList.searchResults[counter].setEmail3(textColumn(dbCursor, "EMAIL3"));
                    ContactList.searchResults[counter].setImAddress(textColumn(dbCursor, "IM_ADDRESS"));

                    // Address Types
                    ContactList.searchResults[counter].setAddress(1, textColumn(dbCursor, "HOMEADD_STREET"),
                            textColumn(dbCursor, "HOMEADD_CITY"),
                            textColumn(dbCursor, "HOMEADD_STATE"),
                            textColumn(dbCursor, "HOMEADD_COUNTRY"),
                            textColumn(dbCursor, "HOMEADD_POSTALCODE"));


                    ContactList.searchResults[counter].setAddress(2, textColumn(dbCursor, "WORKADD_STREET"),
                            textColumn(dbCursor, "WORKADD_CITY"),
                            textColumn(dbCursor, "WORKADD_STATE"),
                            textColumn(dbCursor, "WORKADD_COUNTRY"),
                            textColumn(dbCursor, "WORKADD_POSTALCODE"));


                    ContactList.searchResults[counter].setAddress(3, textColumn(dbCursor, "OTHERADD_STREET"),
                            textColumn(dbCursor, "OTHERADD_CITY"),
                            textColumn(dbCursor, "OTHERADD_STATE"),
                            textColumn(dbCursor, "OTHERADD_COUNTRY"),
                            textColumn(dbCursor, "OTHERADD_POSTALCODE"));

                    ContactList.searchResults[counter].setNotes(textColumn(dbCursor, "NOTES"));
                    ContactList.searchResults[counter].setStatus(dbCursor.getInt(dbCursor.getColumnIndex("STATUS")));
                    String tmp = "";

                    // Spaces are always inserted here, even around an empty middle name. So "Ann",
                    // "" and "Lee" display as "Ann  Lee". The context menu header builds the name
                    // differently, skipping the empty parts.
                    tmp = textColumn(dbCursor, "FNAME") + " ";
                    tmp += textColumn(dbCursor, "MNAME") + " ";
                    tmp += textColumn(dbCursor, "LNAME");

                    // Add the display information to the array list
                    // copy the details to the people array
                    names[counter] = tmp;

                    // Format the details for display in the field
                    details[counter] = ContactList.formatPrimaryPhone(ContactList.searchResults[counter]);

                    // Initialize the checkbox setting
                    checked[counter] = false;

                    // Increment the counter
                    counter++;

                } while (dbCursor.moveToNext());

                // Rows skipped by a cancel are trimmed off, as in ContactList
                if (counter > 0 && counter < resultCount) {
                    names = Arrays.copyOf(names, counter);
                    details = Arrays.copyOf(details, counter);
                    checked = Arrays.copyOf(checked, counter);
                    ContactList.searchResults = Arrays.copyOf(ContactList.searchResults, counter);
                }

            }

            // Only one result, open it directly
            if (resultCount == 1) {

                // Close the progress bar
                finishActivity(numberNine);
                // A single hit skips the list entirely. The progress screen and this activity
                // close, and the viewer opens directly on result 0.
                finish();

                // Cleanup the screen lock receiver
                try {
                    unregisterReceiver(screenReceiver);
                } catch (final Exception ignore) {
                }

                // Open the contact viewer
                final Intent viewContactIntent = new Intent(appContext, ViewContact.class);

                // Store the contact identifier and load the contact
                final Bundle statusBundle = new Bundle();

                // We only have one, so its going to be the first
                statusBundle.putBoolean("SEARCH", true);
                // "ID" is a position in ContactList.searchResults, not the database _id. With
                // "SEARCH" set to true it refers to the search array rather than the full contact
                // list.
                statusBundle.putInt("ID", 0);
                viewContactIntent.putExtras(statusBundle);

                // Start the new activity and iterate through the intent loop
                startActivityForResult(viewContactIntent, numberTwo);

            } else {

                // Set up the adaptor
                adapter = new ContactSearchAdapter(this, appContext);

                // Set the adaptor for the list view
                final ListView contactListView = (ListView) findViewById(R.id.listcontacts);

                // List view missing?
                if (contactListView == null) {

                    // Cleanup
                    finishActivity(numberNine);

                    // Cleanup
                    return;

                }

                // Transparent cache color hint
                contactListView.setCacheColorHint(0);

                // Clear all views
                contactListView.removeAllViewsInLayout();

                // Cleanup the adaptor
                contactListView.setAdapter(null);

                // Request a layout update
                contactListView.requestLayout();

                // Set the adapter
                contactListView.setAdapter(adapter);

                // Set the text filter
                contactListView.setTextFilterEnabled(true);

                // Enable the scrolling cache
                contactListView.setScrollingCacheEnabled(true);

                // Request a layout of the parent
                contactListView.getParent().requestLayout();

                // Turn off the progress screen
                finishActivity(numberNine);

            }

        } catch (final Exception ex) {

            // Output the exception
            ex.printStackTrace();

            // Turn off the progress screen
            finishActivity(numberNine);

        } finally {

            // Close the database
            conDB.close();

            // Do we have a cursor
            if (dbCursor != null) {

                // Cleanup the cursor
                dbCursor.close();

            }

        }

    }

    /**
     * Logs how many search results a delete works through.
     */
    static void logSelectedItem() {
        Log.d("", "searchResults: " + ContactList.searchResults.length);
    }

    /**
     * Read a text column trimmed, treating NULL as empty
     */
    private static String textColumn(final Cursor cursor, final String column) {
        final String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value.trim();
    }

    /**
     * Show the progress screen and start the storing thread
     */
    final void exportContacts(final boolean intentOnly) {

        // Set up the progress reporter
        Intent progressIntent;
        // The label is the "storing" text followed by the contact suffix. Request code numberNine
        // lets loadContacts or the worker close this screen with finishActivity(numberNine).
        progressIntent = new Intent(this, ProgressView.class);
        progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.label_storing) + getString(R.string.label_space_contact));

        // Evoke the progressbar as an intent
        startActivityForResult(progressIntent, numberNine);

        // Launch the thread
        final ActivityRefreshThread refreshThread = new ActivityRefreshThread(this, intentOnly);
        // The export runs on its own thread so the progress screen can draw. intentOnly is passed
        // through unchanged.
        refreshThread.start();

    }

    /**
     * Save the checked search results, or all of them, to the native address book
     *
     * @param results the activity holding the selection
     * @param saveAll true to save every search result
     */
    static void saveContactsToNative(final ContactSearchResults results, final boolean saveAll) {

        // Resolver for the native contacts
        final ContentResolver resolver = results.getContentResolver();

        // Look up the contact group
        final String[] groupColumns = {"_id", "name", "system_id"};
        // All saved contacts go into a native group named "RemoSync". The group is looked up by
        // exact name and created the first time it is missing.
        Cursor groupCursor = resolver.query(Contacts.Groups.CONTENT_URI, groupColumns, "name='RemoSync'", null, "name");

        // Create the group if it does not exist yet
        if (groupCursor.getCount() == 0) {

            final ContentValues groupValues = new ContentValues();
            groupValues.put("name", "RemoSync");
            results.getContentResolver().insert(Contacts.Groups.CONTENT_URI, groupValues);
            groupValues.clear();

            // The group is queried again after the insert so the cursor points at the new row.
            groupCursor = resolver.query(Contacts.Groups.CONTENT_URI, groupColumns, "name='RemoSync'", null, "name");
            groupCursor.moveToFirst();
            groupCursor.getInt(0);

        } else {

            groupCursor.moveToFirst();
            groupCursor.getInt(0);

        }
        // Only the group's existence matters from here on. People are added to it by name, not by
        // the id read above.
        groupCursor.close();

        final Uri peopleUri = Contacts.People.CONTENT_URI;
        new ContentValues();
        Uri.withAppendedPath(peopleUri, "phones");
        Uri.withAppendedPath(peopleUri, "contact_methods");
        Uri.withAppendedPath(peopleUri, "organizations");
        Uri.withAppendedPath(peopleUri, "organizations");

        // The loop walks the search array, not the list rows. When there are no results it has
        // length zero and nothing is written. Setting EASSync.syncCancelled ends the loop between
        // contacts, and any contacts already inserted remain.
        final int length = ContactList.searchResults.length;
        final ContactRecord[] records = ContactList.searchResults;

        // Loop through the results until an exit is requested
        for (int ii = 0; ii < length && !EASSync.syncCancelled; ii++) {

            // Only the checked ones, unless all are saved
            if (saveAll || results.checked[ii]) {

                final ContentValues values = new ContentValues();
                final ContactRecord record = records[ii];
                final String[] phones = record.getPhones();
                final String[] addresses = record.getAddresses();

                // Build the display name
                String name = "";
                // Unlike the list names, empty name parts are skipped here. First "Ann", middle ""
                // and last "Lee" give "Ann Lee".
                if (record.getFirstName().trim().length() > 0) {
                    name = record.getFirstName().trim();
                }
                if (record.getMiddleName().trim().length() > 0) {
                    name = name + " " + record.getMiddleName().trim();
                }
                if (record.getLastName().trim().length() > 0) {
                    name = name + " " + record.getLastName().trim();
                }

                // Create the person
                values.put("name", name.trim());
                // Every call inserts a new person. Saving the same result twice creates a
                // duplicate native entry, which is why the menu handlers show the duplicate
                // warning first.
                final Uri personUri = resolver.insert(Contacts.People.CONTENT_URI, values);
                values.clear();

                final Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
                final Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
                Uri.withAppendedPath(personUri, "organizations");
                Uri.withAppendedPath(personUri, "organizations");

                // Read the new person's identifier
                final Cursor personCursor = resolver.query(personUri, null, null, null, null);
                // The query on the new person's URI returns that person. The last row's _id is the
                // identifier needed for addToGroup.
                personCursor.moveToLast();
                final int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
                personCursor.close();

                // Add the person to the group
                Contacts.People.addToGroup(resolver, personId, "RemoSync");

                // Mobile phone
                if (phones[2].trim().length() > 0) {
                    // The phone type codes follow the native Contacts.Phones types: 1 home, 2
                    // mobile, 3 work, 4 fax and 7 other. Slot order in phones[] differs from type
                    // order, as noted where the record is filled.
                    values.put("type", Integer.valueOf(2));
                    values.put("number", phones[2].trim());
                    resolver.insert(phonesUri, values);
                    values.clear();
                }

                // Home phone
                if (phones[1].trim().length() > 0) {
                    values.put("type", Integer.valueOf(1));
                    values.put("number", phones[1].trim());
                    resolver.insert(phonesUri, values);
                    values.clear();
                }

                // Work phone
                if (phones[4].trim().length() > 0) {
                    values.put("type", Integer.valueOf(3));
                    values.put("number", phones[4].trim());
                    resolver.insert(phonesUri, values);
                    values.clear();
                }

                // Fax
                if (phones[0].trim().length() > 0) {
                    values.put("type", Integer.valueOf(4));
                    values.put("number", phones[0].trim());
                    resolver.insert(phonesUri, values);
                    values.clear();
                }

                // Other phone
                if (phones[3].trim().length() > 0) {
                    values.put("type", Integer.valueOf(7));
                    values.put("number", phones[3].trim());
                    resolver.insert(phonesUri, values);
                    values.clear();
                }

                // E-mail addresses
                if (record.getEmail1().trim().length() > 0) {
                    // kind 1 is an e-mail contact method. Email 1, 2 and 3 are stored with types
                    // 1, 2 and 3. The emptiness test trims, but the stored value is the untrimmed
                    // string.
                    values.put("kind", Integer.valueOf(1));
                    values.put("data", record.getEmail1());
                    values.put("type", Integer.valueOf(1));
                    resolver.insert(methodsUri, values);
                    values.clear();
                }
                if (record.getEmail2().trim().length() > 0) {
                    values.put("kind", Integer.valueOf(1));
                    values.put("data", record.getEmail2());
                    values.put("type", Integer.valueOf(2));
                    resolver.insert(methodsUri, values);
                    values.clear();
                }
                if (record.getEmail3().trim().length() > 0) {
                    values.put("kind", Integer.valueOf(1));
                    values.put("data", record.getEmail3());
                    values.put("type", Integer.valueOf(3));
                    resolver.insert(methodsUri, values);
                    values.clear();
                }

                // Join the non-empty address parts, one per line
                String homeAddress = "";
                // Non-empty parts are joined with a newline after each one. Street "1 Main St" and
                // city "Springfield" with the rest empty give "1 Main St\nSpringfield\n", trailing
                // newline included.
                for (int jj = 0; jj < 5; jj++) {
                    if (addresses[jj].trim().length() > 0) {
                        homeAddress = homeAddress + addresses[jj] + "\n";
                    }
                }
                String workAddress = "";
                for (int jj = 5; jj < 10; jj++) {
                    if (addresses[jj].trim().length() > 0) {
                        workAddress = workAddress + addresses[jj] + "\n";
                    }
                }
                String otherAddress = "";
                for (int jj = 10; jj < 15; jj++) {
                    if (addresses[jj].trim().length() > 0) {
                        otherAddress = otherAddress + addresses[jj] + "\n";
                    }
                }

                // Postal addresses
                if (homeAddress.trim().length() > 0) {
                    // kind 2 is a postal contact method. Home, work and other addresses are stored
                    // as types 1, 2 and 3, and an address is written only if some part is
                    // non-blank.
                    values.put("kind", Integer.valueOf(2));
                    values.put("data", homeAddress);
                    values.put("type", Integer.valueOf(1));
                    resolver.insert(methodsUri, values);
                    values.clear();
                }
                if (workAddress.trim().length() > 0) {
                    values.put("kind", Integer.valueOf(2));
                    values.put("data", workAddress);
                    values.put("type", Integer.valueOf(2));
                    resolver.insert(methodsUri, values);
                    values.clear();
                }
                if (otherAddress.trim().length() > 0) {
                    values.put("kind", Integer.valueOf(2));
                    values.put("data", otherAddress);
                    values.put("type", Integer.valueOf(3));
                    resolver.insert(methodsUri, values);
                    values.clear();
                }

            }

        }

    }

    /**
     * The progress screen is started before the loader thread so it covers the load. loadContacts
     * closes it with request code numberNine.
     */
    @Override
    protected void onCreate(final Bundle icicle) {

        // Iterate through the super
        super.onCreate(icicle);

        // Note the we are not leaving the application
        EASSync.leaving = false;

        // Store the application context
        appContext = getApplication();

        // Set the layout
        setContentView(R.layout.contact_search_list);

        // Set up the query
        query = getIntent().getStringExtra("QUERY");

        final String errMsg = "sQuery: " + query;

        // Set the label
        headerLabel = (TextView) findViewById(R.id.lblContacts);

        // Start the progress loader
        final Intent progressIntent = new Intent(this, ProgressView.class);
        progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
        startActivityForResult(progressIntent, numberNine);

        try {

            // The cipher opened here is released in onDestroy. A failure is only logged, and the
            // list load still starts.
            SyncSchedules.initCipher();

        } catch (final Exception e) {

            // Output the stack trace
            e.printStackTrace();

        }

        // Launch the thread
        final ListLoaderThread listThread = new ListLoaderThread(this);
        listThread.start();

    }

    // Booleans for the checkbox
    boolean[] checked = null;

    /**
     * Create the Context Menu
     */
    @Override
    public void onCreateContextMenu(final ContextMenu iMenu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

        // Is the adaptor empty
        if (adapter.getCount() == 0) {

            // Empty List results
            return;

        }

        // Clear the menu
        iMenu.clear();

        // Are there any contacts
        if (resultCount == 0) {

            // Empty list
            return;

        }

        // Stores the name
        String name = "";

        // First Name
        if (ContactList.searchResults[selectedIndex].getFirstName().trim().length() > 0) {

            // Store the first name
            name = ContactList.searchResults[selectedIndex].getFirstName().trim();

        }

        // Middle Name?
        if (ContactList.searchResults[selectedIndex].getMiddleName().trim().length() > 0) {

            // Store the middle name
            name += " " + ContactList.searchResults[selectedIndex].getMiddleName().trim();

        }
        // Last Name?
        if (ContactList.searchResults[selectedIndex].getLastName().trim().length() > 0) {

            // Store the last name
            name += " " + ContactList.searchResults[selectedIndex].getLastName().trim();

        }

        // Set the context menu header
        iMenu.setHeaderTitle(name.trim());

        // Do we have a phone type
        if (ContactList.formatPrimaryPhone(ContactList.searchResults[selectedIndex]).trim().length() > 0) {

            // Call - category, id, order, name
            iMenu.add(0, numberTen, 0, R.string.menu_call);

            // SMS
            iMenu.add(0, numberEleven, 0, R.string.menu_sms);

        }

        // View Contact
        iMenu.add(0, numberTwo, 0, R.string.menu_view);

        // Edit Contact
        iMenu.add(0, numberThree, 0, R.string.calevent_edit);

        // Delete contact
        iMenu.add(0, numberFour, 0, R.string.menu_delete);

        // Save the contact to the native application
        iMenu.add(0, numberThirteen, 0, R.string.native_button);

    }

    /**
     * wasFinishing is read in onDestroy to decide whether to clear SyncSchedules.isLocked. pausedAt
     * is the base time for the inactivity check in onResume.
     */
    @Override
    protected void onPause() {

        // Iterate through the super
        super.onPause();

        // Note whether we are finishing
        wasFinishing = isFinishing();

        // Note the we are leaving the application
        EASSync.leaving = true;

        // Instantiate the calendar
        final Calendar dateTime = Calendar.getInstance();

        // Set the calendar date
        dateTime.setTime(dateTime.getTime());

        // Store the time
        pausedAt = dateTime.getTimeInMillis();

    }

    /**
     * The screen receiver is registered on every resume. Each path that leaves the screen
     * unregisters it inside a try, because unregistering an unregistered receiver throws.
     */
    @Override
    protected void onResume() {

        // Iterate through the super
        super.onResume();

        // Set up the intent filter
        IntentFilter ifInt = new IntentFilter("android.intent.action.SCREEN_ON");

        // Register the screen on receiver
        registerReceiver(screenReceiver, ifInt);

        // Set up the intent filter
        ifInt = new IntentFilter("android.intent.action.SCREEN_OFF");

        // Register the screen off receiver
        registerReceiver(screenReceiver, ifInt);

        // Are we returning from an external intent
        if (EASSync.leaving) {

            // Note that we have returned
            EASSync.leaving = false;

            // PIN Settings
            int remember_pin = 0;
            // inactiveMS stays 0 when neither a positive inactive time nor a remember_pin of 1, 3
            // or 5 applies. In that case any elapsed time meets the "elapsed >= inactiveMS" tests.
            int inactiveTime = 0;
            long inactiveMS = 0;

            String lastLogin;
            String serverType;

            // Instantiate the settings database
            final AccountSettingsDb aDbMgr = new AccountSettingsDb(this);
            Cursor dbCursor;

            // Attempt to load the account settings
            try {

                // Get the account
                dbCursor = aDbMgr.queryAccount("DB_EAS_ACCOUNT");

                // Move to the first record
                dbCursor.moveToFirst();

                // Store the latest login date
                lastLogin = dbCursor.getString(dbCursor.getColumnIndexOrThrow("LAST_LOGIN"));

                // Store the account settings
                remember_pin = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
                // A positive INACTIVE_TIME is read as minutes for server type "2.5" and as seconds
                // otherwise. For example, 5 becomes 300000 ms or 5000 ms. Otherwise a remember_pin
                // of 1, 3 or 5 is used as minutes, so 3 becomes 180000 ms.
                inactiveTime = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
                serverType = dbCursor.getString(dbCursor.getColumnIndexOrThrow("SERVER_TYPE"));

                // Calculate the milliseconds times
                // 0 or less, tie it to the remember pin value
                if (inactiveTime > 0) {

                    // EAS 2.5?
                    if (serverType.equals("2.5")) {

                        // Store the minutes
                        inactiveMS = inactiveTime * 60 * 1000;

                        // Other versions
                    } else  {

                        // Store the seconds
                        inactiveMS = inactiveTime * 1000;

                    }

                    // Otherwise use the remember pin value
                } else if (remember_pin == 1 || remember_pin == numberThree || remember_pin == numberFive) {

                    // Store the value in milliseconds
                    inactiveMS += (remember_pin * 60 * 1000);

                }

                // Cleanup object
                dbCursor.close();

                // Instantiate the calendar
                final Calendar dateTime = Calendar.getInstance();
                // If the activity was never paused, pausedAt is 0 and elapsed is the full epoch
                // time, so any time limit counts as expired.
                final long nowTime = dateTime.getTimeInMillis();

                // Store the elapsed time
                final long elapsed = nowTime - pausedAt;

                // Is pin check pending?
                if (pinCheckPending) {

                    // Turn off the check
                    pinCheckPending = false;

                    // Short time frame timeout
                    if ((inactiveTime > 0 && elapsed >= inactiveMS) ||

                    // Immediate timeout
                            (inactiveTime == -1 && elapsed >= inactiveMS && (remember_pin == 1 || remember_pin == numberThree || remember_pin == numberFive))) {

                        // Remember the pending launch request
                        EASSync.pinPending = true;

                        // Is the PIN mode unset
                        if (EASSync.deviceWipeThreshold == -1) {

                            // Default the PIN mode
                            EASSync.deviceWipeThreshold = numberThree;

                        }

                        // Note that we have come from a PIN required
                        EASSync.pinState = 1;

                        // Instantiate the intent
                        Intent pinIntent;

                        // Open the PIN entry screen
                        pinIntent = new Intent(this, PausePinEntry.class);

                        // Request the PIN entry
                        startActivityForResult(pinIntent, 25);

                    }

                    // Is this the first time for the day
                } else if (remember_pin == 0 || (remember_pin == 24 && !lastLogin.equals(String.valueOf(dateTime.get(Calendar.DATE)))) ||

                // Extended time frame, but expired
                (elapsed >= inactiveMS && (remember_pin == 1 || remember_pin == numberThree || remember_pin == numberFive))) {

                    // Remember the pending launch request
                    EASSync.pinPending = true;

                    // Is the PIN mode unset
                    if (EASSync.deviceWipeThreshold == -1) {

                        // Default the PIN mode
                        EASSync.deviceWipeThreshold = numberThree;

                    }

                    // Note that we have come from a PIN required
                    EASSync.pinState = 1;

                    // Instantiate the intent
                    Intent pinIntent;

                    // Open the PIN entry screen
                    pinIntent = new Intent(this, PausePinEntry.class);

                    // Request the PIN entry
                    startActivityForResult(pinIntent, 25);

                }

                // Did have any exception caused by reading from the database
            } catch (final Exception e) {

                // Output the stack trace
                e.printStackTrace();

            } finally {

                // Cleanup the database connection
                aDbMgr.close();

            }

        }

    }

    // Operating system screen off receiver
    BroadcastReceiver screenReceiver = new SearchScreenReceiver(this);

    // Base time for determining an idle screen
    long pausedAt = 0;

    // Has the pause pin been entered
    boolean pinCheckPending = false;

    // Handlers
    Handler handler = new ResultsHandler(this);

    @Override
    protected void onActivityResult(final int requestCode,
            final int order,
            final Intent args) {

        // Iterate through the super
        super.onActivityResult(requestCode, order, args);

        try {

            // Note the we are not leaving the application
            EASSync.leaving = false;

            // Is a device wipe pending
            if (PolicyManager.deviceWipePending) {

                // Cleanup the screen lock receiver
                try {

                    // Unregister the screen receiver
                    unregisterReceiver(screenReceiver);

                    // Ignore the exception
                } catch (final Exception ignore) {
                }

                // Cleanup the screen
                finish();

                // No wipe pending
            } else {

                // Check the request code
                switch (requestCode) {

                    // Returning from the contact viewer
                    case numberTwo:

                        // Set the value
                        busy = false;

                        // Have the contacts changed
                        if (ContactList.contactsChanged) {

                            // Clear the settings
                            ContactList.contactsChanged = false;

                            // Cleanup the screen lock receiver
                            try {

                                // Unregister the screen receiver
                                unregisterReceiver(screenReceiver);

                                // Ignore the exception
                            } catch (final Exception ignore) {
                            }

                            // Close self
                            finish();

                            // Reopen the search results
                            final Intent listContactList = new Intent(appContext, ContactSearchResults.class);

                            // Store the query
                            final Bundle statusBundle = new Bundle();
                            // Returning from the viewer after a change closes this screen and
                            // reopens it with the same query, so the results are rebuilt from the
                            // database.
                            statusBundle.putString("QUERY", query);
                            listContactList.putExtras(statusBundle);

                            // Open the search results
                            startActivityForResult(listContactList, numberNine);

                        }

                        break;

                    // Returning from adding a contact
                    case numberSix:

                        // Set the value
                        busy = false;
                        // After an add, the list is always rebuilt, whatever the change flag said.
                        ContactList.contactsChanged = false;

                        // Cleanup the screen lock receiver
                        try {

                            // Unregister the screen receiver
                            unregisterReceiver(screenReceiver);

                            // Ignore the exception
                        } catch (final Exception ignore) {
                        }

                        // Close self
                        finish();

                        // Reopen the search results
                        final Intent listContactList = new Intent(appContext, ContactSearchResults.class);

                        // Store the query
                        final Bundle statusBundle = new Bundle();
                        statusBundle.putString("QUERY", query);
                        listContactList.putExtras(statusBundle);

                        // Open the search results
                        startActivityForResult(listContactList, numberNine);

                        break;

                    // Returning from editing a contact
                    case numberSeven:

                        // Set the value
                        busy = false;
                        ContactList.contactsChanged = false;

                        // Cleanup the screen lock receiver
                        try {

                            // Unregister the screen receiver
                            unregisterReceiver(screenReceiver);

                            // Ignore the exception
                        } catch (final Exception ignore) {

                        }

                        // Close self
                        finish();

                        // Reopen the search results
                        final Intent searchResultsList = new Intent(appContext, ContactSearchResults.class);

                        // Store the query
                        final Bundle statusBundle3 = new Bundle();
                        statusBundle3.putString("QUERY", query);
                        searchResultsList.putExtras(statusBundle3);

                        // Open the search results
                        startActivityForResult(searchResultsList, numberNine);

                        break;

                    // PIN re-entered
                    case 25:

                        // Is a device wipe pending
                        if (PolicyManager.deviceWipePending) {

                            // Cleanup the screen lock receiver
                            try {

                                // Unregister the screen receiver
                                unregisterReceiver(screenReceiver);

                                // Ignore the exception
                            } catch (final Exception ignore) {

                            }

                            // Cleanup the screen
                            finish();

                        }

                        break;

                }

            }

            // Ignore any exception
        } catch (final Exception ignore) {

        }

    }

    /**
     * Every context action works on selectedIndex, which onKeyUp sets from the list selection.
     * "ID" carries that position into the viewer and editor.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {

        // Current contact record being manipulated
        int currentContact = 0;

        // The user is not busy
        busy = false;

        // Switch between menu selections
        switch (item.getItemId()) {

            // View Contact
            case numberTwo:

                // Set the contact record position
                currentContact = selectedIndex;

                // Allocate memory for the intent
                final Intent viewContactIntent = new Intent(appContext, ViewContact.class);

                // Store the contact identifier and load the contact
                final Bundle statusBundle = new Bundle();
                statusBundle.putBoolean("SEARCH", true);
                statusBundle.putInt("ID", currentContact);
                viewContactIntent.putExtras(statusBundle);

                // Start the new activity and iterate through the intent loop
                startActivityForResult(viewContactIntent, numberTwo);

                // Bail
                break;

            // Edit Contact
            case numberThree:

                // Set the contact record position
                currentContact = selectedIndex;

                // Instantiate the new intent
                final Intent editContactIntent = new Intent((Context) getApplication(), AddEditContact.class);

                // Store the contact identifier and load the contact
                final Bundle editStatusBundle = new Bundle();

                // Set the new identifier
                editStatusBundle.putBoolean("SEARCH", true);
                editStatusBundle.putInt("ID", currentContact);
                editContactIntent.putExtras(editStatusBundle);

                // Move to the edit contact screen
                startActivityForResult(editContactIntent, numberSeven);

                // Bail
                break;

            // Delete Contact
            case numberFour:

                // Set the contact record position
                currentContact = selectedIndex;

                // Confirm the deletion
                confirmDelete(currentContact);

                // Bail
                break;

            // Save the contact to the native address book
            case numberThirteen:

                // Process all the checkbox selections
                for (int ii = 0; ii < checked.length; ii++) {

                    // Set the checbbox to not  checked
                    checked[ii] = false;

                }

                // Set the selected item
                checked[selectedIndex] = true;

                // Was no contact selected
                if (selectedIndex == -1) {

                    // Display the error message if no users are selected
                    final AlertDialog.Builder errMsgCheck = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.contact_list).setMessage(R.string.select_one_contact).setPositiveButton(android.R.string.ok, null);

                    // Show the error message
                    errMsgCheck.create().show();

                    // Bail
                    break;

                }

                // Display the duplicate warning
                final AlertDialog.Builder errMsgCheck = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.contact_list).setMessage(R.string.duplicate_contacts).setPositiveButton("Yes", new DismissSearchListener(this)).setNegativeButton("No", new IgnoreClickListener(this));

                // Show the error message
                errMsgCheck.create().show();

                // Bail
                break;

            // Call the member
            case numberTen:

                // Get the primary phone
                final String currentDetail = ContactList.formatPrimaryPhone(ContactList.searchResults[selectedIndex]);

                // We may be leaving the activity
                EASSync.leaving = true;

                // Take the part after the first space
                final String phoneNumber = currentDetail.substring(currentDetail.indexOf(" "), currentDetail.length());

                // We may execute a runtime exception from the call
                try {

                    // Keep only the digits
                    final String cleaned = phoneNumber.replaceAll("[^0-9]", "");

                    // Bring up the dialer to make a call
                    startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cleaned.trim())), 1);

                    // Ignore any runtime exception
                } catch (final Exception e) {
                }

                // Bail
                break;

            // SMS the member
            case numberEleven:

                // Get the primary phone
                final String useDetail = ContactList.formatPrimaryPhone(ContactList.searchResults[selectedIndex]);

                // Take the part after the first space
                final String cleaned = useDetail.substring(useDetail.indexOf(" "), useDetail.length());

                // Instantiate the screen
                final Intent sendSMSIntent = new Intent(appContext, SendSMS.class);
                final Bundle statusBundle2 = new Bundle();
                statusBundle2.putString("PHONE", cleaned.trim());
                sendSMSIntent.putExtras(statusBundle2);

                // Send the SMS
                startActivityForResult(sendSMSIntent, numberTwelve);

                // Bail
                break;

            // Context Menu Item was not selected
            default:

                // Bail
                break;

        }

        // Item handled
        return true;

    }

    /**
     * SyncSchedules.isLocked is cleared only when the last pause was not a finishing one. The
     * receiver is unregistered again here in case no earlier path did it.
     */
    @Override
    protected void onDestroy() {

        // Not finishing when paused
        if (!wasFinishing) {

            // Remove the lock
            SyncSchedules.isLocked = false;

        }

        // Cleanup the screen lock receiver
        try {

            // Unregister the screen receiver
            unregisterReceiver(screenReceiver);

            // Ignore the exception
        } catch (final Exception ignore) {
        }

        try {

            SyncSchedules.releaseCipher();

        } catch (final Exception e) {

            // Output the stack trace
            e.printStackTrace();

        }

        // Iterate through the super
        super.onDestroy();

    }

    /**
     * Leaving with the back key unregisters the screen receiver before the default handling
     * finishes the activity.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent msg) {

        // What was pressed
        switch (keyCode) {

            // Return
            case KeyEvent.KEYCODE_BACK:

                // Cleanup the screen lock receiver
                try {

                    // Unregister the screen receiver
                    unregisterReceiver(screenReceiver);

                    // Ignore the exception
                } catch (final Exception ignore) {
                }

                break;

        }

        // Continue on
        return super.onKeyDown(keyCode, msg);

    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent msg) {

        // Store the current contact
        final ListView listView = (ListView) findViewById(R.id.listcontacts);
        // The list's selected item id is used directly as an index into the result arrays.
        selectedIndex = (int) listView.getSelectedItemId();

        // What was clicked
        switch (keyCode) {

            // Delete Contact
            case KeyEvent.KEYCODE_DEL:

                // If the user hits delete while focused, then delete the record
                if (listView.isFocused()) {

                    // Set the default to the current selected item
                    int choice = selectedIndex;

                    // Process the delete
                    for (int ii = 0; ii < checked.length; ii++) {

                        // Save the selected item
                        if (checked[ii]) {

                            // Store the item
                            choice = ii;

                        }

                    }

                    // Alert the user that they must select an item
                    if (choice == -1) {

                        // Notify the user
                        final AlertDialog.Builder notifyMsg = new AlertDialog.Builder(this).setTitle(R.string.contact_list).setMessage(R.string.select_item).setPositiveButton(android.R.string.ok, null);

                        // Launch the alert
                        notifyMsg.create().show();

                        // Bail
                        break;

                    }

                    // Confirm the delete
                    confirmDelete(choice);

                }

                // Bail
                break;

        }

        // Continue on
        return super.onKeyUp(keyCode, msg);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Current contact record being manipulated
        int currentContact = 0;

        // Store the selected position
        final ListView listView = (ListView) findViewById(R.id.listcontacts);
        // The options menu also takes its target from the list's selected item id, read fresh each
        // time.
        currentContact = (int) listView.getSelectedItemId();

        // Switch between menu selections
        switch (item.getItemId()) {

            // Add Contact
            case numberOne:

                // User has clicked, user is not busy
                busy = false;

                // Store the size
                int addressSize = 0;

                // Valid contact record?
                if (ContactList.selectedContact != null) {

                    // Get the address size
                    addressSize = ContactList.allContacts.length;

                }

                // Is there room left in the address book
                if (addressSize < 2000) {

                    // Allocate memory for the add contact intent
                    final Intent addContactIntent = new Intent(this, AddEditContact.class);

                    // Store the create new identifier
                    final Bundle statusBundle = new Bundle();
                    // The "SEARCH" and "ID" of -1 bundle is built, but it is not attached to the
                    // intent before starting.
                    statusBundle.putBoolean("SEARCH", true);
                    statusBundle.putInt("ID", -1);
                    startActivityForResult(addContactIntent, numberSix);

                } else {

                    // Notify the user that the address book is full
                    final AlertDialog.Builder errMsg = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.contact_list).setMessage(R.string.addressbook_full).setPositiveButton(android.R.string.ok, null);

                    // Launch the dialog
                    errMsg.create().show();

                }

                // Bail
                break;

            // View Contact
            case numberTwo:

                // User has clicked, user is not busy
                busy = false;

                // Allocate memory for the intent
                final Intent viewContactIntent = new Intent(appContext, ViewContact.class);

                // Store the contact identifier and load the contact
                final Bundle statusBundle = new Bundle();
                statusBundle.putBoolean("SEARCH", true);
                statusBundle.putInt("ID", currentContact);
                viewContactIntent.putExtras(statusBundle);

                // Start the new activity and iterate through the intent loop
                startActivityForResult(viewContactIntent, numberTwo);

                // Bail
                break;

            // Edit Contact
            case numberThree:

                // User has clicked, user is not busy
                busy = false;

                // Instantiate the new intent
                final Intent editContactIntent = new Intent(this, AddEditContact.class);

                // Store the contact identifier and load the contact
                final Bundle editStatusBundle = new Bundle();

                // Set the new identifier
                editStatusBundle.putBoolean("SEARCH", true);
                editStatusBundle.putInt("ID", currentContact);
                editContactIntent.putExtras(editStatusBundle);

                // Move to the edit contact screen
                startActivityForResult(editContactIntent, numberSeven);

                // Bail
                break;

            // Delete Contact
            case numberFour:

                // User has clicked, user is not busy
                busy = false;

                // Confirm the deletion; with no row highlighted only the checked ones go
                confirmDelete(listView.getSelectedItemId() == ListView.INVALID_ROW_ID ? -1 : currentContact);

                // Bail
                break;

            // Save the contact locally
            case numberThirteen:

                // Note the user is not busy
                busy = false;

                // Process all the checkbox selections
                for (int ii = 0; ii < checked.length; ii++) {

                    // Set the checbbox to not  checked
                    checked[ii] = false;

                }

                // Was no contact selected
                if (currentContact == -1 || listView.getSelectedItemId() == ListView.INVALID_ROW_ID) {

                    // Display the error message if no users are selected
                    final AlertDialog.Builder errMsgCheck = new AlertDialog.Builder(this).setTitle(R.string.contact_list).setMessage(R.string.select_one_contact).setPositiveButton(android.R.string.ok, null);

                    // Show the error message
                    errMsgCheck.create().show();

                    // Bail
                    break;

                }

                // Set the selected item
                checked[currentContact] = true;

                // Confirm intent to continue
                final AlertDialog.Builder errMsgCheck = new AlertDialog.Builder(this).setTitle(R.string.contact_list).setMessage(R.string.duplicate_contacts).setPositiveButton("Yes", new CancelListener(this)).setNegativeButton("No", new EmptyClickListener(this));

                // Show the dialog
                errMsgCheck.create().show();

                // Bail
                break;

            // Native save all contacts
            case numberFourteen:

                // Note the user is not currently busy
                busy = false;

                // Save all the contacts
                final AlertDialog.Builder errMsgCheck4 = new AlertDialog.Builder(this).setTitle(R.string.contact_list).setMessage(R.string.all_contacts).setPositiveButton("Yes", new ConfirmSearchListener(this)).setNegativeButton("No", new NoOpClickListener(this));

                // Show the error message
                errMsgCheck4.create().show();

                // Bail
                break;

            // Search Contacts
            case numberFifteen:

                // Note the user is not busy
                busy = false;

                // Cleanup the results screen
                finish();

                // Bail
                break;

        }

        // Iterate through the superclass
        return super.onContextItemSelected(item);

    }

    /**
     * Search and add are always offered. The per-contact items appear only when the search
     * returned rows, which keeps them off the placeholder row.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu iMenu) {

        // Clear the menu
        iMenu.clear();

        // Search
        iMenu.add(0, numberFifteen, 0, R.string.search_string).setIcon(android.R.drawable.ic_menu_search);

        // Add a contact
        iMenu.add(0, numberOne, 0, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);

        // Are there any records?
        if (resultCount == 0) {

            // Bail
            return super.onPrepareOptionsMenu(iMenu);

        }

        // View contact
        iMenu.add(0, numberTwo, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);

        // Edit contact
        iMenu.add(0, numberThree, 0, R.string.calevent_edit).setIcon(android.R.drawable.ic_menu_edit);

        // Delete contact
        iMenu.add(0, numberFour, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);

        // Save Contact
        iMenu.add(0, numberThirteen, 0, R.string.native_button).setIcon(android.R.drawable.ic_menu_save);

        // Save all contacts
        iMenu.add(0, numberFourteen, 0, R.string.native_all_button).setIcon(android.R.drawable.ic_menu_save);

        // Iterate through the superclass
        return super.onPrepareOptionsMenu(iMenu);

    }

    /**
     * Confirm the removal of the specified contact
     * 
     * @param currentContact 
     */
    private void confirmDelete(final int currentContact) {

        // Delete handler
        final DialogInterface.OnClickListener addHandler = new DeleteSelectedContactsListener(this, currentContact);

        // Build the confirmation dialog
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_delete).setMessage(R.string.delete_warning).setPositiveButton(android.R.string.ok, addHandler).setNegativeButton(R.string.cancel_button, null);

        // Show the dialog
        confirmDialog.create().show();

    }

}
