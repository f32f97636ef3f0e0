/*
 * Tests the PIN and password screens. It covers unlocking with PausePinEntry and PinEntry,
 * choosing a PIN in PinPrompt, falling back to PasswordEntry, and the success screen reached after
 * setup. The attempt counters and the wipe threshold are static fields on EASSync that the screens
 * read and update, so setUp resets them and seeds an account whose PIN is 5678.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

	@Before
	public void setUp() {
		// A threshold of -1 lets each test see what the screen sets; PausePinEntry sets it to 3
		// during setup.
		EASSync.wipeCount = 0;
		EASSync.passwordAttempts = 0;
		EASSync.deviceWipeThreshold = -1;
		EASSync.pinRequired = false;
		EASSync.passwordChecked = false;
		// The pairs replace the seeded account's values: PIN and its confirmation become 5678, and
		// LAST_LOGIN "0" lets the unlock's update be seen.
		TestAccount.create("PIN", "5678", "CONFIRM_PIN", "5678", "LAST_LOGIN", "0");
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static void ok(Activity screen) {
		screen.findViewById(R.id.BtnPinDlg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void storedPinUnlocksThePausedApp() {
		PausePinEntry pin = Robolectric.buildActivity(PausePinEntry.class).setup().get();
		type(pin, R.id.editTxtPin, "5678");
		ok(pin);
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
		assertTrue(pin.isFinishing());
		// A correct PIN stores today's day of the month, as a string, in LAST_LOGIN.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
				TestAccount.read("DB_EAS_ACCOUNT", "LAST_LOGIN"));
	}

	@Test
	public void wrongPinsCountAgainstTheLimit_thenThePasswordIsAsked() {
		PausePinEntry pin = Robolectric.buildActivity(PausePinEntry.class).setup().get();
		assertEquals(3, EASSync.deviceWipeThreshold);
		// With a threshold of 3, each of the first two wrong PINs raises wipeCount by one, shows
		// pin_mismatch, and clears the field once the dialog's OK is clicked.
		for (int attempt = 1; attempt <= 2; attempt++) {
			type(pin, R.id.editTxtPin, "0000");
			ok(pin);
			assertEquals(attempt, EASSync.wipeCount);
			assertEquals(pin.getString(R.string.pin_mismatch), message());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("", ((EditText) pin.findViewById(R.id.editTxtPin)).getText().toString());
		}
		// The third wrong PIN reaches the threshold: PasswordEntry is started instead of another
		// message, and the PIN screen stays open.
		type(pin, R.id.editTxtPin, "0000");
		ok(pin);
		assertEquals(PasswordEntry.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
		assertFalse(pin.isFinishing());
	}

	@Test
	public void pinEntryUnlocksWithThePin_andRefusesAnother() {
		// PinEntry is given the threshold directly.
		EASSync.deviceWipeThreshold = 3;
		PinEntry pin = Robolectric.buildActivity(PinEntry.class).setup().get();
		type(pin, R.id.editTxtPin, "1111");
		ok(pin);
		assertEquals(pin.getString(R.string.pin_mismatch), message());
		assertEquals(1, EASSync.wipeCount);
		type(pin, R.id.editTxtPin, "5678");
		ok(pin);
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
		// A correct PIN resets wipeCount to 0 after the earlier miss.
		assertEquals(0, EASSync.wipeCount);
	}

	private static Intent setupExtras() {
		// Extras as account setup passes them. The success screen shows MAIL_SETTINGS "3" as the
		// email_1week text.
		return new Intent(RuntimeEnvironment.getApplication(), PinPrompt.class).putExtra("SYNC_COLLECTION", "EMAIL,CALENDAR")
				.putExtra("DIRECT_PUSH", "1").putExtra("PERIODIC_SYNC", "0").putExtra("MAIL_SETTINGS", "3");
	}

	@Test
	public void pinChosenAtSetupIsStored_andTheSuccessScreenShowsWhatIsSynced() {
		PinPrompt prompt = Robolectric.buildActivity(PinPrompt.class, setupExtras()).setup().get();
		type(prompt, R.id.editTxtPin, "4321");
		type(prompt, R.id.editCnfmTxtPin, "4321");
		// This radio button stores REMEMBER_PIN "5".
		prompt.findViewById(R.id.radioBtnSecPinFive).performClick();
		ok(prompt);

		assertEquals("4321", TestAccount.read("DB_EAS_ACCOUNT", "PIN"));
		assertEquals("5", TestAccount.read("DB_EAS_ACCOUNT", "REMEMBER_PIN"));
		Intent success = shadowOf(prompt).getNextStartedActivity();
		assertEquals(AccountSaveSuccess.class.getName(), success.getComponent().getClassName());
		AccountSaveSuccess done = Robolectric.buildActivity(AccountSaveSuccess.class, success).setup().get();
		assertTrue(((android.widget.TextView) done.findViewById(R.id.txtSuccDetailSyncFdr)).getText().toString()
				.endsWith(" EMAIL,CALENDAR"));
		assertTrue(((android.widget.TextView) done.findViewById(R.id.txtSuccDetailEmailMsg)).getText().toString()
				.endsWith(done.getString(R.string.email_1week)));
	}

	@Test
	public void differentConfirmationIsRefused() {
		PinPrompt prompt = Robolectric.buildActivity(PinPrompt.class, setupExtras()).setup().get();
		type(prompt, R.id.editTxtPin, "4321");
		type(prompt, R.id.editCnfmTxtPin, "4322");
		ok(prompt);
		// When the two entries differ, this fixed message is shown and the stored PIN stays 5678.
		assertEquals("PIN do not match.", message());
		assertEquals("5678", TestAccount.read("DB_EAS_ACCOUNT", "PIN"));
	}

	@Test
	public void reenteredPasswordLetsANewPinBeChosen() {
		PasswordEntry password = Robolectric.buildActivity(PasswordEntry.class).setup().get();
		type(password, R.id.editTxtPin, "secret");
		ok(password);
		Intent next = shadowOf(password).getNextStartedActivity();
		assertEquals(PinPrompt.class.getName(), next.getComponent().getClassName());
		// A correct password opens PinPrompt with IS_PIN true.
		assertTrue(next.getBooleanExtra("IS_PIN", false));

		PinPrompt prompt = Robolectric.buildActivity(PinPrompt.class, next).setup().get();
		type(prompt, R.id.editTxtPin, "2468");
		type(prompt, R.id.editCnfmTxtPin, "2468");
		ok(prompt);
		// In the IS_PIN flow with no radio button clicked, REMEMBER_PIN is stored as "24", and the
		// prompt finishes with RESULT_OK instead of opening the success screen.
		assertEquals("2468", TestAccount.read("DB_EAS_ACCOUNT", "PIN"));
		assertEquals("24", TestAccount.read("DB_EAS_ACCOUNT", "REMEMBER_PIN"));
		assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused_thenTheWipeIsAnnounced() {
		EASSync.deviceWipeThreshold = 3;
		PasswordEntry password = Robolectric.buildActivity(PasswordEntry.class).setup().get();
		type(password, R.id.editTxtPin, "guess");
		ok(password);
		assertEquals(password.getString(R.string.password_mismatch), message());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// The mismatch dialog is closed before the second try.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(password, R.id.editTxtPin, "guess");
		ok(password);
		// The second wrong password, with a threshold of 3, shows data_wipe and starts no
		// activity.
		assertEquals(password.getString(R.string.data_wipe), message());
		assertEquals(null, shadowOf(password).getNextStartedActivity());
	}
}
