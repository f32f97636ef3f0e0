/*
 * WebViewClient that intercepts only mailto links, showing a contact-options dialog whose OK
 * button hands the full URL to MailtoChoiceListener.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.gapp.ui.activity.R;

final class MailtoLinkViewClient extends WebViewClient {
	final ReadMail mail;

	MailtoLinkViewClient(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.requestFocusFromTouch();
		if (url.startsWith("mailto:")) {
			new AlertDialog.Builder(mail)
					.setTitle(mail.getString(R.string.contact_title))
					.setSingleChoiceItems(R.array.contact_options, 0, null)
					.setPositiveButton(R.string.ok_button, new MailtoChoiceListener(this, url))
					.setNegativeButton(R.string.cancel_button, new CancelNoOpListener(this))
					.create().show();
			// True marks the link handled so the WebView does not load it; every other URL returns
			// false and loads normally.
			return true;
		}
		return false;
	}
}
