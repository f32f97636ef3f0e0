/*
 * On click, opens a ProgressView screen labelled with the fetching text and starts a background
 * thread that fetches the HTML body.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Intent;
import android.view.View;

import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

final class FetchHtmlBodyClickListener implements View.OnClickListener {
	final ReadMail mail;

	FetchHtmlBodyClickListener(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(View arg0) {
		Intent intent = new Intent(mail, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", mail.getString(R.string.fetching_html_body));
		// Request code 9 is the one ReadMailHandler passes to finishActivity on message 119, which
		// closes this progress screen.
		mail.startActivityForResult(intent, 9);
		new FetchHtmlBodyThread(this).start();
	}
}
