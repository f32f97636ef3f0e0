/*
 * Lets the user edit a task's recurrence pattern (daily, weekly, monthly or yearly, or repeating a
 * set time after each completion) and its end, then returns it as an eleven-slot string array.
 * onCreate reads REC_TYPE, REC_SDATE and an optional REC_DETAILS array from the launching intent.
 * It makes that type's views visible and restores the saved pattern and end option. The static
 * show...Dialog helpers open choice lists preselected from the current field text. saveRecurrence
 * validates the fields, rebuilds recurDetails, moves recurCalendar to the first real occurrence
 * and, when it fits the end-by range, returns REC_DETAILS with RESULT_OK. Many helpers overwrite
 * shared scratch fields (index, dayValue, inputText, scratchText), and the lifecycle methods track
 * pauses to decide on resume whether to start a PIN entry screen.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

/*
 * TaskRecurrenceTypes handles the end dates and invalid input checks for 
 * the various types of recurrences.
 * If the user makes selection errors or incorrectly enters a recurrence 
 * schedule that cannot be created, error or warning messages are presented 
 * and corrections must be made before the details are returned.
 */
public class TaskRecurrenceTypes extends Activity {	
	// Page Items
	EditText startTimeField, dailyIntField, weekIntField, weekDaysField, dayOfMonthField, dayOfMonthIntField, monthlyInstanceField, monthlyWeekDayField, monthlyInstanceIntField,
			 monthsOfYearField, yearlyDayOfMonthField, yearlyInstanceField, yearlyWeekDayField, yearlyInstanceMonthsField, endDateField,regenerateIntField,occurrenceCountField;
	Button doneButton;
	RadioButton everyDayRadio, everyWeekdayRadio, weekRadio, dayOfMonthRadio, monthInstanceRadio, monthOfYearRadio, yearlyInstanceRadio,regenerateRadio,
				noEndRadio, endAfterRadio, endByRadio;
	TextView recurTitleLabel,everyDayLabel,daysLabel,everyWeekDayLabel,weekIntStartLabel,weekIntEndLabel,dayOfMonthLabel,dayOfMonthEveryLabel,dayOfMonthOfMonthsLabel,
		monthInstanceLabel,monthlyInstanceEveryLabel,monthlyInstanceOfMonthsLabel,monthOfYearLabel,yearlyInstanceLabel, yearlyOfLabel,regenTextLabel;
	
	// Data received from the calling activity, and updated to be passed back
	String recurType,startDate,endDate,scratchText,inputText = "",dayName,endTimeText,startTimeText,recurEndDateText;
	/**
	 * The pattern is held in eleven slots. Slot 0 is the type code: "0" daily, "1" weekly, "2"
	 * monthly by date, "3" monthly nth, "5" yearly by date, "6" yearly nth. Slot 1 is the
	 * interval, 2 the day bitmask, 3 the day of month, 4 the ordinal 1 to 5, 5 the month 1 to 12,
	 * 6 the end-by text, 7 the occurrence count, 8 and 9 the start and end times, and 10 holds "1"
	 * for regeneration. A null slot is unused.
	 */
	String[] recurDetails = new String[11];
	
	// Variable Declarations
	int index,dayValue;
	/**
	 * Wall-clock milliseconds stamped by onPause; onResume subtracts it from the current time to
	 * get the time spent away.
	 */
	long pauseTime = 0;
	/**
	 * pinCheckPending picks the first of the two PIN rules in onResume and is cleared there.
	 * invalidZero is raised by saveRecurrence's zero or empty checks to choose the warning text,
	 * then reset.
	 */
	boolean pinCheckPending = false, invalidZero=false;
	/**
	 * Snapshot of isFinishing() taken in onPause and read by onDestroy.
	 */
	private boolean wasFinishing;
	/**
	 * recurCalendar holds the recurrence start and is moved by saveRecurrence to the first real
	 * occurrence. startCalendar holds the start date only until late in onCreate, which turns it
	 * into the end-by date that END_DIALOG opens on and saveRecurrence checks against.
	 */
	Calendar startCalendar,recurCalendar;
	SimpleDateFormat dateFormat;
	Context context;
	AlertDialog dialog;	
	AlertDialog.Builder dialogBuilder;
	
	// Defined Variables
    final String[] dayNames = new String[] {
        	"Sunday", "Monday", "Tuesday", "Wednesday",
        	"Thursday", "Friday", "Saturday"
    	};
    /**
     * Position plus one is the ordinal code stored in slot 4 (first 1, last 5); onCreate maps a
     * saved code back with code minus one.
     */
    final String[] ordinalNames = new String[] {
    	"first", "second", "third", "fourth", "last"
	};
    /**
     * Labels for the monthly and yearly day-type fields. saveRecurrence turns the first three into
     * the masks 127, 62 and 65, and the single days into one bit each through dayBitmaskFor.
     */
    final String[] dayTypeNames = new String[] {
    	"day", "weekday", "weekend day", "Sunday", "Monday",
    	"Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
	};
    /**
     * The array index equals the 0-based Calendar.MONTH, so onCreate indexes it directly, while
     * monthIndexOf returns index plus one for slot 5.
     */
    final String[] monthNames = new String[] {
    	"Jan", "Feb", "Mar", "Apr", "May", "Jun",
    	"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
	};
	/**
	 * Ids for onCreateDialog and onPrepareDialog: START_DIALOG picks the recurrence start and
	 * END_DIALOG the end-by date.
	 */
	private static final int START_DIALOG = 0, END_DIALOG = 1;
    /**
     * Check state for the week days dialog, indexed like dayNames. showWeekDaysDialog rebuilds it
     * from the field, and updateWeekDaysField and hasSelectedDay read it back.
     */
    final boolean[] selectedDays = new boolean[] {
        	true, false, false, false, false, false, false};
	
	/* Provides a human-readable description of the day that is represented
	 * by the chosen index value.
	 */
	private String dayNameForCode(String day) {
		// Each single day is one bit, from Sunday (1) to Saturday (64); 62 is Monday to Friday
		// (2+4+8+16+32), 65 is Sunday plus Saturday, and 127 is all seven. Any other code returns
		// the empty string. The result is also left in the shared inputText field.
		inputText = "";
		switch(Integer.parseInt(day)) {
		case 1:	  inputText = "Sunday";
				  break;
		case 2:	  inputText = "Monday";
		  		  break;
		case 4:	  inputText = "Tuesday";
		  		  break;
		case 8:	  inputText = "Wednesday";
		  		  break;
		case 16:  inputText = "Thursday";
		  		  break;
		case 32:  inputText = "Friday";
		  		  break;
		case 64:  inputText = "Saturday";
		  		  break;
		case 62:  inputText = "weekday";
		  		  break;
		case 65:  inputText = "weekend day";
		  		  break;
		case 127: inputText = "day";
		  		  break;
		}
		return(inputText);
	}
	
	/* Events calling this helper method occur immediately before
	 * displaying the recurrence screen if this is a weekly recurrence.
	 */
	private void restoreWeeklyFields() {
		// week fields: week days, week interval; regeneration fields: days after completion
		if (recurDetails[0] != null && recurDetails[0].equals("1")) {
			// This runs from onCreate before startCalendar is moved to the end date, so
			// startCalendar still holds the start date here. A null slot 10 marks an ordinary
			// weekly pattern; a set slot 10 marks regeneration.
			if (recurDetails[10] == null) { // normal weekly 
				// The helper turns the slot 2 mask into day entries, whose text is compared below
				// with three-letter abbreviations. Each one is expanded to the full name that
				// showWeekDaysDialog and weekDayIndex match against.
				Vector<?> dayVectors = EasTimeZoneHelper.getInstance(context).weekMaskToNames(Integer.parseInt(recurDetails[2]));
				String dayList = "";
				for (int x = 0; x < dayVectors.size(); x++) {
					String dayAbbrev = dayVectors.get(x).toString();
					if (dayAbbrev.equals("Sun")) {
						dayName = "Sunday";
					} else if (dayAbbrev.equals("Mon")) {
						dayName = "Monday";
					} else if (dayAbbrev.equals("Tue")) {
						dayName = "Tuesday";
					} else if (dayAbbrev.equals("Wed")) {
						dayName = "Wednesday";
					} else if (dayAbbrev.equals("Thu")) {
						dayName = "Thursday";
					} else if (dayAbbrev.equals("Fri")) {
						dayName = "Friday";
					} else if (dayAbbrev.equals("Sat")) {
						dayName = "Saturday";
					}
					// An entry matching none of the abbreviations reuses whatever dayName already
					// holds.
					dayList = dayList + dayName + ",";
				}
				// Drops the trailing comma the loop leaves behind, so "Monday,Friday," becomes
				// "Monday,Friday".
				if (dayList.charAt(dayList.length()-1) == ',') {
					dayList = dayList.substring(0, dayList.length()-1);
				}
				weekDaysField.setText(dayList);
				weekRadio.setChecked(true);
				weekIntField.setText(recurDetails[1]);
			} else { // regeneration weekly
				regenerateRadio.setChecked(true);
				regenerateIntField.setText(recurDetails[1]);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes dayNames.
				int i = startCalendar.get(Calendar.DAY_OF_WEEK);
				weekDaysField.setText(dayNames[i-1]);
			}
		}
	    else {
	    	int i = startCalendar.get(Calendar.DAY_OF_WEEK);
			weekDaysField.setText(dayNames[i-1]);	// default behaviour is to show start date day
	    	weekRadio.setChecked(true);
	    }
    }
	
