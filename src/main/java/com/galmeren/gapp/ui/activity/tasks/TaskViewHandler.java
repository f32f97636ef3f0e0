/*
 * Handler for TaskView sync messages, dispatching on message.what: 0 carries an error text, 149 a
 * finished command and 1 the end of a sync; other values are ignored. Each handled case releases
 * view.wakeLock (case 1 only when it is non-null). Cases 0 and 149 also finish the child activity
 * started with request code 3.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.gapp.ui.activity.EASSync;

final class TaskViewHandler extends Handler {
    final TaskView view;

    TaskViewHandler(TaskView taskview) {
        super();
        view = taskview;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0: // '\0'
                view.finishActivity(3);
                view.wakeLock.release();
                Bundle bundle = message.getData();
                // Every what 0 message must carry errMsg, or this lookup throws. Either of the two
                // recoverable texts marks the view dirty, unless a wipe is pending, so
                // SyncStartThread processes the batch again. Provisioning also clears the
                // account's policy key before fetchNotes runs.
                if (bundle.getString("errMsg").equals("Device Provisioning required") || message.getData().getString("errMsg").equals("Synchronization not enabled")) {
                    if (!PolicyManager.deviceWipePending) {
                        view.dirty = true;
                    }
                    if (message.getData().getString("errMsg").equals("Device Provisioning required")) {
                        view.account.setPolicyKey("");
                    }

                    view.fetchNotes();

                    break;
                }
                // Any other error sets pinPending, after which ExitDialogListener closes the view
                // only when a wipe is pending, and without a result.
                view.pinPending = true;
                view.showAlert(message.getData().getString("errMsg"), "ERROR");
                break;

            case 149: // '\225'
                // This is the reply to the type 149 command built by SyncStartThread; view.task
                // takes CommandWorker's lastOptions.
                view.task = CommandWorker.getInstance().lastOptions;
                view.wakeLock.release();
                view.finishActivity(3);
                break;

            case 1: // '\001'
                // This is the only case that checks wakeLock for null before releasing it.
                if (view.wakeLock != null) {
                    view.wakeLock.release();
                }
                // Both paths finish with RESULT_OK; the toast only appears when the sync was
                // not cancelled.
                if (EASSync.syncCancelled) {
                    view.setResult(-1);
                    view.finish();
                } else {
                    Toast toast = Toast.makeText(view.context, message.getData().getString("errMsg"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    view.setResult(-1);
                    view.finish();
                }
                break;
        }
    }
}
