package com.galmeren.gapp.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of SearchMail, WebViewDisplay and ReadMail: a screen turned off marks
 * the screen so that its next onResume checks the inactivity time for the PIN.
 */
final class ScreenReceiver extends BroadcastReceiver {
	/**
	 * Each constructor sets exactly one owner; the others stay null.
	 */
	private SearchMail searchMail;
	private WebViewDisplay display;
	private ReadMail mail;

	ScreenReceiver(SearchMail searchMail) {
		this.searchMail = searchMail;
	}

	ScreenReceiver(WebViewDisplay display) {
		this.display = display;
	}

	ScreenReceiver(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Screen-on broadcasts are ignored.
		if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			return;
		// The first non-null owner wins; the last branch needs mail to be set.
		if (searchMail != null)
			searchMail.checkPinOnResume = true;
		else if (display != null)
			display.pinCheckPending = true;
		else
			mail.pinCheckPending = true;
	}
}
