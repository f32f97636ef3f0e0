/*
 * Background thread that clears pingDone and syncPending, marks a sync as in progress, and then
 * runs changeAccountPassword for its AccountSettings away from the UI thread.
 */
package com.galmeren.gapp.ui.activity.account;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;

final class PassValidateThread extends Thread {
	final AccountSettings settings;
	PassValidateThread(AccountSettings a) {
		super();
		settings = a;
	}
	
	@Override
	public void run()
	{		
		PingHandler.pingDone = false;
		EASSync.syncInProgress = true;
		SyncScheduler.syncPending = false;
		boolean rr = EASSync.syncInProgress;

		AccountSettings.changeAccountPassword(settings);
	}

}
