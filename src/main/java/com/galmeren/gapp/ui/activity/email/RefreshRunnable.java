/*
 * Reloads the list's purchases and then verifies its licence, in that order. A
 * NullPointerException from either step is swallowed.
 */
package com.galmeren.gapp.ui.activity.email;

final class RefreshRunnable implements Runnable {
	RefreshRunnable(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void run() {
		try {
			EmailExpList.loadPurchases(list);
			list.verifyLicense();
		} catch (final NullPointerException e) {
		}
	}
}
