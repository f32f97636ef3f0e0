/*
 * Merges newly reported product IDs into settings.ownedProducts, then sets the shared billing and
 * sync-schedule flags from the whole merged set. Because it adds rather than replaces, products
 * seen in earlier runs still count.
 */
package com.galmeren.gapp.ui.activity.account;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Set;

final class OwnedItemsRunnable implements Runnable
{
    final SettingsExpList settings;
    private final Set ownedItems;

    OwnedItemsRunnable(SettingsExpList Settings, Set ownedItems)
    {
        settings= Settings;
		this.ownedItems = ownedItems;
    }

    public final void run()
    {
    	settings.ownedProducts.addAll(ownedItems);
    	String message = "mOwnedItems in run"+settings.ownedProducts;
    	SettingsExpList.logOwnedItems();
    	// Checks run by priority: "gapp_lic" or "up_gapp" wins over "ad_gapp". A set holding both
    	// "up_gapp" and "ad_gapp" gets dirty = false.
    	if(settings.ownedProducts.contains("gapp_lic")||settings.ownedProducts.contains("up_gapp"))
    	{
    		EASSync.flgBilling = true;
        	SyncSchedules.dirty = false;
			SyncSchedules.syncEnabled = true;
    	}
        else if(settings.ownedProducts.contains("ad_gapp")) {
        	EASSync.flgBilling = true;
            SyncSchedules.dirty = true;
			SyncSchedules.syncEnabled = true;
        } else {
        	EASSync.flgBilling=false;
        	SyncSchedules.syncEnabled = false;
        }
    }
}
