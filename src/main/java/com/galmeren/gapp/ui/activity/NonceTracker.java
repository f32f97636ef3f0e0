package com.galmeren.gapp.ui.activity;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * The nonces sent with the requests whose answer the market signs; a nonce is dropped when its
 * request fails.
 */
final class NonceTracker {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	static synchronized long generateNonce() {
		// A repeated value is stored once, since the set keeps no duplicates.
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	static synchronized void removeNonce(long nonce) {
		// Removing an unknown nonce has no effect.
		knownNonces.remove(nonce);
	}
}
