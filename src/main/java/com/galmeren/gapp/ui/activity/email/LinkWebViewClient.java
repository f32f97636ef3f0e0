/*
 * Routes link taps inside the ReadMail web view by URL scheme: mailto opens ComposeEmail with the
 * address, http and email open WebViewDisplay, and tel shows a phone-options dialog handled by
 * PhoneChoiceListener. Returning true tells the WebView the app took the tap; false lets the
 * WebView load the URL itself.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.gapp.ui.activity.R;

final class LinkWebViewClient extends WebViewClient {
	final ReadMail mail;

	LinkWebViewClient(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean done = true;
		String logMessage = "url::" + url;
		ReadMail.logDebug();
		view.requestFocusFromTouch();
		if (url.startsWith("mailto:")) {
			Intent intent = new Intent(mail, ComposeEmail.class);
			Bundle extras = new Bundle();
			extras.putInt("COMPOSE_TYPE", 3);
			extras.putString("GAL_ADDRESS", url.substring(7));
			intent.putExtras(extras);
			mail.startActivityForResult(intent, 4);
		} else if (url.startsWith("http:")) {
			Intent intent = new Intent(mail, WebViewDisplay.class);
			intent.putExtra("URL", url);
			mail.startActivityForResult(intent, 4);
		} else if (url.startsWith("tel:")) {
			new AlertDialog.Builder(mail)
					.setTitle(mail.getString(R.string.read_mail))
					.setSingleChoiceItems(R.array.phone_options, 0, null)
					.setPositiveButton(R.string.ok_button, new PhoneChoiceListener(this, url))
					.setNegativeButton(R.string.cancel_button, null).create().show();
		} else if (url.startsWith("email:")) {
			// replace changes every occurrence of "email:", not only the prefix, so
			// "email:host/page" becomes "http:host/page".
			url = url.replace("email:", "http:");
			Intent intent = new Intent(mail, WebViewDisplay.class);
			intent.putExtra("URL", url);
			mail.startActivityForResult(intent, 4);
		} else {
			String skipMessage = "returning false  ::" + url;
			ReadMail.logDebug();
			// Any other scheme, including "https:" since its fifth character is not a colon, falls
			// through to the WebView's own loading.
			done = false;
		}
		return done;
	}
}
