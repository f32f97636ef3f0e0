/*
 * Tests the screen that sets a sync time window. It opens two time pickers on the STIME and ETIME
 * hours passed in. When Set is pressed, it stores the picked start hour and minute and the end
 * hour in its fields and returns RESULT_OK; it returns RESULT_CANCELED on Cancel.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TimePicker;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncDurationTest {

	private SyncDuration open() {
		// The window from 8 to 18 is what both pickers must open on.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncDuration.class)
				.putExtra("STIME", 8).putExtra("ETIME", 18);
		return Robolectric.buildActivity(SyncDuration.class, intent).setup().get();
	}

	@Test
	public void pickersOpenOnTheWindowPassedIn() {
		SyncDuration duration = open();
		// getCurrentHour returns an Integer, cast here for the int comparison.
		assertEquals(8, (int) ((TimePicker) duration.findViewById(R.id.szDuSTimepick)).getCurrentHour());
		assertEquals(18, (int) ((TimePicker) duration.findViewById(R.id.szDuETimepick)).getCurrentHour());
	}

	@Test
	public void setKeepsThePickedWindow() {
		SyncDuration duration = open();
		((TimePicker) duration.findViewById(R.id.szDuSTimepick)).setCurrentHour(7);
		((TimePicker) duration.findViewById(R.id.szDuSTimepick)).setCurrentMinute(30);
		((TimePicker) duration.findViewById(R.id.szDuETimepick)).setCurrentHour(19);
		duration.findViewById(R.id.btnSzDusSet).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(duration).getResultCode());
		// The fields hold the picked values only once Set has been pressed.
		assertEquals(7, duration.startHour);
		assertEquals(30, duration.startMinute);
		assertEquals(19, duration.endHour);
	}

	@Test
	public void cancelLeavesTheWindowUnset() {
		SyncDuration duration = open();
		duration.findViewById(R.id.btnSzDuCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(duration).getResultCode());
		// Cancel never fills the fields, so startHour keeps its int default of 0 even though the
		// picker showed 8.
		assertEquals(0, duration.startHour);
	}
}
