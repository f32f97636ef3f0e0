/*
 * Handler that, on any message, finds SearchMailList's inbox ListView, registers it for a context
 * menu, attaches the activity's adapter, and enables clicks and long clicks. Item clicks go to a
 * ListItemClickListener, which reaches the activity back through this handler.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.galmeren.gapp.ui.activity.R;

final class ListInitHandler extends Handler {
	final SearchMailList searchMailList;

	ListInitHandler(SearchMailList searchmaillist) {
		super();
		searchMailList = searchmaillist;
	}

	public void handleMessage(Message message) {
		searchMailList.listView = (ListView) searchMailList.findViewById(R.id.listInbox);
		searchMailList.registerForContextMenu(searchMailList.listView);
		searchMailList.listView.setAdapter(searchMailList.adapter);
		searchMailList.listView.setClickable(true);
		searchMailList.listView.setLongClickable(true);
		searchMailList.listView.setOnItemClickListener(new ListItemClickListener(this));
	}
}
