/*
 * Item click listener that opens a child ServerFolder screen for the clicked row with
 * DISPLAY_FOLDER false. The row view's tag gives the parent server id and its view id gives the
 * folder index. The formatted folderPath travels as FOLDER_PATH, which the child's long-press
 * handler extends.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class FolderOpenClickListener implements android.widget.AdapterView.OnItemClickListener {

final ServerFolder serverFolder;

FolderOpenClickListener(ServerFolder serverfolder) {
	super();
	serverFolder = serverfolder;
}

@Override
public void onItemClick(AdapterView adapterview, View view, int i, long l) {
	Intent intent = new Intent(serverFolder.context, com.galmeren.gapp.ui.activity.email.ServerFolder.class);
	intent.putExtra("DISPLAY_FOLDER", false);
	intent.putExtra("DISPLAY_PARENT_SID", (String) view.getTag());
	intent.putExtra("DISPLAY_FOLDER_INDEX", view.getId());
	intent.putExtra("FOLDER_PATH", ServerFolder.formatFolderPath(serverFolder.folderPath).toString());
	serverFolder.startActivityForResult(intent, 0);
}
}
