/*
 * Worker thread that runs ReadMail.fetchHtmlBody for the listener's ReadMail on a new thread.
 */
package com.galmeren.gapp.ui.activity.email;

final class FetchHtmlBodyThread extends Thread {
	final FetchHtmlBodyClickListener parent;

	FetchHtmlBodyThread(FetchHtmlBodyClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		ReadMail.fetchHtmlBody(parent.mail);
	}
}
