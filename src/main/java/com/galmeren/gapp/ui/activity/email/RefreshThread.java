/*
 * Clears PingHandler.pingDone before running the list's syncInbox on this background thread.
 */
package com.galmeren.gapp.ui.activity.email;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.gapp.ui.activity.EASSync;

final class RefreshThread extends Thread {
	RefreshThread(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void run() {
		PingHandler.pingDone = false;
		final boolean syncEnabled = EASSync.syncEnabled;
		list.syncInbox();
	}
}
