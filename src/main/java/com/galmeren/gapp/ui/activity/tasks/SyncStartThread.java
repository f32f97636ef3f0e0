/*
 * Background thread that starts a task sync for TaskView while holding a partial wake lock. When
 * the view is marked dirty, it first clears the flag and processes the account's batch. It then
 * either reports a pending device wipe as an error or enqueues a type 149 SyncCommand on
 * CommandWorker, with the view's task as options. Errors reach syncHandler as a what 0 message
 * whose errMsg entry is the text TaskViewHandler's case 0 reads.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;

final class SyncStartThread extends Thread {
    final TaskView view;

    @Override
    public final void run() {
        final Message msg = new Message();
        Bundle b = new Bundle();
        PowerManager pm = (PowerManager)view.getSystemService("power");
        // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running even if the
        // screen turns off.
        view.wakeLock = pm.newWakeLock(1, "RemoSync Tag");
        view.wakeLock.acquire();
        try {
            view.sessionActive = true;
            if (view.dirty) {
                view.dirty = false;
                // getInstance is called only for its effect; the controller it returns is
                // discarded.
                EASController.getInstance(view.getApplication());

                EASController.processBatch(view.account, view.taskHandler);
            }
            if (PolicyManager.deviceWipePending) {
                view.finishActivity(3);
                view.wakeLock.release();
                b.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. " +
                        "At least one collection must be selected for synchronization.");
                msg.setData(b);
                msg.what = 0;
                view.syncHandler.sendMessage(msg);
            } else {
                final SyncCommand command = new SyncCommand();
                command.account = view.account;
                command.replyHandler = view.syncHandler;
                command.context = view.context;
                command.application = view.getApplication();
                // Type 149 matches the 149 case of TaskViewHandler, which copies CommandWorker's
                // lastOptions back into view.task.
                command.type = 149;
                command.options = view.task;
                command.resultHandler = view.taskHandler;
                CommandWorker.getInstance().enqueue(command);
            }
        } catch (EasException e) {
            view.finishActivity(3);
            view.wakeLock.release();

            b.putString("errMsg", e.getMessage());
            msg.setData(b);
            msg.what = 0;
            view.syncHandler.sendMessage(msg);
        }
    }

    SyncStartThread(TaskView taskview) {
        super();
        this.view = taskview;
    }
}
