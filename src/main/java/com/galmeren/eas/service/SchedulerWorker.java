package com.galmeren.eas.service;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * Looper thread of the sync scheduler. It makes the scheduler's handler, which gets the replies of
 * the commands the scheduler queues on CommandWorker: after each collection the next one chosen in
 * the settings (contacts, then calendar, then tasks) is queued, and a failure goes to
 * handleSyncError. Codes are those of CommandWorker: 151 inbox, 154 contacts, 156 calendar and 158
 * tasks done; 153, 155, 157 and 159 their failures; 0 a failure of any command.
 */
final class SchedulerWorker extends Thread {

	final SyncScheduler scheduler;

	SchedulerWorker(SyncScheduler scheduler) {
		super();
		this.scheduler = scheduler;
	}

	@Override
	public final void run() {
		Looper.prepare();
		// The handler binds to the looper of the thread that makes it, so it is made here, after
		// Looper.prepare(); replies reach the scheduler only once run has got this far.
		scheduler.handler = new ReplyHandler();
		// Blocks for the life of the thread; run returns only when the looper quits.
		Looper.loop();
	}

	/**
	 * Queues the first collection chosen in the settings that comes after the one just synced:
	 * done is 0 after the inbox, 1 after contacts and 2 after the calendar. With none left the
	 * scheduled sync is over.
	 */
	final void syncNext(int done) throws EasException {
		String collection = null;
		// The settings are read again at each step, so a change of the chosen collections takes
		// effect from the next collection.
		AccountSettingsDb db = new AccountSettingsDb(SyncScheduler.appContext);
		try {
			Cursor cursor = db.queryAccount("DB_EAS_SETTINGS");
			if (cursor.moveToFirst())
				collection = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
			cursor.close();
		} finally {
			db.closeDatabase();
		}
		// With no settings row or an empty column nothing matches, and the scheduled sync ends.
		if (collection == null)
			collection = "";
		// For example, with "CONTACT,TASKS" and done 1, contacts are skipped as done, calendar is
		// not chosen, and tasks are queued. Tasks needs no bound on done as it is the last.
		if (done < 1 && collection.contains("CONTACT"))
			scheduler.syncContacts();
		else if (done < 2 && collection.contains("CALENDAR"))
			scheduler.syncCalendar();
		else if (collection.contains("TASKS"))
			scheduler.syncTasks();
		else
			EASSync.syncInProgress = false;
	}

	/**
	 * Runs on the worker's looper, so the replies are handled one at a time in the order they came.
	 */
	final class ReplyHandler extends Handler {

		@Override
		public final void handleMessage(Message msg) {
			SyncKeyDao keyDao = new SyncKeyDao(SyncScheduler.appContext);
			try {
				switch (msg.what) {
				case 151: // inbox synced: new mail is shown, then the next collection
					scheduler.dispatchPendingEmails();
					syncNext(0);
					break;
				case 154: // contacts synced
					syncNext(1);
					break;
				case 156: // calendar synced
					syncNext(2);
					break;
				case 158: // tasks synced, the last collection
					EASSync.syncInProgress = false;
					break;
				case 153:
					scheduler.handleSyncError(keyDao, "Inbox", msg.getData().getString("errMsg"));
					break;
				case 155:
					scheduler.handleSyncError(keyDao, "Contacts", msg.getData().getString("errMsg"));
					break;
				case 157:
					scheduler.handleSyncError(keyDao, "Calendar", msg.getData().getString("errMsg"));
					break;
				case 159:
					scheduler.handleSyncError(keyDao, "Tasks", msg.getData().getString("errMsg"));
					break;
				case 0: // the failing collection is not known, so no key error is recorded
					scheduler.handleSyncError(keyDao, "", msg.getData().getString("errMsg"));
					break;
				}
			} catch (EasException e) {
				scheduler.handleSyncError(keyDao, "", e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				keyDao.closeDatabase();
			}
		}
	}
}
