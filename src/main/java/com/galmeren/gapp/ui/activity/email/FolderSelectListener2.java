/*
 * Single-choice click handler that stores the checked row of the folder dialog as
 * searchMail.folderIndex. FolderNameListener later copies the matching name into the field.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class FolderSelectListener2 implements DialogInterface.OnClickListener {

	final SearchMail searchMail;

	FolderSelectListener2(SearchMail searchmail) {
		searchMail = searchmail;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		ListView lw = ((AlertDialog) dialoginterface).getListView();
		searchMail.folderIndex = lw.getCheckedItemPosition();
		(new StringBuilder("onClick iPosition: ")).append(
				searchMail.folderNames[searchMail.folderIndex])
				.toString();
		SearchMail.logDebug();
	}
}
