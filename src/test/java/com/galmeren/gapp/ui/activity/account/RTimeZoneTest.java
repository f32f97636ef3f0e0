/*
 * Checks the time zone picker from end to end. Tapping a row shows a dialog. The save menu item
 * then closes the screen, stores the row's position under "DB_TIMEZONE" in SelectionDatabase and
 * puts that row's rules into SyncSchedules.timeZoneData. A fresh screen shows the stored row
 * checked again, and a second test shows that discard leaves nothing stored.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeren.eas.database.SelectionDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RTimeZoneTest {

	@Test
	public void tappedZoneIsSaved_andLoadsThatZonesRules() {
		RTimeZone zones = Robolectric.buildActivity(RTimeZone.class).setup().get();
		String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.MEETING_TIMEZONE_NAME);
		// Pins the order of the name array, so a reordered resource fails here first rather than
		// in the save assertions further down.
		assertEquals("(GMT-10:00) Hawaii", names[1]);

		shadowOf(zones.getListView()).performItemClick(1);
		// Runs the work the tap posted to the main looper, so the dialog exists before its state
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		shadowOf(zones).clickMenuItem(R.id.save_timezone);
		assertTrue(zones.isFinishing());
		assertEquals(1, new SelectionDatabase(RuntimeEnvironment.getApplication()).getSelectedId("DB_TIMEZONE"));
		// The helper loads the rules of the row the user tapped.
		String[] rules = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.TimeZone_Value);
		assertEquals(rules[1], SyncSchedules.timeZoneData);

		RTimeZone again = Robolectric.buildActivity(RTimeZone.class).setup().get();
		// A second activity built from scratch can only check row 1 by reading the choice back
		// from storage.
		assertEquals(1, again.getListView().getCheckedItemPosition());
	}

	@Test
	public void discardKeepsNoChoice() {
		RTimeZone zones = Robolectric.buildActivity(RTimeZone.class).setup().get();
		shadowOf(zones.getListView()).performItemClick(3);
		shadowOf(zones).clickMenuItem(R.id.discard_timezone);
		assertEquals(-1, new SelectionDatabase(RuntimeEnvironment.getApplication()).countMatches("DB_TIMEZONE"));
	}
}
