/*
 * Turns sync result codes into day view updates. Code 150 queues a follow-up command of type 147.
 * Codes 109 and 147 post success, 5 reloads the cache in the background, and 1 and 4 show a toast
 * and refresh. Codes 0 and 3 either retry after a policy error or record and show the error. Most
 * branches release CalendarDayView.wakeLock.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * 
 * This Handler class is for updating the screen objects
 */
final class SyncResultHandler extends Handler {

	final CalendarDayView owner;

	SyncResultHandler(CalendarDayView view) {
		owner = view;
	}

	public final void handleMessage(Message msg) {

		// A new DAO is opened for each message, and the finally block closes it.
		SyncKeyDao dao = new SyncKeyDao(CalendarDayView.appContext);
		String logmsg = "IN Handler: " + msg.getData().getString("errMsg");
		CalendarDayView.trace();
		logmsg = "IN Handler1: " + msg.what;
		CalendarDayView.trace();

		// Any exception while handling, such as a missing errMsg in codes 0 and 3, is printed and
		// dropped.
		try {
			Message msgNew = new Message();
			Bundle b = new Bundle();
			switch (msg.what) {
			// Queues the type 147 command and closes the screen opened under request code 7. Code
			// 147 is expected to arrive later.
			case 150:
				CalendarDayView.trace();
				int requestCode = 7;

				SyncCommand c;
				(c = new SyncCommand()).account = owner.account;
				c.replyHandler = owner.syncHandler;
				c.context = CalendarDayView.appContext;
				c.application = owner.getApplication();
				c.type = 147;
				c.resultHandler = owner.syncResultHandler;
				CommandWorker.getInstance().enqueue(c);

				owner.finishActivity(requestCode);
				break;
			// Ends the sync: clears both flags, releases the lock, starts PingService with
			// START_SYNC, and posts code 1 with the success text.
			case 109:
				CalendarDayView.trace();
				PingHandler.pingDone = true;
				EASSync.syncInProgress = false;
				owner.wakeLock.release();
				Intent service = new Intent(CalendarDayView.appContext,
						PingService.class);
				service.setAction("START_SYNC");
				CalendarDayView.appContext.startService(service);

				String msdString = "Calendar Synchronization completed successfully";
				b.putString("Msg", msdString);
				msgNew.setData(b);
				msgNew.what = 1;
				owner.syncHandler.sendMessage(msgNew);
				break;
			case 147:
				CalendarDayView.trace();
				msdString = "Calendar Synchronization completed successfully";
				b.putString("Msg", msdString);
				msgNew.setData(b);
				msgNew.what = 4;
				owner.syncHandler.sendMessage(msgNew);
				owner.wakeLock.release();
				break;
			// getHandler returns null when the view is not attached, so that failure is ignored.
			// The cache reload then runs on its own thread behind a progress screen.
			case 5:
				CalendarDayView.trace();
				try {
					owner.dayView.getHandler().removeCallbacks(
							owner.hideBubbleTask);
				} catch (Exception e) {
				}
				owner.showProgress();
				new Thread(new RetryRunnable(this)).start();
				break;
			// WakeLock.release throws if the lock is not held, so that is swallowed. Code 4 skips
			// the refetch unless the sync was cancelled.
			case 1:
			case 4:
				Toast toast;
				if (owner.wakeLock != null) {
					try {
						owner.wakeLock.release();
					} catch (Exception e) {
					}
				}
				// After a cancel no toast is shown and the view is always refreshed.
				if (EASSync.syncCancelled) {
					owner.dayView.invalidate();
					owner.startFetchData();
					owner.finishActivity(2);
					break;
				} else {
				toast = Toast.makeText(CalendarDayView.appContext,
						msg.getData().getString("Msg"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				
				
				toast.show();
				}								
				owner.finishActivity(2);
				
				if (msg.what != 4){
					owner.dayView.invalidate();
					owner.startFetchData();
				}	
				break;
			// Provisioning and sync-not-enabled errors are retried: syncPending is set unless a
			// wipe is pending, and provisioning clears the policy key. Code 0 then starts the sync
			// activity and code 3 the event sync.
			case 0:
			case 3:
				if (owner.wakeLock != null)
					owner.wakeLock.release();
				if (msg.getData().getString("errMsg")
						.equals("Device Provisioning required")
						|| msg.getData().getString("errMsg")
								.equals("Synchronization not enabled")) {
					if (!PolicyManager.deviceWipePending)
						owner.syncPending = true;
					if (msg.getData().getString("errMsg")
							.equals("Device Provisioning required"))
						owner.account.setPolicyKey("");
					if (msg.what == 0)
						owner.startSyncActivity();
					else

					if (msg.what == 3)
						owner.startEventSync();

				} else {
					// For other errors the flags are cleared and the request 2 screen closed. The
					// error is stored under the Calendar sync key unless it is the wipe message,
					// then shown.
					PingHandler.pingDone = true;
					EASSync.syncInProgress = false;
					CalendarDayView.trace();
					owner.finishActivity(2);
					if (!msg.getData()
							.getString("errMsg")
							.equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))
						dao.updateSyncKey("Calendar", new String[] { "ERROR" },
								new String[] { msg.getData().getString("Msg") });
					owner.showAlert(msg.getData().getString("errMsg"), "ERROR");
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dao.close();
		}
	}

}
