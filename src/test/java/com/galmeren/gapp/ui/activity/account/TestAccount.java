/*
 * Seeds the account used by the settings tests. create writes one DB_EAS_ACCOUNT row, from
 * defaults plus overrides, and one DB_EAS_SETTINGS row. read returns one column of the first row
 * of a table.
 */
package com.galmeren.gapp.ui.activity.account;

import android.database.Cursor;

import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/** Writes an account and its settings row through the app's own DAO, as account setup leaves them. */
final class TestAccount {

	/** Creates the app's tables and one account; pairs of column and value replace the defaults. */
	static void create(String... overrides) {
		// LinkedHashMap keeps insertion order, so keySet and values give matching column and value
		// arrays. An override keeps the place of the default it replaces, and a new column goes at
		// the end.
		Map<String, String> a = new LinkedHashMap<>();
		a.put("SERVER_NAME", "127.0.0.1"); a.put("SSL", "0"); a.put("USERNAME", "user");
		// The password is stored encrypted, so the cipher is set up for this one call and released
		// straight after.
		SyncSchedules.initCipher();
		a.put("PASSWORD", SyncSchedules.encryptText("secret"));
		SyncSchedules.releaseCipher();
		a.put("DOMAIN", ""); a.put("EMAIL", "user@example.com"); a.put("PIN", "1234");
		a.put("CONFIRM_PIN", "1234"); a.put("SERVER_TYPE", "12.1"); a.put("SIGNATURE", "");
		a.put("MIN_PASS_LENGTH", "4"); a.put("PASS_COMPLEXCITY", "1"); a.put("DEVICE_WIPE", "-1");
		// LAST_LOGIN holds today's day of the month as text, for example "13".
		a.put("POLICY", ""); a.put("LAST_LOGIN", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		a.put("REMEMBER_PIN", "24"); a.put("INACTIVE_TIME", "0"); a.put("IGNORE_SSL", "0");
		a.put("ACCOUNT_TYPE", "1"); a.put("DEVICE_PASSWORD_EXPIRATION", "0");
		// Overrides come in column, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last one.
		for (int i = 0; i < overrides.length; i += 2) a.put(overrides[i], overrides[i + 1]);
		EasSetup.createTables(RuntimeEnvironment.getApplication());
		AccountSettingsDb db = new AccountSettingsDb(RuntimeEnvironment.getApplication());
		try {
			db.insertAccount("DB_EAS_ACCOUNT", a.keySet().toArray(new String[0]), a.values().toArray(new String[0]));
			// All four collections and both push and periodic sync start on; the what-to-sync test
			// relies on every collection starting checked.
			db.insertAccount("DB_EAS_SETTINGS",
					new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES",
							"CONTACT_FILTERS", "MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS", "REMINDERS",
							"EMAIL_THEME", "ENCRYPTION" },
					new String[] { "EMAIL,CONTACT,CALENDAR,TASKS", "1", "1", "2", "1", "0", "0", "", "", "1", "0", "0" });
		} finally {
			db.close();
		}
	}

	/** Reads one column of the single row of DB_EAS_ACCOUNT or DB_EAS_SETTINGS. */
	static String read(String table, String column) {
		AccountSettingsDb db = new AccountSettingsDb(RuntimeEnvironment.getApplication());
		try {
			Cursor c = db.queryAccount(table);
			// The result of moveToFirst is not checked, so an empty table makes getString throw a
			// cursor exception.
			c.moveToFirst();
			String value = c.getString(c.getColumnIndexOrThrow(column));
			c.close();
			return value;
		} finally {
			db.close();
		}
	}
}
