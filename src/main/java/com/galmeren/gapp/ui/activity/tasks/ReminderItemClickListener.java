/*
 * Item click handler for the reminder list that looks up the task with the clicked row's server id
 * and opens TaskView for it, or shows the task_not_present dialog when no task row matches.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.gapp.ui.activity.R;

final class ReminderItemClickListener implements AdapterView.OnItemClickListener {

	final TaskReminderView owner;
	/**
	 * Optional database handle, closed after each click when not null.
	 */
	private final TaskDatabase database;
	
	ReminderItemClickListener(TaskReminderView owner, TaskDatabase database) {
		this.owner = owner;
		this.database = database;
	}
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Launch TaskView for reminder
		CalendarDb calendarDb = new CalendarDb(owner.context);
		Cursor cursor = null;
		int cnt = 0;
		try {
			// position indexes serverIds directly, so the list rows must stay in the same order as
			// that array.
			cursor = calendarDb.queryCalendarRecords("DB_EAS_TASK_MAIN", "SERVERID", owner.serverIds[position]);
			cnt = cursor.getCount();
			// Only the row count is needed, so the cursor is closed right after counting.
			cursor.close();
			if(cnt > 0) {
				Intent i = new Intent(owner.context, TaskView.class);
				i.putExtra("SERVERID", owner.serverIds[position]);
				i.putExtra("TASK_REM_VIEW", true);
				// The extras pass the server id and a TASK_REM_VIEW flag of true, and request code
				// 3 identifies this launch in the owner's result callback.
				owner.startActivityForResult(i, 3);
			} else {
				// The string resource id itself is used as the dialog id.
				owner.showDialog(R.string.task_not_present);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			calendarDb.close();
			if(database != null) {
				database.close();
			}
		}
	}
}
