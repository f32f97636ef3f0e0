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
	try {
	    StringBuilder folderNameLog = (new StringBuilder("folderName:")).append(searchMail.folderNames[searchMail.selectedFolderIndex]);
	    SearchMail.logDebug();
	    StringBuilder folderIdLog = (new StringBuilder("folderServerID:")).append(searchMail.folderServerIds[searchMail.selectedFolderIndex]);
	    SearchMail.logDebug();		
        searchMail.folderText.setText(searchMail.folderNames[searchMail.selectedFolderIndex]);
	} catch (Exception e) {}
}
}
