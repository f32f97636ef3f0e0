/*
 * Background thread that runs ReadMail.refreshMail for the given ReadMail instance.
 */
package com.galmeren.gapp.ui.activity.email;

final class ReadMailRefreshThread extends Thread {
	final ReadMail mail;

	ReadMailRefreshThread(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void run() {
		ReadMail.refreshMail(mail);
	}
}
