/*
 * Tests the EmailFilters screen. Its address field completes from a contacts provider that the
 * test registers. Set stores the typed addresses in DB_EAS_SETTINGS.EMAIL_ALERT_FILTERS, and a new
 * screen shows them again. The search button opens a directory search whose returned address is
 * appended to the field. TestAccount.create seeds the account before each test.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class EmailFiltersTest {

	/** The phone's own contacts, which the filter field offers for completion. */
	public static final class PhoneContacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query returns the same single row whatever its arguments: person 1, kind 1 and
		 * carol's address, which becomes the first completion.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "person", "kind", "data" });
			c.addRow(new Object[] { 1, 1, "carol@example.com" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		// The provider must be registered under the "contacts" authority before the activity is
		// built, so that the field's adapter query reaches it.
		ShadowContentResolver.registerProviderInternal("contacts", new PhoneContacts());
		TestAccount.create();
	}

	@Test
	public void filtersAreStoredAsAddressesAndShownAgain() {
		EmailFilters filters = Robolectric.buildActivity(EmailFilters.class).setup().get();
		MultiAutoCompleteTextView field = (MultiAutoCompleteTextView) filters.findViewById(R.id.txtEmFilterMid);
		assertEquals("carol@example.com", field.getAdapter().getItem(0));
		field.setText("\"Bob\" <bob@example.com>, alice@example.com");
		filters.findViewById(R.id.btnEmfilterSet).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
		assertEquals("bob@example.com, alice@example.com", TestAccount.read("DB_EAS_SETTINGS", "EMAIL_ALERT_FILTERS"));
		EmailFilters again = Robolectric.buildActivity(EmailFilters.class).setup().get();
		assertEquals("bob@example.com, alice@example.com",
				((EditText) again.findViewById(R.id.txtEmFilterMid)).getText().toString());
	}

	@Test
	public void addressFoundInTheDirectoryIsAppended() {
		EmailFilters filters = Robolectric.buildActivity(EmailFilters.class).setup().get();
		((EditText) filters.findViewById(R.id.txtEmFilterMid)).setText("bob@example.com");
		filters.findViewById(R.id.btnEmfilterSearch).performClick();
		Intent search = shadowOf(filters).getNextStartedActivity();
		// The search is started with the ACTION extra "email_filters".
		assertEquals("email_filters", search.getStringExtra("ACTION"));

		shadowOf(filters).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("ADD_FILTER", "dan@example.com"));
		assertEquals("bob@example.com,dan@example.com",
				((EditText) filters.findViewById(R.id.txtEmFilterMid)).getText().toString());
	}
}
