/*
 * Background thread that runs ReadMail.loadMailContent for the given ReadMail.
 */
package com.galmeren.gapp.ui.activity.email;

final class ReadMailLoadThread extends Thread {
	final ReadMail mail;

	ReadMailLoadThread(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void run() {
		ReadMail.loadMailContent(mail);
	}
}
