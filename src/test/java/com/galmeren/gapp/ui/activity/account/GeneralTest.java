/*
 * Tests the General screen's work-week pickers. The increment and decrement buttons step the start
 * and end day through the week. Set finishes with RESULT_OK and leaves the chosen days in startDay
 * and endDay. Cancel finishes with RESULT_CANCELED and leaves startDay null.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {

	@Test
	public void workWeekIsStepped_andSetReturnsTheChosenDays() {
		General general = Robolectric.buildActivity(General.class).setup().get();
		// One step up gives Tue and one step down gives Sun (see cancelReturnsNoDays), so the
		// start day opens on Mon.
		general.findViewById(R.id.btnStartDayIncrement).performClick();
		general.findViewById(R.id.btnEndDayIncrement).performClick();
		general.findViewById(R.id.btnEndDayIncrement).performClick();
		assertEquals("Tue", ((TextView) general.findViewById(R.id.tvStartWeek)).getText().toString());
		// Sat steps on to Sun and wraps round to Mon.
		assertEquals("Mon", ((TextView) general.findViewById(R.id.tvEndtWeek)).getText().toString());

		general.findViewById(R.id.btnSetGeneral).performClick();
		assertTrue(general.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(general).getResultCode());
		// The chosen days are held as the short names shown on screen.
		assertEquals("Tue", general.startDay);
		assertEquals("Mon", general.endDay);
	}

	@Test
	public void cancelReturnsNoDays() {
		General general = Robolectric.buildActivity(General.class).setup().get();
		general.findViewById(R.id.btnStartDayDecrement).performClick();
		assertEquals("Sun", ((TextView) general.findViewById(R.id.tvStartWeek)).getText().toString());
		// startDay stays null after Cancel even though the start day was stepped to Sun.
		general.findViewById(R.id.btnCancelGeneral).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(general).getResultCode());
		assertEquals(null, general.startDay);
	}
}
