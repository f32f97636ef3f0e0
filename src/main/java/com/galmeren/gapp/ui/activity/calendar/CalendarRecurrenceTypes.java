/*
 * Edits one recurrence pattern and returns it to the calling screen as a ten-slot string array.
 * onCreate reads the type, the start, the end time and any earlier details from the intent, shows
 * only the group for that type, and fills every field through fillFields. The date and time
 * pickers are seeded from recurCal, endCal and startCal, and the choice dialogs are seeded from
 * the current field text. saveRecurrence then reads the fields back, checks them, moves the start
 * to the first matching day and finishes with RESULT_OK. The screen-off receiver is told of each
 * pause and resume, and it is unregistered on back, on destroy or when a device wipe is pending.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Details of a daily, weekly, monthly or yearly recurrence of an event, with its start and end
 * time and its end (none, after a count, or by a date). The result goes back as REC_DETAILS:
 * 0 type (0 daily, 1 weekly, 2 monthly by date, 3 monthly by weekday, 5 yearly by date, 6 yearly
 * by weekday), 1 interval, 2 day mask (Sunday 1 to Saturday 64), 3 day of month, 4 instance (1 to
 * 4, 5 for last), 5 month (1 to 12), 6 end date, 7 occurrence count, 8 start and 9 end of the
 * first occurrence; dates are yyyyMMddTHHmmss in device time.
 */
public class CalendarRecurrenceTypes extends Activity {

	Context context;

	/**
	 * Looked up once in onCreate. Only the group that matches recurType is visible, but fillFields
	 * fills all of them.
	 */
	EditText startTimeField, startHourField, endHourField, dailyIntField, weekIntField, weekDaysField, dayOfMonthField,
			monthIntField, monthlyInstanceField, monthlyWeekdayField, monthInstanceIntField, yearlyMonthField, yearlyDayField,
			yearlyInstanceField, yearlyWeekdayField, yearlyInstanceMonthField, occurrenceField, endDateField;

	/**
	 * fillFields checks exactly one radio in each pair (every day or every weekday, day of month
	 * or month instance, yearly month or yearly instance) and exactly one of the three end
	 * options.
	 */
	RadioButton everyDayRadio, everyWeekdayRadio, dayOfMonthRadio, monthInstanceRadio, yearlyMonthRadio, yearlyInstanceRadio,
			noEndRadio, endAfterRadio, endByRadio;

	// start date and time, end time of day, and the date the recurrence ends by
	Calendar recurCal, endCal, startCal;

	// set by the picker listeners for one call
	SimpleDateFormat formatter;

	/**
	 * Daily, Weekly, Monthly or Yearly picks the visible group and the branch taken in
	 * saveRecurrence. Any other value, including empty, makes saveRecurrence return without a
	 * result.
	 */
	String recurType = "";
	/**
	 * Uses the REC_DETAILS layout. A null slot 0 means the caller passed no details, and
	 * fillFields then derives every field from the start date.
	 */
	String[] recurDetails = new String[10];

