/*
 * Maps the checked row of a single-choice dialog to a flag value on the mail bean.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class FlagChoiceListener implements DialogInterface.OnClickListener {
	final ReadMail mail;

	FlagChoiceListener(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ListView list = ((AlertDialog) dialog).getListView();
		// Row 0 sets flag 2, row 1 sets 1, row 2 sets 0; with no checked row (position -1) the
		// flag is left unchanged.
		switch (list.getCheckedItemPosition()) {
		case 0:
			mail.mailBean.setFlag(2);
			break;
		case 1:
			mail.mailBean.setFlag(1);
			break;
		case 2:
			mail.mailBean.setFlag(0);
			break;
		}
	}
}
