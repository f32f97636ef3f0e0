/*
 * Holds one task's fields as plain get/set pairs. SyncResponseHandler fills a TaskItem from the
 * elements of a Sync or ItemOperations response, and finishItem passes it to saveMainTask and to
 * ReminderManager. Setters store what they are given without checks, so the "" starting values
 * last only until a caller passes null.
 */
package com.galmeren.eas.tasks;

/**
 * One task, with the fields of the DB_EAS_TASK_MAIN and DB_EAS_TASK_TEMP rows. Every string starts
 * as "" rather than null.
 */
public final class TaskItem {

	/**
	 * Set from the ServerId element. finishItem drops an item whose server id is still empty, and
	 * it uses this id as the key to find the existing DB_EAS_TASK_MAIN row and the DB_EAS_TASK_REM
	 * rows.
	 */
	private String serverId = "";
	/** Size of the body on the server; "0" when there is none to fetch. */
	private String dataSize = "0";
	/**
	 * Set from Data, or from Body only when Body has text of its own. An empty Body container
	 * reads as "", so it leaves the notes read from Data in place.
	 */
	private String notes = "";
	/**
	 * SubjectComparator orders tasks by this field, ignoring case.
	 */
	private String subject = "";
	/** 0 low, 1 normal, 2 high. */
	private int priority = 1;
	/**
	 * The four date fields keep the trimmed response text as it arrived; nothing here parses them.
	 */
	private String utcStartDate = "";
	private String startDate = "";
	private String utcDueDate = "";
	private String dueDate = "";
	/**
	 * Parsed with a fallback of 0, so non-numeric text such as "x" stores 0. The same holds for
	 * sensitivity, reminderSet, regenerate and deadOccur, while priority falls back to 1.
	 */
	private int complete = 0;
	private String dateCompleted = "";
	private int sensitivity = 0;
	private String reminderTime = "";
	/**
	 * finishItem adds a reminder only when this is 1 and reminderTime is not empty. For example,
	 * reminderSet 1 with reminderTime "" adds none.
	 */
	private int reminderSet = 0;
	/**
	 * Pending change of the task: 1 added here and not yet on the server, 2 changed here, 0 in
	 * step with the server. Temp rows carry the operation they are sent with.
	 */
	private int taskStatus = 0;
	private int regenerate = 0;
	private int deadOccur = 0;
	/**
	 * The recurrence fields keep the response text as strings. recurStart comes from Start,
	 * recurDayInMonth from Recurrence_DayOfMonth and recurInstance from Recurrence_WeekOfMonth.
	 */
	private String recurType = "";
	private String recurInterval = "";
	private String recurOccurrence = "";
	private String recurDayOfWeek = "";
	private String recurDayInMonth = "";
	private String recurInstance = "";
	private String recurMonth = "";
	private String recurUntil = "";
	private String recurStart = "";
	/**
	 * Tone and vibration never come from the server. finishItem copies them from the existing row
	 * before saving, so a task first seen in a response keeps "" here.
	 */
	private String taskTone = "";
	private String taskVib = "";
	/** For a task added here: the CLIENTID of its temp row, which is also its SERVERID until synced. */
	private String id = null;

	/**
	 * The accessors only read or replace the field and keep no other state, so the caller decides
	 * the order of calls.
	 */
	public final String getServerId() { return serverId; }
	public final void setServerId(String serverId) { this.serverId = serverId; }
	public final String getDataSize() { return dataSize; }
	public final void setDataSize(String dataSize) { this.dataSize = dataSize; }
	public final String getNotes() { return notes; }
	public final void setNotes(String notes) { this.notes = notes; }
	public final String getSubject() { return subject; }
	public final void setSubject(String subject) { this.subject = subject; }
	public final int getPriority() { return priority; }
	public final void setPriority(int priority) { this.priority = priority; }
	public final String getUtcStartDate() { return utcStartDate; }
	public final void setUtcStartDate(String utcStartDate) { this.utcStartDate = utcStartDate; }
	public final String getStartDate() { return startDate; }
	public final void setStartDate(String startDate) { this.startDate = startDate; }
	public final String getUtcDueDate() { return utcDueDate; }
	public final void setUtcDueDate(String utcDueDate) { this.utcDueDate = utcDueDate; }
	public final String getDueDate() { return dueDate; }
	public final void setDueDate(String dueDate) { this.dueDate = dueDate; }
	public final int getComplete() { return complete; }
	public final void setComplete(int complete) { this.complete = complete; }
	public final String getDateCompleted() { return dateCompleted; }
	public final void setDateCompleted(String dateCompleted) { this.dateCompleted = dateCompleted; }
	public final int getSensitivity() { return sensitivity; }
	public final void setSensitivity(int sensitivity) { this.sensitivity = sensitivity; }
	public final String getReminderTime() { return reminderTime; }
	public final void setReminderTime(String reminderTime) { this.reminderTime = reminderTime; }
	public final int getReminderSet() { return reminderSet; }
	public final void setReminderSet(int reminderSet) { this.reminderSet = reminderSet; }
	public final int getTaskStatus() { return taskStatus; }
	public final void setTaskStatus(int taskStatus) { this.taskStatus = taskStatus; }
	public final int getRegenerate() { return regenerate; }
	public final void setRegenerate(int regenerate) { this.regenerate = regenerate; }
	public final int getDeadOccur() { return deadOccur; }
	public final void setDeadOccur(int deadOccur) { this.deadOccur = deadOccur; }
	public final String getRecurType() { return recurType; }
	public final void setRecurType(String recurType) { this.recurType = recurType; }
	public final String getRecurInterval() { return recurInterval; }
	public final void setRecurInterval(String recurInterval) { this.recurInterval = recurInterval; }
	public final String getRecurOccurrence() { return recurOccurrence; }
	public final void setRecurOccurrence(String recurOccurrence) { this.recurOccurrence = recurOccurrence; }
	public final String getRecurDayOfWeek() { return recurDayOfWeek; }
	public final void setRecurDayOfWeek(String recurDayOfWeek) { this.recurDayOfWeek = recurDayOfWeek; }
	public final String getRecurDayInMonth() { return recurDayInMonth; }
	public final void setRecurDayInMonth(String recurDayInMonth) { this.recurDayInMonth = recurDayInMonth; }
	public final String getRecurInstance() { return recurInstance; }
	public final void setRecurInstance(String recurInstance) { this.recurInstance = recurInstance; }
	public final String getRecurMonth() { return recurMonth; }
	public final void setRecurMonth(String recurMonth) { this.recurMonth = recurMonth; }
	public final String getRecurUntil() { return recurUntil; }
	public final void setRecurUntil(String recurUntil) { this.recurUntil = recurUntil; }
	public final String getRecurStart() { return recurStart; }
	public final void setRecurStart(String recurStart) { this.recurStart = recurStart; }
	public final String getTaskTone() { return taskTone; }
	public final void setTaskTone(String taskTone) { this.taskTone = taskTone; }
	public final String getTaskVib() { return taskVib; }
	public final void setTaskVib(String taskVib) { this.taskVib = taskVib; }
	public final String getId() { return id; }
	public final void setId(String id) { this.id = id; }
}
