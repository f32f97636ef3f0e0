/*
 * Runs the contact screens (list, search results, viewer, editor, GAL display, GAL search and SMS
 * sender) under Robolectric on fresh local tables, without any server reply. setUp creates the
 * tables and an account through createTables, clears the list's static contact field and stores
 * two contacts, one with no server id and one with S1. Several screens read static fields that
 * tests set directly (selected contact, search results, GAL entries), so each test sets these
 * before building its activity. Work done on background threads is awaited by polling with the
 * main looper idled, through waitFor and openList.
 */
package com.galmeren.gapp.ui.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.sync2.SyncXmlBuilder;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Contact jobs that run without a server, through the screens' own listeners and threads. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
	/**
	 * Set in setUp; every helper that opens a database uses this application context.
	 */
	private Application app;

	/** The app's tables and an account whose server cannot be reached, as after set-up. */
	public static void createTables(Application app) {
		// The tables must exist before the account and settings rows below are inserted into them.
		EasSetup.createTables(app);
		AccountSettingsDb db = new AccountSettingsDb(app);
		// Column names and values pair by position, 15 of each, so both arrays must keep the same
		// order and length.
		db.insertRow("DB_EAS_ACCOUNT", new String[] { "SERVER_NAME", "SSL", "USERNAME", "PASSWORD", "DOMAIN",
				"EMAIL", "PIN", "CONFIRM_PIN", "SERVER_TYPE", "POLICY", "LAST_LOGIN", "REMEMBER_PIN",
				"INACTIVE_TIME", "IGNORE_SSL", "ACCOUNT_TYPE" },
				new String[] { "127.0.0.1:1", "0", "ann", "secret", "", "ann@example.com", "", "", "12.1", "",
						"0", "-1", "0", "0", "1" });
		// The settings row turns on the CONTACT and TASK collections and reminders.
		db.insertRow("DB_EAS_SETTINGS", new String[] { "COLLECTION", "REMINDERS" }, new String[] { "CONTACT,TASK", "1" });
		db.close();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		createTables(app);
		// allContacts is static and outlives a single test in the same JVM; nulling it keeps one
		// test's contacts out of the next test's list.
		ContactList.allContacts = null;
		// One contact without a server id and one with S1: the delete test relies on this to tell
		// a local-only contact from a synced one.
		addContact("Ann", "Lee", "", "555 0100", "ann@example.com");
		addContact("Bob", "Marsh", "S1", "555 0200", "");
	}

	private void addContact(String first, String last, String serverId, String mobile, String email) {
		ContactRecord record = new ContactRecord();
		record.setFirstName(first);
		record.setLastName(last);
		record.setServerId(serverId);
		record.setPhone(3, mobile);
		record.setEmail1(email);
		ContactDatabase db = new ContactDatabase(app);
		// Each insert opens and closes its own handle, so no connection stays open across the
		// activity setups that follow.
		db.insertContact(record);
		db.close();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
		// posted messages run; on timeout it returns without failing and the caller's asserts
		// report it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// One last idle runs whatever was posted after the condition became true.
		ShadowLooper.idleMainLooper();
	}

	private Cursor contactRows(String firstName) {
		// The cursor is left open for the caller to read and close.
		return new ContactDatabase(app).queryByField("DB_EAS_CONTACT_REFERENCE", "FNAME", firstName);
	}

	private ContactList openList() throws InterruptedException {
		// SEARCH false with an empty QUERY opens the full stored list, as the two-contact asserts
		// that follow show.
		final ContactList list = Robolectric.buildActivity(ContactList.class,
				new Intent().putExtra("SEARCH", false).putExtra("QUERY", "")).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.listcontacts);
		// The list's setup thread sets the search field's texts itself: the main looper (layout)
		// runs only once it has ended, as it would race with it.
		for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t instanceof ContactListSetupThread); i++)
			Thread.sleep(10);
		// After the setup thread ends, waits until the adapter holds at least the two contacts
		// from setUp; more rows also pass this check.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2);
		return list;
	}

	private static String dialogMessage() {
		// The newest dialog shown is the one the last click opened; asserting it non-null gives a
		// clearer failure than a NullPointerException on the message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void listShowsStoredContactsAndTypedTextFiltersThem() throws Exception {
		ContactList list = openList();
		ListView rows = (ListView) list.findViewById(R.id.listcontacts);
		// A row joins first and last name with two spaces between them.
		assertEquals("Ann  Lee", rows.getAdapter().getItem(0));
		// The label shows the 2 stored contacts against 2000.
		assertEquals("Contacts ( 2/2000 )", ((TextView) list.findViewById(R.id.lblContacts)).getText().toString());

		((AutoCompleteTextView) list.findViewById(R.id.txtContact)).setText("Bob Marsh");
		// The search icon starts ContactSearchResults with the typed text as QUERY, checked
		// through the next started intent.
		list.findViewById(R.id.imgContact).performClick();
		Intent search = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactSearchResults.class.getName(), search.getComponent().getClassName());
		assertEquals("Bob Marsh", search.getStringExtra("QUERY"));

		// The one contact found opens at once, from the search results.
		final ContactSearchResults results = Robolectric.buildActivity(ContactSearchResults.class, search).setup().get();
		// Waiting on isFinishing covers the results screen's own search thread as well as its
		// hand-off to the viewer.
		waitFor(results::isFinishing);
		assertEquals(1, results.resultCount);
		// The match is read back from the static ContactList.searchResults array.
		assertEquals("Bob", ContactList.searchResults[0].getFirstName());
		Intent view = shadowOf(results).getNextStartedActivity();
		assertEquals(ViewContact.class.getName(), view.getComponent().getClassName());
		assertTrue(view.getBooleanExtra("SEARCH", false));
	}

	@Test
	public void contactsOpenedAfterACancelledProgressScreenAreListed() throws Exception {
		// A progress screen cancelled with Back must not leave the list empty when it is opened
		// afterwards.
		ProgressView progress = Robolectric.buildActivity(ProgressView.class, new Intent()).setup().get();
		progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(progress.isFinishing());
		ListView rows = (ListView) openList().findViewById(R.id.listcontacts);
		assertEquals("Ann  Lee", rows.getAdapter().getItem(0));
		assertEquals("Bob  Marsh", rows.getAdapter().getItem(1));
	}

	@Test
	public void emptySearchTextGetsTheListsMessage() throws Exception {
		ContactList list = openList();
		((AutoCompleteTextView) list.findViewById(R.id.txtContact)).setText("  ");
		list.findViewById(R.id.imgContact).performClick();
		assertEquals("Enter the search string", dialogMessage());
	}

	@Test
	public void viewedContactIsCalledTextedAndMailed() {
		ContactRecord ann = new ContactRecord();
		ann.setFirstName("Ann");
		// The stored number keeps its formatting; the call URI and the SMS screen each get their
		// own form of it, checked below.
		ann.setPhone(3, "+1 (555) 0100");
		ann.setEmail1("ann@example.com");
		// ViewContact takes its contact from the static selectedContact.
		ContactList.selectedContact = ann;
		ViewContact view = Robolectric.buildActivity(ViewContact.class,
				new Intent().putExtra("SEARCH", false).putExtra("ID", 0)).setup().get();
		ListView rows = (ListView) view.findViewById(R.id.listViewContact);
		// populateItems builds the list's row views so the item clicks below have views to act on.
		shadowOf(rows).populateItems();
		assertEquals("Ann", ((TextView) view.findViewById(R.id.lblViewContactName)).getText().toString());

		// Row 0 is the phone row; selecting it first lets menu items 1 and 2 act on that number.
		shadowOf(rows).performItemClick(0);
		view.onOptionsItemSelected(new RoboMenuItem(1));
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// +1 (555) 0100 becomes 15550100: the plus sign, spaces and brackets are dropped, while
		// the SMS extra below keeps the original text.
		assertEquals("tel:15550100", call.getDataString());
		view.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("+1 (555) 0100", shadowOf(view).getNextStartedActivity().getStringExtra("PHONE"));

		// Row 1 is the e-mail row; menu item 3 then starts a mail with that address as
		// GAL_ADDRESS.
		shadowOf(rows).performItemClick(1);
		view.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals("ann@example.com", shadowOf(view).getNextStartedActivity().getStringExtra("GAL_ADDRESS"));
	}

	@Test
	public void callWithoutAPhoneRowAsksForOne() {
		ContactRecord ann = new ContactRecord();
		ann.setFirstName("Ann");
		ann.setEmail1("ann@example.com");
		ContactList.selectedContact = ann;
		ViewContact view = Robolectric.buildActivity(ViewContact.class, new Intent()).setup().get();
		// No phone row was selected and the contact has no phone, so the call item shows a dialog
		// instead of calling.
		view.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("Select one phone number.", dialogMessage());
	}

	@Test
	public void addedAndEditedContactIsStoredLocally() throws Exception {
		// An intent without extras opens the editor on a new contact.
		final AddEditContact add = Robolectric.buildActivity(AddEditContact.class, new Intent()).setup().get();
		((EditText) add.findViewById(R.id.txtFName)).setText("Cleo");
		((EditText) add.findViewById(R.id.txtMPhone)).setText("555 0300");
		// The phone-save button stores the contact and finishes the screen; the test waits on
		// isFinishing before reading the table.
		add.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		waitFor(add::isFinishing);
		Cursor cleo = contactRows("Cleo");
		assertEquals(1, cleo.getCount());
		cleo.moveToFirst();
		assertEquals("555 0300", cleo.getString(cleo.getColumnIndex("MOBILE")));
		// The row id is what loadContactById needs to load the saved contact back for editing.
		int id = cleo.getInt(cleo.getColumnIndex("_id"));
		cleo.close();

		// openList() supplies a ContactList whose loadContactById fills selectedContact, which the
		// editor then shows.
		ContactList.selectedContact = openList().loadContactById(id);
		final AddEditContact edit = Robolectric.buildActivity(AddEditContact.class,
				new Intent().putExtra("SEARCH", false).putExtra("ID", 0)).setup().get();
		assertEquals("Cleo", ((EditText) edit.findViewById(R.id.txtFName)).getText().toString());
		((EditText) edit.findViewById(R.id.txtLName)).setText("Ray");
		edit.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		waitFor(edit::isFinishing);
		cleo = contactRows("Cleo");
		cleo.moveToFirst();
		assertEquals("Ray", cleo.getString(cleo.getColumnIndex("LNAME")));
		// After editing this contact, which has no server id, its STATUS is still 0.
		assertEquals(0, cleo.getInt(cleo.getColumnIndex("STATUS")));
		cleo.close();
	}

	@Test
	public void clearedCountryOfASyncedContactIsMarkedForTheServer() throws Exception {
		ContactRecord dee = new ContactRecord();
		dee.setFirstName("Dee");
		dee.setServerId("S2");
		// Only the country is set in address slot 1, and the editor shows it in the home-country
		// field.
		dee.setAddress(1, "", "", "", "Norway", "");
		ContactDatabase db = new ContactDatabase(app);
		db.insertContact(dee);
		db.close();
		Cursor row = contactRows("Dee");
		row.moveToFirst();
		ContactList.selectedContact = openList().loadContactById(row.getInt(row.getColumnIndex("_id")));
		row.close();
		final AddEditContact edit = Robolectric.buildActivity(AddEditContact.class,
				new Intent().putExtra("SEARCH", false).putExtra("ID", 0)).setup().get();
		((EditText) edit.findViewById(R.id.txtHCountry)).setText("");
		edit.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		waitFor(edit::isFinishing);
		row = contactRows("Dee");
		row.moveToFirst();
		// Expected: B:, the field name HomeAddressCountry, a slash, then the character with code
		// 31; one entry for the one cleared field.
		assertEquals("B:HomeAddressCountry/" + (char) 31, row.getString(row.getColumnIndex("DELETED_ITEMS")));
		row.close();
	}

	@Test
	public void contactWithNoNameGetsTheCodesMessage() {
		AddEditContact add = Robolectric.buildActivity(AddEditContact.class, new Intent()).setup().get();
		((EditText) add.findViewById(R.id.txtMPhone)).setText("555 0300");
		add.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		// A phone number alone is refused: the dialog asks for a name or company and the screen
		// stays open.
		assertEquals("Enter a first name, last name or company.", dialogMessage());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void deletedContactsLeaveTheList() throws Exception {
		ContactList list = openList();
		// Ann was added here only and goes; Bob is on the server and is marked for deletion.
		list.selectedFlags[1] = true;
		// Context item 4 asks for confirmation; the tables change only after its positive button.
		list.onContextItemSelected(new RoboMenuItem(4));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button posted before the tables are read.
		ShadowLooper.idleMainLooper();
		assertEquals(0, contactRows("Ann").getCount());
		Cursor bob = contactRows("Bob");
		bob.moveToFirst();
		// The synced contact's row stays, now with STATUS 2.
		assertEquals(2, bob.getInt(bob.getColumnIndex("STATUS")));
		bob.close();
	}

	@Test
	public void emptyGalSearchGetsTheCodesMessage() {
		SearchGAL gal = Robolectric.buildActivity(SearchGAL.class, new Intent()).setup().get();
		((Button) gal.findViewById(R.id.btnContactDone)).performClick();
		assertEquals("Enter the search string", dialogMessage());
	}

	@Test
	public void contactSyncRequestThatFailsToBuildIsNotTheSearchBuiltBefore() {
		SyncXmlBuilder builder = SyncXmlBuilder.getInstance();
		AccountSettings account = new AccountSettings();
		account.setProtocolVersion("12.1");
		// The search XML is built first, so a builder that handed back its last output would
		// return it from the failing call below.
		assertTrue(builder.buildRawXml(app, "Marsh").contains("Marsh"));
		// the sync request does not build (its minimum version is blank), so none is returned
		assertNull(builder.buildSyncRequestXml(app, account));
	}

	@Test
	public void smsIsSentAndItsReportsAreShown() throws Exception {
		// The destination number comes only from the PHONE extra.
		SendSMS sms = Robolectric.buildActivity(SendSMS.class, new Intent().putExtra("PHONE", "5550100")).setup().get();
		((EditText) sms.findViewById(R.id.txtMessage)).setText("On my way");
		sms.findViewById(R.id.btnSendSMS).performClick();
		// ShadowSmsManager keeps the last sendTextMessage call together with its sent and delivery
		// PendingIntents.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100", sent.getDestinationAddress());
		assertEquals("On my way", sent.getText());
		// a phone refuses the reports' PendingIntents (flags 0) for a target SDK of 31 or more
		assertTrue(app.getApplicationInfo().targetSdkVersion <= 30);

		// Sending the recorded PendingIntents with RESULT_OK plays both reports back to the
		// screen; each idle lets the toast appear before it is read.
		sent.getSentIntent().send(app, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals("SMS sent.", ShadowToast.getTextOfLatestToast());
		sent.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals("SMS delivered.", ShadowToast.getTextOfLatestToast());
		// The screen is finishing by the time both reports have been shown.
		assertTrue(sms.isFinishing());
	}

	@Test
	public void smsWithoutTextIsNotSent() {
		SendSMS sms = Robolectric.buildActivity(SendSMS.class, new Intent().putExtra("PHONE", "5550100")).setup().get();
		sms.findViewById(R.id.btnSendSMS).performClick();
		// Without message text the send is refused with a toast and nothing reaches SmsManager.
		assertEquals("Enter a phone number and a message.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void galContactIsTextedMailedAndAddedToTheContacts() {
		ContactRecord cleo = new ContactRecord();
		cleo.setFirstName("Cleo");
		cleo.setLastName("Ray");
		cleo.setPhone(3, "555 0300");
		cleo.setEmail1("cleo@example.com");
		// DisplayContact shows the entry at index INDEX of the static contactEntries array.
		GALContactList.contactEntries = new ContactRecord[] { cleo };
		DisplayContact gal = Robolectric.buildActivity(DisplayContact.class, new Intent().putExtra("INDEX", 0)).setup().get();
		assertEquals("Cleo Ray", ((TextView) gal.findViewById(R.id.lblContactDisplayTitle)).getText().toString());

		gal.findViewById(R.id.btnContactSms).performClick();
		assertEquals("Select one phone number.", dialogMessage());
		// The screen builds clickable views with ids 10000 for the phone and 20000 for the e-mail;
		// picking the phone lets the SMS button go on.
		gal.findViewById(10000).performClick();
		gal.findViewById(R.id.btnContactSms).performClick();
		// The SMS screen gets the phone with its space removed: 555 0300 becomes 5550300.
		assertEquals("5550300", shadowOf(gal).getNextStartedActivity().getStringExtra("PHONE"));
		// The phone view is clicked again before the e-mail view is picked, and the mail button
		// then passes the address as GAL_ADDRESS.
		gal.findViewById(10000).performClick();
		gal.findViewById(20000).performClick();
		gal.findViewById(R.id.btnContactEmail).performClick();
		assertEquals("cleo@example.com", shadowOf(gal).getNextStartedActivity().getStringExtra("GAL_ADDRESS"));

		// Menu item 1 stores the GAL entry as a phone contact; a second add of the same entry is
		// refused with its own toast.
		gal.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("Contact is added to Phone", ShadowToast.getTextOfLatestToast());
		assertEquals(1, contactRows("Cleo").getCount());
		gal.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("Contact already exists", ShadowToast.getTextOfLatestToast());
	}
}
