/*
 * Save handler for the schedule time dialog that turns on the sync mode of the current auto-sync
 * tab. It uses PERIODIC_SYNC for tab_SYNC and DIRECT_PUSH for any other tab. It writes that flag
 * and closes the store before adding or updating the schedule and returning to the scheduled list.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AutosyncTimeSaveListener implements DialogInterface.OnClickListener {
	final AutosyncTimeSettings timeSettings;

	private final com.galmeren.eas.database.AccountSettingsDb store;

	AutosyncTimeSaveListener(AutosyncTimeSettings settings, com.galmeren.eas.database.AccountSettingsDb store) {
		this.timeSettings = settings;
		this.store = store;
	}

	public void onClick(DialogInterface dialog, int which) {

		if (AutoSyncSettings.currentTabTag.equalsIgnoreCase("tab_SYNC")) {
			timeSettings.allDaysS[0] = "PERIODIC_SYNC";
			timeSettings.allDaysI[0] = "1";
			store.upsertAccount("DB_EAS_SETTINGS",
					timeSettings.allDaysS, timeSettings.allDaysI);
		} else {
			timeSettings.allDaysS[0] = "DIRECT_PUSH";
			timeSettings.allDaysI[0] = "1";
			store.upsertAccount("DB_EAS_SETTINGS",
					timeSettings.allDaysS, timeSettings.allDaysI);
		}
		store.close();

			// A dstartime of -1 means a new schedule. Other values update the existing one.
			if (timeSettings.dstartime == -1) {
				timeSettings.addSchedule();
			} else {
				timeSettings.saveSchedule();
			}
			timeSettings.finishToScheduledList(timeSettings.context);
	}
}
