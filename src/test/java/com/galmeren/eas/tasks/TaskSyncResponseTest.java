/*
 * Builds a Tasks Sync response as marked-up text, encodes it to WBXML, turns the tokens into the
 * hex strings the decoder reads, and applies the decoded result to the task table. Two rows are
 * saved before the response is applied, so that its Change and Delete commands have rows to act
 * on. The assertions then read each server id back, checking that the Add creates a row with its
 * fields in the right columns, that the Change updates the existing row in place, and that the
 * Delete removes its row.
 */
package com.galmeren.eas.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.wbxml.WbxmlDecoder;
import com.galmeren.eas.wbxml.WbxmlEncoder;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Tasks part of a Sync response, as WBXML from the server, decoded and applied to the task
 * table. (Mail, calendar and contact responses go through parsers keyed on blanked marker strings.)
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSyncResponseTest {

	/**
	 * S opens and E closes every tag name in the text the encoder reads.
	 */
	private static final char S = 29, E = 30;

	private static String el(String name, String text) {
		// For example, el("SyncKey", "2") gives S + "SyncKey" + E + "2" + S + "/SyncKey" + E.
		return S + name + E + text + S + "/" + name + E;
	}

	/** The response body as the server sends it, read back as HttpSyncClient.readWbxmlResponse reads it. */
	private static Vector<?> received(String response) {
		Vector<?> tokens = WbxmlEncoder.getInstance().encode(response);
		Vector<String> hex = new Vector<String>();
		// Starting at index 4 skips the four-token WBXML header; the last two tokens are not
		// passed on.
		for (int i = 4; i < tokens.size() - 2; i++) {
			// Tokens are signed byte values as text; masking with 0xff gives the unsigned byte, so
			// "-61" becomes "c3".
			String h = Integer.toHexString(Byte.parseByte((String) tokens.get(i)) & 0xff);
			// Single-digit bytes are padded, so 5 becomes "05" and every token is two hex digits.
			hex.add(h.length() < 2 ? "0" + h : h);
		}
		return WbxmlDecoder.getInstance().decode(hex, "Sync");
	}

	private static TaskItem task(String serverId, String subject) {
		TaskItem task = new TaskItem();
		task.setServerId(serverId);
		task.setSubject(subject);
		return task;
	}

	@Test
	public void addedChangedAndDeletedTasksReachTheTaskTable() {
		Application app = RuntimeEnvironment.getApplication();
		EasSetup.createTables(app);
		TaskDatabase db = new TaskDatabase(app);
		// Rows 9:2 and 9:3 are saved first so the Change and Delete below have targets.
		db.saveMainTask(task("9:2", "Call Bob"), true);
		db.saveMainTask(task("9:3", "Old task"), true);

		// One collection, id 9, holding an Add for 9:1, a Change for 9:2 and a Delete for 9:3.
		String response = S + "Sync xmlns=\"AirSync:\" xmlns:tasks=\"Tasks:\"" + E + S + "Collections" + E
				+ S + "Collection" + E + el("SyncKey", "2") + el("CollectionId", "9") + el("Status", "1")
				+ S + "Commands" + E
				+ S + "Add" + E + el("ServerId", "9:1") + S + "ApplicationData" + E
				+ el("tasks:Subject", "Buy milk") + el("tasks:Body", "Two litres") + el("tasks:Importance", "2")
				+ el("tasks:Complete", "0") + el("tasks:DueDate", "2024-05-01T00:00:00.000Z")
				+ S + "/ApplicationData" + E + S + "/Add" + E
				+ S + "Change" + E + el("ServerId", "9:2") + S + "ApplicationData" + E
				+ el("tasks:Subject", "Call Bob at noon") + el("tasks:Complete", "1")
				+ S + "/ApplicationData" + E + S + "/Change" + E
				+ S + "Delete" + E + el("ServerId", "9:3") + S + "/Delete" + E
				+ S + "/Commands" + E + S + "/Collection" + E + S + "/Collections" + E + S + "/Sync" + E;
		// The response is applied with an empty AccountSettings and null as the last argument.
		SyncResponseHandler.getInstance().applyResponse(app, received(response), new AccountSettings(), null);

		Cursor added = db.queryRowsByColumn("DB_EAS_TASK_MAIN", "SERVERID", "9:1");
		added.moveToFirst();
		assertEquals("Buy milk", added.getString(added.getColumnIndexOrThrow("SUBJECT")));
		// The Body field is stored in NOTES and Importance in PRIORITY.
		assertEquals("Two litres", added.getString(added.getColumnIndexOrThrow("NOTES")));
		assertEquals(2, added.getInt(added.getColumnIndexOrThrow("PRIORITY")));
		assertEquals("2024-05-01T00:00:00.000Z", added.getString(added.getColumnIndexOrThrow("DUE_DATE")));
		added.close();
		Cursor changed = db.queryRowsByColumn("DB_EAS_TASK_MAIN", "SERVERID", "9:2");
		// A count of 1 shows the Change updated the saved row in place instead of adding a second
		// one.
		assertEquals(1, changed.getCount());
		changed.moveToFirst();
		assertEquals("Call Bob at noon", changed.getString(changed.getColumnIndexOrThrow("SUBJECT")));
		assertEquals(1, changed.getInt(changed.getColumnIndexOrThrow("COMPLETE")));
		changed.close();
		Cursor deleted = db.queryRowsByColumn("DB_EAS_TASK_MAIN", "SERVERID", "9:3");
		// moveToFirst returns false when the cursor is empty, so no row for 9:3 is left.
		assertFalse(deleted.moveToFirst());
		deleted.close();
		db.close();
	}
}
