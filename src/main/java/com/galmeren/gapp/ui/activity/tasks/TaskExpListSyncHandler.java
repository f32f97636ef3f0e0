/*
 * Handles sync results for the task list according to the message's what code, in the same shape
 * as the add/edit handler but using the Tasks sync key and this activity's wake lock. Code 0 is an
 * error: provisioning or sync-not-enabled errors set a pending partnership and call launchSync,
 * while other errors end the sync state, store the error for Tasks and show it. Code 148 ends the
 * sync, restarts PingService and posts a code 1 message, which only shows a toast.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;

final class TaskExpListSyncHandler extends Handler {
	final TaskExpList activity;

	TaskExpListSyncHandler(TaskExpList activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		// A DAO is opened for each message and closed in the finally block on every path.
		SyncKeyDao syncKeyDao = new SyncKeyDao(activity.context);
		try {
			switch (message.what) {
			case 0:
				activity.finishActivity(4);
				// The wake lock is released on both the error path and the completion path, before
				// launchSync or the PingService restart.
				activity.wakeLock.release();
				if ((message.getData().getString("errMsg").equals("Device Provisioning required")) || 
				(message.getData().getString("errMsg").equals("Synchronization not enabled"))) {
					if (!PolicyManager.deviceWipePending) {
						activity.partnershipPending = true;
                    }
					if (message.getData().getString("errMsg").equals("Device Provisioning required")) {
						// account is a static field on TaskExpList, so the cleared policy key is
						// shared by every user of that field.
						TaskExpList.account.setPolicyKey("");
                    }
					activity.launchSync();
				} else {
					com.galmeren.eas.notify.PingHandler.pingDone = true;
					EASSync.syncInProgress = false;
					if (message.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
					} else {
						String[] str1= new String[] { "ERROR" };
						String[] str2= new String[] { message.getData().getString("errMsg") };

						syncKeyDao.updateSyncKey("Tasks",str1,str2);
					} 
					activity.showTitledMessage(message.getData().getString("errMsg"), "ERROR");
				}
				break;
			case 1:
				if (!EASSync.syncCancelled) {
					Toast toast = Toast.makeText(activity.context, message.getData().getString("Msg"), Toast.LENGTH_SHORT);
					toast.setGravity(1, 0, 0);
					toast.show();
				}
                // Unlike the add/edit handler, success here leaves the activity open and sets no
                // result.
                break;

			case 148:
				Message resultMessage = new Message();
				Bundle resultBundle = new Bundle();
				com.galmeren.eas.notify.PingHandler.pingDone=true;
				EASSync.syncInProgress=false;
				
				Intent syncIntent = new Intent(activity.context, PingService.class);
				syncIntent.setAction("START_SYNC");
				activity.context.startService(syncIntent);
				activity.finishActivity(4);
				activity.wakeLock.release();

				resultBundle.putString("Msg","Tasks Synchronization completed successfully");
				resultMessage.setData(resultBundle);
				resultMessage.what = 1;

				// The toast branch above runs when resultHandler receives this message, unless the
				// sync was cancelled by then.
				activity.resultHandler.sendMessage(resultMessage);
				
			} 

		}
			catch (Exception exception) {
				exception.printStackTrace();
		}
				
		finally {
			syncKeyDao.close();
		}
	}
}
