package com.galmeren.eas.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.prefs.SyncSchedules;

import java.util.Vector;

/**
 * Applies the Tasks collection of a decoded Sync response to the local task tables, and reads the
 * task of an ItemOperations fetch. In a decoded response each element stands as (char) 29 + name +
 * (char) 30 (an empty element has "/" before the 30), followed by its text, if it has any.
 */
final class SyncResponseHandler {

	/**
	 * One shared instance keeps the item being read in fields, so two responses must not be
	 * applied at the same time.
	 */
	private static SyncResponseHandler instance = null;

	// The item being read: its command, ids, status and fields.
	private String command;
	private boolean inResponses;
	private String serverId;
	private String clientId;
	private String status;
	private TaskItem task;

	static SyncResponseHandler getInstance() {
		if (instance == null) {
			instance = new SyncResponseHandler();
		}
		return instance;
	}

	/**
	 * For example tag("Add") is (char) 29 + "Add" + (char) 30, five characters in all.
	 */
	private static String tag(String name) {
		return (char) 29 + name + (char) 30;
	}

	/** The text after the element at index, or "" when the next token is another element. */
	private static String valueAt(Vector response, int index) {
		if (index + 1 < response.size()) {
			String next = response.elementAt(index + 1).toString();
			// An empty token counts as text and gives ""; other text is trimmed.
			if (next.length() == 0 || next.charAt(0) != (char) 29) {
				return next.trim();
			}
		}
		return "";
	}

