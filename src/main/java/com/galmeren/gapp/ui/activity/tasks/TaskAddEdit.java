/*
 * Builds the task form from the edited list entry, or from defaults for a new task. It then keeps
 * the chosen values in the activity's text and array fields until Save. The pickers are managed
 * dialogs made in onCreateDialog, and the ringtone and recurrence screens come back through
 * onActivityResult under request codes 6 and 9. Save goes through storeTask, which turns the local
 * date texts into UTC texts and writes the database rows, and then launchSync, which shows the
 * progress screen and starts the worker thread that calls runSync. EASSync.dirty is set in onPause
 * and cleared by onActivityResult, so onResume runs the PIN check only after a pause that no child
 * screen ended.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.tasks.ReminderManager;
import com.galmeren.eas.tasks.TaskItem;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;
import com.galmeren.gapp.ui.activity.calendar.CalendarDayEventView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adds a task (no TASK_POS extra) or edits TaskExpList.tasks[TASK_POS]: subject, start and due
 * dates, priority, reminder with tone and vibration, recurrence, completion and notes. Saving writes
 * the temp row that the task sync sends (OFF_TYPE Add or Update) and the main row the list shows,
 * then syncs the tasks. The date texts are local times as "yyyy-MM-dd'T'HH:mm:ss'.000Z'", the
 * form TaskLoader gives; the UTC columns get the same instant through the time zone helper.
 */
public class TaskAddEdit extends Activity {
	/**
	 * The T and the .000Z are quoted literals, so a text in this form ends in Z but holds local
	 * wall time. toCalendar reads its parts at fixed positions: year 0-4, month 5-7, day 8-10,
	 * hour 11-13, minute 14-16.
	 */
	private static final String LOCAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'.000Z'";

	Context context;
	AccountSettings account = new AccountSettings();
	/**
	 * In edit mode this is the same object as the TaskExpList.tasks entry, so the setters in
	 * storeTask change the shown list entry even if the database write later fails.
	 */
	TaskItem editedTask;
	private boolean editing;

	EditText subjectField, startDateField, dueDateField, priorityField, reminderDateField, reminderTimeField,
			completedTimeField, recurrenceField, notesField;
	CheckBox reminderCheck, dateCompletedCheck, vibrateToggle;
	Button tonesButton;

	/**
	 * reminderTone stays DEFAULT unless the task has a non-empty tone or the ringtone picker
	 * returns one.
	 */
	String startDateText, dueDateText, reminderDateTime, completedDate, reminderTone = "DEFAULT";
	String reminderDateValue;
	/**
	 * Priority codes as used at 759 and 992: 0 Low, 1 Normal, 2 High.
	 */
	int priority = 1;
	final String[] recurrenceOptions = { "None", "Daily", "Weekly", "Monthly", "Yearly" };
	/**
	 * Slots as readRecurrence fills them: 0 type, 1 interval, 2 day of week, 3 day in month, 4
	 * instance, 5 month, 6 until, 7 occurrence, 8 and 9 start, 10 regenerate flag. A null slot
	 * means the value is absent.
	 */
	String[] recurrenceDetails = new String[11];

	// Scratch values of the picker listeners
	SimpleDateFormat timeFormat, dateFormat, displayFormat, isoFormat;
	Calendar calendar;
	String pendingText;
	int startPickerYear, startPickerMonth, startPickerDay, duePickerYear, duePickerMonth, duePickerDay;
	int reminderPickerYear, reminderPickerMonth, reminderPickerDay, reminderPickerHour, reminderPickerMinute;
	int completedPickerYear, completedPickerMonth, completedPickerDay;

	/**
	 * runSync reads this flag once and clears it, so only the next sync is asked to provision.
	 */
	boolean partnershipPending = false;
	PowerManager.WakeLock wakeLock;
	Handler resultHandler = new TaskAddEditSyncHandler(this);
	Handler progressHandler = new TaskAddEditProgressHandler(this);

