/*
 * Exercises the expandable settings list, starting each test from the account that open writes
 * with TestAccount.create. click builds a group or child row straight from the adapter and clicks
 * it, and opened names the screen that was started. choose picks a row in the latest list dialog
 * and confirms it. The tests check the screen each row opens and that a PIN saved through
 * PinPrompt returns to this list. They also check that the single-choice dialogs with ids 3 and 20
 * save their pick to DB_EAS_SETTINGS and show it checked in a new activity.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsExpListTest {
	private SettingsExpList settings;

	@Before
	public void open() {
		TestAccount.create();
		settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
	}

	private void click(int group, int child) {
		// A negative child selects the group row. Building the row from the adapter with no
		// convert view lets a child row be clicked whether or not its group is expanded.
		View row = child < 0 ? settings.adapter.getGroupView(group, false, null, settings.getExpandableListView())
				: settings.adapter.getChildView(group, child, false, null, settings.getExpandableListView());
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String opened() {
		Intent next = shadowOf(settings).getNextStartedActivity();
		// The greedy pattern drops everything up to the last dot, so ".account.PinPrompt" and the
		// full class name both become "PinPrompt".
		return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private AlertDialog choose(int row) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog.getListView()).performItemClick(row);
		// The positive button confirms the pick, and idling afterwards runs any work it posted
		// before the caller reads the database.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void eachSettingsRowOpensItsScreen() {
		click(3, 0); assertEquals("EmailPreferences", opened());
		click(3, 1); assertEquals("NewMailAlerts", opened());
		click(3, 2); assertEquals("EmailFilters", opened());
		click(2, 2); assertEquals("ScheduledList", opened());
		click(0, 1); assertEquals("PinPrompt", opened());
		click(4, -1); assertEquals("FullSync", opened());
		click(6, -1); assertEquals("RTimeZone", opened());
		// The account row first shows a dialog; its positive button is what starts AccountSettings
		// with ACTION 5.
		click(0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent account = shadowOf(settings).getNextStartedActivity();
		assertEquals(AccountSettings.class.getName(), account.getComponent().getClassName());
		assertEquals(5, account.getIntExtra("ACTION", 0));
	}

	@Test
	public void accountAndPinRowSavesANewPinAndReturnsToTheList() {
		click(0, 1);
		Intent pin = shadowOf(settings).getNextStartedActivity();
		// The prompt is built from the exact intent the list sent, so it sees the same extras.
		PinPrompt prompt = Robolectric.buildActivity(PinPrompt.class, pin).setup().get();
		assertFalse(prompt.isFinishing());
		((EditText) prompt.findViewById(R.id.editTxtPin)).setText("4321");
		((EditText) prompt.findViewById(R.id.editCnfmTxtPin)).setText("4321");
		prompt.findViewById(R.id.BtnPinDlg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4321", TestAccount.read("DB_EAS_ACCOUNT", "PIN"));
		// back in the settings list, not on the account setup's success screen
		assertNull(shadowOf(prompt).getNextStartedActivity());
		assertTrue(prompt.isFinishing());
		// Hands the prompt's result code back to the list under the same request intent, as the
		// system would on return; the list must stay open afterwards.
		shadowOf(settings).receiveResult(pin, shadowOf(prompt).getResultCode(), null);
		assertFalse(settings.isFinishing());
	}

	@Test
	public void conflictResolutionIsSavedAndShownAgain() {
		click(2, 1);
		choose(1);
		assertEquals("1", TestAccount.read("DB_EAS_SETTINGS", "CONTACT_FILTERS"));
		SettingsExpList again = Robolectric.buildActivity(SettingsExpList.class).setup().get();
		// showDialog(3) reopens, on a new activity, the dialog that row (2, 1) opened, so the
		// checked row reflects what was stored.
		again.showDialog(3);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void themeIsSavedAndShownAgain() {
		click(3, 3);
		choose(1);
		assertEquals("1", TestAccount.read("DB_EAS_SETTINGS", "EMAIL_THEME"));
		SettingsExpList again = Robolectric.buildActivity(SettingsExpList.class).setup().get();
		again.showDialog(20);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void whatToSyncIsSaved_andAnEmptyChoiceRefused() {
		click(2, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric prepares a managed dialog before its list exists; a device prepares it on show.
		settings.onPrepareDialog(2, dialog);
		// All stored collections start checked; unchecking contacts and tasks keeps email and calendar.
		shadowOf(dialog.getListView()).performItemClick(2);
		shadowOf(dialog.getListView()).performItemClick(4);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("EMAIL,CALENDAR", TestAccount.read("DB_EAS_SETTINGS", "COLLECTION"));

		// Second pass from EMAIL,CALENDAR: items 1 and 3 uncheck the two collections that remain,
		// so nothing is selected.
		click(2, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		settings.onPrepareDialog(2, dialog);
		shadowOf(dialog.getListView()).performItemClick(1);
		shadowOf(dialog.getListView()).performItemClick(3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(com.galmeren.gapp.ui.activity.R.string.select_one_collection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused choice leaves the collections that the first pass saved.
		assertEquals("EMAIL,CALENDAR", TestAccount.read("DB_EAS_SETTINGS", "COLLECTION"));
	}
}
