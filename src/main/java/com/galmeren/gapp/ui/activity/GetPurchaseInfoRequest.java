/*
 * Fetches purchase details for the given notification ids by sending GET_PURCHASE_INFORMATION with
 * a fresh nonce from NonceTracker. The nonce is kept in a field so onRemoteError can withdraw the
 * same value if the remote call fails.
 */
package com.galmeren.gapp.ui.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

final class GetPurchaseInfoRequest extends BillingRequest {

    @Override
    protected final void onRemoteError(RemoteException remoteexception)
    {
        super.onRemoteError(remoteexception);
        // executeRequest has already set nonce before sendBundle can throw, so the value removed
        // is the one just issued.
        NonceTracker.removeNonce(nonce);
    }

    @Override
    final protected long executeRequest()
        throws RemoteException
    {
        // A new nonce is issued on every send, so a request sent again carries a different one.
        nonce = NonceTracker.generateNonce();
        Bundle localBundle = createRequestBundle("GET_PURCHASE_INFORMATION");
        localBundle.putLong("NONCE", nonce);
        localBundle.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle localBundle2 = BillingService.marketBillingService.sendBundle(localBundle);
        try {
            Log.e(" GET_PURCHASE_INFORMATION 111 ", "response " + localBundle2);
            Log.e(" GET_PURCHASE_INFORMATION 112 ", "response " + localBundle2.toString());
            Log.e(" GET_PURCHASE_INFORMATION 113 ", "describeContents " + localBundle2.describeContents());
        }
        catch (Exception e) {
        }
        BillingRequest.checkResponseCode(localBundle2);
        // Returns -1 when REQUEST_ID is absent, which keeps the request out of requestMap.
        return localBundle2.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
    }

    public GetPurchaseInfoRequest(BillingService billingservice, int i, String[] notificationsIds) {
        super(billingservice, i);
        service4 = billingservice;
        notifyIds = notificationsIds;
    }

    long nonce;
    final String notifyIds[];
    final BillingService service4;
}
