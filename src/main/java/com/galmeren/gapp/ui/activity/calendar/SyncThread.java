/*
 * Sends the edited calendar event to the server on a background thread while holding a partial
 * wake lock. It first runs a pending blocked batch, then takes one of two paths. On a pending
 * device wipe it reports an error through saveHandler; otherwise, if the event has a folder id, it
 * queues a sync command whose replies go to saveHandler and whose results go to syncHandler. An
 * EasException from any of these steps is reported through saveHandler with the same message shape
 * as the wipe error.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.gapp.ui.activity.EASSync;

final class SyncThread extends Thread {
    SyncThread(final CalendarEventAddEdit activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit activity;

    @Override
    public final void run() {
        PowerManager pm = (PowerManager) activity
                .getSystemService(activity.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off; the lock is
        // stored on the activity so it can be released outside this method.
        activity.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "RemoSync Tag");
        activity.wakeLock.acquire();
        Message msg = new Message();
        Bundle data = new Bundle();
        try {
            // After a blocked sync the batch (provisioning) is processed once: the flag is cleared
            // before processing so it is not repeated.
            if (activity.syncBlocked) {
                activity.syncBlocked = false;
                // getInstance is called before the static processBatch, and its return value is
                // not kept.
                EASController.getInstance(activity.application);
                EASController.processBatch(activity.account, activity.syncHandler);
            }
            if (PolicyManager.deviceWipePending) {
                activity.wakeLock.release();
                // finishActivity(2) closes any child activity this one started with request code
                // 2.
                activity.finishActivity(2);
                data.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                msg.setData(data);
                // what 0 with an errMsg string in the bundle is the error form saveHandler
                // receives on both the wipe path and the exception path.
                msg.what = 0;
                activity.saveHandler.sendMessage(msg);
            } else if (!activity.originalEvent.getFolderId().equals("")) {
                EASSync.syncInProgress = true;

                SyncCommand command = new SyncCommand();
                command.account = activity.account;
                command.replyHandler = activity.saveHandler;
                command.context = activity.activity;
                command.application = activity.getApplication();
                // type 150 and mode actionType tell the worker which operation to run on the event
                // held in client.
                command.type = 150;
                command.client = activity.originalEvent;
                command.mode = activity.actionType;
                command.folderId = activity.originalEvent.getFolderId();
                command.resultHandler = activity.syncHandler;
                // Enqueuing only hands the command to the shared worker; the outcome arrives later
                // through the two handlers.
                CommandWorker.getInstance().enqueue(command);
            }
        } catch (EasException ex) {
            activity.wakeLock.release();
            activity.finishActivity(2);
            data.putString("errMsg", ex.getMessage());
            msg.setData(data);
            msg.what = 0;
            activity.saveHandler.sendMessage(msg);
        }

    }
}
