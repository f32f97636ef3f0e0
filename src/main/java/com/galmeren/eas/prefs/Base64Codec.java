package com.galmeren.eas.prefs;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 for the protocol: the Basic authorization header, the time-zone structure of calendar
 * items and MIME attachments. Output is one line, without line breaks.
 */
public final class Base64Codec {

	private Base64Codec() {
	}

	/**
	 * Encodes the first length bytes of data.
	 */
	public static String encode(byte[] data, int length) {
		// NO_WRAP keeps one line; the default flags break lines every 76 characters, which a
		// header value cannot carry.
		return Base64.encodeToString(data, 0, length, Base64.NO_WRAP);
	}

	/**
	 * Decodes base64 text; line breaks and other whitespace in it are skipped.
	 * @throws IOException when the text is not valid base64
	 */
	public static byte[] decode(String text) throws IOException {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only ASCII letters, digits, whitespace and + / = pass; anything else throws here
			// instead of reaching the decoder.
			if (!(c < 128 && (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || "+/=".indexOf(c) >= 0))) {
				throw new IOException("Invalid base64 text");
			}
		}
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid base64 text", e);
		}
	}
}
