/*
 * Handler that maps message code 13 to the owner's dialog 5 and code 14 to dialog 6; other codes
 * are ignored.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

// Shows the dialog that matches the message code
final class ReminderHandler extends Handler {
	
	final TaskReminderView owner;
	
	ReminderHandler(TaskReminderView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		try {	
			// A finishing activity gets no dialog, since its window is closing.
			if(!owner.isFinishing()) {
				switch(msg.what) {
				case 13:
					owner.showDialog(5);
					break;
				case 14:
					owner.showDialog(6);
					break;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
