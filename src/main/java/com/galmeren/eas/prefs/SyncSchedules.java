package com.galmeren.eas.prefs;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.galmeren.eas.database.EasDatabase;
import com.galmeren.gapp.ui.activity.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared settings state of the app, the sync schedule helpers (DB_EAS_PERIODIC_SYNC rows, day
 * masks, hour windows), the time-zone values of the calendar, the cipher of the stored account
 * password and small text helpers.
 */
public final class SyncSchedules {

	/** Today as yyyyMMdd in local time, renewed by buildDateStamp. */
	public static String dateStamp = "";
	/** Set while ads are shown: no purchase, or only the ad-supported product. */
	public static boolean dirty = false;
	/** A purchase that enables the app is owned. */
	public static boolean syncEnabled = false;
	/** The full licence product is owned. */
	public static boolean fullLicense = false;
	/** Billing setup has finished successfully. */
	public static boolean busy = false;
	/** The trial check has not refused the app. */
	public static boolean pendingFlag = false;
	/** The order id sent with the licence check; null when there is none. */
	public static String lastError = null;
	/** Set while a screen of the app is in front and unlocked. */
	public static boolean isLocked = false;
	public static boolean isInitialized = false;
	public static boolean needsRestart = false;
	public static boolean wasSynced = false;
	/** Scheduled syncs may start from the receiver alarm. */
	public static boolean hasAlarm = false;
	/** The calendar day view is open. */
	public static boolean isRunning = false;
	/** Set while the calendar cache is being reloaded. */
	public static boolean isPaused = false;
	public static long lastSyncTime = 0;
	public static String serverUrl = "";
	/** Count of contacts in the running export or import. */
	public static int totalCount = 0;
	/** Calendar items stored in the running sync. */
	public static int retryCount = 0;
	/** Task items stored in the running sync. */
	public static int pollInterval = 0;
	/** First synced day of the calendar, yyyyMMddT000000Z. */
	public static String userName = "";
	/** Start and end of the expanded recurrence window of the calendar cache. */
	public static String ownerName = "";
	public static String sessionKey = "";
	/** The selected time-zone entry, fields separated by "|"; "" until loaded. */
	public static String timeZoneData = "";
	/** timeZoneData split into its fields; null until loaded. */
	public static Vector<String> timeZoneFields = null;
	/** The time-zone structure of calendar items, base64; "" until encoded. */
	public static String encodedTimeZone = "";
	/** Current offset from UTC in milliseconds, daylight saving included. */
	public static int scheduleFlags = 0;
	/** Standard offset from UTC in milliseconds. */
	public static int standardOffset = 0;

	private static final String[] DAY_NAMES = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	private static final String SCHEDULE_TABLE = "DB_EAS_PERIODIC_SYNC";
	private static final String[] SCHEDULE_COLUMNS = { "SYNC_TYPE", "START_TIME", "END_TIME",
			"SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION" };
	/** Direct push 7 to 19 and scheduled sync 19 to 7 every hour, on every day. */
	private static final String[][] DEFAULT_SCHEDULES = {
			{ "DirectPush", "7", "19", "127", "-1", "1", "Every" },
			{ "ScheduleSync", "19", "7", "127", "60", "1", "Every" } };

	/** Seed of the password key; text stored with it stays readable across installs of the app. */
	private static final String KEY_SEED = "com.galmeren.eas.prefs.SyncSchedules:PASSWORD";
	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final SecureRandom random = new SecureRandom();
	private static SecretKeySpec passwordKey = null;
	private static SyncSchedules instance = null;

	static {
		// Runs after the field initializers above, so it replaces the "" of dateStamp; placed
		// above that field, the "" would win.
		buildDateStamp();
	}

	public static SyncSchedules getInstance() {
		if (instance == null) {
			instance = new SyncSchedules();
		}
		return instance;
	}

