/*
 * Synchronises the task folder with the server through "Sync" requests and fetches single tasks
 * through "ItemOperations". initSync is the entry point: when the stored key is "0" it first
 * requests a new key, then hands over to runSync. runSync sends requests in a loop, applies each
 * response through SyncResponseHandler, stores any new key through FolderSync, and finally calls
 * pushChanges, which gathers pending rows of DB_EAS_TASK_TEMP into one request. The methods call
 * back into each other: a reset restarts initSync, and pushChanges can run runSync again. Working
 * state lives in the singleton's fields, and the static EASSync.syncCancelled flag is rechecked
 * between network steps.
 */
package com.galmeren.eas.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.net.CommandSender;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync2.SyncXmlBuilder;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.eas.wbxml.WbxmlEncoder;
import com.galmeren.gapp.ui.activity.EASSync;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Each method overwrites the fields below as scratch space, so their values only mean something
 * during the call that set them.
 */
public final class TaskSync {

	/**
	 * Rebuilt from scratch by readTaskFromCursor for each row, then read by pushChanges to build
	 * that row's wrapper.
	 */
	TaskItem task;
	/**
	 * The result of the current pushChanges query; readTaskFromCursor reads whichever row this
	 * cursor is positioned on.
	 */
	Cursor cursor;
	/**
	 * Set for one Delete row at a time and cleared right after its wrapper is built.
	 */
	String serverId;
	/**
	 * Created lazily on the first getInstance call and shared by every caller after that.
	 */
	static TaskSync instance = null;
	/**
	 * Recreated on every formatDate call that receives a non-empty input.
	 */
	SimpleDateFormat dateFormat;
	/**
	 * Reused by runSync, formatDate and initSync, and set back to null after each use.
	 */
	Calendar calendar;
	/**
	 * Together with values, used only to build the one-column INIT_SYNC update in initSync.
	 */
	String[] keys;
	String[] values;

	public static TaskSync getInstance() {
		if (instance == null) {
			instance = new TaskSync();
		}
		return instance;
	}