	BroadcastReceiver screenReceiver = new TaskAddEditScreenReceiver(this);
	/**
	 * onResume reads and clears this flag and passes it to the PIN check as screenOff.
	 */
	boolean pinCheckPending = false;
	private long pausedAt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.dirty = false;
		context = this;
		setContentView(R.layout.task_add_edit);
		loadAccount();
		subjectField = (EditText) findViewById(R.id.txtTaskSubject);
		startDateField = (EditText) findViewById(R.id.txtTaskStartDate);
		dueDateField = (EditText) findViewById(R.id.txtTaskDueDate);
		priorityField = (EditText) findViewById(R.id.txtTaskPriority);
		reminderCheck = (CheckBox) findViewById(R.id.chkTaskReminder);
		reminderDateField = (EditText) findViewById(R.id.txtTaskReminderDate);
		reminderTimeField = (EditText) findViewById(R.id.txtTaskReminderTime);
		tonesButton = (Button) findViewById(R.id.btnTaskTones);
		vibrateToggle = (CheckBox) findViewById(R.id.chkTaskVibrate);
		recurrenceField = (EditText) findViewById(R.id.txtTaskRecurrence);
		dateCompletedCheck = (CheckBox) findViewById(R.id.chkTaskCompleted);
		completedTimeField = (EditText) findViewById(R.id.txtTaskCompletedDate);
		notesField = (EditText) findViewById(R.id.txtTaskNotes);

		// Midnight of today in the local text form. Locale.US keeps the digits ASCII, so
		// toCalendar's parseInt calls can read them. It is the fallback for the start, due and
		// completed dates.
		String today = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00'.000Z'", Locale.US).format(Calendar.getInstance().getTime());
		// Edit mode depends only on whether the extra is present, so the default of 0 at 747 is
		// never used.
		editing = getIntent().hasExtra("TASK_POS");
		if (editing) {
			editedTask = TaskExpList.tasks[getIntent().getIntExtra("TASK_POS", 0)];
		} else {
			editedTask = new TaskItem();
		}
		startDateText = filled(editedTask.getStartDate(), today);
		dueDateText = filled(editedTask.getDueDate(), today);
		completedDate = filled(editedTask.getDateCompleted(), today);
		// The stored reminder time is used only when the task's reminder is set. Otherwise the
		// reminder starts at the current time.
		reminderDateTime = filled(editedTask.getReminderSet() == 1 ? editedTask.getReminderTime() : "",
				new SimpleDateFormat(LOCAL_FORMAT).format(Calendar.getInstance().getTime()));
		priority = editedTask.getPriority();
		subjectField.setText(editedTask.getSubject());
		notesField.setText(editedTask.getNotes());
		// Any priority other than 2 or 0 is shown as Normal.
		priorityField.setText(priority == 2 ? "High" : priority == 0 ? "Low" : "Normal");
		startDateField.setText(displayDate(startDateText));
		dueDateField.setText(displayDate(dueDateText));
		completedTimeField.setText(displayDate(completedDate));
		reminderDateField.setText(displayDate(reminderDateTime));
		// The reminder time is shown on a 12-hour clock with an AM/PM marker.
		reminderTimeField.setText(new SimpleDateFormat("hh:mm aaa").format(toCalendar(reminderDateTime).getTime()));
		reminderCheck.setChecked(editedTask.getReminderSet() == 1);
		dateCompletedCheck.setChecked(editedTask.getComplete() == 1);
		vibrateToggle.setChecked("Yes".equals(editedTask.getTaskVib()));
		if (editedTask.getTaskTone() != null && editedTask.getTaskTone().length() > 0) {
			reminderTone = editedTask.getTaskTone();
		}
		// 0 and 8 are View.VISIBLE and View.GONE, so the date fields appear only while their box
		// is ticked.
		reminderDateField.setVisibility(reminderCheck.isChecked() ? 0 : 8);
		reminderTimeField.setVisibility(reminderCheck.isChecked() ? 0 : 8);
		completedTimeField.setVisibility(dateCompletedCheck.isChecked() ? 0 : 8);
		readRecurrence();

