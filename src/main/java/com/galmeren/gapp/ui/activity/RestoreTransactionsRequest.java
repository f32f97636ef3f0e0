/*
 * Asks the billing service to restore past transactions by sending RESTORE_TRANSACTIONS with a
 * fresh NonceTracker nonce. requestCode is -1.
 */
package com.galmeren.gapp.ui.activity;

import android.os.Bundle;
import android.os.RemoteException;

public final class RestoreTransactionsRequest extends BillingRequest
{

    @Override
    protected final void onRemoteError(RemoteException exception)
    {
        super.onRemoteError(exception);
        // Drops the nonce issued in executeRequest when the remote call fails.
        NonceTracker.removeNonce(nonce);
    }

    @Override
    protected final void onResult(ResultCode code)
    {
        // Unlike the base no-op, this passes the result code on to BillingRegistry.
        BillingRegistry.onResultReceived(code);
    }

    @Override
    protected final long executeRequest()
        throws RemoteException
    {
        // The nonce is stored before sending so onRemoteError can remove this same value.
        nonce = NonceTracker.generateNonce();
        Bundle request = createRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = BillingService.marketBillingService.sendBundle(request);
        checkResponseCode(response);
        return response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
    }

    public RestoreTransactionsRequest(BillingService billingservice)
    {
        super(billingservice, -1);
        service5 = billingservice;
    }

    long nonce;
    final BillingService service5;
}
