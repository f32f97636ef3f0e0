/*
 * Long-press handler for folder header rows. It selects the matching entry of
 * EmailExpList.serverFolders as ServerFolder.currentFolder and rebuilds folderPath from the
 * intent's FOLDER_PATH extra. When that folder has subfolders, subfolderSearch is set and the
 * folder's fourth value becomes the last path segment; otherwise the path is just the extra.
 * Exceptions are printed, and the long press is always reported as not consumed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.sync.TaskLabels;

final class FolderLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {

final ServerFolder serverFolder;

FolderLongClickListener(ServerFolder serverfolder) {
	super();
	serverFolder = serverfolder;
}

@Override
public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
	TaskLabels taskLabels;
	try {
		// The header view's id, not the adapter position, indexes the folder array; negative ids
		// change nothing.
		int index = ((ServerFolder.FolderHeaderView) view).getId();
		
		if (index >= 0) {
			// The folder array is loaded lazily and kept in EmailExpList's static field for later
			// calls.
			if (EmailExpList.serverFolders == null)
				EmailExpList.serverFolders = EmailUtil.loadFolders(serverFolder.context);
			int eIndex = index;
			
			if (eIndex > EmailExpList.serverFolders.length)
				eIndex = EmailExpList.serverFolders.length;
			taskLabels = EmailExpList.serverFolders[eIndex];
			serverFolder.currentFolder = null;
			serverFolder.currentFolder = taskLabels;				
			if (ServerFolder.hasSubfolders(serverFolder.currentFolder.getFirst())) {
				serverFolder.subfolderSearch = true;
				serverFolder.folderPath = "";
				if (serverFolder.getIntent().getStringExtra("FOLDER_PATH") != null
						&& serverFolder.getIntent().getStringExtra("FOLDER_PATH").length() > 0) {
					String s1 = serverFolder.folderPath;
					serverFolder.folderPath = (new StringBuilder(String.valueOf(s1))).append(serverFolder.getIntent().getStringExtra("FOLDER_PATH")).toString();
				}
				// A slash is added only when a prefix exists: extra "Inbox" and segment "Projects"
				// give "Inbox/Projects", while no extra gives "Projects".
				String s2 = 
					(serverFolder.folderPath.length() == 0) ? "" :
							(new StringBuilder(String.valueOf(serverFolder.folderPath))).append("/").toString();
				serverFolder.folderPath = s2;
				String s = serverFolder.folderPath;
				serverFolder.folderPath = (new StringBuilder(String.valueOf(s))).append(serverFolder.currentFolder.getFourth()).toString();
			} else {
				serverFolder.subfolderSearch = false;
				serverFolder.folderPath = "";
				if (serverFolder.getIntent().getStringExtra("FOLDER_PATH") != null
						&& serverFolder.getIntent().getStringExtra("FOLDER_PATH").length() > 0) {
					String s = serverFolder.folderPath;
					serverFolder.folderPath = (new StringBuilder(String.valueOf(s))).append(serverFolder.getIntent().getStringExtra("FOLDER_PATH")).toString();
				}
			}
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	return false;
}
}
