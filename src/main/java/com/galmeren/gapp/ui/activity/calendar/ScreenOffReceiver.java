package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;

/**
 * Screen on/off receiver of the calendar screens that have no receiver of their own. It keeps the
 * time the screen was left and, on resume, asks for the PIN the same way as the week view.
 */
final class ScreenOffReceiver extends BroadcastReceiver {

	long pausedAt = 0;
	boolean screenOff = false;

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			pausedAt = Calendar.getInstance().getTimeInMillis();
			screenOff = true;
		}
	}

	/**
	 * Called from the owner's onPause.
	 */
	final void paused() {
		pausedAt = Calendar.getInstance().getTimeInMillis();
		EASSync.paused = true;
	}

	/**
	 * Called from the owner's onResume: registers for screen on and off, then runs the PIN check
	 * when the app was paused and not brought back by one of its own screens.
	 */
	final void resumed(Activity activity) {
		activity.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
		activity.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		if (!EASSync.paused)
			return;
		EASSync.paused = false;
		AccountSettingsDb db = new AccountSettingsDb(activity);
		try {
			Cursor c = db.queryAccount("DB_EAS_ACCOUNT");
			c.moveToFirst();
			String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
			int rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
			int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
			String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
			c.close();
			// INACTIVE_TIME counts minutes for server type "2.5" and seconds otherwise; without it,
			// REMEMBER_PIN values 1, 3 and 5 are minutes.
			boolean timed = rememberPin == 1 || rememberPin == 3 || rememberPin == 5;
			long limit = 0;
			if (inactiveTime > 0)
				limit = serverType.equals("2.5") ? inactiveTime * 60 * 1000L : inactiveTime * 1000L;
			else if (timed)
				limit = rememberPin * 60 * 1000L;
			Calendar now = Calendar.getInstance();
			long pausedFor = now.getTimeInMillis() - pausedAt;
			boolean ask;
			if (screenOff) {
				screenOff = false;
				ask = (inactiveTime > 0 && pausedFor >= limit) || (inactiveTime == -1 && pausedFor >= limit && timed);
			} else {
				ask = rememberPin == 0 || (rememberPin == 24 && !lastLogin.equals(String.valueOf(now.get(Calendar.DATE))))
						|| (pausedFor >= limit && timed);
			}
			if (ask) {
				EASSync.pinRequired = true;
				if (EASSync.deviceWipeThreshold == -1)
					EASSync.deviceWipeThreshold = 3;
				EASSync.pinMode = 1;
				activity.startActivityForResult(new Intent(activity, PausePinEntry.class), 25);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
