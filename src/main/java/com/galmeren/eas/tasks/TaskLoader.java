/*
 * Builds TaskItem objects from task rows in the local database, either the row looked up by server
 * id or a list of rows chosen by tab name. Both loaders call SyncSchedules.initCipher before
 * querying and release the cipher, together with their database handles, in a finally block. Each
 * row is copied column by column into a TaskItem, and the start, due, completion and reminder
 * columns pass through toIsoDateString, which runs them through EasTimeZoneHelper and reformats
 * them as ISO-style strings. The static calendar field is shared: the tab branches of getTasks
 * write it and clear it before the row loop, and toIsoDateString then reassigns it for each
 * conversion.
 */
package com.galmeren.eas.tasks;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.prefs.InsertionSorter;
import com.galmeren.eas.prefs.SyncSchedules;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Loads task data from the local database. It provides
 * getTasks(Context, String, String) and getTaskByServerId(Context, String).
 */
public final class TaskLoader {

	/**
	 * Scratch calendar shared by getTasks and toIsoDateString; each of them assigns a fresh
	 * Calendar.getInstance() before reading it, so no value carries over between calls.
	 */
	static Calendar calendar;
	/**
	 * Rebuilt on each toIsoDateString call that reaches the formatting step, using the ISO pattern
	 * with a literal .000Z suffix.
	 */
	static SimpleDateFormat isoFormatter;