		startDateField.setOnClickListener(new TaskAddEditDateClickListener(this));
		dueDateField.setOnClickListener(new TaskAddEditTimeClickListener(this));
		priorityField.setOnClickListener(new ShowOptionsDialogListener(this));
		reminderCheck.setOnClickListener(new ReminderToggleListener(this));
		reminderDateField.setOnClickListener(new ShowDateDialogListener(this));
		reminderTimeField.setOnClickListener(new ShowTimeDialogListener(this));
		tonesButton.setOnClickListener(new RingtonePickerListener(this));
		vibrateToggle.setOnClickListener(new FocusClickListener(this));
		recurrenceField.setOnClickListener(new ClickFocusListener(this));
		recurrenceField.setOnTouchListener(new TouchFocusListener(this));
		dateCompletedCheck.setOnClickListener(new ReminderToggleListener2(this));
		completedTimeField.setOnClickListener(new ShowReminderDialogListener(this));
		((Button) findViewById(R.id.btnTaskSave)).setOnClickListener(new SaveTaskListener(this, savedInstanceState));
		((Button) findViewById(R.id.btnTaskCancel)).setOnClickListener(new ReloadTaskListener(this));
	}

	/**
	 * 16 characters reach through the minutes, the last part toCalendar reads. A null or shorter
	 * text, such as an empty one, falls back, so toCalendar never indexes past its end.
	 */
	private static String filled(String value, String fallback) {
		return value != null && value.length() >= 16 ? value : fallback;
	}

	private static Calendar toCalendar(String local) {
		// Calendar.set leaves MILLISECOND as it is, so the result keeps the current clock's
		// milliseconds. A month text of 03 becomes Calendar month 2, and seconds are always 0.
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(local.substring(0, 4)), Integer.parseInt(local.substring(5, 7)) - 1,
				Integer.parseInt(local.substring(8, 10)), Integer.parseInt(local.substring(11, 13)),
				Integer.parseInt(local.substring(14, 16)), 0);
		return cal;
	}

	private String displayDate(String local) {
		return DateFormat.getDateFormat(context).format(toCalendar(local).getTime());
	}

	/** The UTC text of a local date text, shifted by the account's time zone like the synced rows. */
	private String utcText(String local) {
		// The result is taken apart by position: date digits at 0-8, one separator character at 8,
		// time digits at 9-15. It is rebuilt into the dashed form with the same .000Z ending as
		// LOCAL_FORMAT.
		String utc = EasTimeZoneHelper.getInstance(context).formatWithZone(toCalendar(local).getTimeInMillis(), true);
		return utc.substring(0, 4) + "-" + utc.substring(4, 6) + "-" + utc.substring(6, 8) + "T" + utc.substring(9, 11) + ":"
				+ utc.substring(11, 13) + ":" + utc.substring(13, 15) + ".000Z";
	}

	private void loadAccount() {
		// If no stored account is found, the empty AccountSettings made at 691 is kept.
		AccountSettings stored = CalendarDayEventView.loadAccount(this);
		if (stored != null)
			account = stored;
	}

	/** Fills recurrenceDetails and the recurrence field from the task being edited. */
	private void readRecurrence() {
		String type = editedTask.getRecurType();
		if (type == null || type.length() == 0) {
			recurrenceField.setText(recurrenceOptions[0]);
			return;
		}
		// Empty values become null at 832, so storeTask's null checks treat them the same as
		// missing ones. Slots 8 and 9 both get the recurrence start.
		String[] values = { type, editedTask.getRecurInterval(), editedTask.getRecurDayOfWeek(), editedTask.getRecurDayInMonth(),
				editedTask.getRecurInstance(), editedTask.getRecurMonth(), editedTask.getRecurUntil(), editedTask.getRecurOccurrence(),
				editedTask.getRecurStart(), editedTask.getRecurStart(), editedTask.getRegenerate() == 1 ? "1" : null };
		for (int i = 0; i < values.length; i++) {
			recurrenceDetails[i] = values[i] == null || values[i].length() == 0 ? null : values[i];
		}
		// Type codes: 0 daily, 1 weekly, 2 and 3 monthly, 5 and 6 yearly
		int code = Integer.parseInt(type);
		// Codes 0 and 1 map to Daily and Weekly, 2 to 4 to Monthly, and 5 or more to Yearly. For
		// example, type "3" gives Monthly. A type that is not numeric throws at 835.
		recurrenceField.setText(recurrenceOptions[code < 2 ? code + 1 : code < 5 ? 3 : 4]);
	}

	/** The date the recurrence screen starts from: the task's start date. */
	final void resolveReminderDate() {
		reminderDateValue = startDateText;
	}

	/** Offers the recurrence kinds; a kind other than None opens TaskRecurrenceTypes. */
	final void chooseRecurrence() {
		// A field text that is not in the list gives -1, and the dialog then opens with no item
		// checked.
		int current = Arrays.asList(recurrenceOptions).indexOf(recurrenceField.getText().toString());
		new AlertDialog.Builder(this).setTitle("Recurrence").setSingleChoiceItems(recurrenceOptions, current,
				new TaskAddEditRecurrenceClick(this)).setNegativeButton(R.string.cancel_button, new DismissNoOpListener(this))
				.create().show();
	}

	/** A due date before the new start date follows it. */
	final void adjustDueDate() {
		// The first ten characters are the zero-padded date, so string order matches date order.
		// Only the date is compared, and a due time earlier on the same day is left as it is.
		if (dueDateText.substring(0, 10).compareTo(startDateText.substring(0, 10)) < 0) {
			// Only the date part is replaced. The due text keeps its own time from index 10 on.
			dueDateText = startDateText.substring(0, 10) + dueDateText.substring(10);
			dueDateField.setText(displayDate(dueDateText));
		}
	}

	final void confirmDiscard() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Task")
				.setMessage(R.string.discard).setPositiveButton("Yes", new ExitEditorListener(this))
				.setNegativeButton("No", new CancelEditListener(this)).create().show();
	}

	final void showTitledMessage(String message, String title) {
		// When the user has cancelled the sync, no message is shown.
		if (!EASSync.syncCancelled) {
			new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new SyncAndExitListener(this)).setCancelable(false).create().show();
		}
	}

	/** Writes the task into its temp and main rows and sets or cancels its reminder. */
	final void storeTask() {
		TaskItem task = editedTask;
		task.setSubject(subjectField.getText().toString().trim());
		task.setNotes(notesField.getText().toString());
		task.setPriority(priority);
		task.setStartDate(startDateText);
		task.setUtcStartDate(utcText(startDateText));
		task.setDueDate(dueDateText);
		task.setUtcDueDate(utcText(dueDateText));
		task.setComplete(dateCompletedCheck.isChecked() ? 1 : 0);
		// The completion date is stored as UTC text only while the box is ticked, and as an empty
		// string otherwise.
		task.setDateCompleted(dateCompletedCheck.isChecked() ? utcText(completedDate) : "");
		// The reminder is kept in UTC, as the server sends it and as ReminderManager reads it.
		task.setReminderSet(reminderCheck.isChecked() ? 1 : 0);
		task.setReminderTime(reminderCheck.isChecked() ? utcText(reminderDateTime) : "");
		task.setTaskTone(reminderTone);
		task.setTaskVib(vibrateToggle.isChecked() ? "Yes" : "No");
		String[] recur = recurrenceDetails;
		// The task recurs only if the field does not read None and the type slot is filled. For
		// example, None in the field clears every recurrence column even when slots are set.
		boolean recurs = recurrenceField.getText().toString().equals(recurrenceOptions[0]) ? false : recur[0] != null;
		task.setRecurType(recurs ? recur[0] : "");
		task.setRecurInterval(recurs && recur[1] != null ? recur[1] : "");
		task.setRecurDayOfWeek(recurs && recur[2] != null ? recur[2] : "");
		task.setRecurDayInMonth(recurs && recur[3] != null ? recur[3] : "");
		task.setRecurInstance(recurs && recur[4] != null ? recur[4] : "");
		task.setRecurMonth(recurs && recur[5] != null ? recur[5] : "");
		task.setRecurUntil(recurs && recur[6] != null ? recur[6] : "");
		task.setRecurOccurrence(recurs && recur[7] != null ? recur[7] : "");
		task.setRecurStart(recurs && recur[8] != null ? recur[8] : "");
		task.setRegenerate(recurs && recur[10] != null ? 1 : 0);

		TaskDatabase db = new TaskDatabase(context);
		try {
			// The cipher is started before the database is used and released in the finally block,
			// even when the write fails.
			SyncSchedules.initCipher();
			// A new task is saved to the temp table first, because its id comes from that row. The
			// main row is written only after the id is known.
			if (!editing && task.getId() == null) {
				// A new task is sent as an Add under its temp row's CLIENTID, which it also keeps
				// as SERVERID until the server answers with its own id.
				task.setTaskStatus(1);
				task.setServerId("");
				db.saveTempTask(task, "Add", true);
				// The largest CLIENTID in the temp table is taken as the id of the row just saved
				// by saveTempTask.
				Cursor max = db.queryMaxClientId("DB_EAS_TASK_TEMP");
				max.moveToFirst();
				String clientId = max.getString(0);
				max.close();
				// The new temp row was saved with an empty SERVERID at 910, and here it gets the
				// client id.
				db.fillEmptyTempServerIds(clientId);
				task.setServerId(clientId);
				task.setId(clientId);
				db.saveMainTask(task, true);
			} else if (task.getTaskStatus() == 1) {
				// Not yet on the server: the pending Add is sent with the new values.
				db.saveTempTask(task, "Add", false);
				db.saveMainTask(task, false);
			} else {
				// The third argument is true unless the task already had status 2. After this call
				// the status is always 2.
				db.saveTempTask(task, "Update", task.getTaskStatus() != 2);
				task.setTaskStatus(2);
				db.saveMainTask(task, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			SyncSchedules.releaseCipher();
		}
		if (task.getReminderSet() == 1) {
			ReminderManager.getInstance(getApplicationContext()).addReminder(task, false, "");
		} else if (editing) {
			ReminderManager.getInstance(getApplicationContext()).cancelReminder(task.getServerId());
		}
	}

	/** Save: stores the task, then syncs the tasks. */
	final void saveTask() {
		// The rows are written before the sync starts, so the sync thread finds the new values.
		storeTask();
		launchSync();
	}

	/** Shows the progress screen (request 3) and syncs the tasks on SyncWorkerThread. */
	final void launchSync() {
		EASSync.syncCancelled = false;
		Intent progressIntent = new Intent(this, ProgressView.class);
		progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(progressIntent, 3);
		new SyncWorkerThread(this).start();
	}

	/** Runs on SyncWorkerThread: queues task sync command 148, answered on resultHandler. */
	final void runSync() {
		// A partial wake lock keeps the CPU running while the sync runs off the UI thread.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		boolean provision = partnershipPending;
		partnershipPending = false;
		TaskExpList.queueTaskSync(this, account, provision, progressHandler, resultHandler);
	}

	/** After a failed sync the wake lock taken for it is let go; the error path does not. */
	final void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar cal;
		switch (id) {
		// Dialog ids: 1 start date, 2 due date, 4 reminder date, 5 reminder time, 7 priority, 8
		// completion date. Any other id gives null. Managed dialogs are created once and then
		// reused, so each picker opens on the value it had when it was first created.
		case 1:
			cal = toCalendar(startDateText);
			return new DatePickerDialog(this, new StartDateSetListener(this), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		case 2:
			cal = toCalendar(dueDateText);
			return new DatePickerDialog(this, new DueDateSetListener(this), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		case 4:
			cal = toCalendar(reminderDateTime);
			return new DatePickerDialog(this, new TaskAddEditDateSetListener(this), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		case 5:
			cal = toCalendar(reminderDateTime);
			// false selects a 12-hour picker, matching the reminder time text shown at 764.
			return new TimePickerDialog(this, new TaskTimeSetListener(this), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
		case 7:
			// Items in PriorityChoiceListener's order: High, Normal, Low
			return new AlertDialog.Builder(this).setTitle("Priority")
					.setSingleChoiceItems(new String[] { "High", "Normal", "Low" }, 2 - priority, null)
					.setPositiveButton(R.string.ok_button, new PriorityChoiceListener(this))
					.setNegativeButton(R.string.cancel_button, new CancelNoOpListener(this)).create();
		case 8:
			cal = toCalendar(completedDate);
			return new DatePickerDialog(this, new TaskDateSetListener(this), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so clearing dirty here stops the return from a
		// picker or the progress screen from counting as a pause for the PIN check.
		EASSync.dirty = false;
		if (PolicyManager.deviceWipePending) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {}
			finish();
			return;
		}
		switch (requestCode) {
		case 6:
			// The ringtone picker: no pick means the default tone.
			if (resultCode == RESULT_OK) {
				// A null pick, which is the ringtone picker's silent choice, is stored as DEFAULT.
				Uri tone = data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
				reminderTone = tone == null ? "DEFAULT" : tone.toString();
			}
			break;
		case 9:
			if (resultCode == RESULT_OK) {
				// The recurrence screen's REC_DETAILS array replaces all eleven slots at once. On
				// cancel, with no type already saved, the field goes back to None.
				recurrenceDetails = data.getStringArrayExtra("REC_DETAILS");
			} else if (recurrenceDetails[0] == null) {
				recurrenceField.setText(recurrenceOptions[0]);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the form at once: it asks first whether to discard the changes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmDiscard();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// dirty is set at every pause, including one caused by starting a child screen.
		// onActivityResult clears it again for those.
		EASSync.dirty = true;
		pausedAt = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// The same PIN rules as TaskView, after a real pause only.
		if (EASSync.dirty) {
			EASSync.dirty = false;
			boolean screenOff = pinCheckPending;
			pinCheckPending = false;
			PausePinEntry.askIfDue(this, pausedAt, screenOff);
		}
	}
}
