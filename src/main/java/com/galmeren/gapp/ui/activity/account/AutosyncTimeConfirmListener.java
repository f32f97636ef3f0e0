package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/**
 * Stores the schedule, then turns off the mode being left and turns on the other one, in two
 * separate upserts.
 */
final class AutosyncTimeConfirmListener implements DialogInterface.OnClickListener {
	final AutosyncTimeSettings timeSettings;
    private final com.galmeren.eas.database.AccountSettingsDb store;

    AutosyncTimeConfirmListener(AutosyncTimeSettings settings, com.galmeren.eas.database.AccountSettingsDb store) {
		this.timeSettings = settings;
		this.store = store;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	    // A pendingStart of -1 marks a new schedule. Any other value means an existing schedule is
	    // being edited.
	    if (timeSettings.pendingStart == -1) {
	    	timeSettings.addSchedule();
	    } else {
	    	timeSettings.saveSchedule();
	    }
	    
	    if (AutosyncTimeSettings.dialogMode == 1) {
            timeSettings.pendingNames[0] = "DIRECT_PUSH";
            timeSettings.pendingValues[0] = "0";
            // Each upsert writes one name/value pair, so the arrays are assumed to have length 1
            // or more.
            store.upsertAccount("DB_EAS_SETTINGS",timeSettings.pendingNames,timeSettings.pendingValues);
            timeSettings.pendingNames = null;
            timeSettings.pendingValues = null;
            // Fresh one-element arrays replace the old ones, so later code sees only the last pair
            // written.
            timeSettings.pendingNames = new String[1];
            timeSettings.pendingValues = new String[1];
            timeSettings.pendingNames[0] = "PERIODIC_SYNC";
            timeSettings.pendingValues[0] = "1";
            store.upsertAccount("DB_EAS_SETTINGS",timeSettings.pendingNames,timeSettings.pendingValues);

        } else {
            timeSettings.pendingNames[0] = "PERIODIC_SYNC";
            timeSettings.pendingValues[0] = "0";
            store.upsertAccount("DB_EAS_SETTINGS",timeSettings.pendingNames,timeSettings.pendingValues);
            timeSettings.pendingNames = null;
            timeSettings.pendingValues = null;
            timeSettings.pendingNames = new String[1];
            timeSettings.pendingValues = new String[1];
            timeSettings.pendingNames[0] = "DIRECT_PUSH";
            timeSettings.pendingValues[0] = "1";
            store.upsertAccount("DB_EAS_SETTINGS",timeSettings.pendingNames,timeSettings.pendingValues);
        }
	    // Runs after both writes, so the list screen opens with the modes already swapped.
	    timeSettings.finishToScheduledList(timeSettings.context);
	}
}
