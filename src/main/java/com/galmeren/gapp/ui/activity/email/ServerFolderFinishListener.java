/*
 * Dialog button handler that finishes the ServerFolder screen only when
 * PolicyManager.deviceWipePending is set; otherwise the click does nothing of its own.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ServerFolderFinishListener implements DialogInterface.OnClickListener {

final ServerFolder serverFolder;

ServerFolderFinishListener(ServerFolder serverfolder) {
	super();
	serverFolder = serverfolder;
}

@Override
public void onClick(DialogInterface dialoginterface, int i) {
	if (PolicyManager.deviceWipePending)
		serverFolder.finish();
	
}
}
