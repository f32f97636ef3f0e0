/*
 * Reacts to completion and failure messages from a ping-driven sync cycle on the owning looper
 * thread. It reads and writes shared state held in owner.pingHandler and in static fields of
 * PingHandler. A successful inbox sync refreshes the cached inbox list and unread count, may
 * notify the user about the newest queued item, then starts the next enabled folder sync in the
 * order contacts, calendar, tasks, and finally restarts the ping. Each failure message sets its
 * folder flag false and hands the error text to handlePingException. Both DAOs are opened for each
 * message and closed afterwards.
 */
package com.galmeren.eas.notify;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.email.EmailExpList;
import com.galmeren.gapp.ui.activity.email.EmailUtil;

final class PingHandler2 extends Handler {
	
	/**
	 * Gives access to owner.pingHandler, whose queue, flags and sync methods the cases below read
	 * or start.
	 */
	final PingLooperThread owner;
	
	PingHandler2(PingLooperThread owner) {
		
		this.owner = owner;
	}
	
	/**
	 * Message codes not listed in the switch do nothing beyond opening and closing the two DAOs.
	 */
	@Override
	public final void handleMessage(Message msg) 
	{
		// Both DAOs are created fresh for every message and closed in the finally block, so no
		// database handle outlives one call; emailLogic is used only by the failure cases.
		SyncKeyDao emailLogic = new SyncKeyDao(PingHandler.appContext);
		EmailDao emailLogic2 = new EmailDao(PingHandler.appContext);
		try 
		{
			switch (msg.what) {
            case 101: // policy request
                PingHandler.log("REQUEST_POLICY in Ping Handler");
                PingHandler.runPingSync();
                break;
            case 151: // inbox sync completed
                // Read once here and used both to decide whether to notify and to choose which
                // queued entry to notify about.
                int queueSize = owner.pingHandler.syncQueue.size();
                
                System.gc();
                PingService.accounts = EmailUtil.loadEmails(PingHandler.appContext, EASSync.sortOrder, "tab_inbox");
                PingService.pendingCount = EmailUtil.countUnreadInbox(PingHandler.appContext);
                EASSync.syncInProgress = false;
                PingHandler.emailSyncing = false;
                PingHandler.log("isInbox: " + PingHandler.pushEnabled + queueSize);
                // With push enabled the inbox display is started instead of a notification, and
                // the queue is consulted only otherwise.
                if (PingHandler.pushEnabled) {
                	EmailExpList.startDisplay(PingHandler.appContext);
				} 
                else if (queueSize > 0) {
                    owner.pingHandler.taskData = new TaskData();
                    // Both branches take the last queued entry: with size 3 that is index 2, with
                    // size 1 index 0, so the notification is about the newest item.
                    if (queueSize > 1)
                        owner.pingHandler.taskData = (TaskData)owner.pingHandler.syncQueue.get(queueSize - 1);
                    else {
                        owner.pingHandler.taskData = (TaskData)owner.pingHandler.syncQueue.get(0);
                    }

                    Cursor cur = emailLogic2.queryTable("DB_EAS_SETTINGS");
                    // Notifies only when the first settings row has REMINDERS equal to 1 and the
                    // subject is not blank after trimming; an empty settings table skips the
                    // notification.
                    if (cur.moveToFirst()) {
                        if (cur.getInt(cur.getColumnIndexOrThrow("REMINDERS")) == 1) {
                            if (owner.pingHandler.taskData.getSubject().trim().length() > 0)
                                PingService.notifyUser(owner.pingHandler.taskData, PingHandler.appContext, "Email");
                        }
                    }
                    cur.close();
                }

                owner.pingHandler.keyMismatch = false;
                // Folder syncs run one at a time, each completion message starting the next
                // enabled folder, with folderFlags indices 1, 2 and 3 standing for contacts,
                // calendar and tasks. For example, with flags 1 and 3 set and pingDone true, 151
                // starts contacts, 154 skips calendar and starts tasks, and 158 restarts the ping.
                if (PingHandler.pingDone && owner.pingHandler.folderFlags[1] && owner.pingHandler.folderIds.contains("CONTACT")) {
                    owner.pingHandler.syncContacts();
                }
                else if (PingHandler.pingDone && owner.pingHandler.folderFlags[2] && owner.pingHandler.folderIds.contains("CALENDAR")) {
                    owner.pingHandler.syncCalendar();
                }
                else if (PingHandler.pingDone && owner.pingHandler.folderFlags[3] && owner.pingHandler.folderIds.contains("TASKS")) {
                    owner.pingHandler.syncTasks();
                }
                else if (PingHandler.pingDone && (!owner.pingHandler.keyMismatch || !owner.pingHandler.contactsFailed || !owner.pingHandler.calendarFailed || !owner.pingHandler.tasksFailed)) {
                    PingHandler.log("xxxxx");
                    PingHandler.runPingSync();
                }
                break;
            case 153: // inbox sync failed
                owner.pingHandler.keyMismatch = false;
                String e1 = msg.getData().getString("errMsg");
                // The error text travels in the message bundle under "errMsg"; a missing key gives
                // null, which is passed on as it is.
                owner.pingHandler.handlePingException(emailLogic, "Inbox", e1);
                break;
            case 154: // contacts sync completed
                // Setting this false makes the last condition below reduce to pingDone, as in the
                // inbox case.
                owner.pingHandler.contactsFailed = false;
                if (PingHandler.pingDone && owner.pingHandler.folderFlags[2] && owner.pingHandler.folderIds.contains("CALENDAR")) {
                    owner.pingHandler.syncCalendar();
                }
                else if (PingHandler.pingDone && owner.pingHandler.folderFlags[3] && owner.pingHandler.folderIds.contains("TASKS")) {
                    owner.pingHandler.syncTasks();
                }
                else if (PingHandler.pingDone && (!owner.pingHandler.keyMismatch || !owner.pingHandler.contactsFailed || !owner.pingHandler.calendarFailed || !owner.pingHandler.tasksFailed)) {
                    PingHandler.log("asdsadsad 2");
                    PingHandler.runPingSync();
                }
                break;
            case 155: // contacts sync failed
                owner.pingHandler.contactsFailed = false;
                String e2 = msg.getData().getString("errMsg");
                owner.pingHandler.handlePingException(emailLogic, "Contacts", e2);
                break;
            case 156: // calendar sync completed
                owner.pingHandler.calendarFailed = false;
                if (PingHandler.pingDone && owner.pingHandler.folderFlags[3] && owner.pingHandler.folderIds.contains("TASKS")) {
                    owner.pingHandler.syncTasks();
                }
                else if (PingHandler.pingDone && (!owner.pingHandler.keyMismatch || !owner.pingHandler.contactsFailed || !owner.pingHandler.calendarFailed || !owner.pingHandler.tasksFailed)) {
                    PingHandler.log("asdsadsad 3");
                    PingHandler.runPingSync();
                }
                break;
            case 157: // calendar sync failed
                owner.pingHandler.calendarFailed = false;
                String e3 = msg.getData().getString("errMsg");
                owner.pingHandler.handlePingException(emailLogic, "Calendar", e3);
                break;
            case 158: // tasks sync completed
                owner.pingHandler.tasksFailed = false;
                if (PingHandler.pingDone && (!owner.pingHandler.keyMismatch || !owner.pingHandler.contactsFailed || !owner.pingHandler.calendarFailed || !owner.pingHandler.tasksFailed)) {
                    PingHandler.log("asdsadsad 4");
                    PingHandler.runPingSync();
                }
                break;
            case 159: // tasks sync failed
                owner.pingHandler.tasksFailed = false;
                String e4 = msg.getData().getString("errMsg");
                owner.pingHandler.handlePingException(emailLogic, "Tasks", e4);
                break;
            }
		}catch (Exception e) {
			// Any exception in a case is logged and the ping is restarted, so a failing step does
			// not stall the cycle.
			e.printStackTrace();
			PingHandler.log("Exception in ping new handler"+e.getMessage());
			PingHandler.runPingSync();
        }finally{
            // Runs after every message, including after an exception, closing both DAOs opened at
            // the start.
            emailLogic.closeDatabase();
            emailLogic2.closeDatabase();
        }
	}
}
