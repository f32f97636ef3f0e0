/*
 * Drives the PIN screen against an account that TestAccount writes. openWith builds the screen and
 * fills the old and new PIN fields, and each test then presses Set. A correct old PIN stores the
 * new one as both PIN and CONFIRM_PIN, saves the chosen prompt mode and finishes with RESULT_OK. A
 * wrong old PIN, or a new one shorter than MIN_PASS_LENGTH, shows a dialog and leaves the stored
 * PIN at "1234".
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	private Security openWith(String oldPin, String newPin) {
		Security security = Robolectric.buildActivity(Security.class).setup().get();
		((EditText) security.findViewById(R.id.txtSecOldPin)).setText(oldPin);
		((EditText) security.findViewById(R.id.txtSecNewPin)).setText(newPin);
		return security;
	}

	@Test
	public void newPinIsStoredForTheUnlockScreens() {
		// With REMEMBER_PIN at "0" the Never radio starts checked; choosing the launch radio below
		// is stored as "2".
		TestAccount.create("PIN", "1234", "REMEMBER_PIN", "0");
		Security security = openWith("1234", "5678");
		assertTrue(((RadioButton) security.findViewById(R.id.radioBtnSecPinNever)).isChecked());
		security.findViewById(R.id.radioBtnSecPinLaunch).performClick();
		security.findViewById(R.id.btnSecSet).performClick();

		assertEquals("5678", TestAccount.read("DB_EAS_ACCOUNT", "PIN"));
		assertEquals("5678", TestAccount.read("DB_EAS_ACCOUNT", "CONFIRM_PIN"));
		assertEquals("2", TestAccount.read("DB_EAS_ACCOUNT", "REMEMBER_PIN"));
		assertEquals(Activity.RESULT_OK, shadowOf(security).getResultCode());
		assertTrue(security.isFinishing());
	}

	@Test
	public void wrongOldPinIsRefused() {
		TestAccount.create("PIN", "1234");
		Security security = openWith("9999", "5678");
		security.findViewById(R.id.btnSecSet).performClick();
		// Lets the queued dialog show before its message is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(security.getString(R.string.pin_mismatch),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1234", TestAccount.read("DB_EAS_ACCOUNT", "PIN"));
		assertFalse(security.isFinishing());
	}

	@Test
	public void pinShorterThanThePolicyMinimumIsRefused() {
		// With a minimum of 6, the four-digit "5678" is too short; the expected message puts the
		// number 6 between the two warning strings.
		TestAccount.create("PIN", "1234", "MIN_PASS_LENGTH", "6");
		Security security = openWith("1234", "5678");
		security.findViewById(R.id.btnSecSet).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(security.getString(R.string.warning_pin_1) + 6 + security.getString(R.string.warning_pin_2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1234", TestAccount.read("DB_EAS_ACCOUNT", "PIN"));
	}
}
