package com.galmeren.gapp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CheckBox;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.service.PingService;

/**
 * Sync and alert status: toggles for direct push, periodic sync and reminders. Each change is
 * confirmed in a dialog and then saved in the settings table (DIRECT_PUSH, PERIODIC_SYNC,
 * REMINDERS); a changed sync mode restarts the ping service, which reads it from there, as do
 * the reminder alerts.
 */
public class AlertStatus extends Activity {

	/** Set when the screen is opened from a notification rather than from the menu. */
	public static boolean flgFromNotification = false;

	CheckBox directPushBox;
	CheckBox syncBox;
	CheckBox reminderBox;
	/** The saved settings, 1 on and 0 off. */
	int directPushMode;
	int syncMode;
	int reminderMode;
	/** Which box the last click turned on; a declined overlap unchecks it. */
	boolean directPushActive;
	boolean syncActive;
	boolean overlapping;
	String reminderLabel;

	/** When the screen goes off, changes not yet confirmed are dropped with the screen. */
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
				finish();
		}
	};

	/** Trace point of the listeners; the text they build is not passed in, so nothing is logged. */
	static void logCall() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertstatus);
		directPushBox = (CheckBox) findViewById(R.id.chkAlertDirectPush);
		syncBox = (CheckBox) findViewById(R.id.chkAlertPeriodicSync);
		reminderBox = (CheckBox) findViewById(R.id.chkAlertReminders);
		AccountSettingsDb db = new AccountSettingsDb(this);
		try {
			// The settings table is read as one row; with no row or a failed read the modes stay 0
			// and every box starts unchecked.
			Cursor cursor = db.queryAccount("DB_EAS_SETTINGS");
			if (cursor.moveToFirst()) {
				directPushMode = cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
				syncMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
				reminderMode = cursor.getInt(cursor.getColumnIndexOrThrow("REMINDERS"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// Only a stored 1 shows a box as on; any other value shows it off.
		directPushBox.setChecked(directPushMode == 1);
		syncBox.setChecked(syncMode == 1);
		reminderBox.setChecked(reminderMode == 1);
		directPushBox.setOnClickListener(new DirectPushClickListener(this));
		syncBox.setOnClickListener(new PeriodicSyncClickListener(this));
		reminderBox.setOnClickListener(new ReminderClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so the screen closes on screen off only
		// while it is in front.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver not registered;
			// that case is ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/** Saves the direct push and periodic sync boxes and restarts the ping service on them. */
	final void apply() {
		// Both modes are saved from the boxes as they stand, so confirming one change also stores
		// the other box's current state.
		directPushMode = directPushBox.isChecked() ? 1 : 0;
		syncMode = syncBox.isChecked() ? 1 : 0;
		saveSettings(new String[] { "DIRECT_PUSH", "PERIODIC_SYNC" },
				new String[] { String.valueOf(directPushMode), String.valueOf(syncMode) });
		Intent intent = new Intent(this, PingService.class);
		intent.setAction("START_SYNC");
		startService(intent);
		setResult(RESULT_OK);
	}

	final void updateReminderMode() {
		// reminderMode is not read from the box here; it must already hold the value to save.
		saveSettings(new String[] { "REMINDERS" }, new String[] { String.valueOf(reminderMode) });
		setResult(RESULT_OK);
	}

	private void saveSettings(String[] columns, String[] values) {
		AccountSettingsDb db = new AccountSettingsDb(this);
		try {
			db.upsertAccount("DB_EAS_SETTINGS", columns, values);
		} finally {
			db.close();
		}
	}

	/** Cancelling the direct push change puts its box back to the saved mode. */
	final void closeAlert() {
		// Only the direct push box is reset; the sync box keeps whatever state it has.
		directPushBox.setChecked(directPushMode == 1);
	}

	/**
	 * True when both boxes are on and the direct push and periodic sync schedules share an hour
	 * of a common day.
	 */
	final boolean hasOverlap() {
		if (!directPushBox.isChecked() || !syncBox.isChecked())
			return false;
		int[] push = null;
		int[] sync = null;
		AccountSettingsDb db = new AccountSettingsDb(this);
		try {
			// With several rows of one SYNC_TYPE the last row read wins; rows of other types are
			// ignored.
			Cursor cursor = db.queryAccountRows("DB_EAS_PERIODIC_SYNC");
			while (cursor.moveToNext()) {
				int[] window = { cursor.getInt(cursor.getColumnIndexOrThrow("START_TIME")),
						cursor.getInt(cursor.getColumnIndexOrThrow("END_TIME")),
						cursor.getInt(cursor.getColumnIndexOrThrow("SYNC_DAYS")) };
				String type = cursor.getString(cursor.getColumnIndexOrThrow("SYNC_TYPE"));
				if ("DirectPush".equals(type))
					push = window;
				else if ("ScheduleSync".equals(type))
					sync = window;
			}
			cursor.close();
		} catch (Exception e) {
			// A failed read counts as no overlap.
			return false;
		} finally {
			db.close();
		}
		// SYNC_DAYS are compared as bit masks: 0b0011 and 0b0110 share 0b0010, so a day is common.
		// A missing schedule means no overlap.
		if (push == null || sync == null || (push[2] & sync[2]) == 0)
			return false;
		// Whole hours 0 to 23 are tested; an end hour itself is outside its window.
		for (int hour = 0; hour < 24; hour++) {
			if (inWindow(push, hour) && inWindow(sync, hour))
				return true;
		}
		return false;
	}

	/** A window from START_TIME to END_TIME; an end before the start runs past midnight. */
	private static boolean inWindow(int[] window, int hour) {
		// Example: 22 to 6 covers 22, 23 and 0 to 5; equal start and end covers no hour.
		if (window[0] <= window[1])
			return hour >= window[0] && hour < window[1];
		return hour >= window[0] || hour < window[1];
	}

	/**
	 * OK goes to the same listener in all three dialogs; only cancel and the back key differ.
	 */
	final void showDirectPushAlert(String message, int checkIndex) {
		new AlertDialog.Builder(this).setTitle(R.string.direct_push_message).setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertStatusClickListener(this))
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
				.setOnKeyListener(new BackKeyToggleListener(this, checkIndex)).create().show();
	}

	final void showSyncAlert(String message, int checkIndex) {
		new AlertDialog.Builder(this).setTitle(R.string.menu_periodic_sync_label).setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertStatusClickListener(this))
				.setNegativeButton(android.R.string.cancel, new SyncCheckClickListener(this))
				.setOnKeyListener(new BackKeyCheckListener(this, checkIndex)).create().show();
	}

	final void showOverlapAlert(String message, int checkIndex) {
		new AlertDialog.Builder(this).setTitle(R.string.lbl_btnSettingsSyncStatus).setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertStatusClickListener(this))
				.setNegativeButton(android.R.string.cancel, new ClearSelectionClickListener(this))
				.setOnKeyListener(new BackKeyUncheckListener(this, checkIndex)).create().show();
	}

	final void showReminderAlert(String message) {
		new AlertDialog.Builder(this).setTitle(reminderLabel).setMessage(message)
				.setPositiveButton(android.R.string.ok, new ReminderConfirmClickListener(this))
				.setNegativeButton(android.R.string.cancel, new ReminderCancelClickListener(this))
				.setOnKeyListener(new BackKeyReminderListener(this)).create().show();
	}
}
