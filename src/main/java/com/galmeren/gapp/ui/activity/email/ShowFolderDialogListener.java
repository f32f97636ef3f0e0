/*
 * Click listener that shows the search screen's dialog with id 0 and then gives focus to the
 * folder field.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;

final class ShowFolderDialogListener implements android.view.View.OnClickListener {

final SearchMail searchMail;

ShowFolderDialogListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(View view) {
	searchMail.showDialog(0);
	searchMail.folderField.requestFocus();
}
}
