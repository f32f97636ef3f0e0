package com.galmeren.gapp.ui.activity;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Sends REQUEST_PURCHASE for one product. The market's checkout page, when its reply carries one,
 * is opened by the screen whose callback is registered; the outcome comes later as the response
 * code of this request.
 */
final class PurchaseRequest extends BillingRequest {
    @Override
    protected final long executeRequest() throws RemoteException {
        Bundle request = createRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);
        // The static market binding is read here, so this runs once the service is bound.
        Bundle response = BillingService.marketBillingService.sendBundle(request);
        checkResponseCode(response);
        PendingIntent checkout = response.getParcelable("PURCHASE_INTENT");
        if (checkout != null)
            BillingRegistry.startCheckout(checkout);
        // This id is the key under which the later response code is matched; a reply with none
        // gives defaultRequestId.
        return response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
    }

    @Override
    protected final void onResult(ResultCode code) {
        // The outcome goes to whichever callback is registered when the answer arrives.
        BillingRegistry.onPurchaseResponse(code);
    }

    PurchaseRequest(BillingService billingservice, String productId) {
        super(billingservice, -1);
        this.productId = productId;
    }

    final String productId;
}
