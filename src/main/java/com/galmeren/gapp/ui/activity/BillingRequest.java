/*
 * Base for calls to the market billing service, all sharing static state in BillingService: the
 * bound marketBillingService, requestMap of sent requests by id, and the pendingRequests queue. A
 * subclass builds a Bundle with createRequestBundle, sends it in executeRequest and returns the id
 * the service assigned. queueRequest is the entry point: it sends at once when a binding exists,
 * and otherwise parks the request while isBound() reports true.
 */
package com.galmeren.gapp.ui.activity;

import android.os.Bundle;
import android.os.RemoteException;

abstract class BillingRequest {
    final BillingService service;
    protected long requestId;
    private final int requestCode;

    public BillingRequest(BillingService billingservice, int i) {
        service = billingservice;
        requestCode = i;
    }

    protected void onResult(ResultCode resultcode) {
    }

    protected void onRemoteError(RemoteException remoteexception) {
        // The market's service died: the binding is dropped, so the next request binds again.
        BillingService.marketBillingService = null;
    }

    protected static void checkResponseCode(Bundle bundle) {
        ResultCode.fromIndex(bundle.getInt("RESPONSE_CODE"));
    }

    public final boolean sendRequest() {
        if(BillingService.marketBillingService != null)
            try {
                requestId = executeRequest();
                // Only ids of zero or more go into requestMap. A request returning -1 still counts
                // as sent but is never stored.
                if(requestId >= 0L)
                    BillingService.requestMap.put(requestId, this);
                return true;
            }
            catch(RemoteException remoteexception)
            {
                // On RemoteException the subclass hook runs and false is returned, so queueRequest
                // falls back to the pending queue.
                onRemoteError(remoteexception);
            }
        return false;
    }

    protected abstract long executeRequest() throws RemoteException;

    public final int getRequestCode() {
        return requestCode;
    }

    protected final Bundle createRequestBundle(String s) {
        Bundle bundle = new Bundle();
        bundle.putString("BILLING_REQUEST", s);
        // API_VERSION is fixed at 1 for every request.
        bundle.putInt("API_VERSION", 1);
        bundle.putString("PACKAGE_NAME", service.getPackageName());
        return bundle;
    }

    public final boolean queueRequest() {
        if(sendRequest())
            return true;
        // Reached when the send failed, either through no binding or a remote error. If isBound()
        // is true, the request waits in pendingRequests and the call still reports true; otherwise
        // it returns false.
        if(service.isBound())
        {
            BillingService.pendingRequests.add(this);
            return true;
        }
        else
            return false;
    }
}
