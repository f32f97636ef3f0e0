/*
 * Tests the EmailPreferences screen against the seeded account. Set writes the sent-mail choice to
 * DB_EAS_SETTINGS, and a newly opened screen shows it. A changed sync window first asks to resync,
 * and No leaves the stored window as it was. When EMAIL is not among the synced collections, a
 * warning is shown and nothing is written.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailPreferencesTest {

	private EmailPreferences open() {
		// Each call builds a new activity, so a second call shows what was read back from the
		// database rather than the first screen's state.
		return Robolectric.buildActivity(EmailPreferences.class).setup().get();
	}

	@Test
	public void saveInSentIsStoredAndShownAgain() {
		TestAccount.create();
		EmailPreferences prefs = open();
		// With the seeded account, the three-days window is selected when the screen opens.
		assertTrue(((RadioButton) prefs.findViewById(R.id.RadiobtnEmPrefthreeDays)).isChecked());
		// The sent-mail box starts checked, as the stored "1" shows, so one click unchecks it and
		// Set stores "0".
		prefs.findViewById(R.id.CheckBoxSentMails).performClick();
		prefs.findViewById(R.id.btnEmPrefSet).performClick();

		assertTrue(prefs.isFinishing());
		assertEquals("0", TestAccount.read("DB_EAS_SETTINGS", "SAVE_SENT_MESSAGES"));
		assertFalse(((CheckBox) open().findViewById(R.id.CheckBoxSentMails)).isChecked());
	}

	@Test
	public void changedSyncWindowAsksToResync_andNoKeepsTheOldWindow() {
		TestAccount.create();
		EmailPreferences prefs = open();
		prefs.findViewById(R.id.RadiobtnEmPrefWeek).performClick();
		assertFalse(((RadioButton) prefs.findViewById(R.id.RadiobtnEmPrefthreeDays)).isChecked());
		prefs.findViewById(R.id.btnEmPrefSet).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog resync = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prefs.getString(R.string.alert_pref_modified_resync), shadowOf(resync).getMessage().toString());
		// Choosing No on the resync question keeps EMAIL_FILTERS at its stored "2" and leaves the
		// screen open.
		resync.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("2", TestAccount.read("DB_EAS_SETTINGS", "EMAIL_FILTERS"));
		assertFalse(prefs.isFinishing());
	}

	@Test
	public void withoutEmailInTheCollectionsNothingIsSaved() {
		TestAccount.create();
		AccountSettingsDb db = new AccountSettingsDb(RuntimeEnvironment.getApplication());
		// Only COLLECTION is changed, and it no longer includes EMAIL.
		db.upsertAccount("DB_EAS_SETTINGS", new String[] { "COLLECTION" }, new String[] { "CONTACT,CALENDAR" });
		db.close();
		EmailPreferences prefs = open();
		prefs.findViewById(R.id.CheckBoxSentMails).performClick();
		prefs.findViewById(R.id.btnEmPrefSet).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(prefs.getString(R.string.warning_email_preferences),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The warning appears instead of a save, so SAVE_SENT_MESSAGES keeps the seeded "1".
		assertEquals("1", TestAccount.read("DB_EAS_SETTINGS", "SAVE_SENT_MESSAGES"));
	}
}
