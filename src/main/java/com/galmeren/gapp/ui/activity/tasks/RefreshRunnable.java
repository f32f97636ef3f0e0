package com.galmeren.gapp.ui.activity.tasks;

final class RefreshRunnable implements Runnable {

	final TaskReminderView owner;

	RefreshRunnable(TaskReminderView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// The owned items are refreshed before the license check runs.
		TaskReminderView.updateOwnedItems(owner);
		owner.checkLicense();
	}
}
