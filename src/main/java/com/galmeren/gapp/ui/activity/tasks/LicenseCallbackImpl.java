/*
 * Billing callbacks for the reminder activity that copy purchase results into static flags on
 * TaskReminderView, EASSync and SyncSchedules and into the owner's ownedItems. A purchase adds the
 * item and turns billing and sync on; a cancel or refund turns them off and removes the item. A
 * purchase response other than RESULT_OK clears the sync and lock flags and finishes the activity.
 * A billing-support answer either starts transaction restore or shows dialog 4, and a successful
 * restore records db_initialized in the activity's preferences.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.PurchaseCallback;
import com.galmeren.gapp.ui.activity.PurchaseEvent;
import com.galmeren.gapp.ui.activity.ResultCode;

/**
 * Callback implementation to handle app license and purchase sync state management.
 * @see TaskReminderView
 *
 */
final class LicenseCallbackImpl extends PurchaseCallback {

	final TaskReminderView owner;
	
	public LicenseCallbackImpl(TaskReminderView owner, Handler handler) {
		super(owner, handler);
		this.owner = owner;
	}
	
	// Set state following purchase changes
	@Override
	public final void onPurchaseStateChange(PurchaseEvent status, String ItemId ) {
		// An exception in the updates is swallowed, so the flags set before it stay set.
		try {
			if(status == PurchaseEvent.PURCHASED) {
				owner.ownedItems.add(ItemId);
				// Only the PURCHASED branch sets defaultAccountType to 1; events other than
				// PURCHASED, CANCELED and REFUNDED change nothing.
				TaskReminderView.defaultAccountType = 1;
				EASSync.flgBilling = true;
				SyncSchedules.syncEnabled = true;
			} else if (status == PurchaseEvent.CANCELED || status == PurchaseEvent.REFUNDED) {
				TaskReminderView.defaultAccountType = 0;
				SyncSchedules.syncEnabled = false;
				EASSync.flgBilling = false;
				EASSync.subscribed = false;
				owner.ownedItems.remove(ItemId);
			} 
		} catch (Exception ex) {
			// ignore
		}
	}
	
	@Override
	public final void onPurchaseResponse(ResultCode response) {
		// RESULT_OK leaves all state alone; every other code, user cancel included, ends the
		// activity with the same steps.
		if(response != ResultCode.RESULT_OK) {
			if(response == ResultCode.RESULT_USER_CANCELED) {
				try {
					SyncSchedules.needsRestart = false;
					// unregisterReceiver throws when the receiver is not registered, so the call
					// is wrapped; needsRestart is cleared first so it is reset even then.
					owner.unregisterReceiver(owner.screenReceiver);
				} catch (Exception ex2) {
					// We tried
				}
				SyncSchedules.syncEnabled = false;
				SyncSchedules.isLocked = false;
				owner.finish();
				SyncSchedules.isLocked = false;
			} else {
				try {
					SyncSchedules.needsRestart = false;
					owner.unregisterReceiver(owner.screenReceiver);
				} catch (Exception ex2) {
					// We tried
				}
				SyncSchedules.syncEnabled = false;
				SyncSchedules.isLocked = false;
				owner.finish();
				SyncSchedules.isLocked = false;
			}
		}
	}

	@Override
	public final void onBillingSupported(boolean response) {
		if(response) {
			// When billing is supported, restore is requested and the billing and busy flags are
			// set true.
			TaskReminderView.restoreTransactionsIfNeeded(owner);
			EASSync.billingSupported = true;
			SyncSchedules.busy = true;
		} else {			
			SyncSchedules.busy = false;
			SyncSchedules.syncEnabled = false;
			EASSync.billingSupported = false;
			owner.showDialog(4);
		}
	}
	
	@Override
	public final void onRestoreResponse(ResultCode response) {
		if(response == ResultCode.RESULT_OK) {
			// Mode 0 is MODE_PRIVATE, and commit writes the flag synchronously.
			SharedPreferences.Editor edit = owner.getPreferences(0).edit();
			edit.putBoolean("db_initialized", true);
			edit.commit();
		}
	}
}