	/**
	 * Index i is Calendar.DAY_OF_WEEK minus one and also bit i of a day mask, so Sunday is 1 and
	 * Saturday is 64.
	 */
	final String[] dayNames = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	/**
	 * The index plus one is the instance stored in slot 4, so last is stored as 5.
	 */
	final String[] instanceNames = {"first", "second", "third", "fourth", "last"};
	/**
	 * maskOf maps the first three names to 127 (all days), 62 (Monday to Friday) and 65 (Sunday
	 * and Saturday), and each other name to its single day bit.
	 */
	final String[] dayTypes = {"day", "weekday", "weekend day", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday"};
	/**
	 * The index equals Calendar.MONTH, and the index plus one is the month stored in slot 5.
	 */
	final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	/**
	 * The checked state of the weekly day dialog, indexed like dayNames. refresh fills it from the
	 * field and applyDaySelection writes it back.
	 */
	final boolean[] selectedDays = new boolean[7];

	/**
	 * unregisterReceiver is called from several exits, and each call is wrapped because the
	 * receiver may not be registered at that point.
	 */
	ScreenOffReceiver screenReceiver = new ScreenOffReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		context = this;
		setContentView(R.layout.calendar_recurrence);

		startTimeField = field(R.id.txtRecurStartDate);
		startHourField = field(R.id.txtRecurStartTime);
		endHourField = field(R.id.txtRecurEndTime);
		dailyIntField = field(R.id.txtRecurDailyInt);
		weekIntField = field(R.id.txtRecurWeekInt);
		weekDaysField = field(R.id.txtRecurWeekDays);
		dayOfMonthField = field(R.id.txtRecurDayOfMonth);
		monthIntField = field(R.id.txtRecurMonthInt);
		monthlyInstanceField = field(R.id.txtRecurMonthlyInstance);
		monthlyWeekdayField = field(R.id.txtRecurMonthlyWeekday);
		monthInstanceIntField = field(R.id.txtRecurMonthInstanceInt);
		yearlyMonthField = field(R.id.txtRecurYearlyMonth);
		yearlyDayField = field(R.id.txtRecurYearlyDay);
		yearlyInstanceField = field(R.id.txtRecurYearlyInstance);
		yearlyWeekdayField = field(R.id.txtRecurYearlyWeekday);
		yearlyInstanceMonthField = field(R.id.txtRecurYearlyInstanceMonth);
		occurrenceField = field(R.id.txtRecurOccurrences);
		endDateField = field(R.id.txtRecurEndDate);
		everyDayRadio = (RadioButton) findViewById(R.id.rdoRecurEveryDay);
		everyWeekdayRadio = (RadioButton) findViewById(R.id.rdoRecurEveryWeekday);
		dayOfMonthRadio = (RadioButton) findViewById(R.id.rdoRecurDayOfMonth);
		monthInstanceRadio = (RadioButton) findViewById(R.id.rdoRecurMonthInstance);
		yearlyMonthRadio = (RadioButton) findViewById(R.id.rdoRecurYearlyMonth);
		yearlyInstanceRadio = (RadioButton) findViewById(R.id.rdoRecurYearlyInstance);
		noEndRadio = (RadioButton) findViewById(R.id.rdoRecurNoEnd);
		endAfterRadio = (RadioButton) findViewById(R.id.rdoRecurEndAfter);
		endByRadio = (RadioButton) findViewById(R.id.rdoRecurEndBy);

		// Every extra is optional. Missing or unparsable values fall back to the defaults just
		// below.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			recurType = extras.getString("REC_TYPE");
			recurCal = parse(extras.getString("REC_SDATE"));
			endCal = parse(extras.getString("REC_EDATE"));
			// If the array is absent, the ten null slots stay in place, and fillFields reads them
			// as no details.
			if (extras.getStringArray("REC_DETAILS") != null)
				recurDetails = extras.getStringArray("REC_DETAILS");
		}
		if (recurType == null)
			recurType = "";
		// With no usable start date, the current moment is used, seconds included.
		if (recurCal == null)
			recurCal = Calendar.getInstance();
		// Without an end, the end time equals the start time. saveRecurrence refuses that until a
		// later end time is picked.
		if (endCal == null)
			endCal = (Calendar) recurCal.clone();
		// the recurrence ends three months after the start unless a date is chosen
		startCal = (Calendar) recurCal.clone();
		// Calendar.add clamps to the last day of the target month, so a start on 31 January gives
		// 30 April.
		startCal.add(Calendar.MONTH, 3);

		((TextView) findViewById(R.id.lblRecurTitle)).setText(recurType);
		// A group is shown only when its name equals recurType exactly. With any other type, all
		// four groups are hidden.
		findViewById(R.id.grpRecurDaily).setVisibility(recurType.equals("Daily") ? View.VISIBLE : View.GONE);
		findViewById(R.id.grpRecurWeekly).setVisibility(recurType.equals("Weekly") ? View.VISIBLE : View.GONE);
		findViewById(R.id.grpRecurMonthly).setVisibility(recurType.equals("Monthly") ? View.VISIBLE : View.GONE);
		findViewById(R.id.grpRecurYearly).setVisibility(recurType.equals("Yearly") ? View.VISIBLE : View.GONE);

		// This call must follow the setup of the calendars, because fillFields formats all three
		// of them.
		fillFields();

