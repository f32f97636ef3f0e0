/*
 * Asks the billing service, in one synchronous call, whether billing is supported and stores the
 * answer in BillingRegistry. requestCode is -1 because no caller code is attached.
 */
package com.galmeren.gapp.ui.activity;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckSupportedRequest extends BillingRequest
{

    @Override
    protected final long executeRequest()
        throws RemoteException
    {
        Bundle request = createRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = BillingService.marketBillingService.sendBundle(request);
        // Billing counts as supported only when RESPONSE_CODE equals RESULT_OK's ordinal, 0. Any
        // other code records false.
        BillingRegistry.setSupported(response.getInt("RESPONSE_CODE") == ResultCode.RESULT_OK.ordinal());
        // Returning -1 keeps this request out of requestMap.
        return BillingConstants.defaultRequestId;
    }

    public CheckSupportedRequest(BillingService billingservice)
    {
        super(billingservice, -1);
        service2 = billingservice;
    }

    final BillingService service2;
}
