/*
 * Turns each answer the registry passes in into a call of the matching abstract method, posted to
 * the handler so the subclass runs it on that handler's thread rather than the caller's; only the
 * checkout starts at once, on the activity.
 */
package com.galmeren.gapp.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

/**
 * What a screen does with the market's answers. Registered with BillingRegistry; the answers are
 * run on the screen's handler.
 */
public abstract class PurchaseCallback {

	private final Activity activity;
	private final Handler handler;

	/**
	 * Both are used later without null checks: handler by the post methods, activity by
	 * startCheckout.
	 */
	public PurchaseCallback(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseEvent event, String productId);

	public abstract void onPurchaseResponse(ResultCode code);

	public abstract void onRestoreResponse(ResultCode code);

	final void postBillingSupported(final boolean supported) {
		handler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	final void postPurchaseResponse(final ResultCode code) {
		handler.post(new Runnable() {
			public void run() {
				onPurchaseResponse(code);
			}
		});
	}

	final void postRestoreResponse(final ResultCode code) {
		handler.post(new Runnable() {
			public void run() {
				onRestoreResponse(code);
			}
		});
	}

	/** Opens the market's checkout page over the screen. */
	final void startCheckout(PendingIntent checkout) {
		// A failed send is ignored: nothing is shown and no callback is made here.
		try {
			activity.startIntentSender(checkout.getIntentSender(), new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
		}
	}
}
