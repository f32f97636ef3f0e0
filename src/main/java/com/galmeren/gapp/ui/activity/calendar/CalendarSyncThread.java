/*
 * Runs the sync for the selected calendar item of the day view in the background. It prepares the
 * view and holds a partial wake lock in owner.wakeLock. It then replays a flagged batch and either
 * reports a data wipe, queues a SyncCommand for the item's folder, or closes the screen when the
 * item has no folder. Errors reach owner.syncHandler as code 3 with the text under errMsg.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * 
 * Thread class to run in background - sync new calendar items
 */
final class CalendarSyncThread extends Thread {

	CalendarSyncThread(CalendarDayView view) {
		owner = view;
	}

	public final void run() {

		owner.prepareSync();
		PingHandler.pingDone = false;
		boolean flag = EASSync.syncInProgress;
		Message message = new Message();
		Bundle bundle = new Bundle();
		PowerManager powerManager = (PowerManager) owner
				.getSystemService(Context.POWER_SERVICE);
		// Replaces any earlier lock in owner.wakeLock, released first if still held from an
		// earlier run.
		if (owner.wakeLock != null && owner.wakeLock.isHeld()) {
			owner.wakeLock.release();
		}
		// A partial wake lock keeps the CPU running while the screen is off. On the queueing path
		// it stays held here, and SyncResultHandler later releases owner.wakeLock.
		owner.wakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		owner.wakeLock.acquire();
		try {
			// SyncResultHandler sets syncPending after a provisioning or sync-not-enabled error.
			// It is cleared before the batch so the batch runs once.
			if (owner.syncPending == true) {
				owner.syncPending = false;
				EASController.getInstance(owner.getApplication());
				EASController.processBatch(owner.account,
						owner.syncResultHandler);
			}
			if (PolicyManager.deviceWipePending) {
				owner.finishActivity(7);
				owner.wakeLock.release();
				String wipemsg = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
				bundle.putString("errMsg", wipemsg);
				message.setData(bundle);
				message.what = 3;
				owner.syncHandler.sendMessage(message);
			} else {
				// An empty folder id means there is nothing to sync, so the screen closes with
				// RESULT_OK (-1).
				if (!owner.selectedEvent.getFolderId().equals("")) {
					// SyncResultHandler clears this on code 109 and on errors other than
					// provisioning or sync-not-enabled.
					EASSync.syncInProgress = true;
					SyncCommand command;
					(command = new SyncCommand()).account = owner.account;
					command.replyHandler = owner.syncHandler;
					command.context = CalendarDayView.appContext;
					command.application = owner.getApplication();
					command.type = 150;
					command.client = owner.selectedEvent;
					command.mode = owner.menuAction;
					command.folderId = owner.selectedEvent.getFolderId();
					command.resultHandler = owner.syncResultHandler;
					// The command runs on CommandWorker, and this thread returns without waiting
					// for it.
					CommandWorker.getInstance().enqueue(command);
				} else {
					owner.finishActivity(2);
					owner.wakeLock.release();
					owner.setResult(-1);
					owner.finish();
				}
			}
			return;
		} catch (EasException e) {
			// Reports like the wipe branch, with the exception's message as errMsg.
			owner.finishActivity(7);
			owner.wakeLock.release();
			String errorMessage = e.getMessage();
			bundle.putString("errMsg", errorMessage);
			message.setData(bundle);
			message.what = 3;
			owner.syncHandler.sendMessage(message);
			return;
		}
	}

	final CalendarDayView owner;


}
