/*
 * List item handler that looks up the tapped reminder's event by server id in
 * DB_EAS_CALENDAR_MAIN. If the event is found, it opens the day-event screen for it with request
 * code 3; if not, it shows the event_not_present dialog.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.database.CalendarDb;
import com.galmeren.gapp.ui.activity.R;

final class ReminderItemClickListener implements
		AdapterView.OnItemClickListener {

	ReminderItemClickListener(CalendarReminderView s) {
		reminderView = s;
	}

	final CalendarReminderView reminderView;

	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id) {
		CalendarDb db = new CalendarDb(
				reminderView.context);
		try {
			new StringBuffer();

			// The cursor is stored on reminderView and is closed in both branches below.
			reminderView.cursor = db
					.queryCalendarRecords(
							"DB_EAS_CALENDAR_MAIN",
							"SERVERID",
							reminderView.serverIds[position]);
			if (reminderView.cursor.getCount() > 0) {
				reminderView.cursor.moveToFirst();

				Intent intent = new Intent(reminderView.context,
						CalendarDayEventView.class);
				intent.putExtra("SELECTED_SERVERID",
						reminderView.serverIds[position]);
				// STARTTIME is read from the first matching row before the cursor closes;
				// getColumnIndexOrThrow throws when the column is missing, and the catch then
				// prints the error.
				intent.putExtra("SELECTED_DATE", reminderView.cursor
						.getString(reminderView.cursor
								.getColumnIndexOrThrow("STARTTIME")));
				intent.putExtra("REM_VIEW", true);
				reminderView.cursor.close();
				reminderView.startActivityForResult(intent, 3);
			} else {
				reminderView.cursor.close();
				reminderView
						.showDialog(R.string.event_not_present);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally closes the database whether or not the lookup succeeded.
			db.close();
		}
	}

}
