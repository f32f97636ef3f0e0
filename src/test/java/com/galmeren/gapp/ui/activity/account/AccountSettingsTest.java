/*
 * Robolectric tests for the account settings screen and its Advanced screen, run without a server.
 * Two tests press OK on a new account with a blank field and expect the missing-information alert
 * and no next screen. One edits a stored account, makes choices on Advanced, hands its result back
 * and fakes the server's acceptance, so PinPrompt is reached with those choices as string extras.
 * One pauses and resumes a saved Advanced screen. The static Advanced.settingsSaved flag is shared
 * by every test and reset before each one.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Before
	public void setUp() {
		// The flag is static, so a value set by one test would otherwise carry into the next test
		// run in the same process.
		Advanced.settingsSaved = false;
	}

	/**
	 * Builds the screen through create, start and resume with ACTION 6 and fills the three fields;
	 * nothing is pressed, so each test decides what to press.
	 */
	private static AccountSettings newAccount(String server, String user, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSettings.class).putExtra("ACTION", 6);
		AccountSettings settings = Robolectric.buildActivity(AccountSettings.class, intent).setup().get();
		((EditText) settings.findViewById(R.id.txtAccSetServer)).setText(server);
		((EditText) settings.findViewById(R.id.txtAccSetUsername)).setText(user);
		((EditText) settings.findViewById(R.id.txtAccSetPassword)).setText(password);
		return settings;
	}

	/**
	 * Idling the main looper runs the work the click posted before the latest alert is read; a
	 * press that shows no alert leaves nothing to read, so this helper only suits presses expected
	 * to warn.
	 */
	private static String pressOk(AccountSettings settings) {
		settings.findViewById(R.id.btnAccSetOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void emptyServerGetsTheMissingInformationMessage() {
		AccountSettings settings = newAccount("", "user@example.com", "secret");
		assertEquals(settings.getString(R.string.alert_no_information), pressOk(settings));
		// No started activity shows the press stopped at the check and went no further.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void emptyUserGetsTheMissingInformationMessage() {
		// A user name of a single space counts as missing, like an empty one.
		AccountSettings settings = newAccount("127.0.0.1", " ", "secret");
		assertEquals(settings.getString(R.string.alert_no_information), pressOk(settings));
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	/**
	 * Opens the managed dialog with the given id from its button, clicks each listed row position
	 * in turn and confirms; the final idle lets the confirm listener update the screen before the
	 * caller reads it.
	 */
	private static void choose(Advanced screen, int button, int dialogId, int... rows) {
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric prepares a managed dialog before its list exists; a device prepares it on show.
		screen.onPrepareDialog(dialogId, dialog);
		for (int row : rows)
			shadowOf(dialog.getListView()).performItemClick(row);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void advancedChoicesOfAChangedAccountReachItsPinPrompt() {
		// The stored account is what ACTION 5 opens for editing.
		TestAccount.create();
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AccountSettings.class).putExtra("ACTION", 5);
		AccountSettings settings = Robolectric.buildActivity(AccountSettings.class, edit).setup().get();
		((EditText) settings.findViewById(R.id.txtAccSetServer)).setText("127.0.0.2");
		// This screen takes the user name as the email address, so it must read as one.
		((EditText) settings.findViewById(R.id.txtAccSetUsername)).setText("user@example.com");
		settings.findViewById(R.id.btnAccSetAdvance).performClick();
		// The started intent is kept because it carries what the settings screen hands to
		// Advanced, and it is later matched with the returned result.
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(Advanced.class.getName(), open.getComponent().getClassName());

		Advanced advanced = Robolectric.buildActivity(Advanced.class, open).setup().get();
		// This screen makes every account type 15, which offers no tasks row.
		choose(advanced, R.id.btnAdvWhatToSync, 0, 2);
		// The button text is built from the chosen collections: a leading space, then the names
		// joined by commas with no spaces.
		assertEquals(" " + advanced.getString(R.string.email_title) + "," + advanced.getString(R.string.menu_calendar_label),
				((Button) advanced.findViewById(R.id.btnAdvWhatToSync)).getText().toString());
		choose(advanced, R.id.btnAdvAutoSync, 1, 0);
		((Spinner) advanced.findViewById(R.id.spnrAdvShowMail)).setSelection(2);
		advanced.findViewById(R.id.btnAdvSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(advanced).getResultCode());

		// Delivering Advanced's result intent to the settings screen is the only way its choices
		// reach the later PIN prompt.
		shadowOf(settings).receiveResult(open, Activity.RESULT_OK, shadowOf(advanced).getResultIntent());
		// The server accepted the account: the handler asks for the PIN with the chosen settings.
		settings.resultHandler.sendEmptyMessage(1);
		// Idling runs the message the handler just queued.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pin = shadowOf(settings).getNextStartedActivity();
		assertEquals(PinPrompt.class.getName(), pin.getComponent().getClassName());
		// For account types 14, 15 and 16 the fixed list without tasks is handed on.
		assertEquals("EMAIL,CONTACT,CALENDAR", pin.getStringExtra("SYNC_COLLECTION"));
		// Row 0 of the auto-sync dialog yields these two values, and spinner position 2 arrives as
		// "3".
		assertEquals("0", pin.getStringExtra("DIRECT_PUSH"));
		assertEquals("1", pin.getStringExtra("PERIODIC_SYNC"));
		assertEquals("3", pin.getStringExtra("MAIL_SETTINGS"));
	}

	@Test
	public void advancedReopenedAfterASaveStillAsksForThePinOnReturn() {
		// The account asks for its PIN on every return.
		TestAccount.create("REMEMBER_PIN", "0");
		// Set as if a save had already happened, without going through the Save button.
		Advanced.settingsSaved = true;
		ActivityController<Advanced> advanced = Robolectric.buildActivity(Advanced.class).setup();
		// The pause and resume stand for leaving the screen and coming back.
		advanced.pause().resume();
		assertEquals(PausePinEntry.class.getName(), shadowOf(advanced.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
