/*
 * Item click listener for the folder list. It records the clicked row view's id as
 * ServerFolder.selectedId so that the field is set before openReadMail runs.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class FolderItemClickListener implements android.widget.AdapterView.OnItemClickListener {

final ServerFolder serverFolder;

FolderItemClickListener(ServerFolder serverfolder) {
	super();
	serverFolder = serverfolder;
}

@Override
public void onItemClick(AdapterView adapterview, View view, int i, long l) {
	serverFolder.selectedId = view.getId();
	serverFolder.openReadMail();
	
}
}
