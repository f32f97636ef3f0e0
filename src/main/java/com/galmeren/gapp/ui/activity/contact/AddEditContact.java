/*
 * Shows a form for creating or editing one contact record and copies values between that record
 * and the form's text boxes. When the launching intent carries an ID extra, onCreate fills the
 * form from a record taken from ContactList: the selected contact, or a search result at that
 * index. Without the extra it starts from an empty record. saveFields copies the trimmed text back
 * into the record, and for a record that already has a server id it first notes every field the
 * user cleared. Pause and resume share flags through EASSync to measure time spent away and may
 * start PIN entry with request code 25; onActivityResult handles that result and any pending
 * device wipe. A screen-state receiver is registered on every resume and unregistered on destroy,
 * on back and on wipe.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProviderList;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;

public class AddEditContact extends Activity {
	
    /**
     * Set to this activity in onCreate and used to open the contact database there.
     */
    Context context = null;
	/**
	 * The record the form reads from and writes to: the shared selected or searched contact when
	 * editing, or a fresh record when adding.
	 */
	ContactRecord contact = null;
	boolean editing = false;
	/**
	 * Index from the "ID" extra; -1 means a new contact. In search mode it indexes
	 * ContactList.searchResults.
	 */
	int contactIndex;
	boolean searchMode;
    /**
     * Registered for screen on and off in onResume and unregistered in onDestroy, on the back key
     * and when a wipe is pending.
     */
    BroadcastReceiver screenReceiver = new ScreenStateReceiver(AddEditContact.this);
    /**
     * Wall-clock time of the last onPause; onResume subtracts it from the current time to get the
     * time spent away.
     */
    long lastPauseMillis = 0;
    /**
     * Read and reset in onResume; when true, only the inactivity rule decides whether a PIN is
     * needed.
     */
    boolean firstResume = false;
    /**
     * Copy of isFinishing() taken in onPause, read by onDestroy to decide whether to clear
     * SyncSchedules.isLocked.
     */
    private boolean finishing;
    
	/**
	 * Built up by saveFields; each entry is a prefix, a field name and a slash, followed by
	 * character 31. It keeps its content between calls.
	 */
	String missingFields = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the background flag so the first onResume after creation does not run the PIN
		// timeout check.
		EASSync.wentToBackground = false;
		this.context = this;
        ContactDatabase db = new ContactDatabase(context);
        try {
    		setContentView(R.layout.add_edit_contact);  
    		TextView otherPhoneLabel = (TextView) findViewById(R.id.lblOPhone);
    		EditText otherPhoneText = (EditText) findViewById(R.id.txtOPhone);
    		TextView email2Label = (TextView) findViewById(R.id.lblEmail2);
    		EditText email2Text = (EditText) findViewById(R.id.txtEmail2);
    		TextView email3Label = (TextView) findViewById(R.id.lblEmail3);
    		EditText email3Text = (EditText) findViewById(R.id.txtEmail3);
    		TextView imLabel = (TextView) findViewById(R.id.lblIM);
    		EditText imText = (EditText) findViewById(R.id.txtIM);
    		TextView otherAddressLabel = (TextView) findViewById(R.id.lblOAddress);
    		TextView otherStreetLabel = (TextView) findViewById(R.id.lblOStreet);
    		EditText otherStreetText = (EditText) findViewById(R.id.txtOStreet);
    		TextView otherCityLabel = (TextView) findViewById(R.id.lblOCity);
    		EditText otherCityText = (EditText) findViewById(R.id.txtOCity);
    		TextView otherStateLabel = (TextView) findViewById(R.id.lblOState);
    		EditText otherStateText = (EditText) findViewById(R.id.txtOState);
    		TextView otherPostalCodeLabel = (TextView) findViewById(R.id.lblOPostal_code);
    		EditText otherPostalCodeText = (EditText) findViewById(R.id.txtOPostal_code);
    		TextView otherCountryLabel = (TextView) findViewById(R.id.lblOCountry);
    		EditText otherCountryText = (EditText) findViewById(R.id.txtOCountry);
    		// Provider 14 gets a reduced form: the other phone, the second and third e-mail, the
    		// IM address and the whole other address are hidden.
    		if(ProviderList.selectedProvider == 14) {
    			otherPhoneLabel.setVisibility(View.GONE);
    			otherPhoneText.setVisibility(View.GONE);
    			email2Label.setVisibility(View.GONE);
    			email2Text.setVisibility(View.GONE);
    			email3Label.setVisibility(View.GONE);
    			email3Text.setVisibility(View.GONE);
    			imLabel.setVisibility(View.GONE);
    			imText.setVisibility(View.GONE);
    			otherAddressLabel.setVisibility(View.GONE);
    			otherStreetLabel.setVisibility(View.GONE);
    			otherStreetText.setVisibility(View.GONE);
    			otherCityLabel.setVisibility(View.GONE);
    			otherCityText.setVisibility(View.GONE);
    			otherStateLabel.setVisibility(View.GONE);
    			otherStateText.setVisibility(View.GONE);
    			otherPostalCodeLabel.setVisibility(View.GONE);
    			otherPostalCodeText.setVisibility(View.GONE);
    			otherCountryLabel.setVisibility(View.GONE);
    			otherCountryText.setVisibility(View.GONE); 
    		}
    		// An ID other than -1 switches the screen into edit mode and loads the existing record
    		// into the form.
    		contactIndex = this.getIntent().getIntExtra("ID", -1);
    		searchMode = this.getIntent().getBooleanExtra("SEARCH", false);
    		if(contactIndex != -1) {
    			editing = true;
    			if(!searchMode) {
    				contact = ContactList.selectedContact;
    			} else {
    				contact = ContactList.searchResults[contactIndex];
    			}
    			// getPhones is read as fax 0, home 1, mobile 2, other 3, business 4. getAddresses
    			// is read as home 0-4, business 5-9, other 10-14, each group ordered street, city,
    			// state, country, postal code.
    			String[] phones = contact.getPhones();
    			String[] address = contact.getAddresses();
    			((EditText) findViewById(R.id.txtFName)).setText(contact.getFirstName());
    			((EditText) findViewById(R.id.txtMName)).setText(contact.getMiddleName());
    			((EditText) findViewById(R.id.txtLName)).setText(contact.getLastName());
    			((EditText) findViewById(R.id.txtJob)).setText(contact.getJobTitle());
    			((EditText) findViewById(R.id.txtOffice)).setText(contact.getOfficeLocation());
    			((EditText) findViewById(R.id.txtCompany)).setText(contact.getCompanyName());
    			((EditText) findViewById(R.id.txtBPhone)).setText(phones[4]);
    			((EditText) findViewById(R.id.txtHPhone)).setText(phones[1]);
    			((EditText) findViewById(R.id.txtMPhone)).setText(phones[2]);
    			((EditText) findViewById(R.id.txtOPhone)).setText(phones[3]);
    			((EditText) findViewById(R.id.txtBFax)).setText(phones[0]);
    			((EditText) findViewById(R.id.txtEmail1)).setText(contact.getEmail1());
    			((EditText) findViewById(R.id.txtEmail2)).setText(contact.getEmail2());
    			((EditText) findViewById(R.id.txtEmail3)).setText(contact.getEmail3());
    			((EditText) findViewById(R.id.txtIM)).setText(contact.getImAddress());
    			((EditText) findViewById(R.id.txtBStreet)).setText(address[5]);
    			((EditText) findViewById(R.id.txtBCity)).setText(address[6]);
    			((EditText) findViewById(R.id.txtBState)).setText(address[7]);
    			((EditText) findViewById(R.id.txtBPostal_code)).setText(address[9]);
    			((EditText) findViewById(R.id.txtBCountry)).setText(address[8]);
    			((EditText) findViewById(R.id.txtHStreet)).setText(address[0]);
    			((EditText) findViewById(R.id.txtHCity)).setText(address[1]);
    			((EditText) findViewById(R.id.txtHState)).setText(address[2]);
    			((EditText) findViewById(R.id.txtHPostal_code)).setText(address[4]);
    			((EditText) findViewById(R.id.txtHCountry)).setText(address[3]);
    			((EditText) findViewById(R.id.txtOStreet)).setText(address[10]);
    			((EditText) findViewById(R.id.txtOCity)).setText(address[11]);
    			((EditText) findViewById(R.id.txtOState)).setText(address[12]);
    			((EditText) findViewById(R.id.txtOPostal_code)).setText(address[14]);
    			((EditText) findViewById(R.id.txtOCountry)).setText(address[13]);
    			((EditText) findViewById(R.id.txtNotes)).setText(contact.getNotes());
    
    		} else {
    			// A new record has no server id, so saveFields skips the cleared-field tracking
    			// for it.
    			contact = new ContactRecord();
    		}
    		Button save = ((Button) findViewById(R.id.btnCalEditSaveonPhone));
    		save.setFocusable(true);
    		// The save listener receives this activity; the reset button gets a separate listener
    		// of its own.
    		save.setOnClickListener(new SaveContactClickListener(this));
    		((Button) findViewById(R.id.btnCalEditReset)).setOnClickListener(
    				new AddEditClickListener(this));	
        } catch (Exception e) {
        	// Any failure while building the form is only printed, so the screen can still appear
        	// partly filled.
        	e.printStackTrace();
        } finally {
        	db.close();
        }
	}

	/**
	 * Returns true if any field has a non-ASCII character. Name, job, office and
	 * company are read from the contact record, not the text boxes, so edits not yet saved do not
	 * count for them.
	 */
	final boolean hasNonAsciiCharacter() {
		// The || chain stops at the first field that contains a non-ASCII character, so later
		// boxes are not read at all.
		return  SyncSchedules.hasNonAscii(contact.getFirstName().trim()) ||
				SyncSchedules.hasNonAscii(contact.getMiddleName().trim()) ||
				SyncSchedules.hasNonAscii(contact.getLastName().trim()) ||
				SyncSchedules.hasNonAscii(contact.getJobTitle().trim()) ||
				SyncSchedules.hasNonAscii(contact.getOfficeLocation().trim()) ||
				SyncSchedules.hasNonAscii(contact.getCompanyName().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtBFax)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtHPhone)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtMPhone)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtOPhone)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtBPhone)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtEmail1)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtEmail2)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtEmail3)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtIM)).getText().toString().trim())  ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtHStreet)).getText().toString().trim())||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtHCity)).getText().toString().trim())  ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtHState)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtHPostal_code)).getText().toString().trim())||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtHCountry)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtBStreet)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtBCity)).getText().toString().trim())  ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtBState)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtBPostal_code)).getText().toString().trim())||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtBCountry)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtOStreet)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtOCity)).getText().toString().trim())  ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtOState)).getText().toString().trim()) ||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtOPostal_code)).getText().toString().trim())||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtOCountry)).getText().toString().trim())||
				SyncSchedules.hasNonAscii(((EditText) findViewById(R.id.txtNotes)).getText().toString().trim());
	}

	/**
	 * Copies the form back into contact. The cleared-field check has to run before the setters
	 * below, because it compares the record's old values with the new text. Example: a stored
	 * contact with last name "Smith" whose last-name box is now blank gets "B:LastName/" plus
	 * character 31 appended.
	 */
	final void saveFields() {		
		// for a stored contact, record each field that had a value but was cleared
		if(contact.getServerId().trim().length() > 0) {
			// These arrays are captured before the setters run, so the checks below see the values
			// as they were before editing.
			String[] phones = contact.getPhones();
			String[] address = contact.getAddresses();
			if(contact.getFirstName().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtFName)).getText().toString().trim().length() == 0) {
					// Both sides are trimmed, so a box holding only spaces counts as cleared, and
					// a field that was blank before is never reported.
					missingFields += "B:FirstName/" + (char) 31;
				}
			}
			if(contact.getMiddleName().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtMName)).getText().toString().trim().length() == 0) {
					missingFields += "B:MiddleName/" + (char) 31;
				}
			}
			if(contact.getLastName().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtLName)).getText().toString().trim().length() == 0) {
					missingFields += "B:LastName/" + (char) 31;
				}
			}
			if(contact.getJobTitle().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtJob)).getText().toString().trim().length() == 0) {
					missingFields += "B:JobTitle/" + (char) 31;
				}
			}
			if(contact.getOfficeLocation().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtOffice)).getText().toString().trim().length() == 0) {
					missingFields += "B:OfficeLocation/" + (char) 31;
				}
			}
			if(contact.getCompanyName().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtCompany)).getText().toString().trim().length() == 0) {
					missingFields += "B:CompanyName/" + (char) 31;
				}
			}
			
			if(contact.getEmail1().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtEmail1)).getText().toString().trim().length() == 0) {
					missingFields += "B:Email1Address/" + (char) 31;
				}
			}
			if(contact.getEmail2().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtEmail2)).getText().toString().trim().length() == 0) {
					missingFields += "B:Email2Address/" + (char) 31;
				}
			}
			if(contact.getEmail3().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtEmail3)).getText().toString().trim().length() == 0) {
					missingFields += "B:Email3Address/" + (char) 31;
				}
			}
			if(contact.getImAddress().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtIM)).getText().toString().trim().length() == 0) {
					// The IM entry is the only one that uses the "A:" prefix; all other entries
					// use "B:".
					missingFields += "A:IMAddress/" + (char) 31;
				}
			}
			
			// The phone indexes follow onCreate: index 0 is checked against the fax box and index
			// 4 against the business phone box.
			if(phones[0].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtBFax)).getText().toString().trim().length() == 0) {
					missingFields += "B:BusinessFaxNumber/" + (char) 31;
				}
			}
			if(phones[1].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtHPhone)).getText().toString().trim().length() == 0) {
					missingFields += "B:HomeTelephoneNumber/" + (char) 31;
				}
			}
			if(phones[2].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtMPhone)).getText().toString().trim().length() == 0) {
					missingFields += "B:MobileTelephoneNumber/" + (char) 31;
				}
			}
			if(phones[3].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtOPhone)).getText().toString().trim().length() == 0) {
					// Index 3, shown in the "other phone" box, is reported under the name
					// Business2TelephoneNumber.
					missingFields += "B:Business2TelephoneNumber/" + (char) 31;
				}
			}
			if(phones[4].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtBPhone)).getText().toString().trim().length() == 0) {
					missingFields += "B:BusinessTelephoneNumber/" + (char) 31;
				}
			}
			
			if(address[0].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtHStreet)).getText().toString().trim().length() == 0) {
					missingFields += "B:HomeAddressStreet/" + (char) 31;
				}
			}
			if(address[1].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtHCity)).getText().toString().trim().length() == 0) {
					missingFields += "B:HomeAddressCity/" + (char) 31;
				}
			}
			if(address[2].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtHState)).getText().toString().trim().length() == 0) {
					missingFields += "B:HomeAddressState/" + (char) 31;
				}
			}
			// Index 4 holds the postal code and index 3 the country, as in onCreate. The same holds
			// for 9/8 and 14/13 below.
			if(address[4].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtHPostal_code)).getText().toString().trim().length() == 0) {
					missingFields += "B:HomeAddressPostalCode/" + (char) 31;
				}
			}
			if(address[3].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtHCountry)).getText().toString().trim().length() == 0) {
					missingFields += "B:HomeAddressCountry/" + (char) 31;
				}
			}
			if(address[5].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtBStreet)).getText().toString().trim().length() == 0) {
					missingFields += "B:BusinessAddressStreet/" + (char) 31;
				}
			}
			if(address[6].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtBCity)).getText().toString().trim().length() == 0) {
					missingFields += "B:BusinessAddressCity/" + (char) 31;
				}
			}
			if(address[7].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtBState)).getText().toString().trim().length() == 0) {
					missingFields += "B:BusinessAddressState/" + (char) 31;
				}
			}
			if(address[9].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtBPostal_code)).getText().toString().trim().length() == 0) {
					missingFields += "B:BusinessAddressPostalCode/" + (char) 31;
				}
			}
			if(address[8].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtBCountry)).getText().toString().trim().length() == 0) {
					missingFields += "B:BusinessAddressCountry/" + (char) 31;
				}
			}
			if(address[10].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtOStreet)).getText().toString().trim().length() == 0) {
					missingFields += "B:OtherAddressStreet/" + (char) 31;
				}
			}
			if(address[11].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtOCity)).getText().toString().trim().length() == 0) {
					missingFields += "B:OtherAddressCity/" + (char) 31;
				}
			}
			if(address[12].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtOState)).getText().toString().trim().length() == 0) {
					missingFields += "B:OtherAddressState/" + (char) 31;
				}
			}
			if(address[14].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtOPostal_code)).getText().toString().trim().length() == 0) {
					missingFields += "B:OtherAddressPostalCode/" + (char) 31;
				}
			}
			if(address[13].trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtOCountry)).getText().toString().trim().length() == 0) {
					missingFields += "B:OtherAddressCountry/" + (char) 31;
				}
			}			
			if(contact.getNotes().trim().length() > 0) {
				if(((EditText) findViewById(R.id.txtNotes)).getText().toString().trim().length() == 0) {
					missingFields += "B:Body/" + (char) 31;
				}
			}
		}
		
		// From here on the record is overwritten with the trimmed text of every box, including
		// boxes hidden for provider 14, which still hold whatever onCreate put in them.
		contact.setFirstName(((EditText) findViewById(R.id.txtFName)).getText().toString().trim());
		contact.setMiddleName(((EditText) findViewById(R.id.txtMName)).getText().toString().trim());
		contact.setLastName(((EditText) findViewById(R.id.txtLName)).getText().toString().trim());
		contact.setJobTitle(((EditText) findViewById(R.id.txtJob)).getText().toString().trim());
		contact.setOfficeLocation(((EditText) findViewById(R.id.txtOffice)).getText().toString().trim());
		contact.setCompanyName(((EditText) findViewById(R.id.txtCompany)).getText().toString().trim());
		// Phone slots are passed as 1 to 5 in the order fax, home, mobile, other, business, which
		// is the same order as getPhones indexes 0 to 4.
		contact.setPhone(1, ((EditText) findViewById(R.id.txtBFax)).getText().toString().trim());
		contact.setPhone(2, ((EditText) findViewById(R.id.txtHPhone)).getText().toString().trim());
		contact.setPhone(3, ((EditText) findViewById(R.id.txtMPhone)).getText().toString().trim());
		contact.setPhone(4, ((EditText) findViewById(R.id.txtOPhone)).getText().toString().trim());
		contact.setPhone(5, ((EditText) findViewById(R.id.txtBPhone)).getText().toString().trim());
		contact.setEmail1(((EditText) findViewById(R.id.txtEmail1)).getText().toString().trim());
		contact.setEmail2(((EditText) findViewById(R.id.txtEmail2)).getText().toString().trim());
		contact.setEmail3(((EditText) findViewById(R.id.txtEmail3)).getText().toString().trim());
		contact.setImAddress(((EditText) findViewById(R.id.txtIM)).getText().toString().trim());
		
		// Arguments are street, city, state, country, postal code, which matches the order within
		// each address group read in onCreate; group 1 is home, 2 business and 3 other.
		contact.setAddress(1, ((EditText) findViewById(R.id.txtHStreet)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtHCity)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtHState)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtHCountry)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtHPostal_code)).getText().toString().trim());
					
		contact.setAddress(2, ((EditText) findViewById(R.id.txtBStreet)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtBCity)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtBState)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtBCountry)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtBPostal_code)).getText().toString().trim());
					
		contact.setAddress(3, ((EditText) findViewById(R.id.txtOStreet)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtOCity)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtOState)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtOCountry)).getText().toString().trim(),
					((EditText) findViewById(R.id.txtOPostal_code)).getText().toString().trim());
		
		// Notes come last, so every field is written whether or not it changed.
		contact.setNotes(((EditText) findViewById(R.id.txtNotes)).getText().toString().trim());	
	}

	/**
	 * Asks before leaving without saving. "Yes" is handled by AddEditCancelListener and "No" by
	 * AddEditNoOpListener, both given this activity.
	 */
	final void confirmDiscard() {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.contact_title)
		.setMessage(R.string.discard)
		.setPositiveButton("Yes", new AddEditCancelListener(AddEditContact.this))
		.setNegativeButton("No", new AddEditNoOpListener(AddEditContact.this)).create().show();
	}

	/**
	 * Runs before onResume when PIN entry returns, so clearing wentToBackground here stops the
	 * return from PIN entry from triggering another timeout check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			EASSync.wentToBackground = false;
			// A pending device wipe closes this screen whatever request returned. The unregister
			// call is wrapped because unregisterReceiver throws when the receiver is not
			// registered.
			if(PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {}
				finish();
			} else {
				switch(requestCode) {
					// Request code 25 is the PausePinEntry activity started from onResume.
					case 25:
						if(PolicyManager.deviceWipePending) {
							try {
								unregisterReceiver(screenReceiver);
							} catch (Exception e) {}	
							finish();
						}
					break;
				}
			}
		} catch (Exception e) {}
	}
	
	@Override
	protected void onDestroy() {
		// finishing was captured at the last onPause; the lock is cleared only when the activity
		// was not finishing at that point.
		if(!finishing) {
			SyncSchedules.isLocked = false;
		}
		super.onDestroy();
		// Unregistering after super.onDestroy is wrapped because the back key or a wipe may
		// already have removed the receiver.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		// Back is consumed: the receiver is dropped first and the discard dialog decides whether
		// to leave. Every other key goes to the default handling.
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {}	
			confirmDiscard();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		super.onPause();  
		// Saved here for onDestroy, which cannot call isFinishing reliably once destruction has
		// begun.
		finishing = isFinishing();		
		// Marks the trip to the background that onResume checks; onCreate, onActivityResult and
		// onResume itself clear it again.
		EASSync.wentToBackground = true;
		final Calendar c = Calendar.getInstance();
	    c.setTime(c.getTime());
	    // The pause time is kept in milliseconds so onResume can compare it directly with the
	    // timeout.
	    lastPauseMillis = c.getTimeInMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();    
	    // Two registrations with separate filters deliver both screen-on and screen-off to the
	    // same receiver.
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    registerReceiver(screenReceiver , filter);
	    IntentFilter toffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	    registerReceiver(screenReceiver , toffFilter);	
		long timeoutLength = 0;
		// The PIN check runs only after a real pause; resuming after onCreate or after
		// onActivityResult skips it because both clear the flag.
		if(EASSync.wentToBackground) {
			EASSync.wentToBackground = false;
			String lastLogin = "";
			int rememberPin = 0;
	        int inactiveTime = 0;
			String serverType = "";
			AccountSettingsDb db = new AccountSettingsDb(this);
			try {
		        // Only the first account row is read. If the table is empty, the getters throw,
		        // the catch prints the error and no PIN is asked for.
		        Cursor cursor = db.queryTable("DB_EAS_ACCOUNT");
		     	cursor.moveToFirst();
		     	
		     	lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
		     	rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
		        inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
		     	serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
		     	// inactivity timeout is in minutes for 2.5 servers, in seconds otherwise
		     	if(inactiveTime > 0) {
		     		if(serverType.equals("2.5")) {
		     			timeoutLength = 60 * 1000 * inactiveTime;
		     		} else {
		     			timeoutLength = 1000 * inactiveTime;
		     		}
		     	} else {
		     		// Without a positive inactivity time, REMEMBER_PIN values 1, 3 and 5 count as
		     		// minutes; for example 3 gives 180000 ms. Any other value leaves the timeout
		     		// at 0.
		     		if(rememberPin == 1 || 
		     			rememberPin == 3 || 
		     			rememberPin == 5) {
		         		timeoutLength = 60 * 1000 * rememberPin;
		     		}
		     	}
		     	cursor.close();
			    Calendar nowDate = Calendar.getInstance();
			    // Time spent away in milliseconds, measured from the time stored by onPause.
			    long millis = nowDate.getTimeInMillis() - lastPauseMillis;	
			    // firstResume is set by the screen receiver when the screen went off; then only the
			    // inactivity timeout counts.
			    if(firstResume) { 
			    	firstResume = false;
			    	// An INACTIVE_TIME of -1 fails the first test, so it falls to the REMEMBER_PIN
			    	// timeout set above. Example: REMEMBER_PIN 5 gives 300000 ms, so four minutes
			    	// away (240000 ms) asks for no PIN.
			    	if((inactiveTime > 0 && millis >= timeoutLength) || 
				    	(inactiveTime == -1 && millis >= timeoutLength && 
				    	(rememberPin == 1 || 
				    	rememberPin == 3 || 
				    	rememberPin == 5))) {
				    	EASSync.pinRequired = true;
						// The wipe threshold is set to 3 only while it is still at -1; a value
						// already set is left alone.
						if(EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinEntryMode = 1;
						// The result comes back to onActivityResult with request code 25.
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
				    }
			    }	
			    else if(rememberPin == 0 ||
			    		(rememberPin == 24 && !lastLogin.equals(String.valueOf(nowDate.get(Calendar.DAY_OF_MONTH)))) ||
					   (millis >= timeoutLength && 
					   (rememberPin == 1 || 
					   rememberPin == 3 || 
					   rememberPin == 5))) {
					EASSync.pinRequired = true;
					if(EASSync.deviceWipeThreshold == -1) {
						EASSync.deviceWipeThreshold = 3;
					}
					EASSync.pinEntryMode = 1;
					startActivityForResult(new Intent(this, PausePinEntry.class), 25);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				// The cursor is closed only on the success path; the database is closed here
				// whether or not the query failed.
				db.close();
			}
	    }
	}
}
