/*
 * Shows the synced contacts in a list and lets the user view, edit, delete, call, text, search,
 * sync and copy them into the phone's own contacts. loadContacts reads summary rows from the
 * reference table into the static allContacts array, whose index is the list position the menus
 * use; full records are read by database id when a menu opens. Slow work runs on helper threads
 * behind a progress screen opened with request code 9. Results from child screens come back
 * through onActivityResult, which often finishes this instance and starts a fresh list so the
 * contacts are read again. Static fields carry state between instances, the helper threads and the
 * listener classes, and onPause and onResume time the user's absence to decide whether to ask for
 * the PIN.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.contact.ContactImporter;
import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.ArrayList;
import java.util.Calendar;

public class ContactList extends Activity {
	/**
	 * Read in onActivityResult after a contact view (request 2) to decide whether to restart the
	 * list. reloadRequired also makes loadContacts re-read the table even when allContacts is
	 * already filled, and loadContacts clears it when it does so.
	 */
	public static boolean contactsChanged = false;
	public static boolean reloadRequired = false;
	
    /**
     * Short names, the first word of each name part, rebuilt on every non-search load. Its size is
     * the count NEW_MENU checks against the 2000-contact limit and, in search mode, the total
     * shown in the count label.
     */
    public static ArrayList displayedNames = null;
    public static int contactCount = 0;
        
    /**
     * Full record of the row a menu was last opened on, reloaded by onCreateContextMenu and
     * onPrepareOptionsMenu; storeContactsToPhone imports it when not adding all contacts.
     */
    public static ContactRecord selectedContact = null;
    public static ContactRecord[] searchResults = null;
    /**
     * Summary rows (id, server id, names, company, status) in list order, so a list position
     * indexes straight into it. onCreate sets it to null so each new instance reads the table
     * again.
     */
    public static ContactRecord[] allContacts = null;
    public static boolean listStale = false;
    /**
     * Copied into every selectedFlags entry by loadContacts; the menu and result handlers set it
     * back to false.
     */
    public static boolean suppressMenuActions = false;
    
    /**
     * Cleared in onCreate, sent as QUERY to the search results screen, and passed on when the list
     * restarts after a search.
     */
    public static String searchQuery = "";
    
    /**
     * Menu item ids. onContextItemSelected matches them by literal value: 2 view, 3 edit, 4
     * delete, 10 call, 11 SMS, 13 copy to phone.
     */
    private final int NEW_MENU = 1;
    private final int VIEW_MENU = 2;
    private final int EDIT_MENU = 3;
    private final int DELETE_MENU = 4;
    private final int REFRESH_MENU = 5;
    private final int CALL_MENU = 6;
    private final int SMS_MENU = 7;
    private final int SEARCH_MENU = 8;
    private final int SELECT_MENU = 9;
    private final int CALL_CONTACT = 10;
    private final int SMS_CONTACT = 11;
    private final int SELECT_ALL_MENU = 12;
    private final int NATIVE_MENU = 13;
    private final int NATIVE_ALL_CONTACTS = 14;
    private final int SEARCH_RESULTS_MENU = 15;
    private final int ADD_GALOWA_MENU = 16;
        
    Handler messageHandler = new ContactListLoadHandler(this);
    Context application;
    ListView contactListView;
    ArrayAdapter searchAdapter;
    
    /**
     * Captured in onPause from isFinishing(); onDestroy clears SyncSchedules.isLocked only when it
     * is false.
     */
    private boolean isFinishingActivity;
    boolean syncRunning;
    boolean needsReset;
    AccountSettings accountSettings = new AccountSettings();
    
    /**
     * Parallel arrays sized by loadContacts: one entry per contact, or a single placeholder entry
     * holding the no-contacts text when the table is empty, in which case listEmpty is set.
     */
    String displayNames[] = null;
    String displaySubtitles[] = null;
    /**
     * The delete key in onKeyUp treats the last true entry as the row to delete; add-all import
     * uses its length as the number of contacts to copy.
     */
    boolean selectedFlags[] = null;
    boolean listEmpty;
    ContactListAdapter contactAdapter = null;
    private static Context context = null;
    
    /**
     * Millisecond time of the last onPause; onResume subtracts it from the current time to decide
     * whether the PIN timeout has passed.
     */
    long lastPauseTime = 0;    
    boolean pinCheckPending = false;
    /**
     * Label plus number from formatPrimaryPhone, such as "Mobile 555 0100"; the call and SMS items
     * cut it at the first space to drop the label.
     */
    String phoneNumber = null;    
    PowerManager.WakeLock wakeLock;
            
    /**
     * Receives message 5 from loadContacts and message 0 with an errMsg string from runSync, and
     * is handed to the sync command as its reply handler.
     */
    Handler uiHandler = new ContactListHandler(this);

    /**
     * Registered in onResume for screen on and off broadcasts. Each unregister sits in a try block
     * that swallows the exception the platform throws for a receiver that is not registered.
     */
    BroadcastReceiver syncResultReceiver = new ScreenStateReceiver4(this);
    
    /**
     * Receives message 31 once per contact during add-all import, and is passed to processBatch
     * and to the sync command as its result handler.
     */
    Handler progressHandler = new ContactListProgressHandler(this);
    
    /**
     * List position taken from getSelectedItemId on key presses, -1 when nothing is selected. Used
     * both as an index into allContacts and as the ID extra for child screens.
     */
    int mSelectedItemId=0;    
    TextView countlabel;
    AutoCompleteTextView searchEdit;
    
    /**
     * Returns the trimmed text of a named column, or the empty string when the cursor is null or
     * anything fails. A null cell makes trim throw NullPointerException, which also ends in the
     * empty string. Stack traces are printed for failures.
     */
    private static final String myStr(Cursor cursor, String column) {
    	String value = "";
		try {			
			if (cursor != null) {
				value = cursor.getString(cursor
						.getColumnIndex(column)).trim();
			}			
		} catch(java.lang.NullPointerException npe) {
			value ="";
			npe.printStackTrace();
		} catch(Exception ex){
			value ="";
			ex.printStackTrace();
		}	
		
		return (value);					
	}
    
    /**
     * Picks the first non-blank number in the order mobile, work, home, other, fax, read from
     * getPhones indexes 2, 4, 1, 3 and 0, and prefixes its label. For example, a record whose
     * mobile is blank and whose work number is " 555 0100 " gives "Work 555 0100". Returns the
     * empty string when all five are blank or the array is empty, and callers treat that as no
     * number.
     */
    public static String formatPrimaryPhone(ContactRecord contact) {
        String number="";        
        final String[] phones=contact.getPhones();
        Log.d("","aPhone: "+phones.length);
        for(final String NS : phones) {
        	Log.d("","NS: "+NS);
        }  
          
        // Preferred order: mobile, work, home, other, fax
        if((phones!=null)&&(phones.length>0)) {
        	if((phones[2]!=null)&&(phones[2].trim().length()>0)) {
        		number="Mobile" +" " +phones[2].trim();
        	} else if((phones[4]!=null)&&(phones[4].trim().length()>0)) {
        		number="Work" +" " +phones[4].trim().trim();
        	} else  if((phones[1]!=null)&&(phones[1].trim().length()>0)) {
        		number="Home" +" " +phones[1].trim();
        	} else  if((phones[3]!=null)&&(phones[3].trim().length()>0)) {
        		 number="Other" +" " +phones[3].trim();
        	} else  if((phones[0]!=null)&&(phones[0].trim().length()>0)){
        		number="Fax" +" " +phones[0].trim().trim();
        	}
        }
        
        return number;
    }
    
    /**
     * Fills allContacts from DB_EAS_CONTACT_REFERENCE when it is null or a reload was requested.
     * Then builds the display arrays and count label for list, and finally either opens the single
     * search hit or posts message 5 to uiHandler. With isSearch, displayedNames is kept from the
     * last full load.
     */
    static void loadContacts(final ContactList list, final boolean isSearch) {
    	list.contactAdapter = new ContactListAdapter(list, list.application);
    	if (allContacts == null || reloadRequired) {
    		reloadRequired = false;
    		// The helper is released in the finally block even when reading throws.
    		EmailDao referenceDb = new EmailDao(list.application);
    		Cursor cursor = null;
    		try {
    			cursor = referenceDb.queryTable("DB_EAS_CONTACT_REFERENCE");
    			String debugCount = "cur.getCount()" + cursor.getCount();
    			// The array is sized from the row count before reading. Rows skipped after a
    			// cancel are trimmed off once reading ends.
    			allContacts = new ContactRecord[cursor.getCount()];
    			if (cursor.moveToFirst()) {
    				int index = 0;
    				do {
    					// After a cancel, later rows are skipped but the cursor still walks to the
    					// end; index counts only the rows actually read.
    					if (!EASSync.syncCancelled) {
    						allContacts[index] = new ContactRecord();
    						allContacts[index].setId(myStr(cursor, "_id"));
    						allContacts[index].setServerId(myStr(cursor, "SERVERID"));
    						allContacts[index].setFirstName(myStr(cursor, "FNAME"));
    						allContacts[index].setMiddleName(myStr(cursor, "MNAME"));
    						allContacts[index].setLastName(myStr(cursor, "LNAME"));
    						allContacts[index].setCompanyName(myStr(cursor, "COMPANYNAME"));
    						allContacts[index].setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
    						index++;
    					}
    				} while (cursor.moveToNext());
    				// For 120 rows with a cancel after 40, index is 40 and the array is cut to 40
    				// entries.
    				if (index < allContacts.length) {
    					ContactRecord[] loaded = new ContactRecord[index];
    					System.arraycopy(allContacts, 0, loaded, 0, index);
    					allContacts = loaded;
    				}
    			}
    		} finally {
    			if (cursor != null) {
    				cursor.close();
    			}
    			referenceDb.releaseMemory();
    		}
    	}
    	// A search reuses the names from the last full load, so displayedNames still counts every
    	// contact.
    	if (!isSearch) {
    		displayedNames = new ArrayList();
    	}
    	contactCount = allContacts.length;
    	// With no contacts, one placeholder row carries the no-contacts text and the label shows a
    	// count of 0.
    	if (contactCount == 0) {
    		list.displayNames = new String[1];
    		list.displaySubtitles = new String[1];
    		list.selectedFlags = new boolean[1];
    		list.displayNames[0] = "";
    		list.displaySubtitles[0] = list.getString(R.string.no_contacts);
    		list.listEmpty = true;
    		if (!isSearch) {
    			list.countlabel.setText(list.getString(R.string.contact_list) + " ( 0" + "/" + 2000 + " )");
    		} else {
    			list.countlabel.setText(list.getString(R.string.contact_list) + " ( 0" + "/" + displayedNames.size() + " )");
    		}
    	} else {
    		list.displayNames = new String[contactCount];
    		list.selectedFlags = new boolean[contactCount];
    		if (!isSearch) {
    			// Outside a search the label reads like "( 25/2000 )", 2000 being the same limit
    			// NEW_MENU enforces; in a search the denominator is the full-list size held in
    			// displayedNames.
    			list.countlabel.setText(list.getString(R.string.contact_list) + " ( " + contactCount + "/" + 2000 + " )");
    		} else {
    			list.countlabel.setText(list.getString(R.string.contact_list) + " ( " + contactCount + "/" + displayedNames.size() + " )");
    		}
    	}
    	for (int i = 0; i < contactCount; i++) {
    		// shortName keeps only the first word of each part. First "Ab Cd", an empty middle and
    		// last "Ef" give "Ab  Ef", with two spaces, because an empty part splits to one empty
    		// string.
    		String[] firstParts = allContacts[i].getFirstName().trim().split(" ");
    		String[] middleParts = allContacts[i].getMiddleName().trim().split(" ");
    		String[] lastParts = allContacts[i].getLastName().trim().split(" ");
    		String shortName = firstParts[0] + " " + middleParts[0] + " " + lastParts[0];
    		list.displayNames[i] = allContacts[i].getFirstName().trim() + " " + allContacts[i].getMiddleName().trim()
    				+ " " + allContacts[i].getLastName().trim();
    		// A row whose three name parts are all blank shows its company name instead.
    		if (list.displayNames[i].trim().length() == 0 && allContacts[i].getCompanyName().length() > 0) {
    			list.displayNames[i] = allContacts[i].getCompanyName();
    		}
    		if (!isSearch) {
    			displayedNames.add(shortName);
    		}
    		list.selectedFlags[i] = suppressMenuActions;
    	}
    	// A search with a single hit opens that contact directly
    	if (contactCount == 1 && isSearch) {
    		// While the app is in the background nothing happens for a single hit: the contact is
    		// not opened and no message is posted.
    		if (!EASSync.inBackground) {
    			// Closes the progress screen started with request 9 and this list before opening
    			// the contact. ID 0 is the position of the only row.
    			list.finishActivity(9);
    			list.finish();
    			try {
    				list.unregisterReceiver(list.syncResultReceiver);
    			} catch (Exception ex) {
    			}
    			suppressMenuActions = false;
    			final Intent viewIntent = new Intent(list.application, ViewContact.class);
    			final Bundle viewData = new Bundle();
    			viewData.putBoolean("SEARCH", false);
    			viewData.putInt("ID", 0);
    			viewIntent.putExtras(viewData);
    			list.startActivityForResult(viewIntent, 2);
    		}
    	} else {
    		list.uiHandler.sendEmptyMessage(5);
    	}
    }
    
    /**
     * Reads the list's contacts from the database again when they were cleared, so the rows the
     * selection flags index are there.
     */
    final void ensureContactsLoaded() {
    	if (allContacts == null) {
    		loadContacts(this, false);
    	}
    }
    
    final void debug(final String message) {
    	Log.d("", message);
    }
    
    /**
     * Shows an OK/Cancel alert. Only OK hands deleteId, a list position, to ContactDeleteListener;
     * Cancel just closes the dialog.
     */
    private void confirmDelete(final int deleteId) {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.menu_delete)
		.setMessage(R.string.delete_warning)
		.setPositiveButton(android.R.string.ok, new ContactDeleteListener(this,deleteId))		
		.setNegativeButton(R.string.cancel_button, null)
		.create().show();
    }
    
    /**
     * Copies contacts into the platform's legacy Contacts provider: every contact in add-all mode,
     * otherwise only selectedContact. It first makes sure a group named RemoSync exists, because
     * insertIntoPhone adds each new person to that group by name.
     */
    static void storeContactsToPhone(final ContactList list, final boolean addAll) {
    	ContentResolver resolver = list.getContentResolver();
    	String[] groupColumns = {"_id", "name", "system_id"};
    	Cursor groupCursor = resolver.query(Contacts.Groups.CONTENT_URI, groupColumns, "name='RemoSync'", null, "name");
    	// When no group has that name, one is inserted and then queried again.
    	if (groupCursor.getCount() == 0) {
    		ContentValues groupValues = new ContentValues();
    		groupValues.put("name", "RemoSync");
    		list.getContentResolver().insert(Contacts.Groups.CONTENT_URI, groupValues);
    		groupValues.clear();
    		groupCursor = resolver.query(Contacts.Groups.CONTENT_URI, groupColumns, "name='RemoSync'", null, "name");
    		groupCursor.moveToFirst();
    		groupCursor.getInt(0);
    	} else {
    		groupCursor.moveToFirst();
    		groupCursor.getInt(0);
    	}
    	groupCursor.close();
    	Uri peopleUri = Contacts.People.CONTENT_URI;
    	new ContentValues();
    	Uri.withAppendedPath(peopleUri, "phones");
    	Uri.withAppendedPath(peopleUri, "contact_methods");
    	// In add-all mode every row is imported, so the selectedFlags test is always true. Rows
    	// are taken from ContactReferenceLoader.contacts, indexed in list order.
    	if (addAll) {
    		int total = list.selectedFlags.length;
    		ContactRecord[] allContacts = ContactReferenceLoader.contacts;
    		SyncSchedules.totalCount = total;
    		ContactImporter.importedCount = 0;
    		// The cancel flag is checked before each row, so a cancel stops the copy between
    		// contacts and the rows already inserted stay.
    		for (int i = 0; i < total && !EASSync.syncCancelled; i++) {
    			if (addAll || list.selectedFlags[i]) {
    				String debugIndex = "........i....." + i;
    				if (addAll) {
    					// Message 31 is sent before each insert and importedCount rises with it;
    					// totalCount, set above, is the total against which progress is counted.
    					list.progressHandler.sendEmptyMessage(31);
    					ContactImporter.importedCount++;
    				}
    				insertIntoPhone(resolver, allContacts[i]);
    			}
    		}
    		return;
    	}
    	// selectedContact is the record loaded when the menu was opened.
    	if (!EASSync.syncCancelled) {
    		insertIntoPhone(resolver, selectedContact);
    	}
    }
    
    /**
     * Inserts one person into Contacts.People, then adds its phone numbers, emails and postal
     * addresses as child rows. Expects getPhones to return five non-null entries and getAddresses
     * fifteen, because each entry is trimmed without a null check.
     */
    private static void insertIntoPhone(final ContentResolver resolver, final ContactRecord record) {
    	ContentValues values = new ContentValues();
    	String[] phones = record.getPhones();
    	String[] addresses = record.getAddresses();
    	// The name joins the non-blank parts with single spaces; a record with only a last name
    	// gets that name alone after the final trim.
    	String name = "";
    	if (record.getFirstName().trim().length() > 0) {
    		name = record.getFirstName().trim();
    	}
    	if (record.getMiddleName().trim().length() > 0) {
    		name = name + " " + record.getMiddleName().trim();
    	}
    	if (record.getLastName().trim().length() > 0) {
    		name = name + " " + record.getLastName().trim();
    	}
    	values.put("name", name.trim());
    	Uri personUri = resolver.insert(Contacts.People.CONTENT_URI, values);
    	values.clear();
    	Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
    	Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
    	// The new person's numeric _id is read back from the row behind the returned URI, because
    	// addToGroup takes an id rather than a URI.
    	Cursor personCursor = resolver.query(personUri, null, null, null, null);
    	personCursor.moveToLast();
    	int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
    	personCursor.close();
    	Contacts.People.addToGroup(resolver, personId, "RemoSync");
    	// Phone types follow the Contacts.Phones constants: the mobile slot as 2 (mobile), home as
    	// 1, work as 3, fax as 4 (work fax) and other as 7. These match the labels
    	// formatPrimaryPhone gives the same indexes.
    	if (phones[2].trim().length() > 0) {
    		values.put("type", Integer.valueOf(2));
    		values.put("number", phones[2].trim());
    		resolver.insert(phonesUri, values);
    		values.clear();
    	}
    	if (phones[1].trim().trim().length() > 0) {
    		values.put("type", Integer.valueOf(1));
    		values.put("number", phones[1].trim());
    		resolver.insert(phonesUri, values);
    		values.clear();
    	}
    	if (phones[4].trim().length() > 0) {
    		values.put("type", Integer.valueOf(3));
    		values.put("number", phones[4].trim());
    		resolver.insert(phonesUri, values);
    		values.clear();
    	}
    	if (phones[0].trim().length() > 0) {
    		values.put("type", Integer.valueOf(4));
    		values.put("number", phones[0].trim());
    		resolver.insert(phonesUri, values);
    		values.clear();
    	}
    	if (phones[3].trim().length() > 0) {
    		values.put("type", Integer.valueOf(7));
    		values.put("number", phones[3].trim());
    		resolver.insert(phonesUri, values);
    		values.clear();
    	}
    	// Emails are contact methods of kind 1 (email), with types 1, 2 and 3 for home, work and
    	// other.
    	if (record.getEmail1().trim().length() > 0) {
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
    	// Addresses come in blocks of five parts: home, work, other
    	String[] postal = new String[3];
    	// Each block joins its non-blank parts, untrimmed, each followed by a newline; block 1
    	// reads indexes 5 to 9. A block whose parts are all blank yields the empty string, and no
    	// row is written for it.
    	for (int block = 0; block < 3; block++) {
    		String text = "";
    		for (int part = block * 5; part < block * 5 + 5; part++) {
    			if (addresses[part].trim().length() > 0) {
    				text = text + addresses[part] + "\n";
    			}
    		}
    		postal[block] = text;
    	}
    	for (int block = 0; block < 3; block++) {
    		if (postal[block].trim().length() > 0) {
    			values.put("kind", Integer.valueOf(2));
    			values.put("data", postal[block]);
    			// Kind 2 is postal; block + 1 maps blocks 0, 1 and 2 to home, work and other.
    			values.put("type", Integer.valueOf(block + 1));
    			resolver.insert(methodsUri, values);
    			values.clear();
    		}
    	}
    }
    
    /**
     * True only when the COLLECTION value of the first DB_EAS_SETTINGS row contains "CONTACT". A
     * null value or any exception, including a missing row, gives false. The finally block
     * releases the settings helper on every return path.
     */
    private boolean hasContactSyncEnabled() {
    	String collection=null;
    	boolean enabled=false;
    	AccountSettingsDb settingsDb = new AccountSettingsDb(ContactList.this);    	
    	try {
    		Cursor settings = settingsDb.queryAccount("DB_EAS_SETTINGS");		
			settings.moveToFirst();			
			collection = settings.getString(settings.getColumnIndexOrThrow("COLLECTION"));
			settings.close();		
			if(collection==null) {
				return enabled;	
			} else {
				if(collection.indexOf("CONTACT")==-1) {
					return enabled;
				} 
			}
			return true;	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			settingsDb.releaseMemory();
		}
    	return enabled;
    }
    
    /**
     * Opens the progress screen under request 9 and clears the cancel flag before starting the
     * worker thread, so a cancel left over from an earlier run does not stop this one.
     */
    final void startSync() {
    	Intent progressIntent = new Intent(this, ProgressView.class);
        final String label = getString(R.string.alert_synchronizing);
        progressIntent.putExtra("PROGRESSBAR_LABEL", label);        
		startActivityForResult(progressIntent, 9);			
    	EASSync.syncCancelled = false;
		new ContactListSyncThread(this).start();
    }
    
    /**
     * Holds a partial wake lock while preparing the sync; if needsReset is set, processBatch runs
     * once and the flag is cleared. A pending device wipe or an EasException closes the progress
     * screen, releases the lock and posts message 0 with an errMsg to uiHandler. Otherwise a
     * SyncCommand of type 107 is queued on CommandWorker with both handlers, and the method
     * returns with the lock still held.
     */
    static void runSync(final ContactList list) {
    	list.wakeLock = ((PowerManager) list.getSystemService(Context.POWER_SERVICE))
    			.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
    	list.wakeLock.acquire();
    	try {
    		if (list.needsReset) {
    			list.needsReset = false;
    			EASController.getInstance(list.getApplication());
    			EASController.processBatch(list.accountSettings, list.progressHandler);
    		}
    		Message message = new Message();
    		Bundle errorData = new Bundle();
    		if (PolicyManager.deviceWipePending) {
    			list.finishActivity(9);
    			list.wakeLock.release();
    			errorData.putString("errMsg",
    					"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
    			message.setData(errorData);
    			message.what = 0;
    			list.uiHandler.sendMessage(message);
    		} else {
    			SyncCommand command = new SyncCommand();
    			command.account = list.accountSettings;
    			command.replyHandler = list.uiHandler;
    			command.context = list.application;
    			command.application = list.getApplication();
    			command.type = 107;
    			command.resultHandler = list.progressHandler;
    			CommandWorker.getInstance().enqueue(command);
    		}
    	} catch (EasException ex) {
    		list.finishActivity(9);
    		list.wakeLock.release();
    		Message message = new Message();
    		Bundle errorData = new Bundle();
    		errorData.putString("errMsg", ex.getMessage());
    		message.setData(errorData);
    		message.what = 0;
    		list.uiHandler.sendMessage(message);
    		PingHandler.runPingSync();
    	}
    }
    
    /**
     * Reads the full row for a database id into a new record and returns null when no row matches.
     * The cipher is set up before the query and released in the finally block, together with the
     * cursor and helper. An exception after the record is created returns the record filled up to
     * that point.
     */
    public final ContactRecord loadContactById(int contactId) {
		ContactRecord record = null;
		Cursor cursor = null;
		ContactDatabase contactDb = new ContactDatabase(application);
		try {
			SyncSchedules.initCipher();
			cursor = contactDb
					.findById(contactId);
			if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
				return record;
			}

			record = new ContactRecord();
			
			record.setId(myStr(cursor, "_id"));
			record.setServerId(myStr(cursor,"SERVERID"));
			record.setFirstName(myStr(cursor,"FNAME"));
			record.setMiddleName(myStr(cursor,"MNAME"));
			record.setLastName(myStr(cursor, "LNAME"));
			record.setJobTitle(myStr(cursor,"JOBTITLE"));
			record.setOfficeLocation(myStr(cursor, "OFFICELOCATION"));
			record.setCompanyName(myStr(cursor, "COMPANYNAME"));

			// Slots 1 to 5 are passed in the order fax, home, mobile, other, work;
			// formatPrimaryPhone and insertIntoPhone read getPhones indexes 0 to 4 with the same
			// labels in the same order.
			record.setPhone(1, myStr(cursor,"FAX"));
			record.setPhone(2,myStr(cursor, "HOME"));
			record.setPhone(3,myStr(cursor, "MOBILE"));
			record.setPhone(4,myStr(cursor, "OTHER"));
			record.setPhone(5,myStr(cursor, "WORK"));

			record.setEmail1(myStr(cursor, "EMAIL1"));
			record.setEmail2(myStr(cursor, "EMAIL2"));
			record.setEmail3(myStr(cursor, "EMAIL3"));

			record.setImAddress(myStr(cursor, "IM_ADDRESS"));
			// Address slots 1 to 3 are home, work and other. Each has five parts (street, city,
			// state, country, postal code), the block size insertIntoPhone reads from
			// getAddresses.
			record.setAddress(1,myStr(cursor, "HOMEADD_STREET"),myStr(cursor, "HOMEADD_CITY"), myStr(cursor, "HOMEADD_STATE"), myStr(cursor, "HOMEADD_COUNTRY"), myStr(cursor, "HOMEADD_POSTALCODE"));
			record.setAddress(2,myStr(cursor, "WORKADD_STREET"),myStr(cursor, "WORKADD_CITY"), myStr(cursor, "WORKADD_STATE"), myStr(cursor, "WORKADD_COUNTRY"), myStr(cursor, "WORKADD_POSTALCODE"));
			record.setAddress(3,myStr(cursor, "OTHERADD_STREET"),myStr(cursor, "OTHERADD_CITY"),myStr(cursor, "OTHERADD_STATE"), myStr(cursor, "OTHERADD_COUNTRY"), myStr(cursor, "OTHERADD_POSTALCODE"));

			record.setNotes(myStr(cursor, "NOTES"));
			record.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
						
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			contactDb.releaseMemory();
			if (cursor != null) {
				cursor.close();
			}
			SyncSchedules.releaseCipher();
		}
		return record;

	}
        
    /**
     * Starts the search results screen with the current searchQuery under request 15; when it
     * returns, onActivityResult restarts the list with the query kept.
     */
    final void openSearchResults(){
    	final Intent searchIntent=new Intent(application,ContactSearchResults.class);    		
		final Bundle searchData=new Bundle();                
		searchData.putString("QUERY", searchQuery);
		searchIntent.putExtras(searchData);
		startActivityForResult(searchIntent, 15);
		return;
	}
    
    final void showSearchError(final String message) {
		final AlertDialog dialog=new AlertDialog.Builder(ContactList.this)
		.setTitle(R.string.search_label)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new ContactListCancelListener(this))		
		.create();
		dialog.show();
    }
    
    /**
     * Shows nothing once the user has cancelled; OK runs ContactExitOkListener.
     */
    final void showMessage(final String message, final String title) {
		if(!EASSync.syncCancelled) {
		 new AlertDialog.Builder(this)
		 .setTitle(title)
	     .setMessage(message)	     
	     .setIcon(android.R.drawable.ic_dialog_alert)
	     .setPositiveButton(android.R.string.ok, new ContactExitOkListener(this))	     
	     .create().show();	
		}
    }
    
    /**
     * true starts ContactListLoadThread under a loading label and false starts
     * ContactListRefreshThread under a storing label. Both open the progress screen with request 9
     * and clear the cancel flag before starting the thread.
     */
    final void loadOrStoreContacts(final boolean loading) {
    	if (loading) {
    		final Intent progressIntent=new Intent(this,ProgressView.class);
            progressIntent.putExtra("PROGRESSBAR_LABEL",(this.getString(R.string.status_loading_contacts)));            
            startActivityForResult(progressIntent, 9);	
            EASSync.syncCancelled = false;
			new ContactListLoadThread(ContactList.this, loading).start();
		} else {
			final Intent progressIntent=new Intent(this,ProgressView.class);		
            progressIntent.putExtra("PROGRESSBAR_LABEL",(this.getString(R.string.label_storing)+this.getString(R.string.label_space_contact)));            
            startActivityForResult(progressIntent, 9);	
            EASSync.syncCancelled = false;
			new ContactListRefreshThread(this,loading).start();
		}	
    }
   
    /**
     * Handles results from the screens this list started. Most cases finish this instance and
     * start a fresh ContactList with SEARCH false, and the new instance's onCreate reloads the
     * contacts. A pending device wipe finishes the list whatever the request was. Any exception
     * here is swallowed.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);	
    	try {
    		// Clearing the flag here, before onResume runs, skips onResume's PIN check when
    		// returning from a screen this list started.
    		EASSync.inBackground = false;
			if (PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver(syncResultReceiver);
				} catch (Exception ex) {
				}
				finish();
			} else {
				switch (requestCode) {
				// Request 6 comes from NEW_MENU; reloadRequired makes the next loadContacts read
				// the table again.
				case 6:
					suppressMenuActions = false;
					contactsChanged = false;
					reloadRequired = true;
					try {
						unregisterReceiver(syncResultReceiver);
					} catch (Exception ex) {
					}
					finish();
					final Intent refreshReadListIntent = new Intent(
							application, ContactList.class);
					final Bundle refreshReadData = new Bundle();
					refreshReadData.putBoolean("SEARCH", false);
					refreshReadData.putString("QUERY", "");
					refreshReadListIntent.putExtras(refreshReadData);
					startActivityForResult(refreshReadListIntent, 9);
					break;
				// Request 7 comes from the edit items in both menus.
				case 7:
					suppressMenuActions = false;
					contactsChanged = false;
					try {
						unregisterReceiver(syncResultReceiver);
					} catch (Exception ex) {
					}
					finish();
					final Intent formUnreadSearchIntent = new Intent(
							application, ContactList.class);
					final Bundle mrsu = new Bundle();
					mrsu.putBoolean("SEARCH", false);
					mrsu.putString("QUERY", "");
					formUnreadSearchIntent.putExtras(mrsu);
					startActivityForResult(formUnreadSearchIntent, 9);
					break;
				// Request 15 is the search results screen; the restarted list keeps searchQuery.
				case 15:
					suppressMenuActions = false;
					searchResults = null;
					try {
						unregisterReceiver(syncResultReceiver);
					} catch (Exception ex) {
					}
					finish();
					final Intent searchDoneReloadIntent = new Intent(
							application, ContactList.class);
					final Bundle extSearchData = new Bundle();
					extSearchData.putBoolean("SEARCH", false);
					extSearchData.putString("QUERY", searchQuery);
					searchDoneReloadIntent.putExtras(extSearchData);

					startActivityForResult(searchDoneReloadIntent, 9);
					break;
				// Request 2 is the contact view. The list restarts only when a change was flagged;
				// otherwise it stays as it is.
				case 2:
					suppressMenuActions = false;
					if (contactsChanged || reloadRequired) {
						listStale = false;
						contactsChanged = false;
						try {
							unregisterReceiver(syncResultReceiver);
						} catch (Exception ex) {
						}
						finish();
						final Intent viewUnreadListIntent = new Intent(
								application, ContactList.class);
						final Bundle viewUnreadData = new Bundle();
						viewUnreadData.putBoolean("SEARCH", false);
						viewUnreadData.putString("QUERY", "");
						viewUnreadListIntent.putExtras(viewUnreadData);
						startActivityForResult(viewUnreadListIntent, 9);
					}
					break;
				// Request 25 is the PIN screen started by onResume.
				case 25:
					if (PolicyManager.deviceWipePending) {
						try {
							unregisterReceiver(syncResultReceiver);
						} catch (Exception ex) {
						}
						finish();
					}
					break;
				default:
					break; 
				}
			}
		} catch (Exception ex) {
			
		}	
	}
    
    /**
     * Handles the long-press menu built in onCreateContextMenu, acting on mSelectedItemId.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
    	suppressMenuActions = false;
		switch (item.getItemId()) {
		case 2:
			final Intent readContactIntent = new Intent(application, ViewContact.class);
	        final Bundle extrasBundle=new Bundle();
			extrasBundle.putBoolean("SEARCH", false);
			extrasBundle.putInt("ID",mSelectedItemId);
			readContactIntent.putExtras(extrasBundle);
			startActivityForResult(readContactIntent, 2);
			break;
		case 3:
			final Intent addEditContactIntent = new Intent(getApplication(), AddEditContact.class);
	        final Bundle extraBundle=new Bundle();
			extraBundle.putBoolean("SEARCH", false);
			extraBundle.putInt("ID",mSelectedItemId);			
			addEditContactIntent.putExtras(extraBundle);
			startActivityForResult(addEditContactIntent, 7);
			break;				
		case 4:
			confirmDelete(mSelectedItemId);
			break;			
		case 10:
			// Make sure the number is stripped down.
			final String number = phoneNumber;
			// Marks the app as in the background before handing over to the dialer.
			EASSync.inBackground = true;
			// phoneNumber carries the label from formatPrimaryPhone. Cutting at the first space
			// and keeping only digits turns "Work +1 (555) 010-2000" into "15550102000".
			final String numberPart = number.substring(number.indexOf(" "), number.length());
			try {
				final String digits = numberPart.replaceAll("[^0-9]", "");
				startActivityForResult(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + digits.trim())),
						1);				
			} catch (Exception e) {

			}
			break;
		case 11:
			final String smsNumber = phoneNumber;
			// phoneNumber is overwritten with the part after the label, and it is trimmed when put
			// into the PHONE extra.
			phoneNumber = smsNumber.substring(smsNumber.indexOf(" "), smsNumber.length());
			final Intent smsIntent = new Intent(application, SendSMS.class);
			final Bundle smsData = new Bundle();
			smsData.putString("PHONE", phoneNumber.trim());
			smsIntent.putExtras(smsData);
			startActivityForResult(smsIntent, 12);
			break;
		case 13:
			// In the confirm dialog only the Yes button acts, through ContactListReloadListener.
			if (mSelectedItemId == -1) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.contact_list)
						.setMessage(
								R.string.select_one_contact)
						.setPositiveButton(android.R.string.ok, null).create()
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.contact_list)
						.setMessage(R.string.duplicate_contacts)
						.setPositiveButton("Yes", new ContactListReloadListener(
								this)).setNegativeButton("No",
								new ContactListDismissListener(
										this)).create().show();

			}
			break;
		}
    	return true;
    }
    
    /**
     * Resets shared static state for a fresh list and reads the account row into accountSettings.
     * It then opens a progress screen with its button disabled and starts ContactListSetupThread
     * with the search icon view.
     */
    @Override
    protected void onCreate(final Bundle savedState) {
    	super.onCreate(savedState);
    	EASSync.inBackground = false;
    	searchResults = null;
    	// Null makes loadContacts read the table again for this instance.
    	allContacts = null;    	
		application = getApplication();
        setContentView(R.layout.contact_list);
        countlabel = (TextView) findViewById(R.id.lblContacts);        
        ImageView img = (ImageView)findViewById(R.id.imgContact);
		img.setImageResource(android.R.drawable.ic_menu_search);
    	AccountSettingsDb accountDb = new AccountSettingsDb(this);
		try { 			
			Context appContext = application;
			Cursor account = accountDb.queryAccount("DB_EAS_ACCOUNT");
			account.moveToFirst();
			accountSettings.setServerName(account.getString(account.getColumnIndexOrThrow("SERVER_NAME")));
			accountSettings.setSsl(account.getInt(account.getColumnIndexOrThrow("SSL")));
			accountSettings.setUsername(account.getString(account.getColumnIndexOrThrow("USERNAME")));						
			accountSettings.setPassword(account.getString(account.getColumnIndexOrThrow("PASSWORD")));			
			accountSettings.setDomain(account.getString(account.getColumnIndexOrThrow("DOMAIN")));
			accountSettings.setProtocolVersion(account.getString(account.getColumnIndexOrThrow("SERVER_TYPE")));
			accountSettings.setPolicyKey(account.getString(account.getColumnIndexOrThrow("POLICY")));
			accountSettings.setEmail(account.getString(account.getColumnIndexOrThrow("EMAIL")));
			accountSettings.setIgnoreSsl(account.getInt(account.getColumnIndexOrThrow("IGNORE_SSL")));
			accountSettings.setPin(account.getString(account.getColumnIndexOrThrow("PIN")));
			accountSettings.setConfirmPin(account.getString(account.getColumnIndexOrThrow("CONFIRM_PIN")));
			// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent;
			// that case is ignored and the remaining settings still load.
			try {
				accountSettings.setContactNative(account.getInt(account.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException ex) {
				
			}
			accountSettings.setAccountType(account.getShort(account.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			account.close();						
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			accountDb.releaseMemory();
		}
		final Intent progressIntent=new Intent(this,ProgressView.class);
        progressIntent.putExtra("PROGRESSBAR_LABEL",getString(R.string.status_loading_contacts));
        progressIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE",(boolean)true);        
        startActivityForResult(progressIntent, 9);		
        EASSync.syncCancelled = false;
        searchQuery = "";
		new ContactListSetupThread(this,img).start();
    }
    
    /**
     * Builds the long-press menu for the row at mSelectedItemId. It loads the full record by
     * database id into selectedContact, uses the joined name as the title, and offers call and SMS
     * only when formatPrimaryPhone finds a number.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {					
    	if(contactAdapter.getCount()==0) {
    	return;
    	}
    	
    	menu.clear();
    	if(contactCount==0) {
    		return;
    	}
		String title = "";		
		String  debugstmt = "........onCreateContextMenu.....mSelectedItemId...."+mSelectedItemId;
		// allContacts stores ids as strings, so the id is parsed before the lookup.
		selectedContact = loadContactById(Integer.parseInt(allContacts[mSelectedItemId].getId()));
		if(selectedContact.getFirstName().trim().length() > 0) {
			title = selectedContact.getFirstName().trim();
		}
		
		if(selectedContact.getMiddleName().trim().length() > 0) {
			title = title + " " + selectedContact.getMiddleName().trim();
		}
		
		if(selectedContact.getLastName().trim().length() > 0) {
			title = title + " " + selectedContact.getLastName().trim();
		}
		title = title.trim();   	
		menu.setHeaderTitle(title);	
		phoneNumber = formatPrimaryPhone(selectedContact);
		if(phoneNumber.trim().length() > 0) {
			menu.add(0, CALL_CONTACT, 0, R.string.menu_call);
			menu.add(0, SMS_CONTACT, 0, R.string.menu_sms);
		}
    	menu.add(0, VIEW_MENU, 0, R.string.menu_view);    	
    	menu.add(0, EDIT_MENU, 0, R.string.calevent_edit);
    	menu.add(0, DELETE_MENU, 0, R.string.menu_delete);    	    	    
    	menu.add(0, NATIVE_MENU, 0, R.string.native_button);
	}
    
    /**
     * Clears SyncSchedules.isLocked only if onPause saw the activity not finishing, and turns sync
     * back on. It also ends any child started with request 33 and unregisters the receiver,
     * ignoring the error if it is not registered.
     */
    @Override
    protected void onDestroy() {
    	if (!isFinishingActivity) {
			SyncSchedules.isLocked = false;
		}
		EASController.syncEnabled = true;
		super.onDestroy();
		finishActivity(33);
		try {
			unregisterReceiver(syncResultReceiver);
		} catch (Exception e) {			
		}   	
    }
      
    /**
     * Every key press turns EASController.syncEnabled off; here only Back turns it on again, and
     * onDestroy also does. Letter, digit and the listed symbol keys replace the search box text
     * with that one character and focus it, so typing on the list starts a search. The default
     * handling runs afterwards for every key.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	EASController.syncEnabled = false;
    	switch (keyCode) {
		case KeyEvent.KEYCODE_PLUS:
			// PLUS
			searchEdit.setText("+");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_STAR:
			searchEdit.setText("*");
			searchEdit.requestFocus();			
			break;
		// Back also clears the selection and the search text and unregisters the receiver; the
		// super call then handles Back as usual.
		case KeyEvent.KEYCODE_BACK:		
			EASController.syncEnabled = true;
			selectedContact = null;			
			searchEdit.setText("");
			searchEdit.requestFocus();
			try {
				unregisterReceiver(syncResultReceiver);
			} catch (Exception ex) {			
			}
			break;
		case KeyEvent.KEYCODE_A:
			searchEdit.setText("a");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_B:
			searchEdit.setText("b");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_C:
			searchEdit.setText("c");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_D:
			searchEdit.setText("d");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_E:
			searchEdit.setText("e");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_F:
			searchEdit.setText("f");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_G:
			searchEdit.setText("g");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_H:
			searchEdit.setText("h");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_I:
			searchEdit.setText("i");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_J:
			searchEdit.setText("j");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_K:
			searchEdit.setText("k");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_L:
			searchEdit.setText("l");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_M:
			searchEdit.setText("m");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_N:
			searchEdit.setText("n");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_O:
			searchEdit.setText("o");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_P:
			searchEdit.setText("p");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_Q:
			searchEdit.setText("q");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_R:
			searchEdit.setText("r");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_S:
			searchEdit.setText("s");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_T:
			searchEdit.setText("t");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_U:
			searchEdit.setText("u");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_V:
			searchEdit.setText("v");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_W:
			searchEdit.setText("w");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_X:
			searchEdit.setText("x");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_Y:
			searchEdit.setText("y");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_Z:
			searchEdit.setText("z");
			searchEdit.requestFocus();			
			break;
		case KeyEvent.KEYCODE_0:
			searchEdit.setText("0");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_1:
			searchEdit.setText("1");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_2:
			searchEdit.setText("2");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_3:
			searchEdit.setText("3");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_4:
			searchEdit.setText("4");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_5:
			searchEdit.setText("5");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_6:
			searchEdit.setText("6");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_7:
			searchEdit.setText("7");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_8:
			searchEdit.setText("8");
			searchEdit.requestFocus();			
			break;						
		case KeyEvent.KEYCODE_9:
			searchEdit.setText("9");
			searchEdit.requestFocus();			
			break;	
		// Moving down records the selected position and moves focus to the list.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (displayedNames  !=null) {
				if ( displayedNames .size() > 0) {				
					ListView lv = (ListView) findViewById(R.id.listcontacts);
					mSelectedItemId = (int)lv.getSelectedItemId();
					lv.requestFocus();					
				}
			}
			break;								
			case KeyEvent.KEYCODE_COMMA:
				searchEdit.setText(",");
				searchEdit.requestFocus();				
				break;						
				case KeyEvent.KEYCODE_PERIOD:
					searchEdit.setText(".");
					searchEdit.requestFocus();			
					break;						
				case KeyEvent.KEYCODE_MINUS:
					searchEdit.setText("-");
					searchEdit.requestFocus();			
					break;						
				case KeyEvent.KEYCODE_EQUALS:
					searchEdit.setText("=");
					searchEdit.requestFocus();			
					break;						
				case KeyEvent.KEYCODE_AT:
					searchEdit.setText("@");
					searchEdit.requestFocus();			
					break;						
				case KeyEvent.KEYCODE_SLASH:
					searchEdit.setText("/");
					searchEdit.requestFocus();			
					break;						
				case KeyEvent.KEYCODE_BACKSLASH:
					searchEdit.setText("\\");
					searchEdit.requestFocus();			
					break;						
				case KeyEvent.KEYCODE_SEMICOLON:
					searchEdit.setText(";");
					searchEdit.requestFocus();			
					break;						
				// The bracket keys put round parentheses in the search box.
				case KeyEvent.KEYCODE_LEFT_BRACKET:
					searchEdit.setText("(");
					searchEdit.requestFocus();			
					break;						
				case KeyEvent.KEYCODE_RIGHT_BRACKET:
					searchEdit.setText(")");							
					searchEdit.requestFocus();			
					break;	

		default:
			break;
		}
		return (super.onKeyDown(keyCode, event));    
	}    

    /**
     * On every key release with a non-empty list, records the selected position. Delete on the
     * focused list picks the target row: the selected position, replaced by the last position
     * whose selectedFlags entry is true, so flags false, true, false, true give 3. With no target
     * (-1) it asks the user to select an item.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {		
    	    	
    	if (displayedNames  !=null) {
			if ( displayedNames .size() > 0) {				
				ListView lv = (ListView) findViewById(R.id.listcontacts);
				mSelectedItemId = (int)lv.getSelectedItemId();
				
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:			
			if (lv.isFocused()) {
				int pos = mSelectedItemId;
				for (int i=0; i<selectedFlags.length; i++) {
					if (selectedFlags[i]) {
						pos = i;
					}
				}
				if (pos == -1) {
					new AlertDialog.Builder(this)
						.setTitle(R.string.contact_list)
						.setMessage(R.string.select_item)
						.setPositiveButton(android.R.string.ok, null)
						.create().show();
				} else {
					confirmDelete(pos);
				}
			}
			break;
		default:
			break;	
					
		}
    }
   
		
    }
    	return (super.onKeyUp(keyCode, event));     	         
    }
    
    /**
     * Handles the options menu built in onPrepareOptionsMenu. View, edit, delete and copy act on
     * the list's selected position, and ask the user to pick a contact when nothing is selected or
     * the search box has focus.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {		       		
    	final ListView listcontact = (ListView) findViewById(R.id.listcontacts);
    	final int mSelectedItem = (int) listcontact.getSelectedItemId();     
		switch (item.getItemId()) {
		case NEW_MENU:
			suppressMenuActions = false;
			// New contacts are refused once displayedNames holds 2000 entries; a null list counts
			// as 0.
			if ((displayedNames!= null ? displayedNames.size() : 0) < 2000) {
	        	Intent addEditContactIntent = new Intent(this, AddEditContact.class);	        	
         	    final Bundle extrasBundle=new Bundle();
         	    extrasBundle.putBoolean("SEARCH", false);
         	    final int selectedItem = -1;
         	    extrasBundle.putInt("ID", selectedItem);         	    
         	    startActivityForResult(addEditContactIntent, 6);
			} else {
	        	new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.addressbook_full)
				.setPositiveButton(android.R.string.ok, null)
				   .create().show();				
			}	
			break;
		case VIEW_MENU:
			suppressMenuActions = false;
			// VIEW CONTACT
			if (mSelectedItem==-1||searchEdit.isFocused()) {
        	new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)					
				.setPositiveButton(android.R.string.ok, null)
				   .create().show();
			} else {	
				Intent readContactIntent = new Intent(application, ViewContact.class);
		        final Bundle extrasBundle=new Bundle();
				extrasBundle.putBoolean("SEARCH", false);				
				extrasBundle.putInt("ID", mSelectedItem);
				readContactIntent.putExtras(extrasBundle);
				startActivityForResult(readContactIntent, 2);	
			}
			break;
		case EDIT_MENU:
			// EDIT CONTACT
			suppressMenuActions = false;
			if (mSelectedItem==-1||searchEdit.isFocused()) {
        	new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)					
				.setPositiveButton(android.R.string.ok, null)
				   .create().show();
			} else {	
				Intent addEditContactIntent = new Intent(this, AddEditContact.class);
		        final Bundle extrasBundle=new Bundle();
				extrasBundle.putBoolean("SEARCH", false);				
				extrasBundle.putInt("ID", mSelectedItem);
				addEditContactIntent.putExtras(extrasBundle);
				startActivityForResult(addEditContactIntent, 7);	
			}
			break;
		case DELETE_MENU:
			suppressMenuActions = false;
			// DELETE CONTACT
			if (mSelectedItem==-1||searchEdit.isFocused()) {
        	new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)					
				.setPositiveButton(android.R.string.ok, null)
				   .create().show();
			} else {					
					confirmDelete(mSelectedItem);				
			}
			break;

		case NATIVE_MENU:
			suppressMenuActions = false;
			// NATIVE CONTACT		
			if (mSelectedItem == -1||searchEdit.isFocused()) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.contact_list)
						.setMessage(
								R.string.select_one_contact)
						.setPositiveButton(android.R.string.ok, null).create()
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.contact_list)
						.setMessage(R.string.duplicate_contacts)
						.setPositiveButton("Yes", new ContactRefreshListener(
								this)).setNegativeButton("No",
								new ContactListDismissListener(
										this)).create().show();					

			}
			break;
		case NATIVE_ALL_CONTACTS:
			//NATIVE All CONTACTS
			suppressMenuActions = false;
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.contact_list)
			.setMessage(R.string.all_contacts)
			.setPositiveButton("Yes", new ContactListReloadAllListener(this))              
             .setNegativeButton("No", null)
				.create().show();			
			break;
		case REFRESH_MENU:						 
            suppressMenuActions = false; 
            // Check if Contact Sync has been enabled
    		boolean syncEnabled = hasContactSyncEnabled();
    		if (syncEnabled) {								
				ContactImporter.importedCount=0;
				startSync();
				
			} else {
				new AlertDialog.Builder(
						this)
						.setTitle(
								R.string.menu_refresh)
						.setIcon(
								android.R.drawable.ic_dialog_alert)
						.setMessage(
								"Collection not enabled. Check the required collection from the 'What to Sync' option.")
						.setPositiveButton(android.R.string.ok,
								new ContactExitConfirmListener(this)).create().show();			
			}	           			
			break; 
		case ADD_GALOWA_MENU:
			final Intent galSearchIntent=new Intent(application, SearchGAL.class);
			// Account type 15 searches with class GAL; every other type uses OWA.
			if(accountSettings.getAccountType()==15) {
				galSearchIntent.putExtra("CLASS", "GAL");
			} else {
				galSearchIntent.putExtra("CLASS", "OWA");
			}
			startActivityForResult(galSearchIntent, 0);
			break;
		}    					
		return super.onContextItemSelected(item);
	}
    
    /**
     * Records whether the activity is finishing for onDestroy, marks the app as in the background,
     * and stores the pause time for onResume's PIN timeout.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	isFinishingActivity = isFinishing();
    	EASSync.inBackground = true;
    	final Calendar cal=Calendar.getInstance();
    	cal.setTime(cal.getTime());
    	lastPauseTime=cal.getTimeInMillis(); 	
    }
    
    /**
     * Rebuilds the menu each time it opens. Refresh and New are always present; the other items
     * need at least one contact, and opening the menu reloads selectedContact from the row at the
     * selected position.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {        
        menu.clear();    	             
        menu.add(0, REFRESH_MENU, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);        
        menu.add(0, NEW_MENU, 0, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);       
        if(contactCount!=0) {
        	ListView listcontact = (ListView) findViewById(R.id.listcontacts);
        	int selectedId = (int)listcontact.getSelectedItemId();        	        
        	selectedContact = loadContactById(Integer.parseInt(allContacts[selectedId].getId()));        		
			menu.add(0, VIEW_MENU, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
        	menu.add(0, EDIT_MENU, 0, R.string.calevent_edit).setIcon(android.R.drawable.ic_menu_edit);
        	menu.add(0, DELETE_MENU, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
        	// Protocol versions other than 2.5 get the OWA search item. Version 2.5 gets the GAL
        	// search item only for account type 15, and no search item otherwise.
        	if(!accountSettings.getProtocolVersion().equals("2.5")) {
    	    	menu.add(0, ADD_GALOWA_MENU, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
    	    } else if(accountSettings.getAccountType()==15) {
    	    	menu.add(0, ADD_GALOWA_MENU, 0, "Search GAL Contacts").setIcon(android.R.drawable.ic_menu_search);
    	    }
        	menu.add(0, NATIVE_MENU, 0, R.string.native_button).setIcon(android.R.drawable.ic_menu_save);
        	menu.add(0, NATIVE_ALL_CONTACTS, 0, "Add All To Phone").setIcon(android.R.drawable.ic_menu_save);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Registers the screen receiver. Then, only when the app was in the background, it reads the
     * account row to decide whether to show the PIN screen under request 25.
     */
    @Override
    protected void onResume() {    	
    	super.onResume();    	      
		IntentFilter filterOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(syncResultReceiver, filterOn);
		IntentFilter filterOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(syncResultReceiver, filterOff);
        // Ask for the PIN again when the app has been away long enough
        if(EASSync.inBackground) {
        	  EASSync.inBackground = false;
        	  int rememberPin=0;
        	  long timeElapsed=0;
        	  int inactiveTime=0;
        	  long timeout=0;
			  AccountSettingsDb accountDb = new AccountSettingsDb(this);
			  try {			
				  Cursor account = accountDb.queryAccount("DB_EAS_ACCOUNT");
				  account.moveToFirst();
				  String lastLogin= account.getString(account.getColumnIndexOrThrow("LAST_LOGIN"));
				  rememberPin= account.getInt(account.getColumnIndexOrThrow("REMEMBER_PIN"));		
				  inactiveTime= account.getInt(account.getColumnIndexOrThrow("INACTIVE_TIME"));
	  			  String serverType= account.getString(account.getColumnIndexOrThrow("SERVER_TYPE"));
	  			  // A positive INACTIVE_TIME sets the timeout, in minutes for server type 2.5 and
	  			  // in seconds otherwise, so 5 gives 300000 ms or 5000 ms. Otherwise a
	  			  // REMEMBER_PIN of 1, 3 or 5 is read as minutes, so 3 gives 180000 ms; any other
	  			  // value leaves the timeout at 0.
	  			  if(inactiveTime>0) {
	  				if(serverType.equals("2.5")) {
	  					timeout=inactiveTime*60*1000;
	  				} else {
	  					timeout=inactiveTime*1000;
	  				}				
	  			} else {
	  				if((rememberPin==1)||(rememberPin==3)||(rememberPin==5)) {
	  					timeout=rememberPin*60*1000;
					} 
				}
		      	account.close(); 	      	
		      				  
				  final Calendar now= Calendar.getInstance();
				  timeElapsed=now.getTimeInMillis()-lastPauseTime;
				  // With a check pending, the PIN is asked for when a positive INACTIVE_TIME has
				  // elapsed. It is also asked for when INACTIVE_TIME is -1, REMEMBER_PIN is 1, 3
				  // or 5, and that many minutes have passed. The pending flag is cleared either
				  // way.
				  if(pinCheckPending) {	
					   pinCheckPending=false;		
					   if(((inactiveTime>0)&& (timeElapsed>=timeout)) || (((inactiveTime==-1)&& (timeElapsed>=timeout))&&((rememberPin==1)||(rememberPin==3)||(rememberPin==5)))) {	
	        				// deviceWipeThreshold is set to 3 only when it is -1, so an existing
	        				// count is kept.
	        				EASSync.pinRequested = true;
	        				if(EASSync.deviceWipeThreshold==-1) {
	        					EASSync.deviceWipeThreshold = 3;				
	        				}
	        				EASSync.pinEntryMode = 1;	
	        				final Intent pinIntent=new Intent(this, PausePinEntry.class);				
	        				startActivityForResult(pinIntent, 25);
	        			}			
				  } else {
					  // Without a pending check, the PIN is asked for in three cases. They are a
					  // REMEMBER_PIN of 0, a REMEMBER_PIN of 24 with LAST_LOGIN differing from
					  // today's day of the month, or a REMEMBER_PIN of 1, 3 or 5 once the timeout
					  // has passed.
					  if((rememberPin==0)||((rememberPin==24&& (!lastLogin.equals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)))))|| (timeElapsed>=timeout)&&((rememberPin==1)||(rememberPin==3)||(rememberPin==5)))) {
					    	EASSync.pinRequested = true;
					    	if(EASSync.deviceWipeThreshold==-1) {
					     		EASSync.deviceWipeThreshold = 3;				
					     	}
					     	EASSync.pinEntryMode = 1;	
					     	final Intent pinIntent=new Intent(this, PausePinEntry.class);				
					     	startActivityForResult(pinIntent, 25);
					   }		
				 } 					      				      				
		    } catch (Exception ex) {
		      	ex.printStackTrace();
		    } finally {
		      		accountDb.releaseMemory();
		    } 
        }
}}
