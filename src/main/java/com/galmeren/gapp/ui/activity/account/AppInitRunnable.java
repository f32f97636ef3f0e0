/*
 * Runnable that sets up the application's database tables, the same two calls the settings handler
 * makes for message 201.
 */
package com.galmeren.gapp.ui.activity.account;

import com.galmeren.eas.account.EasSetup;

final class AppInitRunnable implements Runnable {
	private final AccountSettings activity;
	
	AppInitRunnable(final AccountSettings activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		EasSetup.getInstance();
		EasSetup.createTables(this.activity.getApplication());
	}
}
