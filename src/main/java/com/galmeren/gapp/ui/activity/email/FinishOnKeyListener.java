/*
 * Dialog key listener that finishes the ServerFolder activity on any key event, down or up. It
 * returns false, so the key is not consumed and the dialog still handles it.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class FinishOnKeyListener implements android.content.DialogInterface.OnKeyListener {

final ServerFolder serverFolder;

FinishOnKeyListener(ServerFolder serverfolder) {
	super();
	serverFolder = serverfolder;
}

@Override
public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
	serverFolder.finish();
	return false;
}
}
