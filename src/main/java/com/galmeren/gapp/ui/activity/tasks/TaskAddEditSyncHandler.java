/*
 * Reacts to sync results on the task add/edit screen according to the message's what code. Code 0
 * carries an error in the errMsg extra: provisioning or sync-not-enabled errors mark a pending
 * partnership and call launchSync, while any other error ends the sync state, records the error
 * against the Inbox sync key and shows it. Code 148 marks completion, restarts PingService with
 * START_SYNC and posts a code 1 message to resultHandler. Code 1 shows its Msg as a toast and
 * closes the screen with a result, unless the sync was cancelled.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;

final class TaskAddEditSyncHandler extends Handler {
    final TaskAddEdit activity;
    
    TaskAddEditSyncHandler(TaskAddEdit activity)
    {
        this.activity = activity;
    }
    
    public final void handleMessage(Message message)
    {
    // A DAO is opened for each message and closed in the finally block, so every path releases it,
    // including the return and any exception.
    com.galmeren.eas.database.SyncKeyDao syncKeyDao = new com.galmeren.eas.database.SyncKeyDao(activity.context);
        try
        {
            switch (message.what)
            {
                default:
                break;
                case 0:
                activity.finishActivity(3);
                    // A missing errMsg extra makes getString return null, and the equals call then
                    // throws a NullPointerException, which the catch below only prints.
                    if ((message.getData().getString("errMsg").equals("Device Provisioning required")) || (message.getData().getString("errMsg").equals("Synchronization not enabled")))
                    {
                        // While a device wipe is pending, the partnership flag is left as it was.
                        if (! com.galmeren.eas.account.PolicyManager.deviceWipePending)  activity.partnershipPending = true;
                        if (message.getData().getString("errMsg").equals("Device Provisioning required"))
                        {
                        // The policy key is cleared only for the provisioning error, and always
                        // before launchSync is called.
                        activity.account.setPolicyKey("");
                        }
                    activity.launchSync();
                    }
                else
                {
                com.galmeren.eas.notify.PingHandler.pingDone = true;
                    EASSync.syncInProgress = false;
                  // The datawipe message is not written to the sync key table, but the
                  // showTitledMessage call below still displays it.
                  if (message.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")){ }
                    else
                    {
                        syncKeyDao.updateSyncKey("Inbox", new String[] {"ERROR"}, new String[] {message.getData().getString("errMsg")}); 
                    }
                  activity.showTitledMessage(message.getData().getString("errMsg"), "ERROR");
                }
                break;
                case 1:
                    EASSync.syncRequested = false;
                    String logMessage = "EASSync.mIsProgressBarCancelled::" + EASSync.syncCancelled;
                    if (! EASSync.syncCancelled)
                    {
                        Toast toast = Toast.makeText(activity.context, message
                                .getData().getString("Msg"), Toast.LENGTH_SHORT);
                        toast.setGravity(1, 0, 0);
                        toast.show();
                    // -1 is Activity.RESULT_OK. It is set before finish so the caller receives it.
                    activity.setResult(-1);
                        activity.finish();
                    }
                break;
                case 148:
                    Message resultMessage = new Message();
                Bundle resultBundle = new Bundle();
                // The wake lock is released only on this completion path in this handler.
                activity.wakeLock.release();
                    com.galmeren.eas.notify.PingHandler.pingDone = true;
                EASSync.syncInProgress=false;
                 Intent syncIntent = new Intent(activity.context, PingService.class);
                    syncIntent.setAction("START_SYNC");
                    activity.context.startService(syncIntent);
                activity.finishActivity(3);
                    resultBundle.putString("Msg", "Tasks Synchronization completed successfully");
                    resultMessage.setData(resultBundle);
                    resultMessage.what = 1;
                // Success is not handled inline here. A code 1 message is sent through
                // resultHandler, which runs the toast-and-finish branch above unless the sync was
                // cancelled.
                activity.resultHandler.sendMessage(resultMessage);
            }
            // Returning from inside the try still runs the finally block that closes the DAO.
            return;

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            syncKeyDao.close();
        }
    }
}
