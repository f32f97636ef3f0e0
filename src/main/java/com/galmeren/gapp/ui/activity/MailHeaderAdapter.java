package com.galmeren.gapp.ui.activity;

import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.eas.prefs.SyncSchedules;

/**
 * Billing callbacks of the menu: purchases are restored once billing is known to work, and a
 * purchase that did not go through leaves the trial or licence state as it was.
 */
final class MailHeaderAdapter extends PurchaseCallback {

	final MenuGrid grid;

	MailHeaderAdapter(MenuGrid grid, Handler handler) {
		super(grid, handler);
		this.grid = grid;
	}

	@Override
	public void onBillingSupported(boolean supported) {
		if (supported) {
			// Both run on the menu's handler, after the market has said billing works.
			MenuGrid.restorePurchases(grid);
			EASSync.billingSupported = true;
		} else {
			EASSync.billingSupported = false;
			grid.showDialog(MenuGrid.DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	@Override
	public void onPurchaseStateChange(PurchaseEvent event, String productId) {
		if (event == PurchaseEvent.PURCHASED) {
			// Any event other than PURCHASED counts as not owned and turns both the billing flag
			// and sync off.
			grid.ownedItems.add(productId);
			EASSync.flgBilling = true;
			SyncSchedules.syncEnabled = true;
		} else {
			grid.ownedItems.remove(productId);
			EASSync.flgBilling = false;
			SyncSchedules.syncEnabled = false;
		}
	}

	@Override
	public void onPurchaseResponse(ResultCode code) {
		// Once the trial is over or the licence refused, an unpaid purchase brings the buy-or-quit
		// prompt back.
		if (code != ResultCode.RESULT_OK && (grid.isTrialLimitExceeded || !EASSync.flgTrialCheck)
				&& !grid.isFinishing()) {
			grid.showDialog(MenuGrid.DIALOG_UNLICENSED_LIC_ID);
		}
	}

	@Override
	public void onRestoreResponse(ResultCode code) {
		// Recorded so that the purchases are restored only once.
		if (code == ResultCode.RESULT_OK) {
			// getPreferences(0) is private to the menu activity; commit writes before returning.
			SharedPreferences.Editor editor = grid.getPreferences(0).edit();
			editor.putBoolean("db_initialized", true);
			editor.commit();
		}
	}
}
