/*
 * Background thread that marks a contact sync as started in the shared static flags, clearing
 * pingDone and syncPending first, then runs ContactList.runSync for its owner.
 */
package com.galmeren.gapp.ui.activity.contact;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;

final class ContactListSyncThread extends Thread {
	final ContactList owner;
	
	ContactListSyncThread(ContactList ContactList) {
	  owner = ContactList;
	}

	@Override
	public final void run() {
		PingHandler.pingDone = false;
		EASSync.syncInProgress = true;
		SyncScheduler.syncPending = false;
		boolean reload = EASSync.syncInProgress;
	    ContactList.runSync(owner);
	}
}
