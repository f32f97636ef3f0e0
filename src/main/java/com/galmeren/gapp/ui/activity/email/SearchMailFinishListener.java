/*
 * Dialog button handler that finishes the search screen only when PolicyManager.deviceWipePending
 * is set; otherwise the click does nothing of its own.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class SearchMailFinishListener implements DialogInterface.OnClickListener {

final SearchMail searchMail;

SearchMailFinishListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(DialogInterface dialoginterface, int i) {
	if (PolicyManager.deviceWipePending)
		searchMail.finish();
}
}
