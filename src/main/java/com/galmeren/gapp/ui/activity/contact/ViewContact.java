/*
 * Shows one contact as a list of labelled rows and runs the options menu against the row the user
 * has selected. onCreate picks the ContactRecord by the intent extras and fills the three parallel
 * row lists through addRow before handing them to ContactAdapter. The menu reads the selected
 * row's value by its icon, so only a phone row feeds call and SMS and only a mail row feeds
 * e-mail. onPause records the time and sets EASSync.inBackground; onResume registers the screen
 * receiver again and, when that flag is set, lets PausePinEntry decide whether to ask for the PIN.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;
import com.galmeren.gapp.ui.activity.email.ComposeEmail;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one contact as rows of title, subtitle and icon, and acts on the selected row: call or text
 * a phone row, mail an address row. Edit and delete work on the whole contact. With SEARCH the
 * contact is ContactList.searchResults[ID], with CLASS "OWA" it is GALContactList.contactEntries[ID],
 * otherwise ContactList.selectedContact, which the list loads before opening this screen.
 */
public class ViewContact extends Activity {
	private static final int CALL_MENU = 1, SMS_MENU = 2, EMAIL_MENU = 3, EDIT_MENU = 4, DELETE_MENU = 5;

	Context context;
	ContactRecord contact;
	boolean searchMode;
	String query;
	private boolean owaMode;
	private int contactIndex;

	// Parallel row lists for ContactAdapter. Phone rows carry the call icon and e-mail rows the
	// mail icon; the subtitle is the number or address the row acts on.
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> subtitles = new ArrayList<String>();
	ArrayList<Integer> icons = new ArrayList<Integer>();
	/**
	 * -1 means no row is selected; selectedValue and clearSelection treat any negative value as no
	 * selection.
	 */
	int selectedPosition = -1;
	private ListView listView;

	/**
	 * The receiver is registered in onResume and unregistered on back, on finish after certain
	 * results and in onDestroy, each time inside a try, because unregistering a receiver that is
	 * not registered throws IllegalArgumentException.
	 */
	BroadcastReceiver receiver = new ViewContactScreenReceiver(this);
	boolean pinCheckPending = false;
	private long pausedAt = 0;
	private boolean finishing;

	/**
	 * A blank or whitespace-only value adds no row, so the three lists always grow together and
	 * stay index-aligned; the stored subtitle is trimmed, e.g. " 555 " is kept as "555".
	 */
	private void addRow(String title, String subtitle, int icon) {
		if (subtitle.trim().length() > 0) {
			titles.add(title);
			subtitles.add(subtitle.trim());
			icons.add(icon);
		}
	}

