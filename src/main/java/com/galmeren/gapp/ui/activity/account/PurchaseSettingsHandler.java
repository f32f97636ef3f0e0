/*
 * Billing callback for the settings list that keeps the shared billing and sync flags in step with
 * purchase events. When billing is supported, it restores transactions if needed and sets busy.
 * When it is not, it turns sync off and shows dialog 22. A purchase adds the product to
 * ownedProducts and enables sync, a refund removes the product and disables sync, and a successful
 * restore records db_initialized in the activity's preferences.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.PurchaseCallback;
import com.galmeren.gapp.ui.activity.PurchaseEvent;
import com.galmeren.gapp.ui.activity.ResultCode;

final class PurchaseSettingsHandler extends PurchaseCallback {
    final SettingsExpList settings;
    public PurchaseSettingsHandler(SettingsExpList s, Handler h) {
        super(s, h);
        settings = s;
    }

    @Override
    public void onBillingSupported(boolean b) {
        if (b) {
            settings.restoreTransactionsIfNeeded();
            EASSync.billingSupported = true;
            SyncSchedules.busy = true;
        } else {
            SyncSchedules.syncEnabled = false;
            EASSync.billingSupported = false;
            SyncSchedules.busy = false;
            settings.showDialog(22);
        }
    }

    @Override
    public void onPurchaseStateChange(PurchaseEvent type, String product) {

        try {
            // CANCELED only turns sync off and leaves ownedProducts unchanged; REFUNDED also
            // removes the product and clears flgBilling.
            if (type == PurchaseEvent.PURCHASED) {

                    settings.ownedProducts.add(product);
                    // Only the up_gapp product clears SyncSchedules.dirty, which leaves settings
                    // group 7 out the next time SettingsExpListAdapter is built.
                    if (product.equalsIgnoreCase("up_gapp"))
                        SyncSchedules.dirty = false;
                    EASSync.flgBilling = true;
                    SyncSchedules.syncEnabled = true;

            } else if (type == PurchaseEvent.CANCELED) {
                    SyncSchedules.syncEnabled = false;
            } else if (type == PurchaseEvent.REFUNDED) {
                settings.ownedProducts.remove(product);
                EASSync.flgBilling = false;
                SyncSchedules.syncEnabled = false;
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public void onPurchaseResponse(ResultCode result) {
        if (result != ResultCode.RESULT_OK) {
        }else if (result == ResultCode.RESULT_USER_CANCELED) {


        }
    }

    @Override
    public void onRestoreResponse(ResultCode result) {
        if (result == ResultCode.RESULT_OK) {
            // Mode 0 opens this activity's private preferences, and commit writes the flag before
            // it returns.
            SharedPreferences prefs = settings.getPreferences(0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("db_initialized", true);
            editor.commit();
        }
    }
}
