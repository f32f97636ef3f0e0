/*
 * Runnable that derives EASSync.flgBilling and the SyncSchedules dirty and syncEnabled flags from
 * which item names appear in the owner's ownedItems.
 */
package com.galmeren.gapp.ui.activity.tasks;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * Sets the app's license and sync flags from the owned items.
 *
 */
final class LicenseStateRunnable implements Runnable {

	final TaskReminderView owner;
	
	LicenseStateRunnable(TaskReminderView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// "gapp_lic" or "up_gapp" takes priority over "ad_gapp": with both kinds present dirty
		// ends false, with only "ad_gapp" it ends true.
		if(owner.ownedItems.contains("gapp_lic") || owner.ownedItems.contains("up_gapp")) {
			EASSync.flgBilling = true;
			SyncSchedules.dirty = false;
			SyncSchedules.syncEnabled = true;
		} else if(owner.ownedItems.contains("ad_gapp")) {
			EASSync.flgBilling = true;
			SyncSchedules.dirty = true;
			SyncSchedules.syncEnabled = true;
		} else {
			// When none of the three names is owned, dirty keeps its previous value.
			EASSync.flgBilling = false;
			SyncSchedules.syncEnabled = false;
		}
	}
}