	/* Shows a multiple choice dialog for the week days field, 
	 * preselecting the days it currently lists.
	 */
	static void showWeekDaysDialog(TaskRecurrenceTypes types) {
		// Clears all seven flags first so that days checked in an earlier dialog do not stay
		// checked.
		for (int x = 0; x < types.selectedDays.length; x++) {
			types.selectedDays[x] = false;
		}
		// Each name in the comma list ticks its matching position, and names outside dayNames are
		// skipped. For example, "Monday,Friday" sets indexes 1 and 5.
		String[] recurWeekDays = types.weekDaysField.getText().toString().split(",");
		for (int x = 0; x < recurWeekDays.length; x++) {
			for (int y = 0; y < types.dayNames.length; y++) {
				if (recurWeekDays[x].equals(types.dayNames[y])) {
					types.selectedDays[y] = true;
					break;
				}
			}
		}
		types.dialogBuilder = new AlertDialog.Builder(types);
		// selectedDays is handed over as the initial checked state, and the positive button is
		// labelled "Set".
		types.dialogBuilder.setMultiChoiceItems(types.dayNames, types.selectedDays, new MultiChoiceListener(types)).setPositiveButton("Set", new DoneClickListener(types))
				.setNegativeButton(types.getString(R.string.cancel_button), new CancelClickListener(types));
		types.dialog = types.dialogBuilder.create();
		types.dialog.show();
	}
	
	/* Selects the index of ordinal names that corresponds to
	 * the ordinal value stored in the monthly instance ordinal field.
	 */
	final int selectedOrdinalIndex() {
        // Returns the 0-based position of the field's trimmed text in ordinalNames, or 5 (the
        // array length) when nothing matches. It overwrites the shared index and scratchText
        // fields.
        scratchText = monthlyInstanceField.getText().toString().trim();
        index = 0;
        while (index < ordinalNames.length && !ordinalNames[index].equals(scratchText)) {
        	++index;
        }
        scratchText = null;
        return index;
    }
	
	/* Selects the index of day names that corresponds to the given weekday.
	 */
    private int weekDayIndex(String dayName) {
		// Returns a 1-based position that lines up with Calendar.DAY_OF_WEEK: "Sunday" gives 1,
		// "Saturday" gives 7, and an unknown name gives 8. It overwrites the shared index field.
		index = 0;
		while (index < dayNames.length && !dayNames[index].equals(dayName)) index++;
		return ++index;
	}
    
    static void showMonthlyOrdinalDialog(TaskRecurrenceTypes types) {
    	// Single-choice list of ordinals, preselected from the monthly instance field's current
    	// text.
    	types.dialogBuilder = new AlertDialog.Builder(types);
    	types.dialogBuilder.setSingleChoiceItems(types.ordinalNames, types.selectedOrdinalIndex(), new SetFieldVListener(types));
    	types.dialog = types.dialogBuilder.create();
    	types.dialog.show();
    }
	
	/* Selects the index of day type names that corresponds to 
	 * the day type stored in the monthly weekday field.
	 */
    final int selectedDayTypeIndex() {
        // Returns 0 to 9 for a matching day type, or 10 when the field text matches none; it
        // overwrites index and scratchText.
        scratchText = monthlyWeekDayField.getText().toString().trim();
        index = 0;
        while (index < dayTypeNames.length && !dayTypeNames[index].equals(scratchText)) {
        	++index;
        }
        scratchText = null;
        return index;
    }
    
    /* Returns a numerical value that corresponds to the given 
     * weekday name for recurrence calculations.
     */
	final int dayBitmaskFor(String dayName) {
		// These are the single-day bits that dayNameForCode reads back. Any other text, including
		// "day" or "weekday", gives 0, and the result is also kept in dayValue.
		dayValue = 0;
		if (dayName.equals("Sunday")) {
			dayValue = 1;
		} else if (dayName.equals("Monday")) {
			dayValue = 2;
		} else if (dayName.equals("Tuesday")) {
			dayValue = 4;
		} else if (dayName.equals("Wednesday")) {
			dayValue = 8;
		} else if (dayName.equals("Thursday")) {
			dayValue = 16;
		} else if (dayName.equals("Friday")) {
			dayValue = 32;
		} else if (dayName.equals("Saturday")) {
			dayValue = 64;
		}
		return dayValue;
	}
	
	static void showMonthlyDayTypeDialog(TaskRecurrenceTypes types) {
		// Single-choice list of day types, preselected from the monthly weekday field.
		types.dialogBuilder = new AlertDialog.Builder(types);
		types.dialogBuilder.setSingleChoiceItems(types.dayTypeNames, types.selectedDayTypeIndex(), new SetFieldWListener(types));
		types.dialog = types.dialogBuilder.create();
		types.dialog.show();
	}
	
	/* Selects the index of month names that corresponds to
	 * the month stored in the months of year field.
	 */
	final int selectedMonthIndex() {
        // Returns the 0-based month position of the field text, or 12 when nothing matches.
        scratchText = monthsOfYearField.getText().toString().trim();
        index = 0;
        while (index < monthNames.length && !monthNames[index].equals(scratchText)) {
        	++index;
        }
        scratchText = null;
        return index;
    }
	
	static void showMonthDialog(TaskRecurrenceTypes types) {
		types.dialogBuilder = new AlertDialog.Builder(types);
		types.dialogBuilder.setSingleChoiceItems(types.monthNames, types.selectedMonthIndex(), new SetFieldDListener(types));
		types.dialog = types.dialogBuilder.create();
		types.dialog.show();
	}
	
	final void showWarning(String warningText) {
		// Each warning builds a new dialog and replaces the shared dialog field.
		dialog = new AlertDialog.Builder(TaskRecurrenceTypes.this).create();
	    dialog.setTitle("Warning");
	    dialog.setMessage(warningText);
	    dialog.setButton("OK", new DismissListener(this));
	    dialog.show();
	}
	
	/* Selects the index of ordinal names that corresponds to
	 * the ordinal value stored in the yearly instance ordinal field.
	 */
	final int yearlyInstanceOrdinalIndex() {
        // Same lookup as selectedOrdinalIndex, but it reads the yearly instance field instead.
        scratchText = yearlyInstanceField.getText().toString().trim();
        index = 0;
        while (index < ordinalNames.length && !ordinalNames[index].equals(scratchText)) {
        	++index;
        }
        scratchText = null;
        return index;
    }
	
	final int ordinalIndexOf(String instance) {
		// Gives the 1-based ordinal code for slot 4: "first" is 1, "last" is 5, and unmatched text
		// is 6. It overwrites index.
		index = 0;
		while (index < ordinalNames.length  && !ordinalNames[index].equals(instance)) index++;
		return ++index;
	}
	
	static void showYearlyOrdinalDialog(TaskRecurrenceTypes types) {
		types.dialogBuilder = new AlertDialog.Builder(types);
		types.dialogBuilder.setSingleChoiceItems(types.ordinalNames, types.yearlyInstanceOrdinalIndex(), new SetFieldFListener(types));
		types.dialog = types.dialogBuilder.create();
		types.dialog.show();
	}
	
	final int yearlyDayTypeIndex() {
        // Returns the 0-based position of the yearly weekday text in dayTypeNames, or 10 when
        // nothing matches.
        scratchText = yearlyWeekDayField.getText().toString().trim();
        index = 0;
        while (index < dayTypeNames.length && !dayTypeNames[index].equals(scratchText)) {
        	++index;
        }
        scratchText = null;
        return index;
    }
	
	final int monthIndexOf(String abbrev) {
		// Gives the 1-based month for slot 5: "Jan" is 1 and "Dec" is 12, with an exact,
		// case-sensitive match; unmatched text gives 13.
		index = 0;
		while (index < monthNames.length && !monthNames[index].equals(abbrev)) index++;
		return ++index;
	}
	
