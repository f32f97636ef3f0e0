package com.galmeren.gapp.ui.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.account.PolicyManager;

/**
 * Downloads the calendar data for the day view on a background thread
 * while holding a wake lock; failures are reported to the view's handler
 * with message code 0.
 */
final class DayViewSyncThread extends Thread {
	final CalendarDayEventView view;

	DayViewSyncThread(CalendarDayEventView view) {
		this.view = view;
	}
	
	public final void run() {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		/**
		 * Partial wake lock keeps the CPU running while the data is downloaded
		 */
		PowerManager pm = (PowerManager) view
				.getSystemService(Context.POWER_SERVICE);
		// The lock is released on each path that follows except an unchecked exception, which
		// would leave it held.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try {
			// mark the download as started
			view.downloadStarted = true;
			// The startup sync runs only once: the pending flag is cleared before the sync starts.
			if (view.syncPending) {
				view.syncPending = false;
				EASController.getInstance(view.application);
				EASController.processBatch(view.account,view
						.syncResultHandler);
			}
			
			// With a wipe pending, no events are synced and the wipe text is reported as a code 0
			// failure.
			if(PolicyManager.deviceWipePending)
			{
				view.finishActivity(2);
				wl.release();
				bundle.putString("errMsg","Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(bundle);
				msg.what = 0;
				view.syncHandler.sendMessage(msg);
				
			}
			else
			{
				// The events list is replaced with the result of the sync.
				EASController.getInstance(view.application);
				view.events = EASController.syncEvents(view.account, view.events);
				view.finishActivity(2);
				wl.release();
			}
		} catch (EasException e) {
			view.finishActivity(2);
			wl.release();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			msg.what = 0;
			view.syncHandler.sendMessage(msg);
		}
	}
}
