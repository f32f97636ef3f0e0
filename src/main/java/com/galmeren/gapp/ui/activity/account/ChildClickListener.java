/*
 * Handles a tap on a settings sub-item row: it stores the row's view id in the adapter's
 * selectedId, then passes the row's tag string to handleSubItem.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class ChildClickListener implements View.OnClickListener {
	final SettingsExpListAdapter adapter;
	
	ChildClickListener(SettingsExpListAdapter a) {
		super();
		adapter = a;
	}
	
	@Override
	public void onClick(View child) {
		adapter.selectedId = child.getId();
		adapter.settings.handleSubItem((String)child.getTag());
	}

}
