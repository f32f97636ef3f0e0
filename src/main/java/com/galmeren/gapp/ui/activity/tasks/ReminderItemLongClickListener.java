/*
 * Long-click handler that records the row id as the owner's selectedPosition, which
 * FiredNotifyListener later uses as an index into serverIds.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;
import android.widget.AdapterView;

final class ReminderItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final TaskReminderView owner;
	
	ReminderItemLongClickListener(TaskReminderView owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		owner.selectedPosition = (int)id;
		// Returning false leaves the long click unconsumed, so a context menu can still open.
		return false;
	}
}
