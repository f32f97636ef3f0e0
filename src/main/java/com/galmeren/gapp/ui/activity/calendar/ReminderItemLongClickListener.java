/*
 * Long-press handler that stores the row id in reminderView.selectedPosition, which
 * ReminderDismissListener later uses; returning false leaves the press unconsumed.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.AdapterView;

final class ReminderItemLongClickListener implements
		AdapterView.OnItemLongClickListener {

	ReminderItemLongClickListener(CalendarReminderView s) {
		reminderView = s;
	}

	final CalendarReminderView reminderView;

	@Override
	public final boolean onItemLongClick(AdapterView parent, View v,
			int position, long id) {
		reminderView.selectedPosition = (int) id;

		return false;
	}

}
