package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.AccountCache;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Adds an event (NEW_EVENT_DATE, with SEL_HOUR when SEL_POS is set) or edits one
 * (SELECTED_SERVERID): subject, place, start and end, all day, reminder, recurrence, vibration,
 * attendees and notes. The event is kept on the phone and queued in DB_EAS_CALENDAR_TEMP for the
 * server; a new event is sent at once when the calendar folder is known.
 */
public class CalendarEventAddEdit extends Activity {

	final CalendarEventAddEdit activity = this;
	Application application;
	AccountSettings account;

	EditText subjectEdit, locationEdit, startDateEdit, startHourEdit, endDateEdit, endHourEdit, reminderEdit, recurrenceEdit,
			attendeeTokens, notesEdit;
	TextView startTimeLabel, endTimeLabel;
	CheckBox allDayCheck, inviteCheck;
	ToggleButton vibrateToggle;

	// start and end as yyyyMMddTHHmmss in device time
	String startDate = "";
	String endDate = "";
	// start of the occurrence being edited, when one was given
	private String occurrenceStart = null;

	// scratch values of the date and time listeners
	Calendar calendar;
	SimpleDateFormat dateFormat, timeFormat;
	String timeText;
	int dialogYear, dialogMonth, dialogDay, dialogHour, dialogMinute;
	int endDialogYear, endDialogMonth, endDialogDay, endDialogHour, endDialogMinute;

	final String[] recurrenceOptions = {"Once", "Daily", "Weekly", "Monthly", "Yearly"};
	// REC_DETAILS of CalendarRecurrenceTypes
	String[] recurrenceDetails = new String[10];
	static final String[] remindChoices = {"None", "On Time", "5 minutes", "10 minutes", "15 minutes", "30 minutes",
			"1 hour", "2 hours", "1 day", "2 days", "1 week"};
	static final String[] remindMinutes = {"", "0", "5", "10", "15", "30", "60", "120", "1440", "2880", "10080"};

	// 0 edits an event, 1 adds one; also the mode sent to the server
	int actionType = 1;
	// -1 until asked; 0 this occurrence, 1 all occurrences
	int editScope = -1;
	String serverId = "";
	CalendarEvent originalEvent;
	String fetchedNotes = null;
	// field that receives the contacts picked: 0 the attendees
	int filterTarget = 0;
	// the server asked for provisioning: the batch runs before the next try
	boolean syncBlocked = false;

	PowerManager.WakeLock wakeLock;
	Handler syncHandler = new ProgressForwardHandler(this);
	Handler saveHandler = new CalendarSyncHandler(this);
	ScreenOffReceiver screenReceiver = new ScreenOffReceiver();

	static void logTag() {
	}

	static void logEvent() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		application = getApplication();
		account = CalendarDayEventView.loadAccount(this);
		setContentView(R.layout.calendar_event_add_edit);

		subjectEdit = (EditText) findViewById(R.id.txtEventSubject);
		locationEdit = (EditText) findViewById(R.id.txtEventLocation);
		startTimeLabel = (TextView) findViewById(R.id.lblEventStart);
		startDateEdit = (EditText) findViewById(R.id.txtEventStartDate);
		startHourEdit = (EditText) findViewById(R.id.txtEventStartTime);
		endTimeLabel = (TextView) findViewById(R.id.lblEventEnd);
		endDateEdit = (EditText) findViewById(R.id.txtEventEndDate);
		endHourEdit = (EditText) findViewById(R.id.txtEventEndTime);
		allDayCheck = (CheckBox) findViewById(R.id.chkEventAllDay);
		reminderEdit = (EditText) findViewById(R.id.txtEventReminder);
		recurrenceEdit = (EditText) findViewById(R.id.txtEventRecurrence);
		vibrateToggle = (ToggleButton) findViewById(R.id.tglEventVibrate);
		inviteCheck = (CheckBox) findViewById(R.id.chkEventInvite);
		attendeeTokens = (EditText) findViewById(R.id.txtEventAttendees);
		notesEdit = (EditText) findViewById(R.id.txtEventNotes);

