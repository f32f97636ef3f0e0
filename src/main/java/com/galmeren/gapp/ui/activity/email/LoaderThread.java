/*
 * Runs the list's reloadFolder on a background thread. An IllegalStateException is printed and a
 * NullPointerException is dropped, so either one ends the thread quietly.
 */
package com.galmeren.gapp.ui.activity.email;

final class LoaderThread extends Thread {
	LoaderThread(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void run() {
		try {
			list.reloadFolder();
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final NullPointerException e) {
		}
	}
}
