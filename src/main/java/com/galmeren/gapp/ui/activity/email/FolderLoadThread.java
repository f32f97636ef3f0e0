/*
 * Background thread that clears the shared PingHandler.pingDone flag and then runs
 * ServerFolder.syncFolder for the index given at construction, off the calling thread.
 */
package com.galmeren.gapp.ui.activity.email;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.gapp.ui.activity.EASSync;

final class FolderLoadThread extends Thread {

final ServerFolder serverFolder;
private final int index;

FolderLoadThread(ServerFolder serverfolder, int i) {
	super();
	serverFolder = serverfolder;
	index = i;
}

public void run() {
	PingHandler.pingDone = false;
	boolean pendingState = EASSync.syncInProgress;
	serverFolder.syncFolder(index);
}
}
