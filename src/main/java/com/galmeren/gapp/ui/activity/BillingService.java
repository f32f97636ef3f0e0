package com.galmeren.gapp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The link to the market's in-app billing service. A screen makes one, gives it its context with
 * setContext and asks through it; each question is a BillingRequest. The first request binds to
 * the market; requests made before the binding completes wait in pendingRequests. The market
 * answers each request later with a response code broadcast, which is handed to the request kept
 * under its id in requestMap.
 */
public class BillingService extends ContextWrapper implements ServiceConnection {

	static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	static final String MARKET_PACKAGE = "com.android.vending";
	static final String RESPONSE_CODE_ACTION = "com.android.vending.billing.RESPONSE_CODE";

	/** The bound market service, or null while none is bound. */
	static IMarketBillingService marketBillingService;
	/** Sent requests waiting for their response code, by request id. */
	static final HashMap<Long, BillingRequest> requestMap = new HashMap<Long, BillingRequest>();
	/** Requests waiting for the binding to the market. */
	static final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

	private boolean bound;
	private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras become defaultRequestId and RESULT_ERROR.
			checkResponseCode(intent.getLongExtra("request_id", BillingConstants.defaultRequestId),
					ResultCode.fromIndex(intent.getIntExtra("response_code", ResultCode.RESULT_ERROR.ordinal())));
		}
	};

	public BillingService() {
		// The base context is null until setContext; no request, binding or receiver call may come
		// before it.
		super(null);
	}

	public void setContext(Context context) {
		attachBaseContext(context);
	}

	/**
	 * Binds to the market's billing service unless already bound; false when the market cannot be
	 * reached.
	 */
	final boolean isBound() {
		if (bound)
			return true;
		try {
			// The intent is limited to the market package. A SecurityException counts as the
			// market not being reachable.
			bound = bindService(new Intent(BIND_ACTION).setPackage(MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (bound) {
			IntentFilter filter = new IntentFilter(RESPONSE_CODE_ACTION);
			// RECEIVER_EXPORTED exists from API 33 and lets the market's broadcast from another
			// app reach this receiver.
			if (Build.VERSION.SDK_INT >= 33)
				registerReceiver(responseReceiver, filter, Context.RECEIVER_EXPORTED);
			else
				registerReceiver(responseReceiver, filter);
		}
		return bound;
	}

	public boolean checkBillingSupported() {
		return new CheckSupportedRequest(this).queueRequest();
	}

	public void restoreTransactions() {
		new RestoreTransactionsRequest(this).queueRequest();
	}

	/**
	 * Asks the market to sell the product. False when the request cannot be sent, which the menu
	 * shows as billing not supported.
	 */
	public boolean isLicensed(String productId) {
		return new PurchaseRequest(this, productId).queueRequest();
	}

	public void unbind() {
		if (!bound)
			return;
		// Cleared first, so a repeated call returns early even when the calls below throw.
		bound = false;
		try {
			unregisterReceiver(responseReceiver);
			// An IllegalArgumentException, for a receiver or binding already gone, is ignored.
			unbindService(this);
		} catch (IllegalArgumentException e) {
		}
	}

	/** The market's response code for a request sent earlier. */
	static void checkResponseCode(long requestId, ResultCode code) {
		// Removed so each answer is handled once; an unknown or repeated id is dropped.
		BillingRequest request = requestMap.remove(requestId);
		if (request != null)
			request.onResult(code);
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		marketBillingService = IMarketBillingService.Stub.asInterface(service);
		// A request that cannot be sent stays queued for the next binding.
		while (!pendingRequests.isEmpty() && pendingRequests.getFirst().sendRequest())
			pendingRequests.removeFirst();
	}

	public void onServiceDisconnected(ComponentName name) {
		// Requests still in pendingRequests stay queued.
		marketBillingService = null;
	}
}
