/*
 * Handler that turns messages into dialogs on the reminder screen. what 13 shows dialog 5, what 14
 * shows dialog 6, other values are ignored, and nothing is shown once the activity is finishing.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

final class ReminderMessageHandler extends Handler {

	ReminderMessageHandler(CalendarReminderView s) {
		reminderView = s;
	}

	final CalendarReminderView reminderView;

	@Override
	public final void handleMessage(Message msg) {
		try {
			if (!reminderView.isFinishing()) {
				switch (msg.what) {
				case 13:
					reminderView.showDialog(5);
					break;
				case 14:
					reminderView.showDialog(6);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
