/*
 * Drives AlertStatus's sync and alert checkboxes: setUp saves a settings row with every toggle on,
 * a test clicks a box, answers the confirmation dialog, and then reads the saved columns and the
 * service the activity started. Confirming saves the new value and starts PingService with
 * START_SYNC; cancelling puts the box back, leaves the row unchanged and starts nothing.
 */
package com.galmeren.gapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.service.PingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sync and alert status: the toggles, confirmed, saved and followed by the ping service. */
@RunWith(RobolectricTestRunner.class)
public class AlertStatusTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AccountSettingsDb db = new AccountSettingsDb(app);
		db.createAllTables();
		// All three toggles are stored as 1, so every box starts checked.
		db.insertAccount("DB_EAS_SETTINGS", new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "REMINDERS" },
				new String[] { "EMAIL", "1", "1", "1" });
		db.close();
	}

	/**
	 * Opens a new connection per read, so each value reflects what the activity has committed by
	 * then.
	 */
	private int stored(String column) {
		AccountSettingsDb db = new AccountSettingsDb(app);
		Cursor c = db.queryAccount("DB_EAS_SETTINGS");
		c.moveToFirst();
		int value = c.getInt(c.getColumnIndexOrThrow(column));
		c.close();
		db.close();
		return value;
	}

	/**
	 * Works on the dialog most recently shown, which is the confirmation the last click opened.
	 */
	private static AlertDialog answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the click posted before the test asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void togglesAreConfirmedSavedAndFollowed() {
		AlertStatus status = Robolectric.buildActivity(AlertStatus.class).setup().get();
		assertTrue(status.directPushBox.isChecked());

		status.directPushBox.performClick();
		// Unchecking direct push asks for confirmation with the OFF message; OK is pressed.
		AlertDialog confirm = answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.directpush_alert_message_OFF), shadowOf(confirm).getMessage().toString());
		// Only DIRECT_PUSH turns to 0; PERIODIC_SYNC keeps its 1.
		assertEquals(0, stored("DIRECT_PUSH"));
		assertEquals(1, stored("PERIODIC_SYNC"));
		// The confirmed change restarts the ping service with the START_SYNC action.
		Intent ping = shadowOf(status).getNextStartedService();
		assertEquals(PingService.class.getName(), ping.getComponent().getClassName());
		assertEquals("START_SYNC", ping.getAction());

		status.reminderBox.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming the reminder toggle saves 0 for REMINDERS the same way.
		assertEquals(0, stored("REMINDERS"));
	}

	@Test
	public void cancelKeepsTheSavedSetting() {
		AlertStatus status = Robolectric.buildActivity(AlertStatus.class).setup().get();
		status.syncBox.performClick();
		// The click unchecks the box at once, before any answer is given.
		assertFalse(status.syncBox.isChecked());
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Cancel restores the check, the stored value stays 1 and no service is started.
		assertTrue(status.syncBox.isChecked());
		assertEquals(1, stored("PERIODIC_SYNC"));
		assertEquals(null, shadowOf(status).getNextStartedService());
	}
}
