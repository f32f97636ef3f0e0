/*
 * Handles UI messages for the list on the handler's thread. Code 1 shows the total page count with
 * an OK button that leads to code 2, and code 2 opens the go-to-page dialog. Codes 13 and 14 open
 * dialogs 5 and 6 unless the activity is finishing; any other code is ignored.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.R;

final class MainMessageHandler extends Handler {
	MainMessageHandler(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			// The dialog text is the goto_string resource followed directly by the page count
			// computed from inboxCount; no separator is added here.
			final String string = new StringBuilder(String.valueOf(list
					.getString(R.string.goto_string)))
					.append(EmailExpList.pageCount(list.inboxCount)).toString();
			new AlertDialog.Builder(list.mContext)
					.setIcon(
							android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.goto_label)
					.setMessage(string)
					.setPositiveButton(
							android.R.string.ok,
							new GotoOkListener(this)).create().show();
			break;
		case 2:
			list.showGotoPageDialog();
			break;
		case 13:
			if (!list.isFinishing()) {
				list.showDialog(5);
			}
			break;
		case 14:
			if (!list.isFinishing()) {
				list.showDialog(6);
			}
			break;
		}
	}
}
