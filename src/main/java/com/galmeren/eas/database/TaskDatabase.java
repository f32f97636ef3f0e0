/*
 * Maps task and reminder data onto three tables, DB_EAS_TASK_MAIN, DB_EAS_TASK_TEMP and
 * DB_EAS_TASK_REM, by handing table and column names to helpers inherited from EasDatabase. The
 * save methods build two parallel string arrays, where slot i of the names pairs with slot i of
 * the values. A boolean from the caller then chooses between inserting a row and updating the rows
 * whose SERVERID matches. Non-text values become text by appending "". Most query and delete
 * methods only add a fixed table name to their arguments and return the helper's cursor unchanged.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;
import com.galmeren.eas.tasks.TaskItem;

public final class TaskDatabase extends EasDatabase {

	public TaskDatabase(Context context) {
		super (context);
	}

	/**
	 * The empty REM_STATUS value passed here is the value saveReminderRecord writes into that
	 * column on both insert and update; it is passed together with rem_mins for the REM_MINS
	 * column.
	 */
	public final Cursor queryReminderByMinutes(long rem_mins) {		
		return queryRowsByFieldAndLong("DB_EAS_TASK_REM", "REM_STATUS", "", "REM_MINS", rem_mins);
	}
		
	public final Cursor queryMainTasks(String whereClause, String repRecur, String filterType) {
		return queryOpenTasksBetween("DB_EAS_TASK_MAIN", whereClause, repRecur, filterType);
	}
	
	/**
	 * Makes one clearTable call per table this class names: main first, then temp, then reminders.
	 */
	public final void clearAllTables() {
		clearTable("DB_EAS_TASK_MAIN");
		clearTable("DB_EAS_TASK_TEMP");
		clearTable("DB_EAS_TASK_REM");
	}

	public final void saveTempTask(TaskItem tempTask, String offItemType, boolean isInsert) {
		//insert or update a row of the temp task table, keyed by server id
		String[] columnNames = new String[27];
		// Both arrays have 27 slots and must stay aligned: a column added here needs its value at
		// the same index below, or insertRow and updateInTransaction pair names with the wrong
		// values.
		String[] columnValues = new String[27];
		
		columnNames[0] = "SERVERID";
		columnNames[1] = "DATASIZE";
		columnNames[2] = "NOTES";
		columnNames[3] = "SUBJECT";
		columnNames[4] = "PRIORITY";
		columnNames[5] = "UTC_START_DATE";
		columnNames[6] = "START_DATE";
		columnNames[7] = "UTC_DUE_DATE";
		columnNames[8] = "DUE_DATE";
		columnNames[9] = "COMPLETE";
		columnNames[10] = "DATE_COMPLETED";
		columnNames[11] = "SENSITIVITY";
		columnNames[12] = "REMINDER_TIME";
		columnNames[13] = "REMINDER_SET";
		columnNames[14] = "TASK_STATUS";
		// OFF_TYPE appears only in the temp layout; saveMainTask writes no such column.
		columnNames[15] = "OFF_TYPE";
		columnNames[16] = "REGENERATE";
		columnNames[17] = "DEAD_OCCUR";
		columnNames[18] = "RECUR_TYPE";
		columnNames[19] = "RECUR_INTERVAL";
		columnNames[20] = "RECUR_OCCURRENCE";
		columnNames[21] = "RECUR_DAY_OF_WEEK";
		columnNames[22] = "RECUR_DAY_IN_MONTH";
		columnNames[23] = "RECUR_INSTANCE";
		columnNames[24] = "RECUR_MONTH";
		columnNames[25] = "RECUR_UNTIL";
		columnNames[26] = "RECUR_START";

		// Slot 0 is also the update key, so on an update the SERVERID column is rewritten with the
		// same value it was matched by.
		columnValues[0] = tempTask.getServerId();
		columnValues[1] = tempTask.getDataSize();
		columnValues[2] = tempTask.getNotes();
		columnValues[3] = tempTask.getSubject();
		// Appending "" turns the getter's value into text, so a priority of 2 is stored as "2";
		// the other non-text getters below use the same pattern.
		columnValues[4] = tempTask.getPriority() + "";
		columnValues[5] = tempTask.getUtcStartDate();
		columnValues[6] = tempTask.getStartDate();
		columnValues[7] = tempTask.getUtcDueDate();
		columnValues[8] = tempTask.getDueDate();
		columnValues[9] = tempTask.getComplete() + "";
		columnValues[10] = tempTask.getDateCompleted();
		columnValues[11] = tempTask.getSensitivity() + "";
		columnValues[12] = tempTask.getReminderTime();
		columnValues[13] = tempTask.getReminderSet() + "";
		columnValues[14] = tempTask.getTaskStatus() + "";
		// The off type comes from the caller rather than from the task object.
		columnValues[15] = offItemType;
		columnValues[16] = tempTask.getRegenerate() + "";
		columnValues[17] = tempTask.getDeadOccur() + "";
		columnValues[18] = tempTask.getRecurType();
		columnValues[19] = tempTask.getRecurInterval();
		columnValues[20] = tempTask.getRecurOccurrence();
		columnValues[21] = tempTask.getRecurDayOfWeek();
		columnValues[22] = tempTask.getRecurDayInMonth();
		columnValues[23] = tempTask.getRecurInstance();
		columnValues[24] = tempTask.getRecurMonth();
		columnValues[25] = tempTask.getRecurUntil();
		columnValues[26] = tempTask.getRecurStart();
					

		// isInsert picks between adding a new row and rewriting the rows whose SERVERID equals the
		// task's server id; on the update path all 27 columns are passed.
		if (isInsert) {
			insertRow("DB_EAS_TASK_TEMP", columnNames, columnValues);
		}
		else {
			
			updateInTransaction("SERVERID", 
					              tempTask.getServerId(), 
					              "DB_EAS_TASK_TEMP", 
					              columnNames, 
					              columnValues);
		}
	}
	
	public final void saveMainTask(TaskItem tempTask, boolean isInsert) {
		//insert or update a row of the main task table, keyed by server id
		String[] columnNames = new String[28];
		// 28 slots: the temp layout without OFF_TYPE, plus TASK_TONE and TASK_VIB.
		String[] columnValues = new String[28];
		
		columnNames[0] = "SERVERID";
		columnNames[1] = "DATASIZE";
		columnNames[2] = "NOTES";
		columnNames[3] = "SUBJECT";
		columnNames[4] = "PRIORITY";
		columnNames[5] = "UTC_START_DATE";
		columnNames[6] = "START_DATE";
		columnNames[7] = "UTC_DUE_DATE";
		columnNames[8] = "DUE_DATE";
		columnNames[9] = "COMPLETE";
		columnNames[10] = "DATE_COMPLETED";
		columnNames[11] = "SENSITIVITY";
		columnNames[12] = "REMINDER_TIME";
		columnNames[13] = "REMINDER_SET";
		columnNames[14] = "TASK_STATUS";
		columnNames[15] = "REGENERATE";
		columnNames[16] = "DEAD_OCCUR";
		columnNames[17] = "RECUR_TYPE";
		columnNames[18] = "RECUR_INTERVAL";
		columnNames[19] = "RECUR_OCCURRENCE";
		columnNames[20] = "RECUR_DAY_OF_WEEK";
		columnNames[21] = "RECUR_DAY_IN_MONTH";
		columnNames[22] = "RECUR_INSTANCE";
		columnNames[23] = "RECUR_MONTH";
		columnNames[24] = "RECUR_UNTIL";
		// TASK_TONE and TASK_VIB sit before RECUR_START, so RECUR_START is index 27 here but 26 in
		// saveTempTask; lines copied between the two methods need their indices adjusted.
		columnNames[25] = "TASK_TONE";
		columnNames[26] = "TASK_VIB";
		columnNames[27] = "RECUR_START";


		columnValues[0] = tempTask.getServerId();
		columnValues[1] = tempTask.getDataSize();
		columnValues[2] = tempTask.getNotes();
		columnValues[3] = tempTask.getSubject();
		columnValues[4] = tempTask.getPriority() + "";
		columnValues[5] = tempTask.getUtcStartDate();
		columnValues[6] = tempTask.getStartDate();
		columnValues[7] = tempTask.getUtcDueDate();
		columnValues[8] = tempTask.getDueDate();
		columnValues[9] = tempTask.getComplete() + "";
		columnValues[10] = tempTask.getDateCompleted();
		columnValues[11] = tempTask.getSensitivity() + "";
		columnValues[12] = tempTask.getReminderTime();
		columnValues[13] = tempTask.getReminderSet() + "";
		columnValues[14] = tempTask.getTaskStatus() + "";
		columnValues[15] = tempTask.getRegenerate() + "";
		columnValues[16] = tempTask.getDeadOccur() + "";
		columnValues[17] = tempTask.getRecurType();
		columnValues[18] = tempTask.getRecurInterval();
		columnValues[19] = tempTask.getRecurOccurrence();
		columnValues[20] = tempTask.getRecurDayOfWeek();
		columnValues[21] = tempTask.getRecurDayInMonth();
		columnValues[22] = tempTask.getRecurInstance();
		columnValues[23] = tempTask.getRecurMonth();
		columnValues[24] = tempTask.getRecurUntil();
		columnValues[25] = tempTask.getTaskTone();
		columnValues[26] = tempTask.getTaskVib();
		columnValues[27] = tempTask.getRecurStart();
		
		// The same insert-or-update choice as in saveTempTask, made against the main table.
		if (isInsert) {
			insertRow("DB_EAS_TASK_MAIN", columnNames, columnValues);
		}
		else {
			updateInTransaction("SERVERID", tempTask.getServerId(), 
					                 "DB_EAS_TASK_MAIN", 
					                 columnNames, columnValues);

		}
	}
	
	/**
	 * Runs the given SQL statement (callers pass create table statements). Any exception from
	 * execSql is swallowed, so callers cannot tell whether it ran.
	 */
	public final void deleteTaskSafely(String serverId) {
		try {
			execSql(serverId);
		}
		catch (Exception e) {
			//ignored
		}
	}

	/**
	 * Forwards the reminder table name, with both arguments unchanged, to markReminderFired.
	 */
	public final void updateReminderMinutes(String serverId, long rem_mins) {
		markReminderFired("DB_EAS_TASK_REM", serverId, rem_mins);

	}
	
	/**
	 * The only column written is REM_STATUS, and it is set to rem_status; the row is matched by the
	 * serverId argument.
	 */
	public final void saveReminder(String serverId, String rem_status) {
		String[] columnNames = new String[1];
		String[] columnValues = new String[1];

		columnNames[0] = "REM_STATUS";
		columnValues[0] = rem_status;
		
		// saveReminderRecord, by contrast, passes all eight reminder columns and resets REM_STATUS
		// to "".
		updateInTransaction("SERVERID", serverId, "DB_EAS_TASK_REM", columnNames, columnValues);

	}

	/**
	 * The arguments are two column/value pairs; the DB_EAS_TASK_REM rows matching both are deleted.
	 */
	public final void insertReminder(String serverid, String snoozeTime, String data, String rem_status) {
			deleteByFields("DB_EAS_TASK_REM", serverid, snoozeTime, data,rem_status);			
		
	}

	/**
	 * Writes one reminder row of eight columns; initialInsert picks between adding the row and
	 * rewriting the rows keyed by serverId.
	 */
	public final void saveReminderRecord(String serverId, String subject, 
			                       String startDate, String dueDate, long rem_mins,
			                       boolean initialInsert, String rem_tone, String rem_vib) {
		String[] columnNames = new String[8];
		String[] columnValues = new String[8];

		columnNames[0] = "SERVERID";
		columnNames[1] = "SUBJECT";
		columnNames[2] = "STARTDATE";
		columnNames[3] = "DUEDATE";
		columnNames[4] = "REM_MINS";
		columnNames[5] = "REM_STATUS";
		columnNames[6] = "TASK_TONE";
		columnNames[7] = "TASK_VIB";

		columnValues[0] = serverId;
		columnValues[1] = subject;
		columnValues[2] = startDate;
		columnValues[3] = dueDate;
		// rem_mins is stored as text, so 15 becomes "15".
		columnValues[4] = rem_mins + "";
		// REM_STATUS is set to "" on both paths, so a call with initialInsert false clears any
		// status stored earlier by saveReminder.
		columnValues[5] = "";
		columnValues[6] = rem_tone;
		columnValues[7] = rem_vib;

		if (initialInsert) {
			insertRow("DB_EAS_TASK_REM", columnNames, columnValues);
		}
		else {
			updateInTransaction("SERVERID", 
							serverId, "DB_EAS_TASK_REM", columnNames, columnValues);

		}
	}

	public final Cursor queryTempTasks(String sortField) {
		// Uses the same queryAll helper that SelectionDatabase calls with a selection string; the
		// argument is passed through unchanged.
		return queryAll(sortField);
	}
	
	public final Cursor queryMainByField(String fieldName, String mainField) {
		return queryOverdueTasks("DB_EAS_TASK_MAIN", fieldName, mainField);

	}
	
	/**
	 * A CLIENTID field goes to deleteByFieldNumeric; every other field goes to deleteByField.
	 */
	public final void updateTaskField(String mainField, String fieldName, String fieldValue) {
		// equals is case-sensitive, so only the exact text CLIENTID takes the numeric path; a null
		// fieldName throws NullPointerException here.
		if (fieldName.equals("CLIENTID")) {
			deleteByFieldNumeric(mainField, fieldName, fieldValue);
		}
		else {
			deleteByField(mainField, fieldName, fieldValue);
		}
	}
	
	public final Cursor queryMainTask(String fieldName) {
		return queryIncompleteTasks("DB_EAS_TASK_MAIN", fieldName);
	}
	
	public final void updateTempField(String serverId, String rem_status) {
		// Passes the temp table name ahead of serverId and rem_status, keeping their order.
		updateOffType("DB_EAS_TASK_TEMP", serverId, rem_status);
	}

	public final void updateMainField(String serverid, String cId, String filterStatus) {
		updateTaskStatus("DB_EAS_TASK_MAIN", serverid, cId, filterStatus);
	}
	
	public final Cursor queryMainTaskRows(String filterType) {
		return queryCompletedTasks("DB_EAS_TASK_MAIN", filterType);
	}

	public final Cursor queryRemindersByMinsField(String queryType, String probeField) {
		// The reminder table name goes first and REM_MINS last, around the caller's two arguments.
		return queryOrdered("DB_EAS_TASK_REM", queryType,probeField, "REM_MINS");
	}

	public final Cursor queryTaskRows(String probeField, String filterType, String recurStart) {
		// queryTaskRowsFiltered makes the identical call, so both methods run the same query for
		// the same arguments.
		return queryRowsByColumn(probeField, filterType, recurStart);
	}

	public final void deleteMainTask(String cId) {
		// Deletes from the main table where SERVERID equals cId; the helper's argument order is
		// table, column, value.
		deleteByField("DB_EAS_TASK_MAIN", "SERVERID", cId);
	}
	
	public final void deleteReminderField(String deadOccur, String serverId) {
		// In that order, deadOccur is passed as the column name and serverId as the value to match
		// in the reminder table.
		deleteByField("DB_EAS_TASK_REM", deadOccur, serverId);
	}

	public final Cursor queryTaskRecords(String recurStart) {
		return queryRecurring(recurStart);
	}
	
	/**
	 * Gives cId to the DB_EAS_TASK_TEMP rows whose SERVERID is still empty.
	 */
	public final void fillEmptyTempServerIds(String cId) {
		updateEmptyServerId("DB_EAS_TASK_TEMP", cId);
	}
	
	public final void updateNotes(String serverId, String notes) {
		String[] columnNames = new String[1];
		String[] columnValues = new String[1];

		columnNames[0] = "NOTES";
		columnValues[0] = notes;
		
		// Only NOTES is passed, keyed by SERVERID on the main table, so, unlike saveMainTask with
		// isInsert false, the other 27 columns are not part of the update.
		updateInTransaction("SERVERID", serverId, "DB_EAS_TASK_MAIN", columnNames, columnValues);
	}
	
	public final Cursor queryTaskRowsFiltered(String probeField, String filterType, String recurStart) {
		// Same call as queryTaskRows, with the arguments in the same order.
		return queryRowsByColumn(probeField, filterType, recurStart);
	}

}
