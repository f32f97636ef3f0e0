/*
 * Billing callback for the EmailExpList screen that maps purchase results onto shared static
 * flags. A purchase adds the item to ownedItems and turns billing and sync on, while a cancel or
 * refund turns them off and drops the item. A non-OK purchase response disables sync and closes
 * the screen. Unsupported billing disables sync and shows dialog 4, and a successful restore sets
 * db_initialized in the activity's preferences.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.PurchaseCallback;
import com.galmeren.gapp.ui.activity.PurchaseEvent;
import com.galmeren.gapp.ui.activity.ResultCode;

final class EmailPurchaseListener extends PurchaseCallback {

	final EmailExpList list;
	public EmailPurchaseListener(EmailExpList mContext, Handler handler) {
		
		super(mContext, handler);
		this.list = mContext;
		
	}


	@Override
	public final void onPurchaseStateChange(PurchaseEvent event, String item) {
		
			// Exceptions are swallowed, so any flags set before a failure stay set.
			try {
				if (event == PurchaseEvent.PURCHASED) {
					this.list.ownedItems.add(item);
					EASSync.flgBilling = true;
					SyncSchedules.syncEnabled = true;
					EmailExpList.checkIndex = 1;
				} else if (event == PurchaseEvent.CANCELED || event == PurchaseEvent.REFUNDED) {
					SyncSchedules.syncEnabled = false;
					EASSync.flgBilling = false;
					EASSync.purchaseConfirmed = false;
					this.list.ownedItems.remove(item);
					EmailExpList.checkIndex = 0;
				}
			} catch (Exception e) {
			}
		  
	}

	@Override
	public final void onPurchaseResponse(ResultCode result) {
         if(result != ResultCode.RESULT_OK) {
			// Both branches disable sync, so a user cancel ends the same way as any other non-OK
			// result.
			if(result == ResultCode.RESULT_USER_CANCELED) {
				SyncSchedules.syncEnabled = false;
			}
			else {
				SyncSchedules.syncEnabled = false;
			}
			SyncSchedules.isLocked = false;
			this.list.finish();
			SyncSchedules.isLocked = false;
		}
		
	}

	@Override
	public final void onBillingSupported(boolean status) {
		
         if(status) {
			EmailExpList.restoreTransactionsIfNeeded(this.list);
            EASSync.billingSupported = true;
		 }
         else {
			SyncSchedules.syncEnabled = false;
			EASSync.billingSupported = false;
			this.list.showDialog(4);
		 }
		
	}

	@Override
	public final void onRestoreResponse(ResultCode result) {
		if(result == ResultCode.RESULT_OK) {
			// Mode 0 opens the activity's own private preferences.
			SharedPreferences.Editor editor = this.list.getPreferences(0)
				.edit();
			editor.putBoolean("db_initialized", true);
			editor.commit();
		}
		
	}

}
