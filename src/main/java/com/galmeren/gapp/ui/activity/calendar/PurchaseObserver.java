/*
 * Billing callback bound to the reminder screen. It keeps the screen's pendingIds set and the
 * shared flags in EASSync, SyncSchedules and CalendarReminderView.noValue in step with billing
 * results. A purchase adds the product id and enables sync, while a cancel or refund removes the
 * id and disables sync. A failed or user-cancelled purchase request unregisters the screen
 * receiver and closes the screen. Billing support decides whether the license path goes on, and a
 * successful restore records a preference.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.PurchaseCallback;
import com.galmeren.gapp.ui.activity.PurchaseEvent;
import com.galmeren.gapp.ui.activity.ResultCode;
import com.galmeren.eas.prefs.SyncSchedules;

final class PurchaseObserver extends PurchaseCallback {

    public PurchaseObserver(CalendarReminderView activity,
                            Handler handler) {
        super(activity, handler);
        reminderView = activity;
    }

    final CalendarReminderView reminderView;

    @Override
    public final void onPurchaseStateChange(PurchaseEvent purchaseEvent,
                               String productId) {
        try {
            // CANCELED and REFUNDED are handled the same way; any other event leaves pendingIds
            // and every flag unchanged.
            if (purchaseEvent == PurchaseEvent.PURCHASED) {
                reminderView.pendingIds.add(productId);
                EASSync.flgBilling = true;
                SyncSchedules.syncEnabled = true;
                CalendarReminderView.noValue = 1;
            } else if (purchaseEvent == PurchaseEvent.CANCELED) {
                SyncSchedules.syncEnabled = false;
                EASSync.flgBilling = false;
                EASSync.purchaseConfirmed = false;
                reminderView.pendingIds.remove(productId);
                CalendarReminderView.noValue = 0;
            } else if (purchaseEvent == PurchaseEvent.REFUNDED) {
                SyncSchedules.syncEnabled = false;
                EASSync.flgBilling = false;
                EASSync.purchaseConfirmed = false;
                reminderView.pendingIds.remove(productId);
                CalendarReminderView.noValue = 0;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public final void onPurchaseResponse(ResultCode purchaseResult) {
        // Only non-OK results act here. Both branches clear syncEnabled and isLocked, unregister
        // the receiver and finish the screen; they differ only in the order of these steps.
        if (purchaseResult != ResultCode.RESULT_OK) {
            if (purchaseResult == ResultCode.RESULT_USER_CANCELED) {
                SyncSchedules.syncEnabled = false;
                SyncSchedules.isLocked = false;
                // unregisterReceiver throws when the receiver is not registered, so the catch
                // keeps that from skipping finish() below.
                try {
                    SyncSchedules.wasSynced = false;
                    reminderView.unregisterReceiver(reminderView.screenReceiver);
                } catch (Exception e) {
                }
                reminderView.finish();
                SyncSchedules.isLocked = false;
            } else {
                try {
                    SyncSchedules.wasSynced = false;
                    reminderView.unregisterReceiver(reminderView.screenReceiver);
                } catch (Exception e) {
                }
                SyncSchedules.syncEnabled = false;
                SyncSchedules.isLocked = false;
                reminderView.finish();
                SyncSchedules.isLocked = false;
            }
        }
    }

    @Override
    public final void onBillingSupported(boolean t) {
        // When billing is supported, onLicenseGranted carries on with the reminder screen;
        // otherwise sync is disabled and dialog 4 is shown.
        if (t) {
            CalendarReminderView.onLicenseGranted(reminderView);
            EASSync.billingSupported = true;
        } else {
            SyncSchedules.syncEnabled = false;
            EASSync.billingSupported = false;
            reminderView.showDialog(4);
        }
    }

    @Override
    public final void onRestoreResponse(ResultCode purchaseResult) {

        if (purchaseResult == ResultCode.RESULT_OK) {
            // getPreferences returns the activity's own private preferences file, so
            // "db_initialized" is stored for this activity only; commit writes it synchronously.
            SharedPreferences prefs = reminderView
                    .getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("db_initialized", true);
            editor.commit();
        }

    }

}
