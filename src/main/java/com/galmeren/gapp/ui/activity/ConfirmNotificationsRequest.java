/*
 * Tells the billing service which notification ids have been handled. It sends
 * CONFIRM_NOTIFICATIONS with notifyIds through the shared marketBillingService binding and returns
 * the request id the service assigns.
 */
package com.galmeren.gapp.ui.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

final class ConfirmNotificationsRequest extends BillingRequest {

    @Override
    final protected long executeRequest()
        throws RemoteException
    {
        Bundle localBundle = createRequestBundle("CONFIRM_NOTIFICATIONS");
        localBundle.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle localBundle2 = BillingService.marketBillingService.sendBundle(localBundle);
        // Diagnostic logging only. The catch keeps any exception thrown while logging from
        // escaping executeRequest.
        try {
            Log.e(" confirmNotifications 111 ", "response " + localBundle2);
            Log.e(" confirmNotifications 112 ", "response " + localBundle2.toString());
            Log.e(" confirmNotifications 113 ", "describeContents " + localBundle2.describeContents());
        }
        catch (Exception e) {
        }
        BillingRequest.checkResponseCode(localBundle2);
        // A reply without REQUEST_ID yields -1. sendRequest then reports success but does not
        // enter the request in requestMap.
        return localBundle2.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
    }

    public ConfirmNotificationsRequest(BillingService billingservice, int i, String[] notificationsIds) {
        super(billingservice, i);
        service3 = billingservice;
        notifyIds = notificationsIds;
    }

    /**
     * Held by reference as passed to the constructor; the array is not copied.
     */
    final String notifyIds[];
    final BillingService service3;
}
