/*
 * Routes codes to ServerFolder: 0 reloads the mail list through loadMailList(false), and 1 shows
 * the database mail-load warning. Any other code is ignored after the base Handler call.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.R;

final class ServerFolderHandler extends Handler {
	final ServerFolder serverFolder;

	ServerFolderHandler(ServerFolder serverfolder) {
		super();
		serverFolder = serverfolder;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		default:
			break;

		case 0:
			serverFolder.loadMailList(false);
			break;

		case 1:
			serverFolder.showErrorDialog(serverFolder.getString(
					R.string.warning_db_mail_load_failed));
			break;
		}
	}
}
