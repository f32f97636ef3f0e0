/*
 * Receives the scheduler alarm and decides whether to start PingService now or check again later.
 * If a ping is already done, or a sync is in progress, it sets a new alarm for itself five minutes
 * ahead. Otherwise it starts PingService with CALL_PING when the broadcast carried that action,
 * and with SCHEDULER in every other case. A partial wake lock is held while onReceive runs.
 */
package com.galmeren.eas.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.eas.notify.PingHandler;

import java.util.Calendar;

public class Schedulereceiver extends BroadcastReceiver {

	/**
	 * 300000 ms is five minutes. The intent and request code 0 are the same as in
	 * PingService.scheduleRetryAlarm, so setting either alarm replaces one that is still pending
	 * from the other.
	 */
	private static void scheduleCheck(final Context context) {
		Calendar cal = Calendar.getInstance();
		long timeInMillies = cal.getTimeInMillis() + 300000;
		Intent intent = new Intent(context, Schedulereceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
				0);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(
				AlarmManager.RTC_WAKEUP, timeInMillies, pending);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		String logStr = "in Schedulereceiver ############" + EASSync.syncInProgress
				+ PingHandler.pingDone + intent.getAction();
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync SSTAG");
		// The lock is acquired with a timeout, and the release in finally drops it as soon as
		// onReceive ends.
		wl.acquire(System.currentTimeMillis() + 300000);

		try {

			if (PingHandler.pingDone) {
				scheduleCheck(context);
			} else {
				if (!EASSync.syncInProgress) {
					Intent intent1 = new Intent();
					intent1.setClass(context, PingService.class);
					if (intent.getAction() != null
							&& intent.getAction().equals("CALL_PING")) {
						// The CALL_PING path also sets the shared EASSync.syncError flag before
						// the service starts.
						EASSync.syncError = true;
						intent1.setAction("CALL_PING");
					} else
						intent1.setAction("SCHEDULER");
					// The service's onStart does the work on the action set just above; this
					// receiver does not wait for it.
					context.startService(intent1);

				} else {
					scheduleCheck(context);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			wl.release();
		}
	}
}