	/** Sets dateStamp to today's local date, yyyyMMdd. */
	public static void buildDateStamp() {
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence + 1; the year is padded to four digits.
		dateStamp = String.format("%04d%02d%02d", today.get(Calendar.YEAR),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
	}

	public static boolean pendingFlag() {
		return pendingFlag;
	}

	// ---- password cipher ----

	/** Makes the password key ready; releaseCipher drops it again. */
	public static synchronized void initCipher() {
		if (passwordKey == null) {
			passwordKey = makeKey();
		}
	}

	public static synchronized void releaseCipher() {
		passwordKey = null;
	}

	private static SecretKeySpec makeKey() {
		try {
			// Only the first 16 bytes of the SHA-256 digest are kept, an AES-128 key. The seed is
			// fixed, so every call makes the same key.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized SecretKeySpec key() {
		// Without initCipher the key is derived again on each call; it is the same key, so
		// releaseCipher never makes stored text unreadable.
		return passwordKey != null ? passwordKey : makeKey();
	}

	/**
	 * Encrypts text with AES-GCM: a random IV followed by the ciphertext, in base64. Returns
	 * null for null.
	 */
	public static String encryptText(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh IV for each call, so the same password encrypts to different text each time;
			// GCM must not reuse an IV under one key.
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Layout: IV, then ciphertext with its 16-byte tag. An 8-byte password gives 12 + 8 +
			// 16 = 36 bytes, 48 base64 characters.
			byte[] out = new byte[IV_LENGTH + sealed.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64Codec.encode(out, out.length);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the plain text of encryptText's output, or null when text is null or was not made
	 * by encryptText (for example a password not yet encrypted).
	 */
	public static String decryptText(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] in = Base64Codec.decode(text);
			// Anything shorter than an IV plus a tag cannot come from encryptText; even empty text
			// gives 28 bytes.
			if (in.length < IV_LENGTH + 16) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
			// A wrong key or changed text fails the tag check in doFinal and ends as null, as does
			// text that is not base64.
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- text helpers ----

	/**
	 * Splits text at each separator. Empty pieces between separators are kept; an empty last
	 * piece is not, so "" gives an empty Vector.
	 */
	public static Vector<String> splitString(String separator, String text) {
		Vector<String> pieces = new Vector<String>();
		// indexOf of an empty separator always matches at start, so the loop below would never
		// advance.
		if (separator.length() == 0) {
			if (text.length() > 0) {
				pieces.addElement(text);
			}
			return pieces;
		}
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) >= 0) {
			pieces.addElement(text.substring(start, at));
			start = at + separator.length();
		}
		// An empty last piece is dropped: "a|b|" with "|" gives "a", "b"; "a||b" gives "a", "",
		// "b".
		if (start < text.length()) {
			pieces.addElement(text.substring(start));
		}
		return pieces;
	}

	/**
	 * Splits text before each separator, which stays at the head of the piece it starts; the
	 * piece before the first separator comes first. With skipEmpty, empty pieces are left out.
	 * An element marker ((char) 29, name, (char) 30) ends its piece, so the text after it is a
	 * piece of its own.
	 */
	public static Vector<String> splitWithSeparator(String separator, String text, boolean skipEmpty) {
		Vector<String> pieces = new Vector<String>();
		int start = 0;
		// An empty separator would match everywhere; instead the whole text stays one piece.
		int at = separator.length() == 0 ? -1 : text.indexOf(separator);
		while (at >= 0) {
			addPiece(pieces, text.substring(start, at), skipEmpty);
			// start moves to the separator, not past it, so the separator heads the next piece:
			// "x;a;b" with ";" gives "x", ";a", ";b".
			start = at;
			at = text.indexOf(separator, at + separator.length());
		}
		addPiece(pieces, text.substring(start), skipEmpty);
		return pieces;
	}

	private static void addPiece(Vector<String> pieces, String piece, boolean skipEmpty) {
		// end is just past the (char) 30 closing a marker at the head; with no (char) 30, indexOf
		// gives -1 and end 0, so nothing is split.
		int end = piece.startsWith("\u001d") ? piece.indexOf('\u001e') + 1 : 0;
		// A piece that is only the marker is kept whole.
		if (end > 0 && end < piece.length()) {
			pieces.addElement(piece.substring(0, end));
			piece = piece.substring(end);
		}
		if (!skipEmpty || piece.length() > 0) {
			pieces.addElement(piece);
		}
	}

	/** Encodes text for a URL query, as UTF-8. */
	public static String urlEncode(String text) {
		try {
			// URLEncoder uses form encoding, so a space becomes "+", not "%20".
			return URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when text has a character outside ASCII. */
	public static boolean hasNonAscii(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0x7f) {
				return true;
			}
		}
		return false;
	}

	/** True when a search text has a control character or one of < > & * %, which a GAL search does not take. */
	public static boolean containsRestrictedText(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isISOControl(c) || "<>&*%".indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	// ---- PIN rules, by the PASS_COMPLEXCITY of the account ----

	/** Numeric PIN: digits only. */
	public static boolean isNumericOnly(String pin) {
		if (pin == null || pin.length() == 0) {
			return false;
		}
		for (int i = 0; i < pin.length(); i++) {
			// Character.isDigit also accepts digits of other scripts, not only 0 to 9.
			if (!Character.isDigit(pin.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Alphanumeric PIN: at least one letter and one digit; other characters are allowed. */
	public static boolean isAlphanumericWithSpecial(String pin) {
		// Empty text has neither a letter nor a digit, so it gives false.
		boolean letter = false;
		boolean digit = false;
		for (int i = 0; i < pin.length(); i++) {
			char c = pin.charAt(i);
			letter |= Character.isLetter(c);
			digit |= Character.isDigit(c);
		}
		return letter && digit;
	}

	/** Numeric or alphabetic PIN: letters and digits only. */
	public static boolean isAlphanumeric(String pin) {
		if (pin == null || pin.length() == 0) {
			return false;
		}
		for (int i = 0; i < pin.length(); i++) {
			if (!Character.isLetterOrDigit(pin.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// ---- sync schedules ----

	/** Bit i of the mask is set for days[i] != 0; day 0 is Sunday. */
	public static int daysToMask(int[] days) {
		int mask = 0;
		// Entries past the seventh are ignored. {1,0,0,0,0,0,1} gives 1 + 64 = 65, Sunday and
		// Saturday; all seven give 127, as in DEFAULT_SCHEDULES.
		for (int i = 0; i < days.length && i < 7; i++) {
			if (days[i] != 0) {
				mask |= 1 << i;
			}
		}
		return mask;
	}

	/** The names ("Sun" to "Sat") of the days set in a mask of daysToMask. */
	public final Vector<String> dayNamesFromMask(int mask) {
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < 7; i++) {
			if ((mask & (1 << i)) != 0) {
				names.addElement(DAY_NAMES[i]);
			}
		}
		return names;
	}

	/** The hours from start to end, both included, going past midnight when end is before start. */
	public final Vector<Integer> hourRange(int start, int end) {
		Vector<Integer> hours = new Vector<Integer>();
		int hour = start;
		// 19 to 7 gives 19 to 23 and 0 to 7, thirteen hours; equal start and end give one hour.
		// The cap of 24 ends the loop when end is never reached, as with end 24.
		for (int n = 0; n < 24; n++) {
			hours.addElement(hour);
			if (hour == end) {
				break;
			}
			hour = (hour + 1) % 24;
		}
		return hours;
	}

	/**
	 * Returns the extras of ScheduledList: SCHEDULE_LIST, one line for each stored schedule, for
	 * example "Direct push: 07:00 - 19:00, Every day".
	 */
	public final Bundle loadScheduleSummary(Context context) {
		StringBuilder text = new StringBuilder();
		EasDatabase db = new EasDatabase(context);
		try {
			Cursor cursor = db.queryAll(SCHEDULE_TABLE);
			try {
				while (cursor.moveToNext()) {
					boolean push = "DirectPush".equals(cursor.getString(cursor.getColumnIndexOrThrow("SYNC_TYPE")));
					int start = cursor.getInt(cursor.getColumnIndexOrThrow("START_TIME"));
					int end = cursor.getInt(cursor.getColumnIndexOrThrow("END_TIME"));
					String selection = cursor.getString(cursor.getColumnIndexOrThrow("DAY_SELECTION"));
					int frequency = cursor.getInt(cursor.getColumnIndexOrThrow("FREQUENCY"));
					String days;
					// "Every" and "Week" use fixed labels; any other selection lists the days of
					// SYNC_DAYS.
					if ("Every".equals(selection)) {
						days = context.getString(R.string.lbl_radio_every_day);
					} else if ("Week".equals(selection)) {
						days = context.getString(R.string.lbl_radio_every_weekday);
					} else {
						days = "";
						for (String name : dayNamesFromMask(cursor.getInt(cursor.getColumnIndexOrThrow("SYNC_DAYS")))) {
							days = days.length() == 0 ? name : days + " " + name;
						}
					}
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(context.getString(push ? R.string.direct_push_message : R.string.periodic_sync_message))
							.append(": ").append(String.format("%02d:00 - %02d:00", start, end)).append(", ").append(days);
					// Direct push has no interval (its default row stores -1), so only scheduled
					// rows with a positive frequency show one.
					if (!push && frequency > 0) {
						text.append(", ").append(frequency).append(" min");
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			// A failure keeps the lines built so far; the Bundle is still returned.
			e.printStackTrace();
		} finally {
			db.closeDatabase();
		}
		Bundle extras = new Bundle();
		extras.putString("SCHEDULE_LIST", text.toString());
		return extras;
	}

	/** True when the stored schedules are exactly the two default ones. */
	public static boolean hasDefaultSchedules(Context context) {
		EasDatabase db = new EasDatabase(context);
		try {
			Cursor cursor = db.queryAll(SCHEDULE_TABLE);
			int matches = 0;
			try {
				while (cursor.moveToNext()) {
					for (String[] schedule : DEFAULT_SCHEDULES) {
						boolean same = true;
						// Only the first five columns, SYNC_TYPE to FREQUENCY, are compared;
						// ISACTIVE and DAY_SELECTION may differ.
						for (int c = 0; c < 5; c++) {
							same &= schedule[c].equals(cursor.getString(cursor.getColumnIndexOrThrow(SCHEDULE_COLUMNS[c])));
						}
						if (same) {
							matches++;
						}
					}
				}
				// The count check also fails when an extra row sits beside the two defaults.
				return cursor.getCount() == DEFAULT_SCHEDULES.length && matches == DEFAULT_SCHEDULES.length;
			} finally {
				cursor.close();
			}
		} finally {
			db.closeDatabase();
		}
	}

	/** Adds the default direct-push and scheduled-sync rows. */
	public static void seedDefaultSchedules(Context context) {
		EasDatabase db = new EasDatabase(context);
		try {
			// Rows are added without checking what is there, so a second call leaves four rows.
			for (String[] schedule : DEFAULT_SCHEDULES) {
				db.insertRow(SCHEDULE_TABLE, SCHEDULE_COLUMNS, schedule);
			}
		} finally {
			db.closeDatabase();
		}
	}
}