	static void showYearlyDayTypeDialog(TaskRecurrenceTypes types) {
		types.dialogBuilder = new AlertDialog.Builder(types);
		types.dialogBuilder.setSingleChoiceItems(types.dayTypeNames, types.yearlyDayTypeIndex(), new SetFieldGListener(types));
		types.dialog = types.dialogBuilder.create();
		types.dialog.show();
	}
	
	final int yearlyInstanceMonthIndex() {
        // Returns the 0-based position of the yearly instance month text, or 12 when nothing
        // matches.
        scratchText = yearlyInstanceMonthsField.getText().toString().trim();
        index = 0;
        while (index < monthNames.length && !monthNames[index].equals(scratchText)) {
        	++index;
        }
        scratchText = null;
        return index;
    }
	
	static void showYearlyMonthDialog(TaskRecurrenceTypes types) {
		types.dialogBuilder = new AlertDialog.Builder(types);
		types.dialogBuilder.setSingleChoiceItems(types.monthNames, types.yearlyInstanceMonthIndex(), new SetFieldHListener(types));
		types.dialog = types.dialogBuilder.create();
		types.dialog.show();
	}
	
    /**
     * Handler for the START_DIALOG date picker, built with this activity.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new StartDateListener(this);
    
	/* Moves the recurrence date forward to the next selected week day */
	final void advanceToNextWeekday() {
		// The field is expected to list days in week order, as updateWeekDaysField writes them, so
		// the last entry is the latest listed weekday.
		String[] recurWeekDays = weekDaysField.getText().toString().split(",");
		int lastDay = weekDayIndex(recurWeekDays[recurWeekDays.length-1]);
		int todayValue = recurCalendar.get(Calendar.DAY_OF_WEEK);
		// When today is not past the last listed day, the first listed day on or after today is in
		// this week. With "Monday,Thursday" and a Tuesday start (3), the loop adds 5 − 3 = 2 days
		// to reach Thursday; a start on a listed day adds 0.
		if (todayValue <= lastDay) {
			for (int x = 0; x < recurWeekDays.length; x++) {
				int recurDay = weekDayIndex(recurWeekDays[x]);
				if (todayValue <= recurDay) {
					int daysToAdd = recurDay - todayValue;
					recurCalendar.add(Calendar.DATE, daysToAdd);	
					break;
				}
			}
		} else {
			// Otherwise the date wraps to the first listed day of next week. A Friday start (6)
			// with "Monday,Thursday" adds 7 − 6 + 2 = 3 days, landing on Monday.
			int recurDay = weekDayIndex(recurWeekDays[0]);
			int daysToAdd = 7 - todayValue + recurDay;
			recurCalendar.add(Calendar.DATE, daysToAdd);
		}
	}
	
