/*
 * Calls the list's reloadFolder on a background thread, ignoring a NullPointerException; other
 * exceptions leave run.
 */
package com.galmeren.gapp.ui.activity.email;

final class RetryLoadThread extends Thread {
	RetryLoadThread(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void run() {
		try {
			list.reloadFolder();
		} catch (final NullPointerException e) {
		}
	}
}
