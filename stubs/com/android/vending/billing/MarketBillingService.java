// Stand-in for the market's in-app billing service, for tests and local runs; not the market.
// It answers the app's requests the way the market does (a reply bundle, then the response code
// of the request as a broadcast) but it sells nothing: billing is supported, every purchase
// request ends unpaid (RESULT_USER_CANCELED, 1), a restore finds no purchase, and it never
// reports a purchase. Bind its onBind binder for the app's bind intent
// "com.android.vending.billing.MarketBillingService.BIND" (package com.android.vending);
// received lists the requests it got.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarketBillingService extends Service {

	public static final List<Bundle> received = Collections.synchronizedList(new ArrayList<Bundle>());
	private static long nextRequestId = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return new IMarketBillingService.Stub() {
			public Bundle sendBundle(Bundle request) {
				return answer(request);
			}
		};
	}

	Bundle answer(Bundle request) {
		received.add(request);
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		String type = request.getString("BILLING_REQUEST");
		if ("CHECK_BILLING_SUPPORTED".equals(type))
			return reply;
		long requestId;
		synchronized (MarketBillingService.class) {
			requestId = nextRequestId++;
		}
		reply.putLong("REQUEST_ID", requestId);
		Intent response = new Intent("com.android.vending.billing.RESPONSE_CODE");
		response.setPackage(request.getString("PACKAGE_NAME"));
		response.putExtra("request_id", requestId);
		response.putExtra("response_code", "REQUEST_PURCHASE".equals(type) ? 1 : 0);
		sendBroadcast(response);
		return reply;
	}
}
