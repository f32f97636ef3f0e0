/*
 * Handles a tap on a top-level settings row by passing the row view's id, which getGroupView sets
 * to the group id, to handleSettingsRow.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class GroupClickListener implements View.OnClickListener {
	final SettingsExpListAdapter adapter;	
	GroupClickListener(SettingsExpListAdapter a) {
		super();
		adapter = a;
	}
	
	@Override
	public void onClick(View group) {
		adapter.settings.handleSettingsRow(group.getId());
	}

}
