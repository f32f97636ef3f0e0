/*
 * Syncs the selected item from the event detail screen in the background under its own partial
 * wake lock. It replays a pending batch and, unless a data wipe is pending, sends the item to the
 * server and then syncs the whole calendar. The outcome goes to owner.syncHandler: code 4 on
 * success, code 0 with errMsg on a wipe or error.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.sync3.EASController;

/**
 * 
 * Thread class to run in background - sync new calendar items
 */
final class EventSyncThread extends Thread {

	EventSyncThread(CalendarDayEventView event) {
		owner = event;
	}

	public final void run() {
		String errorMessage = "";
		Message message = new Message();
		Bundle bundle = new Bundle();
		PowerManager powerManager = (PowerManager) owner
				.getSystemService(Context.POWER_SERVICE);
		// This lock is local to the run. Each branch below, the EasException catch included,
		// releases it.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		try {
			// The flag is cleared before the batch so the batch is replayed only once.
			if (owner.syncPending) {
				owner.syncPending = false;
				EASController.getInstance(owner.application);
				EASController.processBatch(owner.account,
						owner.syncResultHandler);
			}
			if (PolicyManager.deviceWipePending) {
				owner.finishActivity(2);
				wakeLock.release();
				errorMessage = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
				bundle.putString("errMsg", errorMessage);
				message.setData(bundle);
				message.what = 0;
				owner.syncHandler.sendMessage(message);
			} else {
				// The item is synced first, then the full calendar, and both calls block this
				// thread before success is reported.
				if (!owner.selectedEvent.getFolderId().equals("")) {
					EASController.getInstance(owner.application);
					EASController.syncItem(owner.account,owner.selectedEvent,
							owner.menuAction,owner.selectedEvent.getFolderId());
					EASController.getInstance(owner.application);
					EASController.syncCalendar(owner.account,
							owner.syncResultHandler);
					owner.finishActivity(2);
					wakeLock.release();
					String syntcompletemsg = "Calendar Synchronization completed successfully";
					bundle.putString("errMsg", syntcompletemsg);
					message.setData(bundle);
					message.what = 4;
					owner.syncHandler.sendMessage(message);
				} else {
					// With no folder id there is nothing to send, so the screen closes with
					// RESULT_OK (-1).
					owner.finishActivity(2);
					wakeLock.release();
					owner.setResult(-1);
					owner.finish();
				}
			}
			return;
		} catch (EasException e) {
			owner.finishActivity(2);
			wakeLock.release();
			errorMessage = e.getMessage();
			bundle.putString("errMsg", errorMessage);
			message.setData(bundle);
			message.what = 0;
			owner.syncHandler.sendMessage(message);
			return;
		}
	}

	final CalendarDayEventView owner;
}