	private static int toInt(String value, int fallback) {
		try {
			// Empty or non-numeric text gives the fallback, so an empty Importance gives 1,
			// normal.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Sets the field of the task that the element at index names; other elements are skipped. */
	private static void readField(TaskItem task, Vector response, int index) {
		// An empty element ends in "/" + (char) 30, matches no tag, and leaves the field as it
		// was.
		String name = response.elementAt(index).toString();
		String value = valueAt(response, index);
		if (name.equals(tag("Subject"))) task.setSubject(value);
		// Body holds the text in protocol 2.5; from 12.0 on it is a container and Data has the text.
		else if (name.equals(tag("Data")) || (name.equals(tag("Body")) && value.length() > 0)) task.setNotes(value);
		else if (name.equals(tag("EstimatedDataSize")) || name.equals(tag("BodySize"))) task.setDataSize(value);
		else if (name.equals(tag("Importance"))) task.setPriority(toInt(value, 1));
		else if (name.equals(tag("UTCStartDate"))) task.setUtcStartDate(value);
		else if (name.equals(tag("StartDate"))) task.setStartDate(value);
		else if (name.equals(tag("UTCDueDate"))) task.setUtcDueDate(value);
		else if (name.equals(tag("DueDate"))) task.setDueDate(value);
		else if (name.equals(tag("Complete"))) task.setComplete(toInt(value, 0));
		else if (name.equals(tag("DateCompleted"))) task.setDateCompleted(value);
		else if (name.equals(tag("Sensitivity"))) task.setSensitivity(toInt(value, 0));
		else if (name.equals(tag("ReminderSet"))) task.setReminderSet(toInt(value, 0));
		else if (name.equals(tag("ReminderTime"))) task.setReminderTime(value);
		else if (name.equals(tag("RecurrenceType"))) task.setRecurType(value);
		else if (name.equals(tag("Start"))) task.setRecurStart(value);
		else if (name.equals(tag("Recurrence_Until"))) task.setRecurUntil(value);
		else if (name.equals(tag("Recurrence_Occurrences"))) task.setRecurOccurrence(value);
		else if (name.equals(tag("Recurrence_Interval"))) task.setRecurInterval(value);
		else if (name.equals(tag("Recurrence_DayOfWeek"))) task.setRecurDayOfWeek(value);
		else if (name.equals(tag("Recurrence_DayOfMonth"))) task.setRecurDayInMonth(value);
		else if (name.equals(tag("Recurrence_WeekOfMonth"))) task.setRecurInstance(value);
		else if (name.equals(tag("Recurrence_MonthOfYear"))) task.setRecurMonth(value);
		else if (name.equals(tag("Regenerate"))) task.setRegenerate(toInt(value, 0));
		else if (name.equals(tag("DeadOccur"))) task.setDeadOccur(toInt(value, 0));
	}

	/** Reads the task of an ItemOperations Fetch response. */
	final TaskItem parseTaskItem(Vector response, AccountSettings settings) {
		TaskItem fetched = new TaskItem();
		// Without Properties the index is -1 and the loop is skipped, so only the server id is
		// set.
		int properties = response.indexOf(tag("Properties"));
		int idIndex = response.indexOf(tag("ServerId"));
		if (idIndex >= 0) {
			fetched.setServerId(valueAt(response, idIndex));
		}
		// Every element after Properties is read, up to the end of the response.
		for (int i = properties + 1; properties >= 0 && i < response.size(); i++) {
			readField(fetched, response, i);
		}
		return fetched;
	}

	/**
	 * Stores the tasks the server added or changed, removes those it deleted, and gives the tasks
	 * added here the server ids from the Responses.
	 */
	final void applyResponse(Context context, Vector response, AccountSettings settings, Handler progressHandler) {
		apply(context, response, false);
	}

	/**
	 * Does what applyResponse does for the answer to the pushed changes, then drops the pushed
	 * updates and deletes from the temp table and marks the updated tasks as in step.
	 */
	final void applyDeletes(Context context, Vector response, AccountSettings settings, Handler progressHandler) {
		apply(context, response, true);
	}

	private void apply(Context context, Vector response, boolean pushed) {
		TaskDatabase db = new TaskDatabase(context);
		try {
			// Released in finally, so the pair holds even when parsing throws.
			SyncSchedules.initCipher();
			command = null;
			inResponses = false;
			boolean inCommands = false;
			for (int i = 0; i < response.size(); i++) {
				String name = response.elementAt(i).toString();
				if (name.length() == 0 || name.charAt(0) != (char) 29) {
					continue;
				}
				// Each of these ends the item before it. A Collection clears both flags, so its
				// own elements before Commands or Responses are skipped.
				if (name.equals(tag("Commands")) || name.equals(tag("Responses")) || name.equals(tag("Collection"))) {
					finishItem(context, db);
					inCommands = name.equals(tag("Commands"));
					inResponses = name.equals(tag("Responses"));
				} else if (!inCommands && !inResponses) {
					continue;
				} else if (name.equals(tag("Add")) || name.equals(tag("Change"))
						|| name.equals(tag("Delete")) || name.equals(tag("SoftDelete"))) {
					finishItem(context, db);
					// Strips the two marks, giving "Add" from its five-character tag.
					command = name.substring(1, name.length() - 1);
					serverId = "";
					clientId = "";
					status = "";
					task = new TaskItem();
				} else if (command == null) {
					continue;
				} else if (name.equals(tag("ServerId"))) {
					serverId = valueAt(response, i);
					task.setServerId(serverId);
				} else if (name.equals(tag("ClientId"))) {
					clientId = valueAt(response, i);
				} else if (name.equals(tag("Status"))) {
					status = valueAt(response, i);
				} else if (inCommands) {
					readField(task, response, i);
				}
			}
			// The last item has no command tag after it to close it.
			finishItem(context, db);
			// Temp rows are dropped only after the whole response is applied; when an exception is
			// thrown this step is skipped and they stay.
			if (pushed) {
				db.deleteByField("DB_EAS_TASK_TEMP", "OFF_TYPE", "Update");
				db.deleteByField("DB_EAS_TASK_TEMP", "OFF_TYPE", "Delete");
				db.resetTaskStatus("DB_EAS_TASK_MAIN");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			task = null;
			command = null;
			db.close();
			SyncSchedules.releaseCipher();
		}
	}

	/** Applies the item read so far, if any. */
	private void finishItem(Context context, TaskDatabase db) {
		// An item with no ServerId is dropped.
		if (command == null || serverId.length() == 0) {
			command = null;
			return;
		}
		if (inResponses) {
			// A local add that the server took: the row and its reminder get the server id.
			if (command.equals("Add") && status.equals("1") && clientId.length() > 0) {
				// "0" marks the row as in step with the server.
				db.updateTaskStatus("DB_EAS_TASK_MAIN", clientId, serverId, "0");
				db.updateInTransaction("SERVERID", clientId, "DB_EAS_TASK_REM", new String[] { "SERVERID" }, new String[] { serverId });
				db.deleteByField("DB_EAS_TASK_TEMP", "CLIENTID", clientId);
			}
		} else if (command.equals("Add") || command.equals("Change")) {
			// The reminder tone and vibration are chosen here, so an existing row keeps them.
			Cursor cursor = db.queryRowsByColumn("DB_EAS_TASK_MAIN", "SERVERID", serverId);
			boolean exists = cursor.moveToFirst();
			if (exists) {
				task.setTaskTone(cursor.getString(cursor.getColumnIndexOrThrow("TASK_TONE")));
				task.setTaskVib(cursor.getString(cursor.getColumnIndexOrThrow("TASK_VIB")));
			}
			cursor.close();
			// The second argument is true when no row has this server id yet.
			db.saveMainTask(task, !exists);
			// Reminders are removed and made again from the new fields, so a reminder cleared on
			// the server goes here too.
			db.deleteByField("DB_EAS_TASK_REM", "SERVERID", serverId);
			if (task.getReminderSet() == 1 && task.getReminderTime().length() > 0) {
				ReminderManager.getInstance(context).addReminder(task, true, "");
			}
		} else {
			// Delete and SoftDelete both remove the task and its reminders here.
			db.deleteByField("DB_EAS_TASK_MAIN", "SERVERID", serverId);
			db.deleteByField("DB_EAS_TASK_REM", "SERVERID", serverId);
		}
		command = null;
	}
}
