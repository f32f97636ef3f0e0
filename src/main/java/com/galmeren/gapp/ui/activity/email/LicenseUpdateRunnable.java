/*
 * Adds a set of purchased item names to the list's ownedItems, then sets the billing and sync
 * flags from the whole owned set, not only from the new names. A NullPointerException ends the
 * update silently.
 */
package com.galmeren.gapp.ui.activity.email;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Set;

final class LicenseUpdateRunnable implements Runnable {
	LicenseUpdateRunnable(final EmailExpList parentView, final Set set) {
		list = parentView;
		names = set;
	}

	final EmailExpList list;
	private final Set names;

	@Override
	public final void run() {
		try {
			list.ownedItems.addAll(names);
			// Full licence or upgrade wins over the ad-supported one
			if (!list.ownedItems.contains("gapp_lic")
					&& !list.ownedItems.contains("up_gapp")) {
				// Examples: owned {"ad_gapp"} sets billing and sync on and marks SyncSchedules
				// dirty. Owned {"ad_gapp","up_gapp"} also sets both on, but clears dirty. An owned
				// set with none of the three names turns billing and sync off and leaves dirty
				// unchanged.
				if (list.ownedItems.contains("ad_gapp")) {
					EASSync.flgBilling = true;
					SyncSchedules.dirty = true;
					SyncSchedules.syncEnabled = true;
				} else {
					EASSync.flgBilling = false;
					SyncSchedules.syncEnabled = false;
				}
			} else {
				EASSync.flgBilling = true;
				SyncSchedules.dirty = false;
				SyncSchedules.syncEnabled = true;
			}
		} catch (final NullPointerException e) {
		}
	}
}
