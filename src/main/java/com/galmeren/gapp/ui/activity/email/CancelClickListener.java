/*
 * Dialog button handler that cancels the dialog held by the mail object reached through the given
 * ResponseSubmitListener, whichever button was pressed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

final ResponseSubmitListener listener;

CancelClickListener(ResponseSubmitListener responsesubmitlistener) {
	super();
	listener = responsesubmitlistener;
}

@Override
public void onClick(DialogInterface dialoginterface, int i) {
	listener.mail.dialog.cancel();
}
}
