/*
 * Does the work for a SCHEDULER start on its own thread while it holds a partial wake lock. When
 * the intent carries a true DATE_CHANGED extra, it reads the first account row and sends a request
 * through EASController with that account's username and password. It then sets
 * SyncSchedules.hasAlarm and calls syncNow on the owning service. If an exception other than
 * EasException escapes the account read, hasAlarm and syncNow are skipped. Every exception is
 * swallowed.
 */
package com.galmeren.eas.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.R;

final class DateChangeThread extends Thread {

	final PingService service;
	private final Intent intent;

	DateChangeThread(PingService service, Intent intent) {
		super();
		this.service = service;
		this.intent = intent;
	}

	@Override
	public final void run() {

		PowerManager pm = (PowerManager) PingService.application.getSystemService(Context.POWER_SERVICE);
		// The CPU has to stay awake after onStart has returned and released its own lock; the
		// release in finally balances this acquire on every path.
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync SSTAG");
		wl.acquire();

		try {

			if (intent.getBooleanExtra("DATE_CHANGED", false)) {
				AccountSettings account = new AccountSettings();
				try {

					Cursor c = service.db.queryAccountRows("DB_EAS_ACCOUNT");
					// Only the first row is used. On an empty table the getters below throw, the
					// outer catch takes that exception, and syncNow is skipped.
					c.moveToFirst();
					account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
					account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
					account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
					account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
					account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
					account.setProtocolVersion(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
					account.setPolicyKey(c.getString(c.getColumnIndexOrThrow("POLICY")));
					account.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
					account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
					account.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
					account.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
					account.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
					try {
						// getColumnIndexOrThrow throws IllegalArgumentException when the column is
						// absent, so this read has its own try; on that path the setter is simply
						// skipped.
						account.setContactNative(c.getInt(c.getColumnIndexOrThrow("CONTACT_NATIVE")));
					} catch (IllegalArgumentException e) {
					}
					c.close();

					String myVal = service.getString(R.string.android_version);

					EASController.getInstance(PingService.application);
					// An EasException from this request is caught just below, and the code still
					// goes on to set hasAlarm and call syncNow.
					EASController.sendRequest(
							service.getString(R.string.android_version),
							account.getUsername(), account.getPassword());

				} catch (EasException e) {

				}
			}
			// Reached after the date branch either finishes or is not taken; syncNow reschedules
			// only if an account row exists.
			SyncSchedules.hasAlarm = true;
			service.syncNow();

		} catch (IllegalStateException e) {

		} catch (Exception e) {
			
		} finally {

			wl.release();
		}
	}
}