	/* Validates the entered pattern and range. Valid details are returned
	 * to the caller in REC_DETAILS; otherwise a warning is shown.
	 */
	static void saveRecurrence(TaskRecurrenceTypes types) {
		// The count is read once for every branch. In most branches, end-after with a count of "0"
		// or an empty count is rejected.
		String occurrences = types.occurrenceCountField.getText().toString().trim();
		boolean valid;
		// The labelled block lets early rejections jump straight to the result handling with valid
		// already false. Java's definite-assignment rule forces every path through the block to
		// set valid.
		validation: {
			// Daily checks the regenerate interval or the every-N-days interval. An empty interval
			// becomes "1" unless the end-after count is zero or empty, and "0" is rejected. For
			// example, an empty interval with no end gives "1".
			if (types.recurType.equals("Daily")) {
				if (types.regenerateRadio.isChecked()) {
					types.inputText = types.regenerateIntField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
						} else {
							types.regenerateIntField.setText("1");
							valid = true;
						}
					} else if (types.regenerateRadio.isChecked() && types.inputText.equals("0")) {
						types.invalidZero = true;
						valid = false;
					} else if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				} else {
					types.inputText = types.dailyIntField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
						} else {
							types.dailyIntField.setText("1");
							valid = true;
						}
					} else if (types.everyDayRadio.isChecked() && types.inputText.equals("0")) {
						types.invalidZero = true;
						valid = false;
					} else if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				}
			} else if (types.recurType.equals("Weekly")) {
				// Weekly applies the same rules as daily, to the regenerate interval or the
				// every-N-weeks field.
				if (types.regenerateRadio.isChecked()) {
					types.inputText = types.regenerateIntField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
						} else {
							types.regenerateIntField.setText("1");
							valid = true;
						}
					} else if (types.regenerateRadio.isChecked() && types.inputText.equals("0")) {
						types.invalidZero = true;
						valid = false;
					} else if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				} else {
					types.inputText = types.weekIntField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
						} else {
							types.weekIntField.setText("1");
							valid = true;
						}
					} else if (types.weekRadio.isChecked() && types.inputText.equals("0")) {
						types.invalidZero = true;
						valid = false;
					} else if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				}
			} else if (types.recurType.equals("Monthly")) {
				// Monthly by date checks the day first. An empty day takes recurCalendar's day,
				// "0" is rejected, and values over 31 become 31. The every-N-months field is then
				// checked like a daily interval.
				if (types.dayOfMonthRadio.isChecked()) {
					types.inputText = types.dayOfMonthField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
							break validation;
						}
						types.dayOfMonthField.setText("" + types.recurCalendar.get(Calendar.DAY_OF_MONTH));
					} else {
						if (types.inputText.equals("0")) {
							types.invalidZero = true;
							valid = false;
							break validation;
						}
						if (Integer.parseInt(types.inputText) > 31) {
							types.dayOfMonthField.setText("31");
						}
					}
					types.inputText = types.dayOfMonthIntField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
						} else {
							types.dayOfMonthIntField.setText("1");
							valid = true;
						}
					} else if (types.inputText.equals("0")) {
						types.invalidZero = true;
						valid = false;
					} else if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				} else if (types.regenerateRadio.isChecked()) {
					types.inputText = types.regenerateIntField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
						} else {
							types.regenerateIntField.setText("1");
							valid = true;
						}
					} else if (types.regenerateRadio.isChecked() && types.inputText.equals("0")) {
						types.invalidZero = true;
						valid = false;
					} else if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				} else {
					// For the nth option only the interval field is checked here; the ordinal and
					// day type come from their choice dialogs.
					types.inputText = types.monthlyInstanceIntField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
						} else {
							types.monthlyInstanceIntField.setText("1");
							valid = true;
						}
					} else if (types.inputText.equals("0")) {
						types.invalidZero = true;
						valid = false;
					} else if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				}
			} else if (types.recurType.equals("Yearly")) {
				// For yearly by date, an empty day becomes "1" and "0" is rejected; the day must
				// then fit the chosen month.
				if (types.monthOfYearRadio.isChecked()) {
					types.inputText = types.yearlyDayOfMonthField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
							break validation;
						}
						types.yearlyDayOfMonthField.setText("1");
					} else {
						if (types.inputText.equals("0")) {
							types.invalidZero = true;
							valid = false;
							break validation;
						}
						if (types.endAfterRadio.isChecked()) {
							if (occurrences.equals("0") || occurrences.equals("")) {
								types.invalidZero = true;
								valid = false;
								break validation;
							}
						} else if (Integer.parseInt(types.inputText) > 31) {
							types.yearlyDayOfMonthField.setText("31");
						}
					}
					types.inputText = types.monthsOfYearField.getText().toString();
					// The day is re-read from the field because the branches above may have
					// rewritten it to "1" or "31".
					types.index = Integer.parseInt(types.yearlyDayOfMonthField.getText().toString().trim());
					int dayOfMonth = types.index;
					String month = types.inputText;
					// Number of days in the chosen month
					if (!month.equals("Jan") && !month.equals("Mar") && !month.equals("May") && !month.equals("Jul")
							&& !month.equals("Aug") && !month.equals("Oct") && !month.equals("Dec")) {
						if (!month.equals("Apr") && !month.equals("Jun") && !month.equals("Sep") && !month.equals("Nov")) {
							// After the 31-day and 30-day names are excluded, "Feb" and any text
							// matching no month name get 28.
							types.dayValue = 28;
						} else {
							types.dayValue = 30;
						}
					} else {
						types.dayValue = 31;
					}
					// For example, "Apr" with day 31 gives 31 > 30, so valid is false while
					// invalidZero stays unset, and the yearly_recur_alert message is shown later.
					valid = dayOfMonth <= types.dayValue;
				} else if (types.yearlyInstanceRadio.isChecked()) {
					// The yearly nth option only needs the end-after count check.
					if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				} else if (types.regenerateRadio.isChecked()) {
					types.inputText = types.regenerateIntField.getText().toString().trim();
					if (types.inputText.equals("")) {
						if (types.endAfterRadio.isChecked() && occurrences.equals("0") || types.endAfterRadio.isChecked() && occurrences.equals("")) {
							types.invalidZero = true;
							valid = false;
						} else {
							types.regenerateIntField.setText("1");
							valid = true;
						}
					} else if (types.regenerateRadio.isChecked() && types.inputText.equals("0")) {
						types.invalidZero = true;
						valid = false;
					} else if (types.endAfterRadio.isChecked() && (occurrences.equals("0") || occurrences.equals(""))) {
						types.invalidZero = true;
						valid = false;
					} else {
						valid = true;
					}
				} else {
					// Any other yearly option passes here, as does an unknown recurrence type at
					// the final else.
					valid = true;
				}
			} else {
				valid = true;
			}
		}
		if (valid) {
			// Starting from a fresh array stops slots of the pattern passed in, such as slot 10
			// from an earlier regeneration pattern, from carrying over.
			types.recurDetails = null;
			types.recurDetails = new String[11];
			if (types.recurType.equals("Daily")) {
				types.recurDetails[0] = "0";
				if (types.everyDayRadio.isChecked()) {
					types.recurDetails[1] = types.dailyIntField.getText().toString().trim();
				} else if (types.regenerateRadio.isChecked()) {
					types.recurDetails[10] = "1";
					types.recurDetails[1] = types.regenerateIntField.getText().toString().trim();
				} else {
					// Every weekday is stored as a daily pattern with interval 1 and mask 62
					// (Monday to Friday).
					types.recurDetails[1] = "1";
					types.recurDetails[2] = "62";
					// Move a weekend start to the following Monday
					if (types.recurCalendar.get(Calendar.DAY_OF_WEEK) == 1) {
						types.recurCalendar.add(Calendar.DATE, 1);
					} else if (types.recurCalendar.get(Calendar.DAY_OF_WEEK) == 7) {
						types.recurCalendar.add(Calendar.DATE, 2);
					}
				}
			} else if (types.recurType.equals("Weekly")) {
				types.recurDetails[0] = "1";
				if (types.regenerateRadio.isChecked()) {
					types.recurDetails[10] = "1";
					types.recurDetails[1] = types.regenerateIntField.getText().toString().trim();
				} else {
					types.recurDetails[1] = types.weekIntField.getText().toString().trim();
					// Moves recurCalendar to the first chosen weekday on or after the start before
					// the mask is built.
					types.advanceToNextWeekday();
					// The mask is the sum of single-day bits, so "Monday,Friday" gives 2 + 32 =
					// 34.
					types.recurDetails[2] = "" + types.weekDaysBitmask();
				}
				String weekDebugText = "day Of Week::" + types.recurDetails[2];
			} else if (types.recurType.equals("Monthly")) {
				if (types.dayOfMonthRadio.isChecked()) {
					types.recurDetails[0] = "2";
					types.recurDetails[1] = types.dayOfMonthIntField.getText().toString().trim();
					types.recurDetails[3] = types.dayOfMonthField.getText().toString().trim();
				} else if (types.regenerateRadio.isChecked()) {
					types.recurDetails[0] = "2";
					types.recurDetails[10] = "1";
					types.recurDetails[1] = types.regenerateIntField.getText().toString().trim();
				} else {
					types.recurDetails[0] = "3";
					types.recurDetails[1] = types.monthlyInstanceIntField.getText().toString().trim();
					String dayType = types.monthlyWeekDayField.getText().toString().trim();
					// Day types become masks, and single days go through dayBitmaskFor, so
					// "Tuesday" gives 4.
					if (dayType.equals("day")) {
						types.recurDetails[2] = "127";
					} else if (dayType.equals("weekday")) {
						types.recurDetails[2] = "62";
					} else if (dayType.equals("weekend day")) {
						types.recurDetails[2] = "65";
					} else {
						types.recurDetails[2] = "" + types.dayBitmaskFor(dayType);
					}
					String monthlyDebugText = "Monthly dayOfWeek::" + types.recurDetails[2];
					String ordinal = types.monthlyInstanceField.getText().toString().trim();
					// The ordinal is stored 1-based, so "third" gives 3; computeMonthlyInstanceDay
					// reads it back minus one.
					types.recurDetails[4] = "" + types.ordinalIndexOf(ordinal);
				}
				// Only the by-date option fills slot 3. If the start day is on or before the
				// chosen day, the occurrence stays in the start month; otherwise it moves one
				// month. A start on the 20th with day 15 lands on the 15th of the next month.
				if (types.recurDetails[3] != null) {
					int dayOfMonth = Integer.parseInt(types.recurDetails[3]);
					if (types.recurCalendar.get(Calendar.DATE) <= dayOfMonth) {
						types.recurCalendar.set(Calendar.DATE, dayOfMonth);
					} else {
						types.recurCalendar.add(Calendar.MONTH, 1);
						types.recurCalendar.set(Calendar.DATE, dayOfMonth);
					}
				} else if (!types.regenerateRadio.isChecked()) {
					int today = types.recurCalendar.get(Calendar.DATE);
					// computeMonthlyInstanceDay reads slots 2 and 4, set just above, and leaves
					// recurCalendar on day 1 of its month. The later one-month add therefore
					// starts from the 1st.
					int instanceDay = types.computeMonthlyInstanceDay();
					if (today <= instanceDay) {
						types.recurCalendar.set(Calendar.DATE, instanceDay);
					} else {
						types.recurCalendar.add(Calendar.MONTH, 1);
						// The day is recomputed because the next month has a different calendar
						// grid.
						int nextInstanceDay = types.computeMonthlyInstanceDay();
						types.recurCalendar.set(Calendar.DATE, nextInstanceDay);
					}
				}
			} else if (types.recurType.equals("Yearly")) {
				// Yearly patterns use interval 1, except regeneration, which overwrites it below.
				types.recurDetails[1] = "1";
				if (types.monthOfYearRadio.isChecked()) {
					types.recurDetails[0] = "5";
					types.recurDetails[3] = types.yearlyDayOfMonthField.getText().toString().trim();
					// The month is stored 1-based, so "Mar" gives 3.
					types.recurDetails[5] = "" + types.monthIndexOf(types.monthsOfYearField.getText().toString());
				} else if (types.regenerateRadio.isChecked()) {
					types.recurDetails[0] = "5";
					types.recurDetails[10] = "1";
					types.recurDetails[1] = types.regenerateIntField.getText().toString().trim();
				} else {
					types.recurDetails[0] = "6";
					String dayType = types.yearlyWeekDayField.getText().toString().trim();
					if (dayType.equals("day")) {
						types.recurDetails[2] = "127";
					} else if (dayType.equals("weekday")) {
						types.recurDetails[2] = "62";
					} else if (dayType.equals("weekend day")) {
						types.recurDetails[2] = "65";
					} else {
						types.recurDetails[2] = "" + types.dayBitmaskFor(dayType);
					}
					String yearlyDebugText = "Yearly dayOfWeek::" + types.recurDetails[2];
					String ordinal = types.yearlyInstanceField.getText().toString().trim();
					types.recurDetails[4] = "" + types.ordinalIndexOf(ordinal);
					types.recurDetails[5] = "" + types.monthIndexOf(types.yearlyInstanceMonthsField.getText().toString());
				}
				// Regeneration sets no slot 5, so targetMonth becomes 0; neither placement branch
				// below runs for it.
				int targetMonth;
				if (types.recurDetails[5] != null) {
					targetMonth = Integer.parseInt(types.recurDetails[5]);
				} else {
					targetMonth = 0;
				}
				int today = types.recurCalendar.get(Calendar.DATE);
				// Calendar.MONTH is 0-based, and adding one puts it on targetMonth's 1-based
				// scale. targetMonth-- converts back before each set.
				int currentMonth = types.recurCalendar.get(Calendar.MONTH) + 1;
				if (types.recurDetails[3] != null) {
					int dayOfMonth = Integer.parseInt(types.recurDetails[3]);
					// A target later in the year stays in the start year, and the same month
					// compares days. For example, a start in month 11 with target 3 takes the last
					// branch: one year is added, then March and the day are set.
					if (currentMonth < targetMonth) {
						targetMonth--;
						types.recurCalendar.set(Calendar.MONTH, targetMonth);
						types.recurCalendar.set(Calendar.DATE, dayOfMonth);
					} else if (currentMonth == targetMonth) {
						if (today <= dayOfMonth) {
							types.recurCalendar.set(Calendar.DATE, dayOfMonth);
						} else {
							types.recurCalendar.add(Calendar.YEAR, 1);
							types.recurCalendar.set(Calendar.DATE, dayOfMonth);
						}
					} else if (currentMonth > targetMonth) {
						types.recurCalendar.add(Calendar.YEAR, 1);
						targetMonth--;
						types.recurCalendar.set(Calendar.MONTH, targetMonth);
						types.recurCalendar.set(Calendar.DATE, dayOfMonth);
					}
				} else if (!types.regenerateRadio.isChecked()) {
					// The nth option uses the same month comparison. MONTH is set before
					// computeMonthlyInstanceDay runs so that the grid is built for the target
					// month.
					if (currentMonth < targetMonth) {
						targetMonth--;
						types.recurCalendar.set(Calendar.MONTH, targetMonth);
						int instanceDay = types.computeMonthlyInstanceDay();
						types.recurCalendar.set(Calendar.DATE, instanceDay);
					} else if (currentMonth == targetMonth) {
						int instanceDay = types.computeMonthlyInstanceDay();
						if (today <= instanceDay) {
							types.recurCalendar.set(Calendar.DATE, instanceDay);
						} else {
							// The year is added while recurCalendar sits on day 1, and the day is
							// then recomputed for the same month of the next year.
							types.recurCalendar.add(Calendar.YEAR, 1);
							int nextInstanceDay = types.computeMonthlyInstanceDay();
							types.recurCalendar.set(Calendar.DATE, nextInstanceDay);
						}
					} else if (currentMonth > targetMonth) {
						types.recurCalendar.add(Calendar.YEAR, 1);
						targetMonth--;
						types.recurCalendar.set(Calendar.MONTH, targetMonth);
						int instanceDay = types.computeMonthlyInstanceDay();
						types.recurCalendar.set(Calendar.DATE, instanceDay);
					}
				}
			}
			// startCalendar holds the end-by date here. With end-by chosen, a first occurrence
			// after that date shows recur_range_alert instead of saving, and the other end options
			// skip the comparison.
			if (!(types.endByRadio.isChecked() && types.recurCalendar.getTimeInMillis() > types.startCalendar.getTimeInMillis())) {
				// 'T', '.000' and 'Z' are quoted literals, so the text is recurCalendar's
				// wall-clock time in the default zone. A midnight start ends in "T00:00:00.000Z",
				// and slots 8 and 9 both get this text.
				types.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'", Locale.US);
				types.startTimeText = types.dateFormat.format(types.recurCalendar.getTime());
				types.endTimeText = types.startTimeText;
				types.dateFormat = null;
				types.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// recurEndDateText is the end date's yyyy-MM-dd followed by the start text from
				// index 10 onward, which is its "T" time part.
				types.recurEndDateText = types.dateFormat.format(types.startCalendar.getTime());
				types.recurEndDateText = types.recurEndDateText + types.startTimeText.substring(10);
				types.dateFormat = null;
				String startDebugText = "eve_start_time::" + types.startTimeText;
				String endDebugText = "eve_end_time::" + types.endTimeText;
				types.recurDetails[8] = types.startTimeText;
				types.recurDetails[9] = types.endTimeText;
				if (types.endAfterRadio.isChecked()) {
					// End-after stores the count text as entered; validation above has already
					// rejected "0" and empty counts in most branches.
					types.recurDetails[7] = types.occurrenceCountField.getText().toString().trim();
				} else if (types.endByRadio.isChecked()) {
					// The stored end date is the day after the chosen one
					Calendar nextDayCalendar = (Calendar) types.startCalendar.clone();
					// Working on the clone leaves startCalendar unchanged. Only the first ten
					// characters, the date, are replaced, and the time tail is kept.
					nextDayCalendar.add(Calendar.DATE, 1);
					types.recurEndDateText = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(nextDayCalendar.getTime())
							+ types.recurEndDateText.substring(10, types.recurEndDateText.length());
					String recurEndDebugText = "recur_end_date::" + types.recurEndDateText;
					types.recurDetails[6] = types.recurEndDateText;
				}
				// The caller gets the rebuilt array under REC_DETAILS, the same key onCreate reads
				// on the way in.
				Intent intent = new Intent();
				intent.putExtra("REC_DETAILS", types.recurDetails);
				types.setResult(RESULT_OK, intent);
				types.finish();
			} else {
				types.showWarning(types.getString(R.string.recur_range_alert));
			}
		} else {
			// invalidZero separates zero or empty-value errors from the yearly day-does-not-fit
			// error. It is reset so that the next attempt starts clear.
			if (types.invalidZero) {
				types.showWarning("Enter NonZero value");
			} else {
				types.showWarning(types.getString(R.string.yearly_recur_alert));
			}
			types.invalidZero = false;
		}
	}
	
	final int weekDaysBitmask() {
		// Adds each listed day's bit, and names matching no day add 0. The sum is built in the
		// shared index field.
		index = 0;
		String[] recurWeekDays = weekDaysField.getText().toString().split(",");
		for (int x = 0; x < recurWeekDays.length; x++) {
			index += dayBitmaskFor(recurWeekDays[x]);
		}
		return index;
	}
	
	/* Finds the day of the month that matches the stored instance
	 * (first to last) and day type for the recurrence month.
	 */
	final int computeMonthlyInstanceDay() {
		// Slots 2 and 4 must be set before the call. The result is a day of recurCalendar's
		// current month, and recurCalendar is left on the 1st. instanceValue runs from 0 to 4,
		// where 4 means last.
		Vector<?> dayVectors = EasTimeZoneHelper.getInstance(context).weekMaskToNames(Integer.parseInt(recurDetails[2]));
		int instanceValue = Integer.parseInt(recurDetails[4])-1;
		recurCalendar.set(Calendar.DATE,1);
		// Minus one makes firstDayOfWeek range from 0 for Sunday to 6 for Saturday, which is the
		// grid column of the 1st.
		int firstDayOfWeek = recurCalendar.get(Calendar.DAY_OF_WEEK);
		firstDayOfWeek = firstDayOfWeek-1;
		EasTimeZoneHelper.getInstance(context);
		// daysInMonth is given a 0-based month, and a day is added for February in leap years.
		int monthValue = EasTimeZoneHelper.daysInMonth(recurCalendar.get(Calendar.MONTH));
		index = recurCalendar.get(Calendar.YEAR);
		if (recurCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY && (index % 4 == 0 && index % 100 != 0 || index % 400 == 0)) {
			monthValue++;
		}
		// The grid is six weeks by seven columns, Sunday first, with 0 in empty cells. A 30-day
		// month starting on Wednesday puts 1 to 4 in columns 3 to 6 of row 0 and 26 to 30 in
		// columns 0 to 4 of row 4, leaving row 5 empty.
		int day = 1, c=0, monthWeek[][]=new int[6][7];

		for (int i=0; i<6; i++) {
	    	for (int j=0; j<7; j++) {
	    		if (c >= firstDayOfWeek && day <= monthValue) {
	    			monthWeek[i][j] = day;
	    			day++;
	    		} else {
	    			monthWeek[i][j]=0;
	    		}
	    		c++;
	    	}
		}
		int instanceDay;
		// A single day entry uses only that weekday's column, which is the helper's index minus
		// one.
		if (dayVectors.size() == 1) {
			int dayOfWeek = EasTimeZoneHelper.getInstance(context).weekdayIndex(dayVectors.elementAt(0).toString()) - 1;
			// For the first instance, if row 0 lacks the day, row 1 is used. In the example, the
			// first Monday is row 1, column 1, which is day 6.
			if (instanceValue == 0) {
				if (monthWeek[instanceValue][dayOfWeek] == 0) instanceDay = monthWeek[instanceValue+1][dayOfWeek];
				else instanceDay = monthWeek[instanceValue][dayOfWeek];
			} else if (instanceValue == 4 && monthWeek[instanceValue+1][dayOfWeek] != 0) {
				instanceDay = monthWeek[instanceValue+1][dayOfWeek];
			} else {
				// Otherwise the row shifts down one when week one lacks the day, and steps back
				// one if the chosen cell is empty. In the example, the last Friday finds row 4
				// empty, so row 3 gives day 24.
				int element = instanceValue;
				if (instanceValue < 4 && monthWeek[0][dayOfWeek]==0) element = instanceValue + 1;
				if (monthWeek[element][dayOfWeek]==0) {
					element--;
					instanceDay = monthWeek[element][dayOfWeek];
				} else instanceDay = monthWeek[element][dayOfWeek];
			}
		} else if (dayVectors.size() == 5) {
			// Five entries, as with the weekday mask 62, count filled cells in columns 1 to 5 of
			// rows 0 to 3 until the instanceValue-th one. In the example, the first weekday is day
			// 1.
			if (instanceValue < 4) {
				instanceDay = -1; int count=0;
			     loop1: 
			     for(int i = 0; i < 4; i++){
			    	  for(int j = 1; j < 6; j++){
			    		  if (monthWeek[i][j] != 0) {
			    			  if (count == instanceValue) {
			    				  instanceDay = monthWeek[i][j];
			    				  break loop1;
			    			  } else {
			    				  count++;
			    			  }
			    		  }
			    	  }
			      }
			} else {
				// For the last instance, row 5 is used if its Monday cell is filled, otherwise row
				// 4, or row 3 when that Monday is empty. The rightmost filled cell from Friday
				// back to Monday is then taken; in the example, row 4 gives 30.
				int x = instanceValue; 
				if (monthWeek[x+1][1] != 0) x++;
				if (monthWeek[x][1]==0) x--;
				instanceDay = -1;
				for (int k = 5; k > 0; k--) {
					if (monthWeek[x][k] != 0) {
						instanceDay = monthWeek[x][k]; break;
					}
				}
			}
		} else if (dayVectors.size() == 7) {
			// Seven entries count across all columns. The last instance is the rightmost filled
			// cell of the last row whose Sunday is filled.
			if (instanceValue < 4) {
				instanceDay = -1; int count=0;
			     loop1: 
			     for(int i = 0; i < 4; i++){
			    	  for(int j = 0; j < 7; j++){
			    		  if (monthWeek[i][j] != 0) {
			    			  if (count == instanceValue) {
			    				  instanceDay = monthWeek[i][j];
			    				  break loop1;
			    			  } else {
			    				  count++;
			    			  }
			    		  }
			    	  }
			      }
			} else {
				int y = instanceValue; 
				if (monthWeek[y+1][0] != 0) y++;
				if (monthWeek[y][0]==0) y--;
				instanceDay = -1;
				for (int m = 6; m >= 0; m--) {
					if (monthWeek[y][m] != 0) {
						instanceDay = monthWeek[y][m]; break;
					}
				}
			}
		} else {
			// Any other entry count, such as the weekend mask 65, only visits columns 0 and 6,
			// because the steps move by six.
			if (instanceValue < 4) {
				instanceDay = -1; int count=0;
			     loop1: 
			     for(int i = 0; i < 4; i++){
			    	  for(int j = 0; j < 7; j=j+6){
			    		  if (monthWeek[i][j] != 0) {
			    			  if (count == instanceValue) {
			    				  instanceDay = monthWeek[i][j];
			    				  break loop1;
			    			  } else {
			    				  count++;
			    			  }
			    		  }
			    	  }
			      }
			} else {
				int z = instanceValue; 
				if (monthWeek[z+1][0] != 0) z++;
				if (monthWeek[z][0]==0) z--;
				instanceDay = -1;
				for (int n = 6; n >= 0; n=n-6) {
					if (monthWeek[z][n] != 0) {
						instanceDay = monthWeek[z][n]; break;
					}
				}
			}
		}
		// Stays -1 when no cell matched the search.
		return instanceDay;
	}
	
	static boolean hasSelectedDay(TaskRecurrenceTypes types) {
		// Returns true as soon as any flag is set.
		boolean anySelected = false;
		for (int x = 0; x < types.selectedDays.length; x++) {
			if (types.selectedDays[x]) {
				anySelected = true;
				break;
			}
		}
		return anySelected;
	}
	
	/* Writes the days checked in the week days dialog into the week days field */
	static void updateWeekDaysField(TaskRecurrenceTypes types) {
		// The list is rebuilt in Sunday-to-Saturday order, which lets advanceToNextWeekday treat
		// the first and last entries as the earliest and latest days. For example, Friday and
		// Monday checked gives "Monday,Friday".
		types.inputText = "";
		for (int x = 0; x < types.selectedDays.length; x++) {
			if (types.selectedDays[x]) {
				types.inputText = types.inputText + types.dayNames[x] + ",";
			}
		}
		if (types.inputText.charAt(types.inputText.length()-1) == ',') {
			types.inputText = types.inputText.substring(0, types.inputText.length()-1);
		}
		types.weekDaysField.setText(types.inputText);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {

		// The start picker opens on recurCalendar and the end picker on startCalendar.
		// onPrepareDialog refreshes both on every later showing.
		Dialog popupDialog = null;
		switch (id){
    		case START_DIALOG: // Date Picker dialog
        		popupDialog = new DatePickerDialog(
                	this,
                	startDateListener,
                	recurCalendar.get(Calendar.YEAR), recurCalendar.get(Calendar.MONTH),
                	recurCalendar.get(Calendar.DATE)
            	);
			break;
    		case END_DIALOG: // Date Picker dialog
            	popupDialog = new DatePickerDialog(
            			this, 
            			endDateListener, 
            			startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
            			startCalendar.get(Calendar.DATE)
            			);
            	break;        	
    	}
		
    	return popupDialog;
	}
	
    /**
     * Handler for the END_DIALOG date picker, built with this activity.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DateSetListener(this);
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child result, including PausePinEntry (request 25), clears the paused flag. When a
		// device wipe is pending, the receiver is removed and the screen closes. Exceptions, such
		// as unregistering a receiver that is not registered, are ignored.
		try {
			EASSync.paused = false;
			if (PolicyManager.deviceWipePending) {
				unregisterReceiver(screenReceiver);
				finish();
			}
		} catch (Exception e) {
			// Fail silently
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		setContentView(R.layout.task_recurrence);
		
		context = this;
		everyDayLabel = (TextView) findViewById(R.id.lblTaskEveryDay);
		daysLabel = (TextView) findViewById(R.id.lblTaskDays);
		everyWeekDayLabel = (TextView) findViewById(R.id.lblTaskEveryWeekDay);
		weekIntStartLabel = (TextView) findViewById(R.id.lblTaskWeekIntStart);
		weekIntEndLabel = (TextView) findViewById(R.id.lblTaskWeekIntEnd);
		dayOfMonthLabel = (TextView) findViewById(R.id.lblTaskDayOfMonth);
		dayOfMonthEveryLabel = (TextView) findViewById(R.id.lblTaskDayOfMonthEvery);
		dayOfMonthOfMonthsLabel = (TextView) findViewById(R.id.lblTaskDayOfMonthOfMonths);
		monthInstanceLabel = (TextView) findViewById(R.id.lblTaskMonthInstance);
		monthlyInstanceEveryLabel = (TextView) findViewById(R.id.lblTaskMonthlyInstanceEvery);
		monthlyInstanceOfMonthsLabel = (TextView) findViewById(R.id.lblTaskMonthlyInstanceOfMonths);
		monthOfYearLabel = (TextView) findViewById(R.id.lblTaskMonthOfYear);
		yearlyInstanceLabel = (TextView) findViewById(R.id.lblTaskYearlyInstance);
		yearlyOfLabel = (TextView) findViewById(R.id.lblTaskYearlyOf);
		dailyIntField = (EditText) findViewById(R.id.txtDailyInt);
		weekIntField = (EditText) findViewById(R.id.txtTaskWeekInt);
		weekDaysField = (EditText) findViewById(R.id.txtTaskWeekDays);
		dayOfMonthField = (EditText) findViewById(R.id.txtTaskDayOfMonth);
		dayOfMonthIntField = (EditText) findViewById(R.id.txtTaskDayOfMonthInt);
		monthlyInstanceField = (EditText) findViewById(R.id.txtTaskMonthlyInstance);
		monthlyWeekDayField = (EditText) findViewById(R.id.txtTaskMonthlyWeekDay);
		monthlyInstanceIntField = (EditText) findViewById(R.id.txtTaskMonthlyInstanceInt);
		monthsOfYearField = (EditText) findViewById(R.id.txtTaskMonthsOfYear);
		yearlyDayOfMonthField = (EditText) findViewById(R.id.txtTaskYearlyDayOfMonth);
		yearlyInstanceField = (EditText) findViewById(R.id.txtTaskYearlyInstance);
		yearlyWeekDayField = (EditText) findViewById(R.id.txtTaskYearlyWeekDay);
		yearlyInstanceMonthsField = (EditText) findViewById(R.id.txtTaskYearlyInstanceMonths);
		startTimeField = (EditText) findViewById(R.id.txtTaskRecStartTime);
		regenerateIntField = (EditText) findViewById(R.id.txtRegenerateInt);
		regenTextLabel = (TextView) findViewById(R.id.lblTaskRegenText);
		occurrenceCountField = (EditText) findViewById(R.id.txtOccCount);
		endDateField = (EditText) findViewById(R.id.txtEndDate);		
		everyDayRadio = (RadioButton) findViewById(R.id.radio_every_day);
		everyWeekdayRadio = (RadioButton) findViewById(R.id.radio_every_weekday);
		weekRadio = (RadioButton) findViewById(R.id.radio_week);
		dayOfMonthRadio = (RadioButton) findViewById(R.id.radio_dayofmonth);
		monthInstanceRadio = (RadioButton) findViewById(R.id.radio_month_instance);
		monthOfYearRadio = (RadioButton) findViewById(R.id.radio_monthofyear);
		yearlyInstanceRadio = (RadioButton) findViewById(R.id.radio_yearly_instance);
		regenerateRadio = (RadioButton) findViewById(R.id.radio_regenerate);
		noEndRadio = (RadioButton) findViewById(R.id.radio_noend_day);
		endAfterRadio = (RadioButton) findViewById(R.id.radio_end_after);
		endByRadio = (RadioButton) findViewById(R.id.radio_end_by);
		doneButton = (Button) findViewById(R.id.btnRecDone);		
		recurTitleLabel = (TextView) findViewById(R.id.lblTaskRecurTitle);
		
		// Expects REC_TYPE and REC_SDATE. REC_DETAILS is optional; when it is absent, the empty
		// eleven-slot array stays in place.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			recurType = extras.getString("REC_TYPE");
			startDate = extras.getString("REC_SDATE");
			endDate = extras.getString("REC_EDATE");
			if (extras.getStringArray("REC_DETAILS") != null) {
				recurDetails = extras.getStringArray("REC_DETAILS");
			}
			startCalendar = Calendar.getInstance();
			// REC_SDATE is read by fixed positions: year from characters 0 to 3, month from 5 and
			// 6 (made 0-based), and day from 8 and 9, so it must start in yyyy-MM-dd form. Hours,
			// minutes and seconds are set to zero.
			startCalendar.set(Integer.parseInt(startDate.substring(0, 4)),Integer.parseInt(startDate.substring(5, 7))-1,Integer.parseInt(startDate.substring(8, 10)),0,0,0);
			dateFormat = new SimpleDateFormat("EEE M/d/yyyy"); 
			startTimeField.setText(dateFormat.format(startCalendar.getTime())); // Display the start date
			recurCalendar = Calendar.getInstance();
			// A separate calendar copied through milliseconds, so later moves of recurCalendar do
			// not touch startCalendar.
			recurCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
			dateFormat = null;
			
			// Each branch sets the title, makes its type's labels, fields and radios visible, and
			// restores a saved pattern of that type.
			if (recurType.equals("Daily")) {
				recurTitleLabel.setText("Recurrence:Daily");
				everyDayLabel.setVisibility(TextView.VISIBLE);
				daysLabel.setVisibility(TextView.VISIBLE);
				everyWeekDayLabel.setVisibility(TextView.VISIBLE);
				dailyIntField.setVisibility(EditText.VISIBLE);
				everyDayRadio.setVisibility(RadioButton.VISIBLE);
				everyWeekdayRadio.setVisibility(RadioButton.VISIBLE);
				regenTextLabel.setText("day(s) after each task is completed");
				// In the daily restore, slot 2 means every weekday, slot 10 means regeneration,
				// and otherwise it is every N days. Patterns of another type start on every day.
				if (recurDetails[0] != null && recurDetails[0].equals("0")) {
					if (recurDetails[2] != null) {
						everyWeekdayRadio.setChecked(true);
					} else {
						if (recurDetails[10] != null) {
							regenerateRadio.setChecked(true);
							regenerateIntField.setText(recurDetails[1]);
						} else {
							everyDayRadio.setChecked(true);
							dailyIntField.setText(recurDetails[1]);
						}
					}
				} else {
					everyDayRadio.setChecked(true);
				}
			} else if (recurType.equals("Weekly")) {
				recurTitleLabel.setText("Recurrence:Weekly");
				weekIntStartLabel.setVisibility(TextView.VISIBLE);
				weekIntEndLabel.setVisibility(TextView.VISIBLE);
				weekIntField.setVisibility(EditText.VISIBLE);
				weekDaysField.setVisibility(EditText.VISIBLE);
				weekRadio.setVisibility(RadioButton.VISIBLE);
				regenTextLabel.setText("week(s) after each task is completed");
				restoreWeeklyFields();	
			} else if (recurType.equals("Monthly")) {
				recurTitleLabel.setText("Recurrence:Monthly");
				dayOfMonthLabel.setVisibility(TextView.VISIBLE);
				dayOfMonthEveryLabel.setVisibility(TextView.VISIBLE);
				dayOfMonthOfMonthsLabel.setVisibility(TextView.VISIBLE);
				monthInstanceLabel.setVisibility(TextView.VISIBLE);
				monthlyInstanceEveryLabel.setVisibility(TextView.VISIBLE);
				monthlyInstanceOfMonthsLabel.setVisibility(TextView.VISIBLE);
				dayOfMonthField.setVisibility(EditText.VISIBLE);
				dayOfMonthIntField.setVisibility(EditText.VISIBLE);
				monthlyInstanceField.setVisibility(EditText.VISIBLE);
				monthlyWeekDayField.setVisibility(EditText.VISIBLE);
				monthlyInstanceIntField.setVisibility(EditText.VISIBLE);
				dayOfMonthRadio.setVisibility(RadioButton.VISIBLE);
				monthInstanceRadio.setVisibility(RadioButton.VISIBLE);
				regenTextLabel.setText("month(s) after each task is completed");
				// In the monthly restore, code "2" with slot 10 is regeneration and "2" alone is
				// by date. Code "3" is nth, with the ordinal and day type taken from slots 4 and
				// 2.
				if (recurDetails[0] != null && 	(recurDetails[0].equals("2") || recurDetails[0].equals("3"))) { 
					if (recurDetails[0].equals("2")) { // Month of day
						if (recurDetails[10] != null) {
							regenerateRadio.setChecked(true);
							regenerateIntField.setText(recurDetails[1]);
							regenerateRadio.requestFocus();
						} else {
							dayOfMonthRadio.setChecked(true);
							dayOfMonthIntField.setText(recurDetails[1]);
						}
					} else {
						monthInstanceRadio.setChecked(true);
						monthlyInstanceField.setText(ordinalNames[Integer.parseInt(recurDetails[4])-1]);
						monthlyWeekDayField.setText(dayNameForCode(recurDetails[2]));
					}
				} else {
					dayOfMonthRadio.setChecked(true);
					// When no monthly pattern is saved, the weekday field defaults to the start
					// date's weekday name.
					monthlyWeekDayField.setText(dayNames[startCalendar.get(Calendar.DAY_OF_WEEK)-1]);
				}
				// Filled from the start date every time, even when a by-date pattern is restored.
				dayOfMonthField.setText(""+startCalendar.get(Calendar.DAY_OF_MONTH));
			} else if (recurType.equals("Yearly")) {
				recurTitleLabel.setText("Recurrence:Yearly");
				monthOfYearLabel.setVisibility(TextView.VISIBLE);
				yearlyInstanceLabel.setVisibility(TextView.VISIBLE);
				yearlyOfLabel.setVisibility(TextView.VISIBLE);
				monthsOfYearField.setVisibility(EditText.VISIBLE);
				yearlyDayOfMonthField.setVisibility(EditText.VISIBLE);
				yearlyInstanceField.setVisibility(EditText.VISIBLE);
				yearlyWeekDayField.setVisibility(EditText.VISIBLE);
				yearlyInstanceMonthsField.setVisibility(EditText.VISIBLE);
				monthOfYearRadio.setVisibility(RadioButton.VISIBLE);
				yearlyInstanceRadio.setVisibility(RadioButton.VISIBLE);
				regenTextLabel.setText("year(s) after each task is completed");
				// The yearly restore uses the same scheme with codes "5" and "6".
				if (recurDetails[0] != null && (recurDetails[0].equals("5") || recurDetails[0].equals("6"))) { // Month of year
					if (recurDetails[0].equals("5")) {
						if (recurDetails[10] != null) {
							regenerateRadio.setChecked(true);
							regenerateIntField.setText(recurDetails[1]);
							regenerateRadio.requestFocus();
						} else {
							monthOfYearRadio.setChecked(true);
						}
					} else {
						yearlyInstanceRadio.setChecked(true);
						yearlyInstanceField.setText(ordinalNames[Integer.parseInt(recurDetails[4])-1]);
						yearlyWeekDayField.setText(dayNameForCode(recurDetails[2]));
					}
				} else {
					monthOfYearRadio.setChecked(true);
					yearlyWeekDayField.setText(dayNames[startCalendar.get(Calendar.DAY_OF_WEEK)-1]);
				}
				// The month fields and the yearly day are filled from the start date every time.
				monthsOfYearField.setText(monthNames[startCalendar.get(Calendar.MONTH)]);
				yearlyDayOfMonthField.setText(""+startCalendar.get(Calendar.DAY_OF_MONTH));
				yearlyInstanceMonthsField.setText(monthNames[startCalendar.get(Calendar.MONTH)]);
			}
		}
		dateFormat = new SimpleDateFormat("EEE M/d/yyyy"); 
		// From here on, startCalendar no longer holds the start date. It becomes the end-by date,
		// three months after the start unless a saved end date replaces it below.
		startCalendar.add(Calendar.MONTH, 3); // Temporary end date
		if (recurDetails[0] != null) {
			if (recurDetails[6] != null) { // end date
				endByRadio.setChecked(true);
				// A saved end date (slot 6) replaces the default. It is read by fixed positions,
				// like REC_SDATE, and the month is made 0-based. It is stored as the day after the
				// chosen one, so a day is taken off.
				startCalendar.set(Integer.parseInt(recurDetails[6].substring(0, 4)),Integer.parseInt(recurDetails[6].substring(5, 7))-1,Integer.parseInt(recurDetails[6].substring(8, 10)));
				startCalendar.add(Calendar.DATE, -1);
			} else if (recurDetails[7] != null) { // # occurrences
				endAfterRadio.setChecked(true);
				occurrenceCountField.setText(recurDetails[7]);
			} else { // no end date
				noEndRadio.setChecked(true);
			}
		} else { // no end date
			noEndRadio.setChecked(true);
		}
		// The end date field shows startCalendar in the "EEE M/d/yyyy" form.
		endDateField.setText(dateFormat.format(startCalendar.getTime()));
		dateFormat = null;
		
		// Each click handler is constructed with this activity instance.
		everyDayRadio.setOnClickListener(new ResetDailyCheckListener(this));
		everyWeekdayRadio.setOnClickListener(new DailyUncheckListener(this));
		weekRadio.setOnClickListener(new WeeklyUncheckListener(this));
		noEndRadio.setOnClickListener(new UncheckQRListener(this));
		endAfterRadio.setOnClickListener(new UncheckPRListener(this));
		endByRadio.setOnClickListener(new UncheckPQListener(this));
		weekDaysField.setOnClickListener(new WeekDaysClickListener(this));
		dayOfMonthRadio.setOnClickListener(new DayOfMonthClickListener(this));
		monthInstanceRadio.setOnClickListener(new MonthInstanceClickListener(this));
		monthlyInstanceField.setOnClickListener(new MonthlyInstanceClickListener(this));
		monthlyWeekDayField.setOnClickListener(new MonthlyWeekDayClickListener(this));
		monthOfYearRadio.setOnClickListener(new MonthOfYearClickListener(this));
		yearlyInstanceRadio.setOnClickListener(new YearlyInstanceClickListener(this));
		monthsOfYearField.setOnClickListener(new MonthsOfYearClickListener(this));
		yearlyInstanceField.setOnClickListener(new YearlyInstanceOrdinalClickListener(this));
		yearlyWeekDayField.setOnClickListener(new YearlyWeekDayClickListener(this));
		yearlyInstanceMonthsField.setOnClickListener(new YearlyInstanceMonthsClickListener(this));
		endDateField.setOnClickListener(new ShowDialogOneListener(this));
		doneButton.setOnClickListener(new ClearReceiverListener(this));
		startTimeField.setOnClickListener(new ShowDialogZeroListener(this));
		regenerateRadio.setOnClickListener(new RecurrenceResetListener(this));
    }    

	/**
	 * Receives the screen-on and screen-off broadcasts that onResume registers.
	 */
	BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	@Override
	protected void onDestroy() {
		// SyncSchedules.isLocked is cleared only when the last onPause saw that the activity was
		// not finishing. A failure to unregister is ignored.
		if (!wasFinishing) {
			SyncSchedules.isLocked = false;
		}
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			// Fail silently
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			// The back key drops the screen receiver before the default key handling runs; a
			// failure to unregister is ignored.
			case KeyEvent.KEYCODE_BACK:
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
					// Fail silently
				}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Records whether this pause ends the activity, marks the app paused, and stamps pauseTime
		// for onResume's elapsed-time check.
		wasFinishing = isFinishing();
		EASSync.paused = true;
		Calendar pauseCal = Calendar.getInstance();
		pauseCal.setTime(pauseCal.getTime());
		pauseTime = pauseCal.getTimeInMillis();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    // Runs before every showing of a managed dialog, so each picker is reset to the current
	    // calendar values even though onCreateDialog built it earlier.
	    super.onPrepareDialog(id, dialog);
	    switch(id) {
	    	case START_DIALOG:
    			dialog.setTitle(R.string.label_date);
                ((DatePickerDialog)dialog).updateDate(recurCalendar.get(Calendar.YEAR), recurCalendar.get(Calendar.MONTH),recurCalendar.get(Calendar.DATE));
    			break;
	    	case END_DIALOG:
    			dialog.setTitle(R.string.label_date);
                ((DatePickerDialog)dialog).updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),startCalendar.get(Calendar.DATE));
    			break;
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, for both screen-on and screen-off.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		// The PIN check runs only while the paused flag from onPause is still set; onCreate and
		// onActivityResult clear it.
		if (EASSync.paused) {
				EASSync.paused = false;
				AccountSettingsDb db = new AccountSettingsDb(this);
				try {
					// Reads the account row: the last login text, the PIN-remember mode, the
					// inactivity minutes and the server type.
					Cursor wmCursor = db.queryAccount("DB_EAS_ACCOUNT");
					wmCursor.moveToFirst();
					String prevLogin = wmCursor.getString(wmCursor.getColumnIndexOrThrow("LAST_LOGIN"));
					int rememberPIN = wmCursor.getInt(wmCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
					int rememberMins = wmCursor.getInt(wmCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
					String serverType = wmCursor.getString(wmCursor.getColumnIndexOrThrow("SERVER_TYPE"));
					long totalMinutes = 0;
					// The timeout is in milliseconds. With an inactivity setting, server type
					// "2.5" multiplies it by 60,000 and other types by 1,000. Otherwise PIN modes
					// 1, 3 and 5 give that many minutes, so mode 3 gives 180,000; other modes
					// leave 0.
					if (rememberMins > 0) {
						if (serverType.equals("2.5")) {
							totalMinutes = rememberMins * 60 * 1000;
						} else {
							totalMinutes = rememberMins * 1000;
						}
					} else {
						if (rememberPIN == 1 || rememberPIN == 3 || rememberPIN == 5) { // time-based
							totalMinutes = rememberPIN * 60 * 1000;
						} 
					}
					wmCursor.close();
					Calendar currentTime = Calendar.getInstance();
					long msElapsed = currentTime.getTimeInMillis() - pauseTime;
					// When pending, the PIN is asked once elapsed time reaches the timeout, either
					// for a positive inactivity setting or for setting -1 with a time-based PIN
					// mode.
					if (pinCheckPending) {
						pinCheckPending = false;
						if (rememberMins > 0 && (msElapsed >= totalMinutes) || rememberMins == -1 && msElapsed >= totalMinutes && (rememberPIN == 1 || rememberPIN == 3 || rememberPIN == 5)) {
							EASSync.pinRequired = true;
							// The wipe threshold defaults to 3 when it is still unset (-1).
							if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
							EASSync.pinMode = 1;
							Intent pinActivity = new Intent(TaskRecurrenceTypes.this, PausePinEntry.class);
							// Request code 25; the result comes back through onActivityResult.
							startActivityForResult(pinActivity, 25);
						}
					} else {
						// Otherwise the PIN is asked for mode 0, for mode 24 when LAST_LOGIN
						// differs from today's day of month, or for modes 1, 3 and 5 after the
						// timeout. && binds tighter than ||.
						if (rememberPIN == 0 || rememberPIN == 24 && !prevLogin.equals(String.valueOf(currentTime.get(Calendar.DATE))) 
								|| msElapsed >= totalMinutes  && (rememberPIN == 1 || rememberPIN == 3 || rememberPIN == 5)) {
							EASSync.pinRequired = true;
							if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
							EASSync.pinMode = 1;
							Intent pinActivity = new Intent(TaskRecurrenceTypes.this, PausePinEntry.class);
							startActivityForResult(pinActivity, 25);
						}
					}
				} catch (Exception e) {
					// Errors from the query or a missing column are printed, and the finally block
					// still closes the database.
					e.printStackTrace();
				} finally {
					db.close();
				}
		}
	}
}
