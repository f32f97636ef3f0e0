/*
 * Stores an account row whose password was sealed by the SyncSchedules cipher, reads the row back
 * through a cursor, and checks that the stored password holds no plaintext yet decrypts to the
 * original. Each use of the cipher is wrapped in initCipher and releaseCipher. A second test
 * checks that text the cipher never produced decrypts to null.
 */
package com.galmeren.eas.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.galmeren.eas.prefs.SyncSchedules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account row keeps its password only through the cipher. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

	@Test
	public void accountIsStoredAndItsPasswordReadBack() {
		AccountSettingsDb db = new AccountSettingsDb(RuntimeEnvironment.getApplication());
		// The tables must exist before insertAccount writes to them.
		db.createAllTables();
		SyncSchedules.initCipher();
		String sealed = SyncSchedules.encryptText("s3cret!");
		// Column names and values pair up by position: the fourth value, the sealed password, goes
		// to PASSWORD.
		db.insertAccount("DB_EAS_ACCOUNT",
				new String[] { "SERVER_NAME", "SSL", "USERNAME", "PASSWORD", "DOMAIN", "EMAIL", "SERVER_TYPE" },
				new String[] { "mail.example.com", "1", "ann", sealed, "CORP", "ann@example.com", "12.1" });
		// The cipher is released before reading back, so the later decrypt runs on a freshly
		// opened one.
		SyncSchedules.releaseCipher();

		Cursor c = db.queryAccount("DB_EAS_ACCOUNT");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("ann", c.getString(c.getColumnIndexOrThrow("USERNAME")));
		assertEquals("mail.example.com", c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
		String stored = c.getString(c.getColumnIndexOrThrow("PASSWORD"));
		c.close();
		db.close();
		// A substring check: no part of the plaintext password may appear in the stored column.
		assertFalse(stored.contains("s3cret"));

		SyncSchedules.initCipher();
		assertEquals("s3cret!", SyncSchedules.decryptText(stored));
		SyncSchedules.releaseCipher();
	}

	@Test
	public void aPasswordNotMadeByTheCipherDecryptsToNull() {
		SyncSchedules.initCipher();
		// The plaintext password was never encrypted, so decryptText must give null instead of
		// throwing.
		assertNull(SyncSchedules.decryptText("s3cret!"));
		SyncSchedules.releaseCipher();
	}
}
