/*
 * Tests the full-sync screen, where the collections ticked in a list are reset after a
 * confirmation and then synced. setUp stores an account and one sync-key row per collection with
 * key "7" and a last-sync time, so a reset shows as "0" and an empty time while other rows keep
 * "7". The screen is built only after that, because its ticks come from the stored collections. A
 * confirmed sync opens ProgressView and runs a thread that stores the chosen collection in
 * DB_EAS_SETTINGS and then fails, which the test waits out by polling.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FullSyncTest {
	/**
	 * Built fresh in each setUp, after the rows it reads exist.
	 */
	private FullSync sync;

	@Before
	public void setUp() {
		// The attachment provider is started as the system starts it with the app's process.
		Robolectric.setupContentProvider(GappAttachmentProvider.class);
		TestAccount.create("SERVER_NAME", "127.0.0.1:1");
		SyncKeyDao keys = new SyncKeyDao(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "Inbox", "Contacts", "Calendar", "Tasks" })
			keys.insertRow("DB_EAS_SYNCKEY", new String[] { "COLLECTION_NAME", "COLLECTION_KEY", "LAST_SYNC" },
					new String[] { name, "7", "20240105T101500Z" });
		keys.close();
		sync = Robolectric.buildActivity(FullSync.class).setup().get();
	}

	/**
	 * Returns one column of the first sync-key row for the collection; it relies on setUp having
	 * stored that row, as moveToFirst on an empty cursor leaves nothing to read.
	 */
	private static String key(String column, String collection) {
		SyncKeyDao keys = new SyncKeyDao(RuntimeEnvironment.getApplication());
		android.database.Cursor c = keys.queryRowsByColumn("DB_EAS_SYNCKEY", "COLLECTION_NAME", collection);
		c.moveToFirst();
		String value = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		keys.close();
		return value;
	}

	/**
	 * Each row click toggles that row's tick before Proceed is pressed; idling lets Proceed show
	 * its dialog or alert.
	 */
	private void tap(int... rows) {
		ListView list = (ListView) sync.findViewById(R.id.listViewFullSync);
		for (int row : rows)
			shadowOf(list).performItemClick(row);
		sync.findViewById(R.id.btnProceedFullSync).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenCollectionIsResetAndSavedForTheSync() throws InterruptedException {
		// All four start ticked from the stored collections; contacts, calendar and tasks are unticked.
		tap(2, 3, 4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("0", key("COLLECTION_KEY", "Inbox"));
		assertEquals("", key("LAST_SYNC", "Inbox"));
		// Contacts was unticked, so its key stays as stored.
		assertEquals("7", key("COLLECTION_KEY", "Contacts"));
		Intent progress = shadowOf(sync).getNextStartedActivity();
		// Only the part after the last dot is compared, so the check holds whatever package
		// ProgressView sits in.
		assertEquals("ProgressView", progress.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// The sync thread stores the chosen collection before it asks the server.
		for (int i = 0; i < 50 && !"EMAIL".equals(TestAccount.read("DB_EAS_SETTINGS", "COLLECTION")); i++)
			Thread.sleep(100);
		// The wait above runs at most 50 rounds of 100 ms, five seconds, so the test fails instead
		// of hanging if the write never comes.
		assertEquals("EMAIL", TestAccount.read("DB_EAS_SETTINGS", "COLLECTION"));
		// The sync fails (its request is blank); the failure reaches the screen and closes the
		// progress screen, and the choice stays.
		for (int i = 0; i < 100 && !sync.syncFailed; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(sync.syncFailed);
		// Closing the progress screen as cancelled is what a failed sync leads to; the stored
		// choice must survive it.
		shadowOf(sync).receiveResult(progress, Activity.RESULT_CANCELED, null);
		assertEquals("EMAIL", TestAccount.read("DB_EAS_SETTINGS", "COLLECTION"));
	}

	@Test
	public void noCollectionChosenIsRefused() {
		// Clicking row 0 alone leaves no collection ticked, so Proceed warns and resets nothing.
		tap(0);
		assertEquals("Select at least one collection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("7", key("COLLECTION_KEY", "Inbox"));
	}

	@Test
	public void resettingEveryCollectionKeepsMailStorable() {
		// All four stay ticked, so the whole account is reset.
		tap();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A mail stored after the reset of every collection must still land in the email table.
		TaskData mail = new TaskData();
		mail.setServerId("5:1");
		mail.setFrom("ann@example.com");
		mail.setSubject("Lunch");
		mail.setFolderName("Inbox");
		EmailDao mails = new EmailDao(RuntimeEnvironment.getApplication());
		try {
			mails.insertEmail("DB_EAS_EMAIL", mail);
			assertEquals(1, mails.countEmails("DB_EAS_EMAIL"));
			// The insert writes no read-status row.
			assertEquals(0, mails.countEmails("DB_EAS_READSTATUS"));
		} finally {
			mails.close();
		}
	}

	@Test
	public void enterKeyThatNoRowTakesLeavesTheChoices() {
		ListView list = (ListView) sync.findViewById(R.id.listViewFullSync);
		// The key reaches the screen when no view takes it; row 0 is selected.
		sync.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// onKeyUp is called on the activity directly, as the system would when no view consumes
		// the key; five ticks are row 0 and the four collections, the state setUp leaves, so the
		// key changed nothing.
		assertEquals(5, list.getCheckedItemCount());
	}
}