	/**
	 * Finds the selected row as the view whose id equals selectedPosition; with no selection or no
	 * such view nothing changes.
	 */
	final void clearSelection() {
		View row = selectedPosition >= 0 ? listView.findViewById(selectedPosition) : null;
		if (row != null) {
			row.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Uses the same lookup by position as clearSelection, and only colours the row;
	 * selectedPosition itself is not changed here.
	 */
	final void selectItem(int position) {
		View row = listView.findViewById(position);
		if (row != null) {
			row.setBackgroundColor(Color.DKGRAY);
		}
	}

	private void showAlert(int messageId) {
		new AlertDialog.Builder(this).setTitle(R.string.contact_label).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(messageId).setPositiveButton(R.string.ok_button, null).create().show();
	}

	/** The number or address of the selected row, or "" when the selected row is of another kind. */
	private String selectedValue(int icon) {
		// The icon stands for the row kind: with position 0 on a mobile row, asking with the call
		// icon returns the number, while asking with the mail icon returns "". The Integer in the
		// list is unboxed for the comparison.
		if (selectedPosition < 0 || selectedPosition >= icons.size() || icons.get(selectedPosition) != icon) {
			return "";
		}
		return subtitles.get(selectedPosition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.inBackground = false;
		context = this;
		setContentView(R.layout.view_contact);
		searchMode = getIntent().getBooleanExtra("SEARCH", false);
		// OWA is tested before SEARCH, so an OWA intent that also has SEARCH set still reads
		// GALContactList; a missing ID means index 0.
		owaMode = "OWA".equals(getIntent().getStringExtra("CLASS"));
		contactIndex = getIntent().getIntExtra("ID", 0);
		if (owaMode) {
			contact = GALContactList.contactEntries[contactIndex];
		} else if (searchMode) {
			contact = ContactList.searchResults[contactIndex];
			query = ContactList.searchQuery;
		} else {
			contact = ContactList.selectedContact;
		}
		// First and middle are joined and trimmed before the last name is added, so "Ann", "",
		// "Lee" gives "Ann Lee"; the outer trim drops the trailing space when there is no last
		// name.
		String name = (contact.getFirstName().trim() + " " + contact.getMiddleName().trim()).trim() + " "
				+ contact.getLastName().trim();
		((TextView) findViewById(R.id.lblViewContactName)).setText(name.trim());

		// Rows come in the order mobile, work, home, other, fax, taken from phone indexes 2, 4, 1,
		// 3 and 0.
		String[] phones = contact.getPhones();
		addRow(getString(R.string.mobile_label), phones[2], android.R.drawable.sym_action_call);
		addRow(getString(R.string.work_label), phones[4], android.R.drawable.sym_action_call);
		addRow(getString(R.string.home_contact_label), phones[1], android.R.drawable.sym_action_call);
		addRow(getString(R.string.other_label), phones[3], android.R.drawable.sym_action_call);
		addRow(getString(R.string.fax_label), phones[0], android.R.drawable.sym_action_call);
		addRow("Email", contact.getEmail1(), android.R.drawable.sym_action_email);
		addRow("Email", contact.getEmail2(), android.R.drawable.sym_action_email);
		addRow("Email", contact.getEmail3(), android.R.drawable.sym_action_email);
		addRow("IM", contact.getImAddress(), android.R.drawable.sym_action_chat);
		addRow("Company", contact.getCompanyName(), android.R.drawable.ic_menu_info_details);
		addRow("Job Title", contact.getJobTitle(), android.R.drawable.ic_menu_info_details);
		addRow("Office Location", contact.getOfficeLocation(), android.R.drawable.ic_menu_info_details);
		// Address blocks of five parts: home, work, other
		String[] addresses = contact.getAddresses();
		String[] blockNames = { "Home Address", "Work Address", "Other Address" };
		// The address array is read as three blocks of five parts; block b covers parts 5b to
		// 5b+4, so work is parts 5 to 9. Non-blank parts are joined, each followed by a newline;
		// addRow trims the last newline, and an all-blank block adds no row.
		for (int block = 0; block < 3; block++) {
			String text = "";
			for (int part = block * 5; part < block * 5 + 5; part++) {
				if (addresses[part].trim().length() > 0) {
					text = text + addresses[part].trim() + "\n";
				}
			}
			addRow(blockNames[block], text, android.R.drawable.ic_menu_mapmode);
		}
		addRow(getString(R.string.notes), contact.getNotes(), android.R.drawable.ic_menu_edit);

		listView = (ListView) findViewById(R.id.listViewContact);
		// The adapter is set after every addRow call, so it sees the finished lists.
		listView.setAdapter(new ContactAdapter(this));
		listView.setOnItemClickListener(new ViewContactItemClickListener(this));
		listView.setOnItemLongClickListener(new ViewContactItemLongClickListener(this));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This method runs each time the menu is shown, so without clear the items would be added
		// again.
		menu.clear();
		menu.add(0, CALL_MENU, 0, R.string.menu_call).setIcon(android.R.drawable.ic_menu_call);
		menu.add(0, SMS_MENU, 0, R.string.menu_sms).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, EMAIL_MENU, 0, "Send Email").setIcon(android.R.drawable.ic_menu_send);
		// GAL entries are not stored here, so they can be neither edited nor deleted.
		if (!owaMode) {
			menu.add(0, EDIT_MENU, 0, R.string.calevent_edit).setIcon(android.R.drawable.ic_menu_edit);
			menu.add(0, DELETE_MENU, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Read once for both CALL and SMS; it is "" unless the selected row is a phone row.
		String phone = selectedValue(android.R.drawable.sym_action_call);
		switch (item.getItemId()) {
		case CALL_MENU:
			if (phone.length() == 0) {
				showAlert(R.string.select_one_phonenumber);
			} else {
				// The call returns through onResume, which then checks the PIN timeout.
				EASSync.inBackground = true;
				startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DisplayContact.keepDigits(phone))), 1);
			}
			break;
		case SMS_MENU:
			if (phone.length() == 0) {
				showAlert(R.string.select_one_phonenumber);
			} else {
				Intent smsIntent = new Intent(context, SendSMS.class);
				smsIntent.putExtra("PHONE", phone);
				startActivityForResult(smsIntent, 12);
			}
			break;
		case EMAIL_MENU:
			String address = selectedValue(android.R.drawable.sym_action_email);
			if (address.length() == 0) {
				showAlert(R.string.select_one_email);
			} else {
				Intent mailIntent = new Intent(context, ComposeEmail.class);
				// Compose type 3 opens the composer with the address filled in, as DisplayContact does.
				mailIntent.putExtra("COMPOSE_TYPE", 3);
				mailIntent.putExtra("GAL_ADDRESS", address);
				startActivityForResult(mailIntent, 2);
			}
			break;
		case EDIT_MENU:
			Intent editIntent = new Intent(context, AddEditContact.class);
			editIntent.putExtra("SEARCH", searchMode);
			editIntent.putExtra("ID", contactIndex);
			startActivityForResult(editIntent, 7);
			break;
		case DELETE_MENU:
			// Only the positive button acts, through ViewContactSaveListener; cancel just closes
			// the dialog.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_delete)
					.setMessage(R.string.delete_warning).setPositiveButton(android.R.string.ok, new ViewContactSaveListener(this))
					.setNegativeButton(R.string.cancel_button, null).create().show();
			break;
		}
		// True is returned for every item, including ids that no case handles.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of the SMS, mail and edit screens clear the flag, so onResume skips the PIN
		// check after them.
		if (requestCode != 1) {
			EASSync.inBackground = false;
		}
		// An edited contact is shown again from the list, which reloads it.
		if (PolicyManager.deviceWipePending || requestCode == 7 || requestCode == 5) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unregisters before super handles the key, which finishes the activity on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Kept for onDestroy: when the activity is destroyed without finishing,
		// SyncSchedules.isLocked is cleared.
		finishing = isFinishing();
		EASSync.inBackground = true;
		// Start of the inactivity span that onResume hands to PausePinEntry.
		pausedAt = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	protected void onDestroy() {
		if (!finishing) {
			SyncSchedules.isLocked = false;
		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// The same PIN rules as the contact list, after a real pause only.
		if (EASSync.inBackground) {
			EASSync.inBackground = false;
			// Read and reset together, so one screen-off counts for a single resume.
			boolean screenOff = pinCheckPending;
			pinCheckPending = false;
			PausePinEntry.askIfDue(this, pausedAt, screenOff);
		}
	}
}
