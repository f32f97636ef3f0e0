/*
 * Tests the out-of-office screen, its date-range picker and its message settings screen. The
 * screen reads the server's reply from the static SettingsExpList.settingsItems at creation, so
 * setUp replaces that list before each test, and one test puts a server start time at index 15.
 * The custom-range test follows the full path: enabling, choosing the custom range, picking dates
 * and times in dialogs, and feeding the picker's result back. The message test saves texts and
 * reopens the settings screen to see them again. The picker's warnings for an end before the start
 * and for blank dates, and a failing send, are tested separately.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Out of office, the parts that run on the phone: the date range and the messages. Sending them
 * with the server's Settings command is tested only as it fails (its request XML is blanked).
 */
@RunWith(RobolectricTestRunner.class)
public class OutOfOfficeTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The server's reply as the settings screen keeps it: out of office off, no messages.
		Vector items = new Vector();
		// Eighteen slots match what the screen reads; index 1 holds "0" and the rest a single
		// space.
		for (int i = 0; i < 18; i++) {
			items.addElement(i == 1 ? "0" : " ");
		}
		// The field is static and outlives each test, so every test starts from this list.
		SettingsExpList.settingsItems = items;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the newest dialog as an AlertDialog; if the newest dialog is of another kind, the cast
	 * fails.
	 */
	private static String latestAlertMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Opens the picker on the given dates, in month-day-year form, with fixed times of 9:00 and
	 * 17:30.
	 */
	private OutOfOfficeDatePicker picker(String startDate, String endDate) {
		Intent intent = new Intent(app, OutOfOfficeDatePicker.class).putExtra("START_DATE", startDate)
				.putExtra("START_TIME", "9:00").putExtra("END_DATE", endDate).putExtra("END_TIME", "17:30");
		return Robolectric.buildActivity(OutOfOfficeDatePicker.class, intent).setup().get();
	}

	@Test
	public void customRangeIsPickedAndReturned() {
		OutOfOffice office = Robolectric.buildActivity(OutOfOffice.class).setup().get();
		// Only after enabling is the custom range offered, as the next assertion checks.
		office.findViewById(R.id.checkBoxEnabled).performClick();
		assertTrue(office.findViewById(R.id.RadioButtonCustom).isEnabled());
		office.findViewById(R.id.RadioButtonCustom).performClick();
		Intent toPicker = shadowOf(office).getNextStartedActivity();
		assertEquals(OutOfOfficeDatePicker.class.getName(), toPicker.getComponent().getClassName());

		OutOfOfficeDatePicker picker = Robolectric.buildActivity(OutOfOfficeDatePicker.class, toPicker).setup().get();
		picker.findViewById(R.id.etStartDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months count from zero, so month 0 with day 10 is January 10 and comes back
		// below as "01-10-2030".
		date.updateDate(2030, 0, 10);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		picker.findViewById(R.id.etStartTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 0);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		picker.findViewById(R.id.etEndDate).performClick();
		date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 0, 12);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		picker.findViewById(R.id.etEndTime).performClick();
		time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(17, 30);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialogs' listeners fill the fields before OK reads them.
		idle();
		picker.findViewById(R.id.btnOofDurationOk).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent range = shadowOf(picker).getResultIntent();
		// Dates come back month first and zero-padded, and the time 9, 0 becomes "09:00".
		assertEquals("01-10-2030", range.getStringExtra("START_DATE"));
		assertEquals("09:00", range.getStringExtra("START_TIME"));
		assertEquals("01-12-2030", range.getStringExtra("END_DATE"));
		assertEquals("17:30", range.getStringExtra("END_TIME"));
		// Handing the picker's result to the screen stores the range there.
		shadowOf(office).receiveResult(toPicker, Activity.RESULT_OK, range);
		// State 2 is what the screen keeps after a custom range is accepted.
		assertEquals(2, office.oofState);
		assertEquals("01-12-2030", office.endDate);
	}

	@Test
	public void serverRangeWithSingleDigitFieldsIsSentBackAtTheSameTime() {
		// Month, day, hour and minute each have one significant digit, so any step that drops or
		// adds a leading zero would show here.
		SettingsExpList.settingsItems.set(15, "2030-03-05T09:05:00.000Z");
		OutOfOffice office = Robolectric.buildActivity(OutOfOffice.class).setup().get();
		// onCreate keeps the start as "M-d-yyyy" and "H:m"; applySettings reads it back with parseDateTime
		String[] date = office.startDate.split("-"), time = office.startTime.split(":");
		// The expected time is built in the default time zone, with the month taken back to
		// Calendar's zero-based count.
		Calendar start = new GregorianCalendar(Integer.parseInt(date[2]), Integer.parseInt(date[0]) - 1,
				Integer.parseInt(date[1]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
		// parseDateTime must turn the kept strings into the same instant.
		assertEquals(start.getTimeInMillis(), office.parseDateTime(office.startDate, office.startTime));
	}

	@Test
	public void endBeforeStartGetsTheDurationWarning() {
		// The end, January 10, falls before the start, January 12.
		OutOfOfficeDatePicker picker = picker("01-12-2030", "01-10-2030");
		picker.findViewById(R.id.btnOofDurationOk).performClick();
		assertEquals(app.getString(R.string.oof_duration_warning), latestAlertMessage());
		// A refused range keeps the picker open.
		assertFalse(picker.isFinishing());
	}

	@Test
	public void missingDatesGetTheEnterValuesWarning() {
		OutOfOfficeDatePicker picker = picker("", "");
		// Blank dates from the intent leave the field blank.
		assertEquals("", ((EditText) picker.findViewById(R.id.etStartDate)).getText().toString());
		picker.findViewById(R.id.btnOofDurationOk).performClick();
		assertEquals(app.getString(R.string.oof_enter_values_warning), latestAlertMessage());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void messagesSetAreShownAgainWhenTheSettingsReopen() {
		OutOfOffice office = Robolectric.buildActivity(OutOfOffice.class).setup().get();
		office.findViewById(R.id.checkBoxEnabled).performClick();
		office.findViewById(R.id.btnSettingsGeneral).performClick();
		Intent toSettings = shadowOf(office).getNextStartedActivity();
		OutOfOfficeSettings settings = Robolectric.buildActivity(OutOfOfficeSettings.class, toSettings).setup().get();
		((EditText) settings.findViewById(R.id.editTextInternal)).setText("Away until Monday");
		((EditText) settings.findViewById(R.id.editTextExternal)).setText("I am out of the office");
		// Ticks the external checkbox so its state can be checked on reopening too.
		settings.findViewById(R.id.chckofsetExterK).performClick();
		settings.findViewById(R.id.btnoffStSet).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The result carries the texts back to the out-of-office screen, which passes them on when
		// it starts the settings screen again.
		shadowOf(office).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		// A second press starts the settings screen with what the out-of-office screen kept.
		office.findViewById(R.id.btnSettingsGeneral).performClick();
		OutOfOfficeSettings again = Robolectric.buildActivity(OutOfOfficeSettings.class,
				shadowOf(office).getNextStartedActivity()).setup().get();
		assertEquals("Away until Monday", ((EditText) again.findViewById(R.id.editTextInternal)).getText().toString());
		assertEquals("I am out of the office", ((EditText) again.findViewById(R.id.editTextExternal)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chckofsetExterK)).isChecked());
	}
	@Test
	public void failedSendReleasesTheWakeLockAndShowsTheError() throws Exception {
		OutOfOffice office = Robolectric.buildActivity(OutOfOffice.class).setup().get();
		// OK starts the send on an OutOfOfficeSyncThread; the loop below waits for every such
		// thread, up to 20 seconds each, so the failure has happened before the checks.
		office.findViewById(R.id.btnOofOk).performClick();
		// the send fails at its blank Settings request, on the screen's own thread
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof OutOfOfficeSyncThread)
				t.join(20000);
		// Idling delivers what the thread posted to the main looper before the wake lock and the
		// dialog are checked.
		idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
