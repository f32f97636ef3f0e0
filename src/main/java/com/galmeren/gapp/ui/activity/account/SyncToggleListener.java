/*
 * Acts on a click according to the activity's action code. Code 5 saves changes. Code 6 validates
 * the fields, saves the sync settings, rebuilds the periodic sync rows and starts the version
 * check. Any other code does nothing.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

import com.galmeren.eas.database.AccountSettingsDb;

final class SyncToggleListener implements View.OnClickListener {
	private final AccountSettings activity;
	private final AccountSettingsDb db;
	
	SyncToggleListener(final AccountSettings activity, final AccountSettingsDb db) {
		this.activity = activity;
		this.db = db;
	}
	
	@Override
	public final void onClick(final View view) {
		
		boolean isValid;
		int intCount = 0;
		
		switch (this.activity.action) {

			case 5:
				AccountSettings.saveChanges(this.activity);
				break;
				
			case 6:
				isValid = this.activity.validateFields();
				if (isValid) {
					AccountSettings.saveSyncSettings(this.activity);

					try {
						// A failed count leaves intCount at 0, so the delete is skipped but the
						// periodic syncs are still saved; when rows exist they are deleted first,
						// so new rows go into a table that was just cleared.
						intCount = this.db.countAccountRows("DB_EAS_PERIODIC_SYNC");
					} catch (Exception ignore) {}
					if (intCount > 0) {
						this.db.deleteAccountRows("DB_EAS_PERIODIC_SYNC");
						intCount = 0;
					}
					if (intCount == 0) {
						this.activity.savePeriodicSyncs();
					}
					
					AccountSettings.startVersionCheck(this.activity);
				}
				break;
		}
	}
}
