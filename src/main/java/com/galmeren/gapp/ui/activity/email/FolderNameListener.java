/*
 * Dialog button handler that copies the folder name at searchMail.folderIndex, set by the folder
 * list selection, into the folder text field.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class FolderNameListener implements DialogInterface.OnClickListener {

final SearchMail searchMail;

FolderNameListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(DialogInterface dialoginterface, int i) {
	// Any exception, such as an index outside folderNames, is swallowed and leaves the field
	// unchanged.
	try {
	    StringBuilder folderNameLog = (new StringBuilder("folderName:")).append(searchMail.folderNames[searchMail.folderIndex]);
	    SearchMail.logDebug();
	    StringBuilder folderIdLog = (new StringBuilder("folderServerID:")).append(searchMail.folderIds[searchMail.folderIndex]);
	    SearchMail.logDebug();		
        searchMail.folderField.setText(searchMail.folderNames[searchMail.folderIndex]);
	} catch (Exception e) {}
}
}
