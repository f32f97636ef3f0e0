package com.galmeren.gapp.ui.activity;

import android.app.PendingIntent;

/**
 * Holds the billing callback of the screen in front (each screen registers its own when it
 * starts) and hands it what the market answers.
 */
public final class BillingRegistry {

	/**
	 * Only one callback is held; registering replaces the one before.
	 */
	private static PurchaseCallback callback;

	public static synchronized void register(PurchaseCallback purchaseCallback) {
		callback = purchaseCallback;
	}

	public static synchronized void unregister() {
		// After this, answers find no callback and are dropped, not kept.
		callback = null;
	}

	static synchronized void setSupported(boolean supported) {
		if (callback != null)
			callback.postBillingSupported(supported);
	}

	/** The response code of a restore of the purchases. */
	static synchronized void onResultReceived(ResultCode code) {
		if (callback != null)
			callback.postRestoreResponse(code);
	}

	static synchronized void onPurchaseResponse(ResultCode code) {
		if (callback != null)
			callback.postPurchaseResponse(code);
	}

	static synchronized void startCheckout(PendingIntent checkout) {
		if (callback != null)
			callback.startCheckout(checkout);
	}
}
