package com.galmeren.gapp.ui.activity.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.tasks.ReminderManager;
import com.galmeren.eas.tasks.TaskItem;
import com.galmeren.eas.tasks.TaskLoader;
import com.galmeren.gapp.ui.activity.R;

import com.galmeren.gapp.ui.activity.contact.ContactScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Task jobs that run without a server, through the screens' own listeners and threads. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
	private Application app;
	/**
	 * The time and the Z are literal text, so this is the local date written as midnight.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00'.000Z'").format(Calendar.getInstance().getTime());

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// ReminderManager keeps the context it was first made with; each test has a new application.
		Field reminders = ReminderManager.class.getDeclaredField("instance");
		reminders.setAccessible(true);
		reminders.set(null, null);
		ContactScreensTest.createTables(app);
		TaskItem task = new TaskItem();
		task.setServerId("T1");
		task.setSubject("Pay rent");
		task.setDataSize("0");
		// This priority is shown as "High" in the task view.
		task.setPriority(2);
		task.setStartDate(today);
		task.setUtcStartDate(today);
		task.setDueDate(today);
		task.setUtcDueDate(today);
		TaskDatabase db = new TaskDatabase(app);
		db.saveMainTask(task, true);
		db.close();
		// A static field, set so that the list opens on the tab holding today's task.
		TaskExpList.currentTab = "tab_today";
	}

	/**
	 * Waits up to 500 × 10 ms = 5 s, running the looper each turn. It does not fail on timeout;
	 * the assertions after it do.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The cursor is not closed and lives until the test ends.
	 */
	private Cursor rows(String table, String serverId) {
		return new TaskDatabase(app).queryTaskRows(table, "SERVERID", serverId);
	}

	private static AlertDialog latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private TaskView openTask() {
		// TaskView reads the task at TASK_POS from this static array, so the array is loaded
		// first. Position 0 is the one stored task.
		TaskExpList.tasks = TaskLoader.getTasks(app, "tab_all", "DUE_DATE");
		return Robolectric.buildActivity(TaskView.class, new Intent().putExtra("TASK_POS", 0)).setup().get();
	}

	@Test
	public void tasksAreListedInTheirGroupAndOneOpens() throws Exception {
		final TaskExpList list = Robolectric.buildActivity(TaskExpList.class, new Intent()).setup().get();
		waitFor(() -> ((TaskFolderGroup) TaskExpList.adapter.getGroup(0)).children.size() == 1);
		TaskFolderGroup group = (TaskFolderGroup) TaskExpList.adapter.getGroup(0);
		assertEquals("Tasks", group.title);
		assertEquals("Pay rent", ((TaskItem) group.children.get(0)).getSubject());

		// Group 0, child 0, as a tap on the first task would give.
		list.onChildClick(TaskExpList.taskList, null, 0, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(TaskView.class.getName(), open.getComponent().getClassName());
		TaskView view = Robolectric.buildActivity(TaskView.class, open).setup().get();
		assertEquals("Pay rent", ((TextView) view.findViewById(R.id.txtTaskViewSubject)).getText().toString());
		assertEquals("High", ((TextView) view.findViewById(R.id.txtTaskViewPriority)).getText().toString());
	}

	@Test
	public void addedTaskIsStoredForTheNextSync() {
		TaskAddEdit add = Robolectric.buildActivity(TaskAddEdit.class, new Intent()).setup().get();
		((EditText) add.findViewById(R.id.txtTaskSubject)).setText("Call Ann");
		add.findViewById(R.id.btnTaskSave).performClick();

		Cursor temp = new TaskDatabase(app).queryTaskRows("DB_EAS_TASK_TEMP", "OFF_TYPE", "Add");
		assertEquals(1, temp.getCount());
		temp.moveToFirst();
		// A new task's SERVERID is set to its client id, so rows() finds it by that id.
		String clientId = temp.getString(temp.getColumnIndex("CLIENTID"));
		assertEquals(clientId, temp.getString(temp.getColumnIndex("SERVERID")));
		// TASK_STATUS is 1 for an added task; an edit sets it to 2.
		assertEquals(1, temp.getInt(temp.getColumnIndex("TASK_STATUS")));
		Cursor main = rows("DB_EAS_TASK_MAIN", clientId);
		main.moveToFirst();
		assertEquals("Call Ann", main.getString(main.getColumnIndex("SUBJECT")));
		assertEquals(1, main.getInt(main.getColumnIndex("TASK_STATUS")));
		// Saving goes on to the task sync behind the progress screen.
		assertEquals("com.galmeren.gapp.ui.activity.ProgressView", shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void taskAddedWithoutNotesOpensShowingItsFields() {
		TaskAddEdit add = Robolectric.buildActivity(TaskAddEdit.class, new Intent()).setup().get();
		((EditText) add.findViewById(R.id.txtTaskSubject)).setText("Call Ann");
		add.findViewById(R.id.btnTaskSave).performClick();
		// Sorted by subject, "Call Ann" comes before "Pay rent" and so sits at position 0.
		TaskExpList.tasks = TaskLoader.getTasks(app, "tab_all", "SUBJECT");
		TaskView view = Robolectric.buildActivity(TaskView.class, new Intent().putExtra("TASK_POS", 0)).setup().get();
		assertEquals("Call Ann", ((TextView) view.findViewById(R.id.txtTaskViewSubject)).getText().toString());
	}

	@Test
	public void taskWithEmptySubjectGetsTheCodesMessage() {
		TaskAddEdit add = Robolectric.buildActivity(TaskAddEdit.class, new Intent()).setup().get();
		// Saving with no subject stops at a dialog and queues nothing.
		add.findViewById(R.id.btnTaskSave).performClick();
		assertEquals("Subject must not be empty", shadowOf(latestDialog()).getMessage().toString());
		assertEquals(0, new TaskDatabase(app).queryTaskRows("DB_EAS_TASK_TEMP", "OFF_TYPE", "Add").getCount());
	}

	@Test
	public void editedTaskIsMarkedCompleteWithNewPriority() {
		TaskExpList.tasks = TaskLoader.getTasks(app, "tab_all", "DUE_DATE");
		TaskAddEdit edit = Robolectric.buildActivity(TaskAddEdit.class, new Intent().putExtra("TASK_POS", 0)).setup().get();
		assertEquals("Pay rent", ((EditText) edit.findViewById(R.id.txtTaskSubject)).getText().toString());
		edit.findViewById(R.id.txtTaskPriority).performClick();
		AlertDialog priority = latestDialog();
		// Item 2 is "Low", stored as PRIORITY 0. The stored priority of 2 was shown as "High".
		shadowOf(priority).clickOnItem(2);
		priority.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Low", ((EditText) edit.findViewById(R.id.txtTaskPriority)).getText().toString());
		edit.findViewById(R.id.chkTaskCompleted).performClick();
		edit.findViewById(R.id.btnTaskSave).performClick();

		Cursor main = rows("DB_EAS_TASK_MAIN", "T1");
		main.moveToFirst();
		assertEquals(1, main.getInt(main.getColumnIndex("COMPLETE")));
		assertEquals(0, main.getInt(main.getColumnIndex("PRIORITY")));
		assertEquals(2, main.getInt(main.getColumnIndex("TASK_STATUS")));
		Cursor temp = rows("DB_EAS_TASK_TEMP", "T1");
		temp.moveToFirst();
		// The edit is queued as an Update for the next sync.
		assertEquals("Update", temp.getString(temp.getColumnIndex("OFF_TYPE")));
	}

	@Test
	public void deletedTaskLeavesTheListAndIsQueuedForTheServer() {
		TaskView view = openTask();
		// Menu item 1 deletes the task after a confirmation.
		view.onOptionsItemSelected(new RoboMenuItem(1));
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The row leaves the main table, and a Delete is queued in the temp table.
		assertEquals(0, rows("DB_EAS_TASK_MAIN", "T1").getCount());
		Cursor temp = rows("DB_EAS_TASK_TEMP", "T1");
		temp.moveToFirst();
		assertEquals("Delete", temp.getString(temp.getColumnIndex("OFF_TYPE")));
		assertTrue(view.isFinishing());
	}

	@Test
	public void weeklyRecurrenceOnChosenDaysIsReturned() {
		TaskRecurrenceTypes types = Robolectric.buildActivity(TaskRecurrenceTypes.class, new Intent()
				.putExtra("REC_TYPE", "Weekly").putExtra("REC_SDATE", "2030-01-07T00:00:00.000Z")
				.putExtra("REC_EDATE", "2030-01-07T00:00:00.000Z")).setup().get();
		// The start date is a Monday, so Monday comes already checked.
		assertEquals("Monday", ((EditText) types.findViewById(R.id.txtTaskWeekDays)).getText().toString());
		types.findViewById(R.id.txtTaskWeekDays).performClick();
		AlertDialog days = latestDialog();
		// Item 3 is Wednesday, counting from Sunday as 0.
		shadowOf(days).clickOnItem(3);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Monday,Wednesday", ((EditText) types.findViewById(R.id.txtTaskWeekDays)).getText().toString());
		((EditText) types.findViewById(R.id.txtOccCount)).setText("4");
		types.findViewById(R.id.radio_end_after).performClick();
		types.findViewById(R.id.btnRecDone).performClick();

		String[] details = shadowOf(types).getResultIntent().getStringArrayExtra("REC_DETAILS");
		assertEquals("1", details[0]);
		assertEquals("1", details[1]);
		// Day mask with Sunday = 1, Monday = 2, Tuesday = 4, Wednesday = 8. Monday + Wednesday
		// gives 2 + 8 = 10.
		assertEquals("10", details[2]);
		// The occurrence count typed above.
		assertEquals("4", details[7]);
		assertTrue(types.isFinishing());
	}

	@Test
	public void recurrenceEndingOnTheLastDayOfAMonthIsStoredAsTheNextFirstAndKeptOnResave() {
		Intent weekly = new Intent().putExtra("REC_TYPE", "Weekly").putExtra("REC_SDATE", "2030-01-07T00:00:00.000Z")
				.putExtra("REC_EDATE", "2030-01-07T00:00:00.000Z");
		TaskRecurrenceTypes types = Robolectric.buildActivity(TaskRecurrenceTypes.class, new Intent(weekly)).setup().get();
		types.findViewById(R.id.txtEndDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The last day of January is chosen. The stored end is the next day, 2030-02-01.
		date.updateDate(2030, Calendar.JANUARY, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		types.findViewById(R.id.radio_end_by).performClick();
		types.findViewById(R.id.btnRecDone).performClick();
		String[] details = shadowOf(types).getResultIntent().getStringArrayExtra("REC_DETAILS");
		// The stored end is the day after the chosen one.
		assertTrue(details[6], details[6].startsWith("2030-02-01T"));

		TaskRecurrenceTypes reopened = Robolectric.buildActivity(TaskRecurrenceTypes.class,
				new Intent(weekly).putExtra("REC_DETAILS", details)).setup().get();
		// When the screen is reopened, the day before the stored end is shown again.
		assertEquals("Thu 1/31/2030", ((EditText) reopened.findViewById(R.id.txtEndDate)).getText().toString());
		reopened.findViewById(R.id.btnRecDone).performClick();
		String[] resaved = shadowOf(reopened).getResultIntent().getStringArrayExtra("REC_DETAILS");
		// Saving without changes must not add another day: the end stays 2030-02-01, not
		// 2030-02-02.
		assertTrue(resaved[6], resaved[6].startsWith("2030-02-01T"));
	}

	@Test
	public void recurrenceEndingAfterNoOccurrencesIsRefused() {
		TaskRecurrenceTypes types = Robolectric.buildActivity(TaskRecurrenceTypes.class, new Intent()
				.putExtra("REC_TYPE", "Daily").putExtra("REC_SDATE", "2030-01-07T00:00:00.000Z")
				.putExtra("REC_EDATE", "2030-01-07T00:00:00.000Z")).setup().get();
		((EditText) types.findViewById(R.id.txtOccCount)).setText("0");
		types.findViewById(R.id.radio_end_after).performClick();
		types.findViewById(R.id.btnRecDone).performClick();
		assertEquals("Enter NonZero value", shadowOf(latestDialog()).getMessage().toString());
		assertTrue(!types.isFinishing());
	}

	@Test
	public void firedReminderIsShownAndDismissed() throws Exception {
		TaskExpList.tasks = TaskLoader.getTasks(app, "tab_all", "DUE_DATE");
		TaskAddEdit edit = Robolectric.buildActivity(TaskAddEdit.class, new Intent().putExtra("TASK_POS", 0)).setup().get();
		// Turns the reminder on, set for tomorrow at 9:00.
		edit.findViewById(R.id.chkTaskReminder).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		edit.findViewById(R.id.txtTaskReminderDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		edit.findViewById(R.id.txtTaskReminderTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("09:00 AM", ((EditText) edit.findViewById(R.id.txtTaskReminderTime)).getText().toString());
		edit.findViewById(R.id.btnTaskSave).performClick();

		// The alarm set for the reminder goes off.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// This is the only alarm set; send() fires its PendingIntent as the system would.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		// The reminder that went off is marked FIRED in the reminders table.
		Cursor fired = new TaskDatabase(app).queryRemindersByMinsField("REM_STATUS", "FIRED");
		assertEquals(1, fired.getCount());

		TaskReminderView reminders = Robolectric.buildActivity(TaskReminderView.class, new Intent()).setup().get();
		ListView list = (ListView) reminders.findViewById(R.id.listEventReminder);
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("Pay rent"));
		// Set directly, as a long press on row 0 would set it.
		reminders.selectedPosition = 0;
		// Menu item 1 dismisses the reminder after a confirmation. It then leaves the FIRED list,
		// and the screen closes.
		reminders.onContextItemSelected(new RoboMenuItem(1));
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, new TaskDatabase(app).queryRemindersByMinsField("REM_STATUS", "FIRED").getCount());
		assertTrue(reminders.isFinishing());
	}

	/** Gives the task a reminder tomorrow at the hour, stored as a sync stores it. */
	private void remindTomorrow(TaskItem task, boolean isNew, String hour) {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		task.setReminderSet(1);
		task.setReminderTime(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + "T" + hour + ":00:00.000Z");
		TaskDatabase db = new TaskDatabase(app);
		db.saveMainTask(task, isNew);
		db.close();
		// Schedules the alarm, as a sync does.
		ReminderManager.getInstance(app).addReminder(task, true, "");
	}

	@Test
	public void alarmLeftAfterACancelledReminderFiresForTheOtherTask() throws Exception {
		TaskExpList.tasks = TaskLoader.getTasks(app, "tab_all", "DUE_DATE");
		// The rent task is already stored, so it is saved as an update; the second task is saved
		// as new.
		remindTomorrow(TaskExpList.tasks[0], false, "08");
		TaskItem water = new TaskItem();
		water.setServerId("T2");
		water.setSubject("Water plants");
		water.setDataSize("0");
		water.setStartDate(today);
		water.setUtcStartDate(today);
		water.setDueDate(today);
		water.setUtcDueDate(today);
		remindTomorrow(water, true, "09");

		// The rent's reminder is switched off in its edit screen.
		TaskAddEdit edit = Robolectric.buildActivity(TaskAddEdit.class, new Intent().putExtra("TASK_POS", 0)).setup().get();
		assertEquals("Pay rent", ((EditText) edit.findViewById(R.id.txtTaskSubject)).getText().toString());
		// Unchecking the box turns off the 08:00 reminder.
		edit.findViewById(R.id.chkTaskReminder).performClick();
		edit.findViewById(R.id.btnTaskSave).performClick();

		// The app's process is gone by the time the alarm goes off.
		Field reminders = ReminderManager.class.getDeclaredField("instance");
		reminders.setAccessible(true);
		reminders.set(null, null);
		// The next alarm still scheduled is the one left for the other task.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		Cursor fired = new TaskDatabase(app).queryRemindersByMinsField("REM_STATUS", "FIRED");
		assertEquals(1, fired.getCount());
		fired.moveToFirst();
		// Only the 09:00 reminder of T2 fires; the reminder that was turned off does not come
		// back.
		assertEquals("T2", fired.getString(fired.getColumnIndex("SERVERID")));
	}
}