	/**
	 * Replaces task with a new TaskItem built from the current cursor row; it does not set a
	 * server id, so callers add one afterwards. getColumnIndexOrThrow throws
	 * IllegalArgumentException for any column missing from the query, so the query must return
	 * every column read here.
	 */
	private void readTaskFromCursor() {

		task = new TaskItem();

		task.setDataSize(cursor.getString(cursor
				.getColumnIndexOrThrow("DATASIZE")));
		task.setNotes(cursor.getString(cursor
				.getColumnIndexOrThrow("NOTES")));
		task.setSubject(cursor.getString(cursor
				.getColumnIndexOrThrow("SUBJECT")));
		task.setPriority(cursor.getInt(cursor
				.getColumnIndexOrThrow("PRIORITY")));
		task.setUtcStartDate(cursor.getString(cursor
				.getColumnIndexOrThrow("UTC_START_DATE")));
		task.setStartDate(cursor.getString(cursor
				.getColumnIndexOrThrow("START_DATE")));
		task.setUtcDueDate(cursor.getString(cursor
				.getColumnIndexOrThrow("UTC_DUE_DATE")));
		task.setDueDate(cursor.getString(cursor
				.getColumnIndexOrThrow("")));
		task.setComplete(cursor.getInt(cursor
				.getColumnIndexOrThrow("COMPLETE")));
		task.setDateCompleted(cursor.getString(cursor
				.getColumnIndexOrThrow("DATE_COMPLETED")));
		task.setSensitivity(cursor.getInt(cursor
				.getColumnIndexOrThrow("SENSITIVITY")));
		task.setReminderTime(cursor.getString(cursor
				.getColumnIndexOrThrow("REMINDER_TIME")));
		task.setReminderSet(cursor.getInt(cursor
				.getColumnIndexOrThrow("REMINDER_SET")));
		task.setTaskStatus(cursor.getInt(cursor
				.getColumnIndexOrThrow("TASK_STATUS")));
		task.setRegenerate(cursor.getInt(cursor
				.getColumnIndexOrThrow("REGENERATE")));
		task.setDeadOccur(cursor.getInt(cursor
				.getColumnIndexOrThrow("DEAD_OCCUR")));
		task.setRecurType(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_TYPE")));
		task.setRecurInterval(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_INTERVAL")));
		task.setRecurOccurrence(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
		task.setRecurDayOfWeek(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
		task.setRecurDayInMonth(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
		task.setRecurInstance(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_INSTANCE")));
		task.setRecurMonth(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_MONTH")));
		task.setRecurUntil(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_UNTIL")));
		task.setRecurStart(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_START")));

	}

	/**
	 * Each pass of the loop ends in one of three ways: continue to fetch more changes, break after
	 * pushChanges, or break after a reset that re-enters initSync. Once the loop ends, the method
	 * records either LAST_SYNC or a cancellation marker.
	 */
	private void runSync(Context context, AccountSettings settings,
			Handler progressHandler) {

		Vector response = null;
		CommandSender commandSender = null;

		Vector genericBytes = null;
		String cancelCellXml = null;

		// Both are closed in the finally block, even when a request or nested call throws.
		SyncKeyDao syncKeyDao = new SyncKeyDao(context);
		TaskDatabase mEasDatabase = new TaskDatabase(context);

		try {
			
			// The flag is rechecked here, so a cancel seen after a send reaches the continue in
			// the else branch and then ends the loop.
			while (!EASSync.syncCancelled) {

				commandSender = new CommandSender();

				cancelCellXml = SyncXmlBuilder.getInstance().buildWindowedRequestXml(
						context, settings);
				genericBytes = WbxmlEncoder.getInstance().encode(
						cancelCellXml);

				response = commandSender
						.sendCommand2(settings, "Sync", genericBytes);

				if (!EASSync.syncCancelled) {

					if (response != null && response.size() > 0) {

						int size = response.size();

						// Reset branch: it sets pollInterval to 0, passes the schema of each of
						// the three task tables to deleteTaskSafely, stores "0" as the Tasks key,
						// and re-enters initSync before breaking. LAST_SYNC is still written after
						// the loop.
						if (size > 0
								&& ((String) response.elementAt(response
										.indexOf("") + 1)).toString().equals("3")) {
							
							SyncSchedules.pollInterval = 0;
							
							mEasDatabase
									.deleteTaskSafely("create table DB_EAS_TASK_MAIN (SERVERID TEXT, DATASIZE TEXT, NOTES TEXT, SUBJECT TEXT, PRIORITY INTEGER(1), UTC_START_DATE TEXT, START_DATE TEXT, UTC_DUE_DATE TEXT, DUE_DATE TEXT, COMPLETE INTEGER(1), DATE_COMPLETED TEXT, SENSITIVITY INTEGER(1), REMINDER_TIME TEXT, REMINDER_SET INTEGER(1), TASK_STATUS INTEGER(1), REGENERATE INTEGER(1), DEAD_OCCUR INTEGER(1), RECUR_TYPE TEXT, RECUR_INTERVAL TEXT, RECUR_OCCURRENCE TEXT, RECUR_DAY_OF_WEEK TEXT, RECUR_DAY_IN_MONTH TEXT, RECUR_INSTANCE TEXT, RECUR_MONTH TEXT, RECUR_UNTIL TEXT, TASK_TONE TEXT, TASK_VIB TEXT, RECUR_START TEXT)");
							mEasDatabase
									.deleteTaskSafely("create table DB_EAS_TASK_TEMP (CLIENTID INTEGER PRIMARY KEY autoincrement, SERVERID TEXT, DATASIZE TEXT, NOTES TEXT, SUBJECT TEXT, PRIORITY INTEGER(1), UTC_START_DATE TEXT, START_DATE TEXT, UTC_DUE_DATE TEXT, DUE_DATE TEXT, COMPLETE INTEGER(1), DATE_COMPLETED TEXT, SENSITIVITY INTEGER(1), REMINDER_TIME TEXT, REMINDER_SET INTEGER(1), TASK_STATUS INTEGER(1), OFF_TYPE TEXT, REGENERATE INTEGER(1), DEAD_OCCUR INTEGER(1), RECUR_TYPE TEXT, RECUR_INTERVAL TEXT, RECUR_OCCURRENCE TEXT, RECUR_DAY_OF_WEEK TEXT, RECUR_DAY_IN_MONTH TEXT, RECUR_INSTANCE TEXT, RECUR_MONTH TEXT, RECUR_UNTIL TEXT, RECUR_START TEXT)");
							mEasDatabase
									.deleteTaskSafely("create table DB_EAS_TASK_REM(SERVERID TEXT,SUBJECT TEXT,STARTDATE TEXT,DUEDATE TEXT,REM_MINS NUMBER,REM_STATUS TEXT,TASK_TONE TEXT,TASK_VIB TEXT)");

							FolderSync.getInstance().updateKey(context,
									"Tasks", "0");

							// initSync calls runSync again, so this nests a second full sync
							// inside the current one, with its own SyncKeyDao and TaskDatabase.
							initSync(context, settings, progressHandler);

							break;
						}

						// The size > 11 guard keeps elementAt(8) through elementAt(11) in range.
						// For example, a 12-element response whose element 8 is "1" takes this
						// branch, while a 10-element response always goes to the final else.
						if ((size > 11 && ((String) response.elementAt(10))
								.equals("1"))
								|| (size > 11 && ((String) response
										.elementAt(8)).equals("1"))) {

							// In this sub-branch the response is applied and the loop continues,
							// sending another request for the next batch.
							if (response.contains("")) {

								// Apply Responses.

								SyncResponseHandler.getInstance().applyResponse(context,
										response, settings, progressHandler);

								/*
								 * Fetch the remaining changes
								 */

								continue;

							} else {

								// When elements 11 and 9 both pass the check, the key is saved and
								// local changes are pushed. Otherwise control falls through to
								// applyResponse below.
								if (!((String) response.elementAt(11))
										.equals("")
										&& !((String) response.elementAt(9))
												.equals("")) {

									if (!((String) response.elementAt(11))
											.equals("")
											&& !((String) response.elementAt(9))
													.equals("")) {

										// Apply Changes.

										if (response.indexOf("") > 0) {

											String newSyncKey = ((String) response
													.elementAt(response.indexOf("") + 1))
													.toString();

											if (!newSyncKey.startsWith("")) {
												FolderSync.getInstance().updateKey(context,
														"Tasks", newSyncKey);
											}

										}

										/*
										 * Process pending changes
										 */

										pushChanges(context, settings,
												progressHandler);

										break;

									} else {

										SyncResponseHandler.getInstance().applyDeletes(context,
												response, settings,
												progressHandler);

										// Apply Changes.

										if (response.indexOf("") > 0) {

											String newSyncKey = ((String) response
													.elementAt(response.indexOf("") + 1))
													.toString();

											if (!newSyncKey.startsWith("")) {
												FolderSync.getInstance().updateKey(context,
														"Tasks", newSyncKey);
											}

										}

										/*
										 * Process pending changes
										 */

										pushChanges(context, settings,
												progressHandler);

										break;

									}
								}

								// After this, control leaves the inner ifs and reaches the
								// pushChanges call and break that follow the response checks.
								SyncResponseHandler.getInstance().applyResponse(context,
										response, settings, progressHandler);
							}

						} else {

							// Apply Changes.

							if (response.indexOf("") > 0) {

								// Reached when the response is too short or neither flag element
								// is "1": a found key is stored, pending changes are pushed, and
								// the loop stops.
								String newSyncKey = ((String) response
										.elementAt(response.indexOf("") + 1))
										.toString();

								if (!newSyncKey.startsWith("")) {
									FolderSync.getInstance().updateKey(context,
											"Tasks", newSyncKey);
								}

							}

							/*
							 * Process pending changes
							 */

							pushChanges(context, settings, progressHandler);

							break;
						}

					}

					/*
					 * Process pending changes
					 */

					pushChanges(context, settings, progressHandler);

					// This break is also reached when the response is null or empty, so pending
					// local changes are still pushed in that case.
					break;

				} else {
					continue;
				}
			}

			// After a normal finish, LAST_SYNC gets the current time from formatWithZone and ERROR
			// is set to an empty string. After a cancel, only LAST_SYNC is written, with a marker
			// text in place of a time.
			if (!EASSync.syncCancelled) {

				calendar = Calendar.getInstance();
				calendar.setTime(calendar.getTime());

				String commitTime = EasTimeZoneHelper.getInstance(context).formatWithZone(
						calendar.getTimeInMillis(), true);

				syncKeyDao.updateSyncKey("Tasks", new String[] {
						"LAST_SYNC",
						"ERROR" },
						new String[] { commitTime, "" });

				// Cleared so that no later call reuses this Calendar instance.
				calendar = null;

			} else {

				syncKeyDao.updateSyncKey("Tasks", new String[] {
						"LAST_SYNC" },
						new String[] { "Tasks Sync Cancelled"+"~" });

			}

		} finally {
			// The DAO is closed before the database; both run even if a nested initSync or
			// pushChanges threw.
			syncKeyDao.close();
			mEasDatabase.close();
		}

	}

	/**
	 * Builds one payload from three queries in a fixed order: Add rows, then Update rows, then
	 * Delete rows. If there is anything to send, it makes a single "Sync" request and branches on
	 * the response the same way runSync does. Exceptions are caught and printed, so callers always
	 * see a normal return.
	 */
	private void pushChanges(Context context, AccountSettings settings,
			Handler progressHandler) {

		Vector response = null;
		CommandSender commandSender = null;
		String contactWrapperXml = null;

		String provisionXml = null;

		String sData = "";

		Vector genericBytes = null;

		TaskDatabase mEasDatabase = new TaskDatabase(context);

		try {

			// Paired with releaseCipher in the finally block, which runs even when a query or
			// request throws.
			SyncSchedules.pendingFlag();

			/*
			 * Add
			 */

			cursor = mEasDatabase.queryTaskRows(
					"DB_EAS_TASK_TEMP",
					"OFF_TYPE", "Add");

			// A null cursor skips the group. An empty cursor makes moveToFirst return false, so no
			// rows are read, but the cursor is still closed.
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					do {

						/*
						 * Add To Server
						 */
						
						readTaskFromCursor();

						// Add rows put their CLIENTID value into the server id, while Update rows
						// further down use the SERVERID column.
						task.setServerId(cursor.getString(cursor
								.getColumnIndexOrThrow("CLIENTID")));

						// Build task wrapper

						contactWrapperXml = SyncXmlBuilder.getInstance().buildCalendarWrapper(
								task, task.getTaskStatus(), settings);

						// Wrappers are appended in cursor order, so the payload keeps the order
						// Add, Update, Delete.
						sData = sData + contactWrapperXml;

					} while (cursor.moveToNext());
				}

				cursor.close();
			}

			/*
			 * Update
			 */

			cursor = mEasDatabase.queryTaskRows(
					"DB_EAS_TASK_TEMP",
					"OFF_TYPE", "Update");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {

						/*
						 * Update Server
						 */
						
						readTaskFromCursor();

						task.setServerId(cursor.getString(cursor
								.getColumnIndexOrThrow("SERVERID")));

						// Build task wrapper

						contactWrapperXml = SyncXmlBuilder.getInstance().buildCalendarWrapper(
								task, task.getTaskStatus(), settings);

						sData = sData + contactWrapperXml;

					} while (cursor.moveToNext());
				}

				cursor.close();
			}
			
			/*
			 * Delete
			 */

			cursor = mEasDatabase.queryTaskRows(
					"DB_EAS_TASK_TEMP",
					"OFF_TYPE", "Delete");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {

						/*
						 * Delete Server
						 */

						serverId = cursor.getString(cursor
								.getColumnIndexOrThrow("SERVERID"));

						// Build delete command

						contactWrapperXml = SyncXmlBuilder.getInstance().wrapXml(
								serverId);

						sData = sData + contactWrapperXml;

						serverId = null;

					} while (cursor.moveToNext());
				}

				cursor.close();
			}

			String debugData = "@@@@@@@@@@@@==sData==@@@@@---> " + sData;

			// sData stays empty only when all three queries returned no rows; then no request is
			// sent and the method returns through finally.
			if (!sData.equals("")) {

				/*
				 * Push Server Changes
				 */

				provisionXml = SyncXmlBuilder.getInstance().buildWindowedFetchXml(context, sData, settings);

				// Cancellation is checked before the send and again after it, so a cancel during
				// the request discards the response unapplied.
				if (!EASSync.syncCancelled) {

					commandSender = new CommandSender();

					genericBytes = WbxmlEncoder.getInstance().encode(
							provisionXml);

					response = commandSender.sendCommand2(settings, "Sync",
							genericBytes);

					if (!EASSync.syncCancelled) {

						if (response != null && response.indexOf("") > 0) {

							int size = response.size();

							if (!EASSync.syncCancelled) {

								// Reset branch: it sends 30 to the handler, clears all tables,
								// passes the three schemas to deleteTaskSafely and stores key "0".
								// Because errors here are only printed, initSync still runs even
								// if the reset fails partway.
								if (((String) response.elementAt(response
										.indexOf("") + 1)).toString().equals("3")) {
									
									if (progressHandler != null) { progressHandler.sendEmptyMessage(30); }
									
									// A separate TaskDatabase, closed in its own finally;
									// mEasDatabase stays open until the outer finally.
									TaskDatabase tDB = new TaskDatabase(context);
									
									try {
										
										SyncSchedules.pollInterval = 0;
										
										tDB.clearAllTables();
										
										tDB
												.deleteTaskSafely("create table DB_EAS_TASK_MAIN (SERVERID TEXT, DATASIZE TEXT, NOTES TEXT, SUBJECT TEXT, PRIORITY INTEGER(1), UTC_START_DATE TEXT, START_DATE TEXT, UTC_DUE_DATE TEXT, DUE_DATE TEXT, COMPLETE INTEGER(1), DATE_COMPLETED TEXT, SENSITIVITY INTEGER(1), REMINDER_TIME TEXT, REMINDER_SET INTEGER(1), TASK_STATUS INTEGER(1), REGENERATE INTEGER(1), DEAD_OCCUR INTEGER(1), RECUR_TYPE TEXT, RECUR_INTERVAL TEXT, RECUR_OCCURRENCE TEXT, RECUR_DAY_OF_WEEK TEXT, RECUR_DAY_IN_MONTH TEXT, RECUR_INSTANCE TEXT, RECUR_MONTH TEXT, RECUR_UNTIL TEXT, TASK_TONE TEXT, TASK_VIB TEXT, RECUR_START TEXT)");
										tDB
												.deleteTaskSafely("create table DB_EAS_TASK_TEMP (CLIENTID INTEGER PRIMARY KEY autoincrement, SERVERID TEXT, DATASIZE TEXT, NOTES TEXT, SUBJECT TEXT, PRIORITY INTEGER(1), UTC_START_DATE TEXT, START_DATE TEXT, UTC_DUE_DATE TEXT, DUE_DATE TEXT, COMPLETE INTEGER(1), DATE_COMPLETED TEXT, SENSITIVITY INTEGER(1), REMINDER_TIME TEXT, REMINDER_SET INTEGER(1), TASK_STATUS INTEGER(1), OFF_TYPE TEXT, REGENERATE INTEGER(1), DEAD_OCCUR INTEGER(1), RECUR_TYPE TEXT, RECUR_INTERVAL TEXT, RECUR_OCCURRENCE TEXT, RECUR_DAY_OF_WEEK TEXT, RECUR_DAY_IN_MONTH TEXT, RECUR_INSTANCE TEXT, RECUR_MONTH TEXT, RECUR_UNTIL TEXT, RECUR_START TEXT)");
										tDB
												.deleteTaskSafely("create table DB_EAS_TASK_REM(SERVERID TEXT,SUBJECT TEXT,STARTDATE TEXT,DUEDATE TEXT,REM_MINS NUMBER,REM_STATUS TEXT,TASK_TONE TEXT,TASK_VIB TEXT)");

										FolderSync.getInstance().updateKey(context,
												"Tasks", "0");
										
									} catch(Exception e) {
										
										e.printStackTrace();
										
									} finally {
										
										tDB.close();
										
									}

									initSync(context, settings, progressHandler);

									return;
								}

								// Same flag test as in runSync, with the same size > 11 guard so
								// that elements 8 to 11 exist.
								if ((size > 11 && ((String) response
										.elementAt(10)).equals("1"))
										|| (size > 11 && ((String) response
												.elementAt(8)).equals("1"))) {

									if (response.contains("")) {

										SyncResponseHandler.getInstance().applyResponse(context,
												response, settings,
												progressHandler);
										// Applies the response and then starts a fresh runSync to
										// fetch the rest, so this method recurses into runSync
										// before returning.
										runSync(context, settings,
												progressHandler);

										return;

									} else {

										if (!((String) response
												.elementAt(11)).equals("")
												&& !((String) response
														.elementAt(9)).equals("")) {

											if (!((String) response
													.elementAt(11)).equals("")
													&& !((String) response
															.elementAt(9)).equals("")) {

												// In this path only applyDeletes runs and the key is
												// saved. applyResponse is not called, and local
												// changes are not pushed again.
												SyncResponseHandler.getInstance().applyDeletes(context,
														response, settings,
														progressHandler);

												if (response.indexOf("") > 0) {

													String newSyncKey = ((String) response
															.elementAt(response
																	.indexOf("") + 1))
															.toString();

													if (!newSyncKey
															.startsWith("")) {
														FolderSync.getInstance()
																.updateKey(
																		context,
																		"Tasks",
																		newSyncKey);
													}

												}

												return;

											} else {

												SyncResponseHandler.getInstance().applyDeletes(context,
														response, settings,
														progressHandler);

												if (response.indexOf("") > 0) {

													String newSyncKey = ((String) response
															.elementAt(response
																	.indexOf("") + 1))
															.toString();

													if (!newSyncKey
															.startsWith("")) {
														FolderSync.getInstance()
																.updateKey(
																		context,
																		"Tasks",
																		newSyncKey);
													}

												}

												return;
											}
										}

										// Reached when element 11 or element 9 fails the check;
										// the whole response is applied and nothing else is done.
										SyncResponseHandler.getInstance().applyResponse(context,
												response, settings,
												progressHandler);

										return;
									}
								} else {

									// Reached when the response is too short or neither flag
									// element is "1": the key is saved first, then the OFF_TYPE
									// markers are changed.
									if (response.indexOf("") > 0) {

										String newSyncKey = ((String) response
												.elementAt(response.indexOf("") + 1))
												.toString();

										if (!newSyncKey.startsWith("")) {
											FolderSync.getInstance().updateKey(context,
													"Tasks", newSyncKey);
										}

									}

									// updateTaskField is called only for the Update and Delete
									// markers; rows marked Add get no such call in this method.
									mEasDatabase
											.updateTaskField(
													"DB_EAS_TASK_TEMP",
													"OFF_TYPE",
													"Update");

									mEasDatabase
											.updateTaskField(
													"DB_EAS_TASK_TEMP",
													"OFF_TYPE",
													"Delete");

									mEasDatabase
											.dropTable("DB_EAS_TASK_MAIN");

									return;
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {

			// Swallowing the exception lets runSync go on to write LAST_SYNC as if the push had
			// finished.
			e.printStackTrace();

		} finally {

			mEasDatabase.close();

			// Runs on every exit, including the early returns and the nested runSync and initSync
			// paths.
			SyncSchedules.releaseCipher();

		}

	}

	/** Fetches the full task item from the server. */

	public final TaskItem fetchTask(Context context,
			AccountSettings settings,
			TaskItem existingTaskItem) {

		// Starts as the caller's own object, so it is returned unchanged on cancel, on a null
		// response, or on a status other than 1.
		TaskItem task = existingTaskItem;

		Vector response = null;
		CommandSender commandSender = null;
		String getTaskXml = null;
		Vector genericBytes = null;

		if (!EASSync.syncCancelled) {

			// Get Itemoperations XML - Task.
			commandSender = new CommandSender();
			// The request is built from the existing item's server id, which must not be null
			// here.
			getTaskXml = SyncXmlBuilder.getInstance().buildAccountXml(context, task
					.getServerId(), false);
			genericBytes = WbxmlEncoder.getInstance().encode(
					getTaskXml);

			response = commandSender.sendCommand2(settings,
					"ItemOperations", genericBytes);

			if (!EASSync.syncCancelled) {

				if (response != null) {

					// Status of itemOperations from server.
					int status = Integer.parseInt(((String) response
							.elementAt(response.indexOf("",
									response.indexOf("")) + 1))
							.toString());

					// parseInt above throws NumberFormatException on a non-numeric status, and
					// this method does not catch it.
					if (status == 1) { // If data fetched successfully

						// Parse response, response is parsed to get the items.
						task = SyncResponseHandler.getInstance().parseTaskItem(response,
								settings);

						// Each of the four date fields is rewritten by formatDate; a null or empty
						// value becomes null.
						task.setStartDate(formatDate(context, task.getStartDate()));
						task.setDueDate(formatDate(context, task.getDueDate()));
						task.setDateCompleted(formatDate(context, task.getDateCompleted()));
						task.setReminderTime(formatDate(context, task.getReminderTime()));

					}
				}
			}
		}

		return task;
	}

	/**
	 * Converts a time in two stages. First it reads year, month, day, hour and minute from fixed
	 * positions 0-4, 5-7, 8-10, 11-13 and 14-16, then passes that moment through formatWithZone.
	 * Next it re-reads the result from compact positions 0-4, 4-6, 6-8, 9-11 and 11-13. A string
	 * shorter than these positions throws StringIndexOutOfBoundsException.
	 */
	private String formatDate(Context context, String dateTime) {

		String formatedDate = null;

		// Null and "" both return null without touching calendar.
		if ((dateTime) != null && !(dateTime).equals("")) {

			calendar = Calendar.getInstance();

			calendar.set(Calendar.YEAR, Integer.parseInt(dateTime.substring(0,
					4))); // Set year.
			// Calendar months run from 0 to 11, so a month field of "07" is parsed as 7 and stored
			// as 6.
			calendar.set(Calendar.MONTH,
					Integer.parseInt(dateTime.substring(5, 7)) - 1); // Set month
																		// (0
																		// to
																		// 11).
			calendar
					.set(Calendar.DATE, Integer.parseInt(dateTime.substring(8,
							10))); // Set date.
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateTime
					.substring(11, 13))); // Set hour.
			calendar
					.set(Calendar.MINUTE, Integer.parseInt(dateTime.substring(
							14, 16))); // Set minute.
			// Seconds are forced to 0. Milliseconds keep whatever getInstance set, but the pattern
			// below prints a literal ".000", so they never appear in the result.
			calendar.set(Calendar.SECOND, 0); // Set seconds.

			dateTime = EasTimeZoneHelper.getInstance(context).formatWithZone(calendar
					.getTimeInMillis(), false);

			calendar = null;

			calendar =  Calendar.getInstance();

			calendar.set(Calendar.YEAR, Integer.parseInt(dateTime.substring(0,
					4))); // Set year.
			calendar.set(Calendar.MONTH,
					Integer.parseInt(dateTime.substring(4, 6)) - 1); // Set month
																		// (0
																		// to
																		// 11).
			calendar
					.set(Calendar.DATE, Integer.parseInt(dateTime.substring(6,
							8))); // Set date.
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateTime
					.substring(9, 11))); // Set hour.
			calendar
					.set(Calendar.MINUTE, Integer.parseInt(dateTime.substring(
							11, 13))); // Set minute.
			calendar.set(Calendar.SECOND, 0); // Set seconds.

			// The 'Z' is quoted literal text. SimpleDateFormat formats in the default time zone,
			// so no UTC conversion happens at this step.
			dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd\'T\'HH:mm:ss\'.000Z\'");
			formatedDate = dateFormat.format(calendar.getTime());

		}

		return formatedDate;
	}

	/**
	 * Does nothing for account types 14 and 15. For any other type, it loads the stored key and
	 * picks between requesting an initial key and going straight to runSync.
	 */
	public final void initSync(Context context,
			AccountSettings settings, Handler progressHandler) {

		String accountTypeText = "Account Type: " + settings.getAccountType();

		if (!(settings.getAccountType() == 14)
				&& !(settings.getAccountType() == 15)) {

			SyncKeyDao syncKeyDao = new SyncKeyDao(context);
			TaskDatabase mEasDatabase = new TaskDatabase(context);
			
			try {
				
				// The check on the sync key below reads SyncState after this load, so the load
				// must come first.
				syncKeyDao.loadSyncKey("Tasks");
	
				SyncSchedules.pollInterval = 0;
				
				if (!EASSync.syncCancelled) {
	
					if (progressHandler != null) {
						// The handler is told before any request is made; a null handler is
						// skipped.
						progressHandler.sendEmptyMessage(23); /* Notify the UI */
					}
					
					// Only a key that trims to "0" requests an initial key. A null key, like any
					// other value, goes directly to runSync.
					if (SyncState.getInstance().getSyncKey() != null
							&& SyncState.getInstance().getSyncKey().trim().equals("0")) {
	
						// A second DAO, separate from syncKeyDao, closed in the inner finally
						// before the outer one closes syncKeyDao.
						SyncKeyDao synkeyDao = new SyncKeyDao(context);
						
						try {
	
							if (!EASSync.syncCancelled) {
				
								CommandSender commandSender = null;
				
								String cancelCellXml = null;
				
								Vector genericBytes = null;
				
								// Request the initial sync key.
								commandSender = new CommandSender();
								cancelCellXml = SyncXmlBuilder.getInstance().buildFolderContentsXml(context, settings);
								genericBytes = WbxmlEncoder.getInstance().encode(cancelCellXml);
				
								Vector response = commandSender.sendCommand2(settings, "Sync", genericBytes);
	
								if(!EASSync.syncCancelled) {
	
									if(response != null) {
											
											if(response.indexOf("") > 0) {
												
												String newSyncKey = ((String) response.elementAt(response.indexOf("") + 1)).toString();
												if(!newSyncKey.startsWith("")) {
													FolderSync.getInstance().updateKey(context, "Tasks", newSyncKey);
												}
												
												// runSync runs only when the key lookup succeeds.
												// INIT_SYNC below is written for any non-null
												// response, even one that found no key.
												runSync(context, settings, progressHandler);
												
											}
		
										calendar = Calendar.getInstance();
										calendar.setTime(calendar.getTime());
										
										String commitTime = EasTimeZoneHelper.getInstance(context).formatWithZone(calendar.getTimeInMillis(), true);
		
										// The fields are used as temporary one-element arrays and
										// reset to null after the update.
										keys = new String[1];
										values = new String[1];
										keys[0] = "INIT_SYNC";
										values[0] = commitTime;
		
										synkeyDao.updateSyncKey("Tasks", keys, values);
		
										calendar = null;
										keys = null;
										values = null;
		
									}
								}
	
							}
						} finally {
							synkeyDao.close();
						}
					} else {
						runSync(context, settings, progressHandler);
					}
				}
				
			} finally {
				// Closed after every path, including one where runSync or the request threw.
				syncKeyDao.close();
				mEasDatabase.close();
			}
			
		}
	}

}
