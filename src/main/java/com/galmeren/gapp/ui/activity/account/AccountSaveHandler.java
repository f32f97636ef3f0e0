/*
 * Relays the outcome of an account save and its first sync back to an AccountSaveSuccess host,
 * running on whichever thread owns this handler. Message 0 carries an error text in "errMsg". Two
 * particular texts restart the sync through AccountSaveSuccess.startSync. Any other text is
 * written into the ERROR column of each folder's sync key row, and the host then finishes with
 * that error. Message 1 finishes the host either with a stored error or as a success. Message 145
 * closes out a ping cycle, starts PingService and then posts message 1 to host.errorHandler. Each
 * message opens its own SyncKeyDao, which the finally block closes.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * The switch uses no case values besides 0, 1 and 145; every other value falls to default and only
 * opens and closes the DAO.
 */
final class AccountSaveHandler extends Handler {
    /**
     * The activity whose fields, result and lifecycle this handler reads and changes.
     */
    final AccountSaveSuccess host;
    
    AccountSaveHandler(AccountSaveSuccess o) {
        host=o;
    }
    
    public final void handleMessage(Message msg) {
        // The DAO is built on the static AccountSaveSuccess.instance rather than on host, so that
        // static must be set before any message arrives.
        SyncKeyDao dbHelper = new SyncKeyDao(AccountSaveSuccess.instance);
        // These are one-element arrays holding a single column name and its value, in the shape
        // updateSyncKey takes.
        String[] cols = new String[1];
        String[] values = new String[1];
        // Only case 145 fills in and sends this message.
        Message syncMsg = new Message();

        try {
            switch (msg.what) {
                case 0: {
                    // finishActivity closes any child activity that host started for result with
                    // request code 9, before either branch goes on.
                    host.finishActivity(9);
                    // Either of these two error texts leads to a new sync attempt, not to a
                    // reported failure.
                    if(msg != null && msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
                        host.initialSync = true;
                        if(msg.getData().getString("errMsg").equals("Device Provisioning required")) {
                            // A blank policy key makes startSync provision for a fresh policy key and
                            // does not reuse the old one.
                            host.account.setPolicyKey("");
                        }
                        AccountSaveSuccess.startSync(host);
                    } else {
                        // The same ERROR/value pair goes to each folder row, so every folder
                        // records the same failure text.
                        cols[0] = "ERROR";
                        values[0] = msg.getData().getString("errMsg");
                        Context dbContext=AccountSaveSuccess.instance;
                        dbHelper.updateSyncKey("Inbox", cols, values);
                        dbContext=AccountSaveSuccess.instance;
                        dbHelper.updateSyncKey("Contacts", cols, values);
                        dbContext=AccountSaveSuccess.instance;
                        dbHelper.updateSyncKey("Calendar", cols, values);

                        // The Tasks row is written only when the account type is not 16, 14 or 15;
                        // for those three types the Tasks row is left unchanged.
                        if (host.account.getAccountType() != 16)
                            if (host.account.getAccountType() != 14)
                                if (host.account.getAccountType() != 15) {
                                    dbContext=AccountSaveSuccess.instance;
                                    dbHelper.updateSyncKey("Tasks", cols, values);
                                }

                        // The error comes back with RESULT_OK, so the caller must check the
                        // PROCESS_ERROR extra rather than the result code.
                        Intent intent = new Intent();
                        intent.putExtra("PROCESS_ERROR", true);
                        intent.putExtra("ERROR_MSG", msg.getData().getString("errMsg"));
                        host.setResult(Activity.RESULT_OK, intent);
                        host.finish();
                    }
                    break;
                }
                case 1: {
                    /*
                     * If the sync failed, finish with the error message.
                     */
                    if (host.syncFailed) {
                        // Clearing the flag before finishing keeps a later message 1 from
                        // reporting the same stale error again.
                        host.syncFailed = false;
                        Intent intent = new Intent();
                        intent.putExtra("PROCESS_ERROR", true);
                        intent.putExtra("ERROR_MSG", host.errorMessage);
                        host.setResult(Activity.RESULT_OK, intent);
                        host.finish();
                        break;
                    }

                    /*
                     * Only exit if the sync was not cancelled.
                     */
                    if (!EASSync.syncCancelled) {
                        // After a cancel the activity stays open and nothing is returned to the
                        // caller.
                        AccountSaveSuccess.syncPending = true;
                        // Both statics are set before finish so that code reading them after this
                        // activity closes sees the sync as pending.
                        AccountSaveSuccess.resumed = true;
                        // A success result carries no Intent. The caller can tell it from the
                        // error path, which always attaches PROCESS_ERROR.
                        host.setResult(Activity.RESULT_OK, null);
                        host.finish();
                    }
                    break;
                }
                case 145: {
                    // The wake lock is released first, before the ping flags change and the
                    // service starts.
                    host.wakeLock.release();
                    // The ping is marked done and the scheduler's pending flag is cleared before
                    // PingService is started with START_SYNC.
                    PingHandler.pingDone = true;
                    SyncScheduler.syncPending = false;
                    Intent intent = new Intent(AccountSaveSuccess.instance, PingService.class);
                    intent.setAction("START_SYNC");
                    AccountSaveSuccess.instance.startService(intent);
                    // finishActivity(9) runs here as well, to close the same request-code-9 child
                    // before the finish step.
                    host.finishActivity(9);
                    // The message has what = 1, so a handler of this class reached through
                    // errorHandler would take the case 1 finish path.
                    syncMsg.what = 1;
                    host.errorHandler.sendMessage(syncMsg);
                    break;
                }
                default: {
                    break;
                }
            }
        } finally {
            // The finally block closes the DAO on every path, including when a case throws.
            dbHelper.close();
        }
    }
}
