// Stand-in for the licence checker of the market's licensing library (which the app names by its
// short name g), for tests and local runs; not the real library. It holds no licence and grants
// none: the app only ever releases it (a()), and no check through it can pass.
package com.android.vending.licensing;

public class g {

	/** Releases the checker. */
	public synchronized void a() {
	}
}
