/*
 * Item click listener that stores the clicked row view's id, not its position, as
 * SearchMailList.selectedMailId. It then calls logDebug and openSelectedMail, so the selection is
 * set before the mail is opened.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final ListInitHandler handler;

	ListItemClickListener(ListInitHandler listinithandler) {
		super();
		handler = listinithandler;
	}

	public void onItemClick(AdapterView adapterview, View view, int position, long l) {
		handler.searchMailList.selectedMailId = view.getId();
		StringBuilder selectionLog = (new StringBuilder("mSelectedItem::"))
				.append(handler.searchMailList.selectedMailId).append("::")
				.append(position);
		SearchMailList.logDebug();
		handler.searchMailList.openSelectedMail();
	}
}
