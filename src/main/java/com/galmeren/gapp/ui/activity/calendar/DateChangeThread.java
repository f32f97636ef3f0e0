package com.galmeren.gapp.ui.activity.calendar;

/**
 * 
 * Thread class to run in background - date change
 */
final class DateChangeThread extends Thread {

	DateChangeThread(DateSetListener3 dateSetListener3) {
		owner = dateSetListener3;
	}

	public final void run() {
		owner.owner.reloadEvents();
		// Closes the progress screen that DateSetListener3 opened with request code 9.
		owner.owner.finishActivity(9);
	}

	final DateSetListener3 owner;
}