	/**
	 * Loads the task with the given server id, or null if there is none.
	 */
	public static TaskItem getTaskByServerId(Context context, String serverId) {
		// Both handles are created before the try, so the finally block can close them whether or
		// not the query succeeds.
		CalendarDb cdb = new CalendarDb(context);
		TaskDatabase db = new TaskDatabase(context);
		// Stays null when no row matches or the query throws, and that null is what the caller
		// gets back.
		TaskItem mtb = null;
		try {
			// Paired with releaseCipher in the finally block, so the cipher is released even if
			// the query throws.
			SyncSchedules.initCipher();

			Cursor csr = cdb.queryCalendarRecords(
					"DB_EAS_TASK_MAIN",
					"SERVERID", serverId);

			// Every matching row builds a fresh TaskItem, so if several rows share the server id,
			// the last one read is returned.
			if (csr.moveToFirst()) {
				do {
					mtb = new TaskItem();
					mtb.setServerId(csr
							.getString(csr
									.getColumnIndexOrThrow("SERVERID")));
					mtb.setDataSize(csr
							.getString(csr
									.getColumnIndexOrThrow("DATASIZE")));
					mtb.setNotes(csr
							.getString(csr
									.getColumnIndexOrThrow("NOTES")));
					mtb.setSubject(csr
							.getString(csr
									.getColumnIndexOrThrow("SUBJECT")));

					mtb.setPriority(csr
							.getInt(csr
									.getColumnIndexOrThrow("PRIORITY")));
					mtb.setUtcStartDate(csr
							.getString(csr
									.getColumnIndexOrThrow("UTC_START_DATE")));
					// The display start date is derived from the UTC column just read; a null or
					// malformed UTC value gives a null start date.
					mtb.setStartDate(toIsoDateString(context, mtb.getUtcStartDate()));

					mtb.setUtcDueDate(csr
							.getString(csr
									.getColumnIndexOrThrow("UTC_DUE_DATE")));
					mtb.setDueDate(toIsoDateString(context, mtb.getUtcDueDate()));

					mtb.setComplete(csr
							.getInt(csr
									.getColumnIndexOrThrow("COMPLETE")));
					mtb.setDateCompleted(toIsoDateString(
							context,
							csr.getString(csr
									.getColumnIndexOrThrow("DATE_COMPLETED"))));

					mtb.setSensitivity(csr
							.getInt(csr
									.getColumnIndexOrThrow("SENSITIVITY")));
					mtb.setReminderTime(toIsoDateString(
							context,
							csr.getString(csr
									.getColumnIndexOrThrow("REMINDER_TIME"))));
					mtb.setReminderSet(csr
							.getInt(csr
									.getColumnIndexOrThrow("REMINDER_SET")));

					mtb.setTaskStatus(csr
							.getInt(csr
									.getColumnIndexOrThrow("TASK_STATUS")));
					mtb.setRegenerate(csr
							.getInt(csr
									.getColumnIndexOrThrow("REGENERATE")));
					mtb.setDeadOccur(csr
							.getInt(csr
									.getColumnIndexOrThrow("DEAD_OCCUR")));
					mtb.setRecurType(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_TYPE")));
					mtb.setRecurInterval(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_INTERVAL")));
					mtb.setRecurOccurrence(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					mtb.setRecurDayOfWeek(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					mtb.setRecurDayInMonth(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					mtb.setRecurInstance(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_INSTANCE")));
					mtb.setRecurMonth(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_MONTH")));
					mtb.setRecurUntil(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_UNTIL")));

					mtb.setRecurStart(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_START")));

					mtb.setTaskTone(csr
							.getString(csr
									.getColumnIndexOrThrow("TASK_TONE")));
					mtb.setTaskVib(csr
							.getString(csr
									.getColumnIndexOrThrow("TASK_VIB")));

				} while (csr.moveToNext());
			}
			// Closing is guarded on its own, so a failure here is only logged and mtb is still
			// returned.
			try {
				csr.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			cdb.close();
			db.close();
			SyncSchedules.releaseCipher();
		}

		return mtb;

	}

	/**
	 * 
	 * Gets the tasks for a tab. The overdue and today tabs are additionally
	 * filtered by date.
	 * 
	 * @param tab
	 *            the tab whose tasks are loaded
	 * @param sortType
	 *            the sort order; "subject" is sorted again here
	 * @return TaskItem[] for adapter, or null if there are none
	 */
	public static TaskItem[] getTasks(Context context, String tab,
			String sortType) {

		TaskDatabase db = new TaskDatabase(context);
		Cursor csr = null;
		TaskItem[] ts = null;
		TaskItem tb = null;
		try {
			SyncSchedules.initCipher();

			ArrayList<TaskItem> list = new ArrayList<TaskItem>();
			String date = null;

			// An unrecognised tab leaves csr null, so moveToFirst below throws, the outer catch
			// logs it and null is returned.
			if (tab.equals("tab_active")) {

				// get all active from mainTask db with sortType

				csr = db.queryMainTask(sortType);

			} else if (tab.equals("tab_overdue")) {

				// date holds today as yyyy-MM-dd and date1 holds tomorrow; zero-padded fixed-width
				// strings sort in the same order as the dates they name, and the due-date filter
				// below relies on this.
				calendar = Calendar.getInstance();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				date = formatter.format(calendar.getTime());
				calendar.add(Calendar.DATE, 1);
				String date1 = formatter.format(calendar.getTime());

				// overdue tasks are queried with tomorrow's date and then
				// filtered against today's date below

				csr = db.queryMainByField(date1, sortType);
				// Cleared before the row loop, where toIsoDateString reassigns the shared field.
				calendar = null;

			} else if (tab.equals("tab_complete")) {

				// completed task is get from mainTask;

				csr = db.queryMainTaskRows(sortType);

			} else if (tab.equals("tab_all")) {

				// all task is get from mainTaskDb

				csr = db.queryAllSorted(
						"DB_EAS_TASK_MAIN", sortType);

			} else if (tab.equals("tab_today")) {

				// query from two days before to two days after today, then
				// filter on today's date below

				calendar = Calendar.getInstance();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				date = formatter.format(calendar.getTime());
				// Net offsets: -2 from today gives before2Day, then +4 from there gives today +2
				// for after2Day, a five-day window centred on today.
				calendar.add(Calendar.DATE, -2);
				String before2Day = formatter.format(calendar.getTime());
				calendar.add(Calendar.DATE, 4);
				String after2Day = formatter.format(calendar.getTime());

				csr = db.queryMainTasks(before2Day, after2Day, sortType);
				calendar = null;

			}

			// Rows are copied in the cursor's order, which follows the sortType passed to the
			// query.
			if (csr.moveToFirst()) {
				do {
					tb = new TaskItem();
					tb.setServerId(csr
							.getString(csr
									.getColumnIndexOrThrow("SERVERID")));
					tb.setDataSize(csr
							.getString(csr
									.getColumnIndexOrThrow("DATASIZE")));
					tb.setNotes(csr
							.getString(csr
									.getColumnIndexOrThrow("NOTES")));
					tb.setSubject(csr
							.getString(csr
									.getColumnIndexOrThrow("SUBJECT")));
					String s = "TaskBean@@ " + tb.getSubject();

					tb.setPriority(csr
							.getInt(csr
									.getColumnIndexOrThrow("PRIORITY")));
					tb.setUtcStartDate(csr
							.getString(csr
									.getColumnIndexOrThrow("UTC_START_DATE")));
					tb.setStartDate(toIsoDateString(context, tb.getUtcStartDate()));

					tb.setUtcDueDate(csr
							.getString(csr
									.getColumnIndexOrThrow("UTC_DUE_DATE")));
					tb.setDueDate(toIsoDateString(context, tb.getUtcDueDate()));

					tb.setComplete(csr
							.getInt(csr
									.getColumnIndexOrThrow("COMPLETE")));
					tb.setDateCompleted(toIsoDateString(
							context,
							csr.getString(csr
									.getColumnIndexOrThrow("DATE_COMPLETED"))));

					tb.setSensitivity(csr
							.getInt(csr
									.getColumnIndexOrThrow("SENSITIVITY")));
					tb.setReminderTime(toIsoDateString(
							context,
							csr.getString(csr
									.getColumnIndexOrThrow("REMINDER_TIME"))));
					tb.setReminderSet(csr
							.getInt(csr
									.getColumnIndexOrThrow("REMINDER_SET")));

					tb.setTaskStatus(csr
							.getInt(csr
									.getColumnIndexOrThrow("TASK_STATUS")));
					tb.setRegenerate(csr
							.getInt(csr
									.getColumnIndexOrThrow("REGENERATE")));
					tb.setDeadOccur(csr
							.getInt(csr
									.getColumnIndexOrThrow("DEAD_OCCUR")));
					tb.setRecurType(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_TYPE")));
					tb.setRecurInterval(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_INTERVAL")));
					tb.setRecurOccurrence(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					tb.setRecurDayOfWeek(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					tb.setRecurDayInMonth(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					tb.setRecurInstance(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_INSTANCE")));
					tb.setRecurMonth(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_MONTH")));
					tb.setRecurUntil(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_UNTIL")));

					tb.setRecurStart(csr
							.getString(csr
									.getColumnIndexOrThrow("RECUR_START")));

					tb.setTaskTone(csr
							.getString(csr
									.getColumnIndexOrThrow("TASK_TONE")));
					tb.setTaskVib(csr
							.getString(csr
									.getColumnIndexOrThrow("TASK_VIB")));

					// The due date is the ISO string from toIsoDateString, so its first 10
					// characters are yyyy-MM-dd. Overdue keeps only tasks due strictly before
					// today; for example, day 14 against today's day 15 compares negative and is
					// kept. Tasks without a due date are dropped on both date-filtered tabs.
					if (tab.equals("tab_overdue")) {

						if (tb.getDueDate() != null && !tb.getDueDate().equals("")
								&& tb.getDueDate().substring(0, 10).compareTo(date) < 0) {
							list.add(tb);
						}
					} else if (tab.equals("tab_today")) {

						// Keeps only due dates whose date part equals today, narrowing the
						// five-day query window to a single day.
						if (tb.getDueDate() != null && !tb.getDueDate().equals("")
								&& tb.getDueDate().substring(0, 10).compareTo(date) == 0) {
							list.add(tb);
						}
					} else
						list.add(tb);
				} while (csr.moveToNext());

			}

			csr.close();

			// An empty result becomes null rather than an empty array, as the method's contract
			// states.
			if (list.size() > 0) {
				ts = new TaskItem[list.size()];
				list.toArray(ts);
			} else
				ts = null;

			String ss = "sortType " + sortType;

			// For an empty result ts is null; InsertionSorter.sort swallows the resulting
			// exception, so null is still returned.
			if (sortType.equalsIgnoreCase("subject")) {
				InsertionSorter.sort(ts, new SubjectComparator());
			}

		} catch (Exception e) {
			// Failures are only logged; ts keeps whatever was assigned before the exception, which
			// may still be null.
			e.printStackTrace();

		} finally {
			db.close();
			SyncSchedules.releaseCipher();
		}

		return ts;

	}

	/**
	 * 
	 * Converts a "yyyy-MM-dd HH:mm" string through the time zone helper into
	 * the ISO format "yyyy-MM-dd'T'HH:mm:ss'.000Z'". If the string is empty or
	 * not in that format, null is returned.
	 * 
	 * @param dateString
	 *            the date string to convert
	 */

	private static String toIsoDateString(Context context, String dateString) {

		String dateS = null;

		try {

			// Null and empty input return null without touching the calendar.
			if (dateString != null && !dateString.equals("")) {

				// The input is read by fixed positions: year 0-4, month 5-7, day 8-10, hour 11-13
				// and minute 14-16. The separator characters between them are never checked.
				calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, Integer.parseInt(dateString
						.substring(0, 4)));
				// Calendar months are zero-based, so a month text of 07 is stored as 6.
				calendar.set(Calendar.MONTH,
						Integer.parseInt(dateString.substring(5, 7)) - 1);
				calendar.set(Calendar.DAY_OF_MONTH,
						Integer.parseInt(dateString.substring(8, 10)));

				calendar.set(Calendar.HOUR_OF_DAY,
						Integer.parseInt(dateString.substring(11, 13)));
				calendar.set(Calendar.MINUTE,
						Integer.parseInt(dateString.substring(14, 16)));
				// Seconds are zeroed; milliseconds keep whatever value Calendar.getInstance() gave
				// them.
				calendar.set(Calendar.SECOND, 0);

				// The helper's result is read back at different offsets: year 0-4, month 4-6, day
				// 6-8, hour 9-11 and minute 11-13. It therefore needs at least 13 characters with
				// one separator at index 8, and shorter output throws and yields null.
				dateS = EasTimeZoneHelper.getInstance(context)
						.formatWithZone(calendar.getTimeInMillis(), false);

				calendar = null;
				calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, Integer.parseInt(dateS.substring(0,
						4)));
				calendar.set(Calendar.MONTH,
						Integer.parseInt(dateS.substring(4, 6)) - 1);
				calendar.set(Calendar.DAY_OF_MONTH,
						Integer.parseInt(dateS.substring(6, 8)));
				calendar.set(Calendar.HOUR_OF_DAY,
						Integer.parseInt(dateS.substring(9, 11)));
				calendar.set(Calendar.MINUTE,
						Integer.parseInt(dateS.substring(11, 13)));
				calendar.set(Calendar.SECOND, 0);
				// The .000Z suffix is literal text, so the fields are written as set in the
				// default time zone, with milliseconds shown as zero.
				isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");

				return isoFormatter.format(calendar.getTime());
			} else
				return null;

		} catch (Exception e) {
			// Parse failures, strings that are too short and helper errors all end up here as
			// null.
			return null;

		}

	}
}
