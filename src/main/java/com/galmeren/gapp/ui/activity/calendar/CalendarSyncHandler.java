/*
 * Reacts on the main thread to the results of a calendar sync started from the add/edit screen,
 * keyed by the message's what code. Code 0 reports a failure: a blocked sync goes to
 * owner.handleSyncBlocked, and any other error is recorded in the Calendar sync-key row and shown
 * in a dialog. Codes 109 and 147 send a code-1 success message to owner.saveHandler. Code 1 ends
 * the screen with RESULT_OK and restarts the ping service, and code 150 queues a further sync
 * command. Every message first releases the owner's wake lock if it is held, and uses its own
 * SyncKeyDao.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;

final class CalendarSyncHandler extends Handler {
	
	/**
	 * The add/edit activity whose wake lock, account, flags and handlers this handler reads and
	 * updates.
	 */
	final CalendarEventAddEdit owner;

	CalendarSyncHandler(CalendarEventAddEdit owner) {
		this.owner = owner;
	}
	
	/**
	 * This method is used by the handler
	 * depending on the message received by the Handler its execution flow will be
	 * controlled
	 */
	public final void handleMessage(Message msg) {
		// Opened per message; the finally block closes it on every path, including after a caught
		// exception.
		SyncKeyDao dbSSK = new SyncKeyDao(owner.activity);
		try {
			// message passed on to the save handler
			Message synMsg = new Message();
			Bundle bundle = new Bundle();
			// release the wake lock if it is still held
			if (owner.wakeLock != null && owner.wakeLock.isHeld()) {
				owner.wakeLock.release();
			}
			switch (msg.what) {
			// synchronization has failed
			case 0:
				// syncBlocked is set only when no device wipe is pending, and only the
				// provisioning text clears the account's policy key.
				if (msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
					if (!PolicyManager.deviceWipePending) {
						owner.syncBlocked = true;
					}
					if (msg.getData().getString("errMsg").equals("Device Provisioning required")) {
						owner.account.setPolicyKey("");
					}
					owner.handleSyncBlocked();
				} else {
					// Mark the ping as done
					PingHandler.pingDone = true;
					EASSync.syncRequested = false;
					
						// Any error other than the device-wipe text is written to the Calendar
						// sync-key row, with "ERROR" as the key and the bundle's "Msg" value, not
						// "errMsg", as the second array.
						if(!msg.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))
						{
							String tag = "ERROR";
							String myErrMsg = msg.getData().getString("Msg");
							String synckey_str[] = new String[1];
							String oid_str[] = new String[1];
							synckey_str[0] = tag;
							oid_str[0] = myErrMsg;		
							dbSSK.updateSyncKey("Calendar", synckey_str, 
									oid_str);
						}
				
					// Closes the activity started with request code 2 before the error dialog is
					// shown.
					owner.finishActivity(2);
					owner.showInfoDialog(msg.getData().getString("errMsg"), "ERROR");
				}
				break;
			// synchronization has finished
			case 1:
				EASSync.isSyncing = false;
				String progressState = "EASSync.mIsProgressBarCancelled::" + EASSync.syncCancelled;
				CalendarEventAddEdit.logTag();
				// Both branches finish with RESULT_OK; only a sync that was not cancelled also
				// shows the "Msg" text as a horizontally centred toast.
				if (EASSync.syncCancelled) {
					owner.setResult(Activity.RESULT_OK);
					owner.finish();
				} else {
					Toast toast = Toast.makeText(owner.activity, msg.getData().getString("Msg"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					owner.setResult(Activity.RESULT_OK);
					owner.finish();
				}
				PingHandler.pingDone = true;
				EASSync.syncRequested = false;
				// restart the ping service
				Intent intent = new Intent(owner.activity, PingService.class);
				intent.setAction("START_SYNC");
				owner.activity.startService(intent);
				break;
			// Codes 109 and 147 act alike, and 147 is also the type given to the command queued
			// under code 150.
			case 109:
				owner.finishActivity(2);
				bundle.putString("Msg", "Calendar Synchronization completed successfully");
				synMsg.setData(bundle);
				// message code 1 is sent
				synMsg.what = 1;
				owner.saveHandler.sendMessage(synMsg);
				break;
			case 147:
				CalendarEventAddEdit.logTag();
				owner.finishActivity(2);
				bundle.putString("Msg", "Calendar Synchronization completed successfully");
				synMsg.setData(bundle);
				// message code 1 is sent
				synMsg.what = 1;
				owner.saveHandler.sendMessage(synMsg);
				break;
			case 150:
				CalendarEventAddEdit.logTag();
				// The command reports back to owner.syncHandler and owner.saveHandler and is
				// queued on the CommandWorker singleton instead of running here.
				SyncCommand cal = new SyncCommand();
				cal.account = owner.account;
				cal.resultHandler = owner.syncHandler;
				cal.context = owner.activity;
				cal.application = owner.getApplication();
				cal.type = 147;
				cal.replyHandler = owner.saveHandler;
				CommandWorker.getInstance().enqueue(cal);
				break;
			}
		} catch (Exception e) {
			// The exception is only printed, and the rest of that case is skipped.
			e.printStackTrace();
		} finally {
			dbSSK.close();
		}
	}
}
