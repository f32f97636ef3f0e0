/*
 * Dialog button handler that finishes the owning ServerFolder activity when any button of the
 * dialog is clicked.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class FinishClickListener implements android.content.DialogInterface.OnClickListener {

final ServerFolder serverFolder;

FinishClickListener(ServerFolder serverfolder) {
	super();
	serverFolder = serverfolder;
}

@Override
public void onClick(DialogInterface dialoginterface, int i) {
	serverFolder.finish();
}
}
