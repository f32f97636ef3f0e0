/*
 * Tests the NewMailAlerts screen. Vibrate and a tone chosen in the system ringtone picker are
 * saved to DB_EAS_SETTINGS on Set and reloaded by a new screen. Cancel saves nothing.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMailAlertsTest {

	@Test
	public void vibrateAndPickedToneAreStoredAndShownAgain() {
		TestAccount.create();
		NewMailAlerts alerts = Robolectric.buildActivity(NewMailAlerts.class).setup().get();
		alerts.findViewById(R.id.ChckEmNmailVibrate).performClick();
		alerts.findViewById(R.id.btnAlertstonechooser).performClick();

		Intent picker = shadowOf(alerts).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// receiveResult returns the picker's result to the activity as if the picker had closed
		// with this URI.
		shadowOf(alerts).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		alerts.findViewById(R.id.btnEmMailAlertsSet).performClick();

		assertTrue(alerts.isFinishing());
		// The vibrate choice is stored as "1" and the tone as the URI string.
		assertEquals("1", TestAccount.read("DB_EAS_SETTINGS", "MAIL_ALERT_VIBRATE"));
		assertEquals(tone.toString(), TestAccount.read("DB_EAS_SETTINGS", "MAIL_ALERT_TONE"));
		NewMailAlerts again = Robolectric.buildActivity(NewMailAlerts.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.ChckEmNmailVibrate)).isChecked());
		// The reloaded tone is held in the ringtoneUri field as a string.
		assertEquals(tone.toString(), again.ringtoneUri);
	}

	@Test
	public void cancelStoresNothing() {
		TestAccount.create();
		NewMailAlerts alerts = Robolectric.buildActivity(NewMailAlerts.class).setup().get();
		alerts.findViewById(R.id.ChckEmNmailVibrate).performClick();
		alerts.findViewById(R.id.btnEmMailAlertsCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alerts).getResultCode());
		// MAIL_ALERT_VIBRATE keeps its seeded "0" even though the box was clicked before Cancel.
		assertEquals("0", TestAccount.read("DB_EAS_SETTINGS", "MAIL_ALERT_VIBRATE"));
	}
}
