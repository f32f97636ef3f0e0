/*
 * Background thread that copies PingService.accounts into ServerFolder's static mails and the
 * instance's mailItems. It then finishes any activity started with request code 8 and sends 0 to
 * syncHandler, or sends 1 if any step throws.
 */
package com.galmeren.gapp.ui.activity.email;

import com.galmeren.eas.service.PingService;

final class PingThread extends Thread {

final ServerFolder serverFolder;

PingThread(ServerFolder serverfolder) {
	super();
	serverFolder = serverfolder;
}

public void run() {
	try {
		ServerFolder.mails = PingService.accounts;
		
		serverFolder.mailItems = ServerFolder.mails;
		serverFolder.finishActivity(8);
		serverFolder.syncHandler.sendEmptyMessage(0);
	} catch (Exception syncexception) {
		serverFolder.finishActivity(8);
		serverFolder.syncHandler.sendEmptyMessage(1);
	}
}
}