		Bundle extras = getIntent().getExtras();
		String selected = extras == null ? null : extras.getString("SELECTED_SERVERID");
		if (selected != null)
			originalEvent = CalendarDayEventView.loadEvent(this, selected);
		if (originalEvent != null) {
			actionType = 0;
			serverId = selected;
			occurrenceStart = extras.getString("STARTDATE");
			if (occurrenceStart != null)
				occurrenceStart = occurrenceStart.substring(0, 15);
			fillFromEvent(originalEvent);
		} else {
			actionType = 1;
			originalEvent = new CalendarEvent();
			originalEvent.setFolderId(CalendarDayEventView.calendarFolderId(this));
			Calendar start = Calendar.getInstance();
			String date = extras == null ? null : extras.getString("NEW_EVENT_DATE");
			int hour = extras != null && extras.getBoolean("SEL_POS", false) ? extras.getInt("SEL_HOUR")
					: start.get(Calendar.HOUR_OF_DAY) + 1;
			if (date != null && date.length() >= 8)
				start.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
						Integer.parseInt(date.substring(6, 8)));
			start.set(Calendar.HOUR_OF_DAY, hour);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			startDate = format(start);
			start.add(Calendar.HOUR_OF_DAY, 1);
			endDate = format(start);
			reminderEdit.setText(remindChoices[0]);
			recurrenceEdit.setText(recurrenceOptions[0]);
			findViewById(R.id.btnEventDelete).setVisibility(View.GONE);
			hideInviteFields();
		}
		showDates();

		startDateEdit.setOnClickListener(new ShowDialog7ClickListener(this));
		startHourEdit.setOnClickListener(new ShowDialog8ClickListener(this));
		endDateEdit.setOnClickListener(new ShowDialog9ClickListener(this));
		endHourEdit.setOnClickListener(new ShowDialog10ClickListener(this));
		allDayCheck.setOnClickListener(new RepeatVisibilityListener(this));
		reminderEdit.setOnClickListener(new FocusFClickListener(this));
		recurrenceEdit.setOnClickListener(new FocusGClickListener(this));
		vibrateToggle.setOnClickListener(new FocusXClickListener(this));
		inviteCheck.setOnClickListener(new ToggleClickListener(this));
		findViewById(R.id.btnEventPickContact).setOnClickListener(new ContactPickClickListener(this));
		findViewById(R.id.btnEventSave).setOnClickListener(actionType == 0 ? new ConfirmClickListener(this)
				: new SaveClickListener(this));
		findViewById(R.id.btnEventDelete).setOnClickListener(new SafeClickListener(this));
	}

	private void fillFromEvent(CalendarEvent e) {
		subjectEdit.setText(e.getTitle());
		locationEdit.setText(e.getLocation());
		notesEdit.setText(e.getNotes());
		allDayCheck.setChecked(e.getAllDay().equals("1"));
		vibrateToggle.setChecked(e.getEventVib().equals("Yes"));
		attendeeTokens.setText(e.getAttendees());
		inviteCheck.setChecked(e.getAttendees().length() > 0);
		if (inviteCheck.isChecked())
			showInviteFields();
		else
			hideInviteFields();
		reminderEdit.setText(e.getReminder().equals("") ? remindChoices[0] : reminderLabel(e.getReminder()));
		// the series keeps the times of its first occurrence, an occurrence its own
		String seriesStart = e.getStartTime().substring(0, 15);
		String seriesEnd = endOf(seriesStart, e.getEndMillis() - e.getStartMillis());
		startDate = occurrenceStart != null ? occurrenceStart : seriesStart;
		endDate = endOf(startDate, e.getEndMillis() - e.getStartMillis());
		String type = e.getRecurType();
		if (!type.equals("")) {
			String[] d = recurrenceDetails;
			d[0] = type;
			d[1] = e.getRecurInterval().equals("") ? null : e.getRecurInterval();
			d[2] = e.getRecurDayOfWeek().equals("") ? null : e.getRecurDayOfWeek();
			d[3] = e.getRecurDayInMonth().equals("") ? null : e.getRecurDayInMonth();
			d[4] = e.getRecurInstance().equals("") ? null : e.getRecurInstance();
			d[5] = e.getRecurMonth().equals("") ? null : e.getRecurMonth();
			d[7] = e.getRecurOccurrence().equals("") ? null : e.getRecurOccurrence();
			if (!e.getRecurUntil().equals("")) {
				EasTimeZoneHelper zone = EasTimeZoneHelper.getInstance(this);
				long until = zone.parseLocalDateTime(e.getRecurUntil());
				d[6] = zone.formatFromZoneData(until, false, e.getRecurUntil()).substring(0, 15);
			}
			d[8] = seriesStart;
			d[9] = seriesEnd;
		}
		recurrenceEdit.setText(recurrenceLabel(type));
		if (!type.equals(""))
			showDateFields(View.GONE);
	}

	// the end after duration; an all-day event ends at midnight after its last day
	private String endOf(String start, long duration) {
		Calendar end = CalendarDayEventView.toCalendar(start);
		end.setTimeInMillis(end.getTimeInMillis() + duration);
		if (allDayCheck.isChecked())
			end.add(Calendar.DATE, -1);
		return format(end);
	}

	static String recurrenceLabel(String type) {
		if (type.equals("0"))
			return "Daily";
		if (type.equals("1"))
			return "Weekly";
		if (type.equals("2") || type.equals("3"))
			return "Monthly";
		if (type.equals("5") || type.equals("6"))
			return "Yearly";
		return "Once";
	}

	/**
	 * The label of a reminder given in minutes before the start.
	 */
	static String reminderLabel(String minutes) {
		for (int i = 1; i < remindMinutes.length; i++)
			if (remindMinutes[i].equals(minutes))
				return remindChoices[i];
		return minutes + " minutes";
	}

	// minutes of the reminder shown, "" for none
	private String reminderMinutes() {
		String label = reminderEdit.getText().toString();
		for (int i = 0; i < remindChoices.length; i++)
			if (remindChoices[i].equals(label))
				return remindMinutes[i];
		return label.endsWith(" minutes") ? label.substring(0, label.indexOf(' ')) : "";
	}

	static String format(Calendar c) {
		return new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(c.getTime());
	}

	private void showDates() {
		java.text.DateFormat day = DateFormat.getDateFormat(this);
		SimpleDateFormat time = new SimpleDateFormat("hh:mm aaa");
		Calendar start = CalendarDayEventView.toCalendar(startDate);
		Calendar end = CalendarDayEventView.toCalendar(endDate);
		startDateEdit.setText(day.format(start.getTime()));
		startHourEdit.setText(time.format(start.getTime()));
		endDateEdit.setText(day.format(end.getTime()));
		endHourEdit.setText(time.format(end.getTime()));
		int hours = allDayCheck.isChecked() ? View.GONE : View.VISIBLE;
		startHourEdit.setVisibility(hours);
		endHourEdit.setVisibility(hours);
	}

	private void showDateFields(int visibility) {
		startDateEdit.setVisibility(visibility);
		startHourEdit.setVisibility(visibility);
		endDateEdit.setVisibility(visibility);
		endHourEdit.setVisibility(visibility);
		startTimeLabel.setVisibility(visibility);
		endTimeLabel.setVisibility(visibility);
	}

	/**
	 * The start date changed: an end before the new start moves to the start's day.
	 */
	static void onStartDateChanged(CalendarEventAddEdit editor) {
		if (editor.endDate.compareTo(editor.startDate) < 0) {
			editor.endDate = editor.startDate.substring(0, 8) + editor.endDate.substring(8);
			if (editor.endDate.compareTo(editor.startDate) <= 0)
				editor.refreshStartTime();
			editor.showDates();
		}
	}

	/**
	 * The start time changed: an end that is no longer after it moves to one hour after the start.
	 */
	final void refreshStartTime() {
		if (endDate.compareTo(startDate) <= 0) {
			Calendar end = CalendarDayEventView.toCalendar(startDate);
			end.add(Calendar.HOUR_OF_DAY, 1);
			endDate = format(end);
			showDates();
		}
	}

	static void showReminderChoices(CalendarEventAddEdit editor) {
		new AlertDialog.Builder(editor).setTitle(R.string.lbl_txtTaskViewReminder)
				.setItems(remindChoices, new ChoiceDialogClickListener(editor, remindChoices)).create().show();
	}

	static void showRecurrenceChoices(CalendarEventAddEdit editor) {
		int current = 0;
		for (int i = 0; i < editor.recurrenceOptions.length; i++)
			if (editor.recurrenceOptions[i].equals(editor.recurrenceEdit.getText().toString()))
				current = i;
		new AlertDialog.Builder(editor).setTitle(R.string.lbl_txtTaskViewRecurrence)
				.setSingleChoiceItems(editor.recurrenceOptions, current, new RecurrenceDialogClickListener(editor)).create()
				.show();
	}

	final void showInviteFields() {
		attendeeTokens.setVisibility(View.VISIBLE);
		findViewById(R.id.btnEventPickContact).setVisibility(View.VISIBLE);
	}

	final void hideInviteFields() {
		attendeeTokens.setVisibility(View.GONE);
		findViewById(R.id.btnEventPickContact).setVisibility(View.GONE);
	}

	private void showMissingInfo(String message) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Event").setMessage(message)
				.setPositiveButton("OK", new MissingInfoDialogClickListener(this, message)).create().show();
	}

	final void showInfoDialog(String message, String title) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new FinishResultDialogClickListener(this)).create().show();
	}

	final void showNotesDialog() {
		new AlertDialog.Builder(this).setTitle("Event").setMessage("The notes of this event are not fully downloaded. Open the event to fetch them before editing.")
				.setPositiveButton("OK", new IgnoreDialogClickListener(this)).create().show();
	}

	/**
	 * Checks the entries, asks which occurrences an edit of a repeating event covers, then asks
	 * before saving.
	 */
	static void handleSaveAction(CalendarEventAddEdit editor) {
		if (editor.inviteCheck.isChecked() && editor.attendeeTokens.getText().toString().trim().length() == 0) {
			editor.showMissingInfo(editor.getString(R.string.invitee_miss_info));
			return;
		}
		boolean recurring = editor.recurrenceDetails[0] != null && !editor.recurrenceEdit.getText().toString().equals("Once");
		String start = recurring ? editor.recurrenceDetails[8] : editor.startDate;
		String end = recurring ? editor.recurrenceDetails[9] : editor.endDate;
		// an all-day event may end on the day it starts
		boolean endBeforeStart = editor.allDayCheck.isChecked() ? end.substring(0, 8).compareTo(start.substring(0, 8)) < 0
				: end.compareTo(start) <= 0;
		if (endBeforeStart) {
			editor.showMissingInfo(editor.getString(R.string.oof_duration_warning));
			return;
		}
		if (editor.actionType == 0 && editor.occurrenceStart != null && !editor.originalEvent.getRecurType().equals("")
				&& editor.editScope == -1) {
			CharSequence[] scopes = {"Only this occurrence", "All occurrences"};
			new AlertDialog.Builder(editor).setTitle("Edit").setItems(scopes, new ItemSelectClickListener(editor)).create()
					.show();
			return;
		}
		editor.confirmSave();
	}

	final void applyEditScope() {
		confirmSave();
	}

	private void confirmSave() {
		new AlertDialog.Builder(this).setTitle("Event").setMessage("Save the event?")
				.setPositiveButton("Yes", new SaveConfirmClickListener(this))
				.setNegativeButton("No", new NoOpDialogClickListener(this)).create().show();
	}

	/**
	 * Saves without asking.
	 */
	final void saveEvent() {
		if (actionType == 0) {
			updateEvent();
			setResult(RESULT_OK);
			finish();
		} else {
			setResult(RESULT_OK);
			finishAfterSave();
		}
	}

	/**
	 * The event as the screen shows it, its times in the stored form.
	 */
	private CalendarEvent buildEvent() {
		CalendarEvent e = new CalendarEvent();
		e.setServerId(serverId);
		e.setFolderId(originalEvent.getFolderId());
		e.setTitle(subjectEdit.getText().toString().trim());
		e.setLocation(locationEdit.getText().toString().trim());
		e.setNotes(fetchedNotes != null ? fetchedNotes : notesEdit.getText().toString());
		e.setAllDay(allDayCheck.isChecked() ? "1" : "0");
		e.setReminder(reminderMinutes());
		e.setEventVib(vibrateToggle.isChecked() ? "Yes" : "No");
		e.setEventTone("DEFAULT");
		e.setUserId(originalEvent.getUserId());
		e.setTimeZone(actionType == 0 ? originalEvent.getTimeZone()
				: SyncSchedules.encodedTimeZone == null ? "" : SyncSchedules.encodedTimeZone);
		String organizer = account != null ? account.getEmail() : null;
		e.setOrganizerName(actionType == 0 ? originalEvent.getOrganizerName() : organizer == null ? "" : organizer);
		e.setOrganizerEmail(actionType == 0 ? originalEvent.getOrganizerEmail() : organizer == null ? "" : organizer);
		String attendees = inviteCheck.isChecked() ? attendeeTokens.getText().toString().trim() : "";
		e.setAttendees(attendees);
		e.setMeetingStatus(attendees.length() > 0 ? "1" : "0");
		e.setBusyStatus(actionType == 0 && originalEvent.getBusyStatus().length() > 0 ? originalEvent.getBusyStatus() : "2");
		e.setSensitivity(actionType == 0 && originalEvent.getSensitivity().length() > 0 ? originalEvent.getSensitivity() : "0");
		e.setEditable("1");
		e.setEventStatus(actionType == 0 ? "2" : "1");
		e.setTimestamp(EasTimeZoneHelper.getInstance(this).formatUtcDateTime(System.currentTimeMillis()));

		// one occurrence keeps its own times and is stored as an exception
		boolean recurring = recurrenceDetails[0] != null && !recurrenceEdit.getText().toString().equals("Once") && editScope != 0;
		String start = recurring ? recurrenceDetails[8] : startDate;
		String end = recurring ? recurrenceDetails[9] : endDate;
		if (allDayCheck.isChecked()) {
			// all day: from midnight of the first day to midnight after the last
			Calendar last = CalendarDayEventView.toCalendar(end.substring(0, 8) + "T000000");
			last.add(Calendar.DATE, 1);
			start = start.substring(0, 8) + "T000000";
			end = format(last);
		}
		e.setStartTime(start + "Z");
		e.setEndTime(end + "Z");
		if (recurring) {
			String[] d = recurrenceDetails;
			e.setRecurType(d[0]);
			e.setRecurInterval(d[1] == null ? "" : d[1]);
			e.setRecurDayOfWeek(d[2] == null ? "" : d[2]);
			e.setRecurDayInMonth(d[3] == null ? "" : d[3]);
			e.setRecurInstance(d[4] == null ? "" : d[4]);
			e.setRecurMonth(d[5] == null ? "" : d[5]);
			e.setRecurUntil(d[6] == null ? "" : d[6] + "Z");
			e.setRecurOccurrence(d[7] == null ? "" : d[7]);
		}
		return toStored(this, e);
	}

	/**
	 * Turns the device-time start, end and end of recurrence of the event into the stored form;
	 * returns the same event.
	 */
	static CalendarEvent toStored(Context context, CalendarEvent e) {
		EasTimeZoneHelper zone = EasTimeZoneHelper.getInstance(context);
		e.setStartTime(zone.formatFromZoneData(e.getStartMillis(), true, e.getStartTime()));
		e.setEndTime(zone.formatFromZoneData(e.getEndMillis(), true, e.getEndTime()));
		if (!e.getRecurUntil().equals(""))
			e.setRecurUntil(zone.formatFromZoneData(zone.parseLocalDateTime(e.getRecurUntil()), true, e.getRecurUntil()));
		return e;
	}

	// the reminders of the event follow the saved event
	private void scheduleReminders(CalendarEvent stored) {
		AccountCache reminders = AccountCache.getInstance(getApplicationContext());
		reminders.removeReminder(stored.getServerId());
		if (stored.getReminder().equals(""))
			return;
		if (stored.getRecurType().equals(""))
			reminders.saveReminder(stored, false);
		else
			reminders.scheduleEvent(stored);
	}

	/**
	 * Writes the changes of the edited event on the phone and queues them for the server.
	 */
	final void updateEvent() {
		CalendarEvent stored = buildEvent();
		CalendarDb db = new CalendarDb(this);
		try {
			if (editScope == 0) {
				// only this occurrence: an exception of the series
				CalendarEvent ex = new CalendarEvent();
				ex.setUserId(originalEvent.getUserId());
				ex.setServerId(serverId);
				ex.setExcepDeleted("0");
				ex.setExcepDelStart(toStored(this, occurrence(occurrenceStart)).getStartTime());
				ex.setExcepDtstamp(stored.getTimestamp());
				ex.setExcepStartTime(stored.getStartTime());
				ex.setExcepEndTime(stored.getEndTime());
				ex.setExcepSubject(stored.getTitle());
				ex.setExcepLocation(stored.getLocation());
				ex.setExcepBody(stored.getNotes());
				ex.setExcepAllDay(stored.getAllDay());
				ex.setExcepBusy(stored.getBusyStatus());
				ex.setExcepReminder(stored.getReminder());
				ex.setExcepSensitivity(stored.getSensitivity());
				db.saveCalendarException(ex);
				return;
			}
			db.saveCalendarEvent(stored);
			// a pending add stays an add; otherwise the update is queued
			Cursor c = db.queryCalendarRecords("DB_EAS_CALENDAR_TEMP", "SERVERID", serverId);
			boolean queued = c.moveToFirst();
			String type = queued ? c.getString(c.getColumnIndexOrThrow("OFF_TYPE")) : "Update";
			c.close();
			db.saveTempCalendarEvent(stored, type, !queued);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		scheduleReminders(stored);
	}

	private static CalendarEvent occurrence(String start) {
		CalendarEvent e = new CalendarEvent();
		e.setStartTime(start);
		e.setEndTime(start);
		return e;
	}

	/**
	 * Stores the new event on the phone, queues it for the server and sends it when the calendar
	 * folder is known; otherwise the screen closes.
	 */
	final void finishAfterSave() {
		serverId = "L" + System.currentTimeMillis();
		CalendarEvent stored = buildEvent();
		CalendarDb db = new CalendarDb(this);
		try {
			db.insertCalendarEvent(stored);
			db.saveTempCalendarEvent(stored, "Add", true);
		} finally {
			db.close();
		}
		scheduleReminders(stored);
		originalEvent = stored;
		if (originalEvent.getFolderId().equals("")) {
			finish();
			return;
		}
		showProgress();
		new SyncStartThread(this).start();
	}

	private void showProgress() {
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_calendar));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 2);
	}

	// loads the account the change is sent with
	final void prepareSync() {
		account = CalendarDayEventView.loadAccount(this);
	}

	// the sync is set up: the change goes to the server
	final void onSyncComplete() {
		new SyncThread(this).start();
	}

	// the server asked for provisioning: the save is sent again after the batch
	final void handleSyncBlocked() {
		new SyncAfterProgressThread(this).start();
	}

	/**
	 * Asks before deleting the edited event.
	 */
	static void runSafely(CalendarEventAddEdit editor) {
		new AlertDialog.Builder(editor).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_delete)
				.setMessage(R.string.delete_warning).setPositiveButton("Yes", new SafeDialogClickListener(editor))
				.setNegativeButton("No", new CancelDialogClickListener(editor)).create().show();
	}

	/**
	 * Deletes the edited event on the phone and queues the deletion for the server.
	 */
	static void runDelete(CalendarEventAddEdit editor) {
		CalendarDb db = new CalendarDb(editor);
		try {
			Cursor c = db.queryCalendarRecords("DB_EAS_CALENDAR_TEMP", "SERVERID", editor.serverId);
			boolean addPending = c.moveToFirst() && "Add".equals(c.getString(c.getColumnIndexOrThrow("OFF_TYPE")));
			c.close();
			CalendarEvent stored = toStored(editor, editor.originalEvent);
			db.deleteCalendarEvent(editor.serverId);
			db.deleteCalendarException(editor.serverId);
			if (addPending)
				db.updateCalendarField("DB_EAS_CALENDAR_TEMP", "SERVERID", editor.serverId);
			else
				db.saveTempCalendarEvent(stored, "Delete", true);
		} finally {
			db.close();
		}
		AccountCache.getInstance(editor.getApplicationContext()).removeReminder(editor.serverId);
		editor.setResult(RESULT_OK);
		editor.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar start = CalendarDayEventView.toCalendar(startDate);
		Calendar end = CalendarDayEventView.toCalendar(endDate);
		switch (id) {
		case 7:
			return new DatePickerDialog(this, new DateSetListener(this), start.get(Calendar.YEAR), start.get(Calendar.MONTH),
					start.get(Calendar.DAY_OF_MONTH));
		case 8:
			return new TimePickerDialog(this, new TimeSetListener(this), start.get(Calendar.HOUR_OF_DAY),
					start.get(Calendar.MINUTE), false);
		case 9:
			return new DatePickerDialog(this, new DateSetListener2(this), end.get(Calendar.YEAR), end.get(Calendar.MONTH),
					end.get(Calendar.DAY_OF_MONTH));
		case 10:
			return new TimePickerDialog(this, new EndTimeSetListener(this), end.get(Calendar.HOUR_OF_DAY),
					end.get(Calendar.MINUTE), false);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Calendar c = CalendarDayEventView.toCalendar(id < 9 ? startDate : endDate);
		if (id == 7 || id == 9)
			((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		else if (id == 8 || id == 10)
			((TimePickerDialog) dialog).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		if (PolicyManager.deviceWipePending) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			finish();
			return;
		}
		switch (requestCode) {
		case 5:
			// picked contacts are added to the attendees, separated by commas
			String picked = data == null ? null : data.getStringExtra("ADD_FILTER");
			if (picked != null && picked.length() > 0 && filterTarget == 0) {
				String current = attendeeTokens.getText().toString().trim();
				attendeeTokens.setText(current.length() == 0 || current.endsWith(",") ? current + picked : current + "," + picked);
			}
			break;
		case 12:
			if (resultCode == RESULT_OK && data != null && data.getStringArrayExtra("REC_DETAILS") != null) {
				recurrenceDetails = data.getStringArrayExtra("REC_DETAILS");
				startDate = recurrenceDetails[8];
				endDate = recurrenceDetails[9];
				showDates();
			} else if (recurrenceDetails[0] == null) {
				// no details: the event stays a single one
				recurrenceEdit.setText(recurrenceOptions[0]);
				showDateFields(View.VISIBLE);
				showDates();
			} else {
				recurrenceEdit.setText(recurrenceLabel(recurrenceDetails[0]));
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