		startTimeField.setOnClickListener(new RecurrenceShowDialogZeroClickListener(this));
		startHourField.setOnClickListener(new RecurrenceShowDialogOneClickListener(this));
		endHourField.setOnClickListener(new RecurrenceShowDialogTwoClickListener(this));
		endDateField.setOnClickListener(new RecurrenceShowDialogThreeClickListener(this));
		weekDaysField.setOnClickListener(new RecurrenceRefreshClickListener(this));
		monthlyInstanceField.setOnClickListener(new RecurrencePrimaryActionClickListener(this));
		monthlyWeekdayField.setOnClickListener(new RecurrenceSecondaryActionClickListener(this));
		yearlyMonthField.setOnClickListener(new RecurrenceTertiaryActionClickListener(this));
		yearlyInstanceField.setOnClickListener(new RecurrenceQuaternaryActionClickListener(this));
		yearlyWeekdayField.setOnClickListener(new RecurrenceQuinaryActionClickListener(this));
		yearlyInstanceMonthField.setOnClickListener(new RecurrenceSenaryActionClickListener(this));
		everyDayRadio.setOnClickListener(new UncheckSecondOptionClick(this));
		everyWeekdayRadio.setOnClickListener(new UncheckFirstOptionClick(this));
		dayOfMonthRadio.setOnClickListener(new RecurrenceDayOfMonthRadioClickListener(this));
		monthInstanceRadio.setOnClickListener(new RecurrenceMonthInstanceRadioClickListener(this));
		yearlyMonthRadio.setOnClickListener(new RecurrenceYearlyMonthRadioClickListener(this));
		yearlyInstanceRadio.setOnClickListener(new RecurrenceYearlyInstanceRadioClickListener(this));
		noEndRadio.setOnClickListener(new UncheckOthersFocusFirst(this));
		endAfterRadio.setOnClickListener(new UncheckOthersFocusSecond(this));
		endByRadio.setOnClickListener(new RecurrenceUncheckDaysClickListener(this));
		findViewById(R.id.btnRecurDone).setOnClickListener(new RecurrenceUnregisterClickListener(this));
	}

	private EditText field(int id) {
		return (EditText) findViewById(id);
	}

	// yyyyMMddTHHmmss in device time, or null
	private static Calendar parse(String date) {
		try {
			Calendar c = Calendar.getInstance();
			// The fields are read by fixed position: year 0 to 4, month 4 to 6 (made zero-based,
			// so 03 becomes 2), day 6 to 8, hour 9 to 11 and minute 11 to 13. The seconds are
			// always set to 0. A null, short or non-numeric string lands in the catch and gives
			// null.
			c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
					Integer.parseInt(date.substring(6, 8)), Integer.parseInt(date.substring(9, 11)),
					Integer.parseInt(date.substring(11, 13)), 0);
			// Clears the milliseconds that getInstance left behind, so two parsed times compare
			// equal to the minute.
			c.set(Calendar.MILLISECOND, 0);
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	private static String format(Calendar c) {
		// Writes the same layout that parse reads, with seconds, in the device time zone.
		return new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(c.getTime());
	}

	private static int dayBit(Calendar c) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Wednesday (4) gives 1 << 3 = 8.
		return 1 << (c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	// the day mask of a name of dayTypes
	private int maskOf(String dayType) {
		// An unknown name, including an empty one, gives 0. saveRecurrence refuses 0 for a weekly
		// pattern.
		if (dayType.equals("day"))
			return 127;
		if (dayType.equals("weekday"))
			return 62;
		if (dayType.equals("weekend day"))
			return 65;
		for (int i = 0; i < dayNames.length; i++)
			if (dayNames[i].equals(dayType))
				return 1 << i;
		return 0;
	}

	// the name of dayTypes for a day mask
	private String typeOf(int mask) {
		if (mask == 127)
			return "day";
		if (mask == 62)
			return "weekday";
		if (mask == 65)
			return "weekend day";
		for (int i = 0; i < dayNames.length; i++)
			if (mask == 1 << i)
				return dayNames[i];
		// Any mask that maskOf does not produce from one name, such as Monday plus Wednesday (10),
		// falls back to Sunday.
		return dayNames[0];
	}

	/**
	 * The trimmed name is compared exactly. A name not in the list gives 0, so an unknown month
	 * reads as Jan and an unknown instance as first.
	 */
	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name.trim()))
				return i;
		return 0;
	}

	/**
	 * Whether c is the n-th day (5 is the last) of its month whose weekday is in mask.
	 */
	private static boolean isInstance(Calendar c, int mask, int n) {
		// A day whose weekday is not in the mask is never an instance.
		if ((mask & dayBit(c)) == 0)
			return false;
		// Works on a clone, so c keeps its own date.
		Calendar d = (Calendar) c.clone();
		int today = c.get(Calendar.DAY_OF_MONTH);
		// For first to fourth, counts the matching days from the 1st up to and including c. With
		// mask 62 and the 1st on a Monday, a Wednesday on the 3rd counts 3, so it is the third
		// weekday.
		if (n < 5) {
			int count = 0;
			for (int day = 1; day <= today; day++) {
				d.set(Calendar.DAY_OF_MONTH, day);
				if ((mask & dayBit(d)) != 0)
					count++;
			}
			return count == n;
		}
		// For last (5), c qualifies when no later day of the month matches the mask.
		for (int day = today + 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			d.set(Calendar.DAY_OF_MONTH, day);
			if ((mask & dayBit(d)) != 0)
				return false;
		}
		return true;
	}

	// instance of the day c within its month, as an index of instanceNames
	private static int instanceIndex(Calendar c) {
		// Days 1 to 7 give first, days 8 to 14 give second, and so on. Any day within the last
		// seven days of its month is reported as last (4), so the 25th of a 31-day month is last,
		// not fourth.
		int index = (c.get(Calendar.DAY_OF_MONTH) - 1) / 7;
		return c.get(Calendar.DAY_OF_MONTH) + 7 > c.getActualMaximum(Calendar.DAY_OF_MONTH) ? 4 : index;
	}

	/**
	 * Tests one day against slot 0's pattern only. The interval and the end are not applied here.
	 */
	private static boolean matches(Calendar c, String[] d) {
		int type = Integer.parseInt(d[0]);
		switch (type) {
		case 0:
			// A daily pattern without a mask matches every day, and with mask 62 it matches only
			// Monday to Friday.
			return d[2] == null || (Integer.parseInt(d[2]) & dayBit(c)) != 0;
		case 1:
			return (Integer.parseInt(d[2]) & dayBit(c)) != 0;
		case 2:
			return c.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(d[3]);
		case 3:
			return isInstance(c, Integer.parseInt(d[2]), Integer.parseInt(d[4]));
		case 5:
			return c.get(Calendar.MONTH) + 1 == Integer.parseInt(d[5]) && c.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(d[3]);
		// Type 6 lands here: the month must match and the day must be the n-th masked day of that
		// month.
		default:
			return c.get(Calendar.MONTH) + 1 == Integer.parseInt(d[5])
					&& isInstance(c, Integer.parseInt(d[2]), Integer.parseInt(d[4]));
		}
	}

	/**
	 * Shows the start, the end time and the pattern: the details the caller passed, or the ones
	 * the start date gives.
	 */
	private void fillFields() {
		formatter = new SimpleDateFormat("EEE M/d/yyyy");
		// The end date field shows startCal, which is the date the recurrence ends by.
		startTimeField.setText(formatter.format(recurCal.getTime()));
		endDateField.setText(formatter.format(startCal.getTime()));
		formatter = new SimpleDateFormat("hh:mm aaa");
		startHourField.setText(formatter.format(recurCal.getTime()));
		// Only endCal's time of day is shown, and saveRecurrence uses only that time.
		endHourField.setText(formatter.format(endCal.getTime()));
		formatter = null;

		String[] d = recurDetails;
		// Slot 0 alone decides whether the caller's details are used at all.
		boolean given = d[0] != null;
		// All four interval fields share one value, so the interval is kept whichever group is
		// shown.
		String interval = given && d[1] != null ? d[1] : "1";
		String startDay = dayNames[recurCal.get(Calendar.DAY_OF_WEEK) - 1];
		dailyIntField.setText(interval);
		weekIntField.setText(interval);
		monthIntField.setText(interval);
		monthInstanceIntField.setText(interval);
		everyDayRadio.setChecked(!(given && d[0].equals("0") && d[2] != null));
		// Every weekday is checked only for a daily pattern that carries a mask.
		everyWeekdayRadio.setChecked(given && d[0].equals("0") && d[2] != null);
		// The weekly mask is listed as day names, so 42 (2 + 8 + 32) becomes
		// Monday,Wednesday,Friday.
		if (given && d[0].equals("1")) {
			String days = "";
			for (int i = 0; i < 7; i++)
				if ((Integer.parseInt(d[2]) & (1 << i)) != 0)
					days += (days.length() > 0 ? "," : "") + dayNames[i];
			weekDaysField.setText(days);
		} else {
			weekDaysField.setText(startDay);
		}
		dayOfMonthRadio.setChecked(!(given && d[0].equals("3")));
		monthInstanceRadio.setChecked(given && d[0].equals("3"));
		yearlyMonthRadio.setChecked(!(given && d[0].equals("6")));
		yearlyInstanceRadio.setChecked(given && d[0].equals("6"));
		// Slot 3 is shared by the monthly and the yearly date. Without it, the start's day of the
		// month is shown.
		dayOfMonthField.setText(given && d[3] != null ? d[3] : "" + recurCal.get(Calendar.DAY_OF_MONTH));
		yearlyDayField.setText(given && d[3] != null ? d[3] : "" + recurCal.get(Calendar.DAY_OF_MONTH));
		// Slot 4 is one-based, so 5 shows as last. Without it, the start's own instance from
		// instanceIndex is shown.
		String instance = given && d[4] != null ? instanceNames[Integer.parseInt(d[4]) - 1] : instanceNames[instanceIndex(recurCal)];
		monthlyInstanceField.setText(instance);
		yearlyInstanceField.setText(instance);
		// The mask is read as a day type only for patterns 3 and 6, because daily and weekly masks
		// use the same slot.
		String dayType = given && d[2] != null && (d[0].equals("3") || d[0].equals("6")) ? typeOf(Integer.parseInt(d[2])) : startDay;
		monthlyWeekdayField.setText(dayType);
		yearlyWeekdayField.setText(dayType);
		// Slot 5 is one-based, while Calendar.MONTH indexes monthNames directly.
		String month = given && d[5] != null ? monthNames[Integer.parseInt(d[5]) - 1] : monthNames[recurCal.get(Calendar.MONTH)];
		yearlyMonthField.setText(month);
		yearlyInstanceMonthField.setText(month);

		occurrenceField.setText(given && d[7] != null ? d[7] : "10");
		// A saved end date replaces the default three months, both in startCal and in its field.
		Calendar until = given && d[6] != null ? parse(d[6]) : null;
		if (until != null) {
			startCal = until;
			endDateField.setText(new SimpleDateFormat("EEE M/d/yyyy").format(startCal.getTime()));
		}
		// End by is checked when a date parsed, end after when a count was saved, and no end
		// otherwise.
		noEndRadio.setChecked(until == null && !(given && d[7] != null));
		endAfterRadio.setChecked(until == null && given && d[7] != null);
		endByRadio.setChecked(until != null);
	}

	private void showChoices(String[] items, String current, android.content.DialogInterface.OnClickListener listener) {
		// The current text's index is preselected. Text that is not in the list preselects the
		// first item.
		new AlertDialog.Builder(this).setSingleChoiceItems(items, indexOf(items, current), listener).create().show();
	}

	// monthly instance
	final void onPrimaryAction() {
		showChoices(instanceNames, monthlyInstanceField.getText().toString(), new RecurrenceMonthlyInstanceSelectListener(this));
	}

	// monthly weekday
	final void onSecondaryAction() {
		showChoices(dayTypes, monthlyWeekdayField.getText().toString(), new RecurrenceMonthlyWeekdaySelectListener(this));
	}

	// month of the yearly date
	final void onTertiaryAction() {
		showChoices(monthNames, yearlyMonthField.getText().toString(), new RecurrenceYearlyMonthSelectListener(this));
	}

	// yearly instance
	final void onQuaternaryAction() {
		showChoices(instanceNames, yearlyInstanceField.getText().toString(), new RecurrenceYearlyInstanceSelectListener(this));
	}

	// yearly weekday
	final void onQuinaryAction() {
		showChoices(dayTypes, yearlyWeekdayField.getText().toString(), new RecurrenceTypeSelector(this));
	}

	// month of the yearly instance
	final void onSenaryAction() {
		showChoices(monthNames, yearlyInstanceMonthField.getText().toString(), new RecurrenceIntervalSelector(this));
	}

	/**
	 * Opens the week day choice again, checked as the week days field lists them.
	 */
	final void refresh() {
		// The text is wrapped in commas so that a name matches only as a whole list item:
		// ,Monday,Friday, contains ,Friday, but not ,Fri,.
		String days = "," + weekDaysField.getText().toString() + ",";
		for (int i = 0; i < dayNames.length; i++)
			selectedDays[i] = days.contains("," + dayNames[i] + ",");
		new AlertDialog.Builder(this).setMultiChoiceItems(dayNames, selectedDays, new RecurrenceDayMultiChoiceListener(this))
				.setPositiveButton("Set", new RecurrenceDoneClickListener(this))
				.setNegativeButton(R.string.lbl_btnCancelDateTime, new RecurrenceCancelClickListener(this)).create().show();
	}

	final boolean isAnyDaySelected() {
		for (int i = 0; i < selectedDays.length; i++)
			if (selectedDays[i])
				return true;
		return false;
	}

	final void applyDaySelection() {
		// The checked days are written in week order from Sunday, comma-separated without spaces,
		// which is the form refresh and saveRecurrence read. No checked day leaves the field
		// empty.
		String days = "";
		for (int i = 0; i < selectedDays.length; i++)
			if (selectedDays[i])
				days += (days.length() > 0 ? "," : "") + dayNames[i];
		weekDaysField.setText(days);
	}

	private void showWarning(String text) {
		// Each failing check in saveRecurrence calls this and then returns, so the screen stays
		// open for a correction.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Warning");
		dialog.setMessage(text);
		dialog.setButton("OK", new DialogCancelListener(this));
		dialog.show();
	}

	// a whole number above zero, or -1
	private static int positive(EditText field, String empty) {
		String text = field.getText().toString().trim();
		// An empty field takes the given default. An empty default fails the parse and gives -1.
		if (text.length() == 0)
			text = empty;
		try {
			int value = Integer.parseInt(text);
			// Zero, negatives, decimals like 2.5 and values beyond int range all give -1.
			return value > 0 ? value : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Checks the pattern and the range, moves the start to the first day the pattern gives and
	 * returns the details to the caller; otherwise a warning is shown.
	 */
	final void saveRecurrence() {
		// A fresh array, so every slot the chosen pattern does not use stays null.
		String[] d = new String[10];
		// Patterns that never set them keep 1 and 0, and both of those pass the range check below.
		int interval = 1;
		int day = 0;
		if (recurType.equals("Daily")) {
			d[0] = "0";
			// Every weekday forces interval 1 and mask 62. A plain daily pattern leaves slot 2
			// null, which matches every day.
			interval = everyWeekdayRadio.isChecked() ? 1 : positive(dailyIntField, "1");
			if (everyWeekdayRadio.isChecked())
				d[2] = "62";
		} else if (recurType.equals("Weekly")) {
			d[0] = "1";
			interval = positive(weekIntField, "1");
			int mask = 0;
			// Each name is trimmed and adds its bit, so Monday, Friday (with a space) gives 34.
			// Unknown names add nothing.
			String[] days = weekDaysField.getText().toString().split(",");
			for (int i = 0; i < days.length; i++)
				mask |= maskOf(days[i].trim());
			if (mask == 0 || mask > 127) {
				showWarning(getString(R.string.select_one_day));
				return;
			}
			d[2] = "" + mask;
		} else if (recurType.equals("Monthly")) {
			if (dayOfMonthRadio.isChecked()) {
				d[0] = "2";
				interval = positive(monthIntField, "1");
				// An empty day of month falls back to the start's day.
				day = positive(dayOfMonthField, "" + recurCal.get(Calendar.DAY_OF_MONTH));
				d[3] = "" + day;
			} else {
				d[0] = "3";
				interval = positive(monthInstanceIntField, "1");
				d[2] = "" + maskOf(monthlyWeekdayField.getText().toString().trim());
				// Stored one-based, so last becomes 5.
				d[4] = "" + (indexOf(instanceNames, monthlyInstanceField.getText().toString()) + 1);
			}
		} else if (recurType.equals("Yearly")) {
			if (yearlyMonthRadio.isChecked()) {
				d[0] = "5";
				// An empty yearly day defaults to 1.
				day = positive(yearlyDayField, "1");
				d[3] = "" + day;
				d[5] = "" + (indexOf(monthNames, yearlyMonthField.getText().toString()) + 1);
				// the day must exist in the chosen month, 29 February included
				Calendar month = Calendar.getInstance();
				// 2000 is a leap year, so February allows 29. For Apr, a day of 31 exceeds 30 and
				// is refused.
				month.set(2000, Integer.parseInt(d[5]) - 1, 1);
				if (day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					showWarning(getString(R.string.yearly_recur_alert));
					return;
				}
			} else {
				d[0] = "6";
				d[2] = "" + maskOf(yearlyWeekdayField.getText().toString().trim());
				d[4] = "" + (indexOf(instanceNames, yearlyInstanceField.getText().toString()) + 1);
				d[5] = "" + (indexOf(monthNames, yearlyInstanceMonthField.getText().toString()) + 1);
			}
		} else {
			return;
		}
		// Every number must be positive, and the day at most 31. The occurrence count is checked
		// only when end after is chosen.
		if (interval < 0 || day < 0 || day > 31 || (endAfterRadio.isChecked() && positive(occurrenceField, "") < 0)) {
			showWarning(getString(R.string.yearly_recur_alert));
			return;
		}
		d[1] = "" + interval;

		// the end keeps its time of day on the date of the start
		Calendar end = (Calendar) recurCal.clone();
		end.set(Calendar.HOUR_OF_DAY, endCal.get(Calendar.HOUR_OF_DAY));
		end.set(Calendar.MINUTE, endCal.get(Calendar.MINUTE));
		// An end time at or before the start's time of day is refused, since the end is placed on
		// the start's own date.
		if (!end.after(recurCal)) {
			showWarning(getString(R.string.oof_duration_warning));
			return;
		}
		// Kept in milliseconds, so the first occurrence ends this long after its moved start.
		long duration = end.getTimeInMillis() - recurCal.getTimeInMillis();

		// move the start onto the first day the pattern gives
		Calendar first = (Calendar) recurCal.clone();
		// Steps one day at a time, keeping the time of day, for at most 3000 steps. A weekly
		// Friday pattern that starts on a Wednesday moves two days forward.
		for (int i = 0; i < 3000 && !matches(first, d); i++)
			first.add(Calendar.DATE, 1);
		Calendar until = (Calendar) startCal.clone();
		// The end-by date is taken to 23:59:59, so an occurrence on that day still fits.
		until.set(Calendar.HOUR_OF_DAY, 23);
		until.set(Calendar.MINUTE, 59);
		until.set(Calendar.SECOND, 59);
		if (endByRadio.isChecked() && first.after(until)) {
			showWarning(getString(R.string.recur_range_alert));
			return;
		}
		// Only the chosen end fills its slot. No end leaves both slot 6 and slot 7 null.
		if (endByRadio.isChecked())
			d[6] = format(until);
		else if (endAfterRadio.isChecked())
			d[7] = "" + positive(occurrenceField, "");
		d[8] = format(first);
		// With a 10:00 start and an 11:30 end time, slot 9 is the moved start plus 90 minutes.
		first.setTimeInMillis(first.getTimeInMillis() + duration);
		d[9] = format(first);
		recurDetails = d;

		Intent intent = new Intent();
		// This is the only path that sets RESULT_OK, and it returns the details under REC_DETAILS.
		intent.putExtra("REC_DETAILS", recurDetails);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the start date and 1 the start time, both from recurCal. Dialog 2 is
		// endCal's time and 3 is startCal, the end-by date. Time pickers show AM/PM, and any other
		// id gives null.
		switch (id) {
		case 0:
			return new DatePickerDialog(this, new RecurrenceDateSetListener(this), recurCal.get(Calendar.YEAR),
					recurCal.get(Calendar.MONTH), recurCal.get(Calendar.DAY_OF_MONTH));
		case 1:
			return new TimePickerDialog(this, new RecurrenceTimeSetListener(this), recurCal.get(Calendar.HOUR_OF_DAY),
					recurCal.get(Calendar.MINUTE), false);
		case 2:
			return new TimePickerDialog(this, new RecurrenceTimeSetListener2(this), endCal.get(Calendar.HOUR_OF_DAY),
					endCal.get(Calendar.MINUTE), false);
		case 3:
			return new DatePickerDialog(this, new RecurrenceDateSetListener2(this), startCal.get(Calendar.YEAR),
					startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		// A pending device wipe drops the receiver and closes this screen.
		if (PolicyManager.deviceWipePending) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back drops the receiver before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		screenReceiver.paused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenReceiver.resumed(this);
	}

	@Override
	protected void onDestroy() {
		try {
			// The IllegalArgumentException that unregisterReceiver throws for a receiver that is
			// not registered is caught and ignored.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
