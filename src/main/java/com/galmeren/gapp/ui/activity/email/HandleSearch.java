/*
 * Shows a fixed list of contact names in a filterable list and lets the user assign the checked
 * ones to To, Cc or Bcc through the options menu. Each assignment removes the assigned contacts
 * from the list. Done returns the three comma-separated strings to the caller with RESULT_OK. The
 * recipient strings are static, so every instance of this activity shares them and they outlive
 * it. Because onPause records whether the activity was finishing, onDestroy releases
 * SyncSchedules.isLocked only when it was not.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.galmeren.gapp.ui.activity.R;
import com.galmeren.eas.prefs.SyncSchedules;

public class HandleSearch extends Activity {

	private String searchArgument = "";
	int position = 0;
	private boolean searchEnabled = false;
	private boolean finishingOnPause;

	/**
	 * Start empty and are read by the Done item; each holds the names from one collectRecipients
	 * pass.
	 */
	public static String toRecipients = "";
	public static String ccRecipients = "";
	public static String bccRecipients = "";

	String[] contactNames = { "Anna", "Bruno", "Clara", "Dmitri", "Elise", "Felix", "greta", "hugo",
			"ines", "jonas", "karla", "lukas", };

	/** Debug log hook of the item click: it passes nothing, so nothing is written. */
	static void onSearchItemPicked() {
	}

	/**
	 * Walks the current adapter. Checked contacts are joined into one string, and unchecked ones
	 * go into a fresh adapter that replaces the old one, so a contact can be assigned only once.
	 * opt 1, 2 or 3 picks To, Cc or Bcc. Any other value still removes the checked contacts but
	 * stores nothing.
	 */
	private void collectRecipients(int opt) {

		String rcps = "";

		ContactListAdapter adapter = new ContactListAdapter(HandleSearch.this);
		ListView listView = (ListView) findViewById(R.id.listContCompResult);
		ContactListAdapter existingAdap = (ContactListAdapter) listView.getAdapter();

		for (int i = 0; i < existingAdap.getCount(); i++) {

			ContactView cView = (ContactView) existingAdap.getItem(i);
			if (cView.isChecked())
				rcps += ", " + cView.getName();
			else
				adapter.addContact(cView);
		}

		// Drops the leading ", ": checked Bruno and Elise give ", Bruno, Elise" and then "Bruno,
		// Elise". An empty string stays empty.
		rcps = rcps.length() > 0 ? rcps.substring(2) : rcps;

		switch (opt) {
		case 1:
			// Assigns rather than appends, so a second To pass replaces the names from the first.
			toRecipients = rcps;
			break;
		case 2:
			ccRecipients = rcps;
			break;
		case 3:
			bccRecipients = rcps;
			break;
		default:
			break;
		}

		// Show only the contacts that were not added.
		listView.removeAllViewsInLayout();
		listView.setAdapter(adapter);
		listView.requestLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contactsearchresult);
		// The launching intent must carry extras; otherwise getExtras() yields null and this line
		// throws.
		searchArgument = (String) this.getIntent().getExtras().get("SEARCH_ARGUMENT");

		ListView listView = (ListView) findViewById(R.id.listContCompResult);

		ContactListAdapter adapter = new ContactListAdapter(HandleSearch.this);

		for (int i = 0; i < contactNames.length; i++)
			adapter.addContact(new ContactView(HandleSearch.this, contactNames[i], i));

		listView.setAdapter(adapter);

		listView.setTextFilterEnabled(true);
		// Both listeners are given this activity.
		listView.setOnItemClickListener(new SearchItemClickListener(HandleSearch.this));
		listView.setOnItemSelectedListener(new SearchItemSelectedListener(HandleSearch.this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

			// specific actions
			menu.add(0, 0, 0, R.string.to_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, 1, 0, R.string.cc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, 2, 0, R.string.bcc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, 3, 0, R.string.done_menu).setIcon(R.drawable.ic_menu_mark);
		return true;
	}

	@Override
	protected void onDestroy() {
		// finishingOnPause is set in onPause, so the lock is cleared only when the activity was
		// not finishing at that point.
		if (!this.finishingOnPause)
			SyncSchedules.isLocked = false;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Menu ids 0 to 2 from onCreateOptionsMenu map to collectRecipients options 1 to 3.
		switch (item.getItemId()) {

		case 0: {
			collectRecipients(1);
			break;
		}

		case 1: {
			collectRecipients(2);
			break;
		}

		case 2: {
			collectRecipients(3);
			break;
		}
		case 3: {
			Intent data = new Intent();
			
			// Unassigned fields are sent as empty strings, not omitted.
			data.putExtra("ADD_TO", toRecipients);
			data.putExtra("ADD_CC", ccRecipients);
			data.putExtra("ADD_BCC", bccRecipients);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		default:
			result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		this.finishingOnPause = this.isFinishing();
		super.onPause();
	}

}
