/*
 * Confirm handler for the schedule time dialog. It first adds or updates the schedule, then writes
 * a pair of sync-mode flags to the account settings store, and then returns to the scheduled list.
 * The static dialogType decides which mode ends up on: type 1 writes DIRECT_PUSH as 0 and then
 * PERIODIC_SYNC as 1. Any other type does the reverse.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AutosyncTimeConfirmListener implements DialogInterface.OnClickListener {
	final AutosyncTimeSettings timeSettings;
    private final com.galmeren.eas.database.AccountSettingsDb store;

    AutosyncTimeConfirmListener(AutosyncTimeSettings settings, com.galmeren.eas.database.AccountSettingsDb store) {
		this.timeSettings = settings;
		this.store = store;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	    // A dstartime of -1 marks a new schedule. Any other value means an existing schedule is
	    // being edited.
	    if (timeSettings.dstartime == -1) {
	    	timeSettings.addSchedule();
	    } else {
	    	timeSettings.saveSchedule();
	    }
	    
	    if (AutosyncTimeSettings.dialogType == 1) {
            timeSettings.allDaysS[0] = "DIRECT_PUSH";
            timeSettings.allDaysI[0] = "0";
            store.upsertAccount("DB_EAS_SETTINGS",timeSettings.allDaysS,timeSettings.allDaysI);
            timeSettings.allDaysS = null;
            timeSettings.allDaysI = null;
            // The arrays are replaced with one-element arrays before the second upsert, so that
            // write carries only the single key and value set next.
            timeSettings.allDaysS = new String[1];
            timeSettings.allDaysI = new String[1];
            timeSettings.allDaysS[0] = "PERIODIC_SYNC";
            timeSettings.allDaysI[0] = "1";
            store.upsertAccount("DB_EAS_SETTINGS",timeSettings.allDaysS,timeSettings.allDaysI);

        } else {
            timeSettings.allDaysS[0] = "PERIODIC_SYNC";
            timeSettings.allDaysI[0] = "0";
            store.upsertAccount("DB_EAS_SETTINGS",timeSettings.allDaysS,timeSettings.allDaysI);
            timeSettings.allDaysS = null;
            timeSettings.allDaysI = null;
            timeSettings.allDaysS = new String[1];
            timeSettings.allDaysI = new String[1];
            timeSettings.allDaysS[0] = "DIRECT_PUSH";
            timeSettings.allDaysI[0] = "1";
            store.upsertAccount("DB_EAS_SETTINGS",timeSettings.allDaysS,timeSettings.allDaysI);
        }
	    // The store is closed only after both upserts, just before navigating back to the
	    // scheduled list.
	    store.close();
	    timeSettings.finishToScheduledList(timeSettings.context);
	}
}
