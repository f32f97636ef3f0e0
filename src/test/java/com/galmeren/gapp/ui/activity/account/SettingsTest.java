/*
 * Covers the button-based settings screen. The buttons open AccountSettings and FullSync, and the
 * email button makes its option list visible. Rows of the email and sync lists open their screens
 * or, for sync row 1, a dialog titled Con_res. A second test opens the sync status dialog for an
 * account that has never synced.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Settings settings;

	@Before
	public void open() {
		TestAccount.create();
		settings = Robolectric.buildActivity(Settings.class).setup().get();
	}

	private String opened() {
		Intent next = shadowOf(settings).getNextStartedActivity();
		// Strips the package part, so ".account.EmailPreferences" becomes "EmailPreferences".
		return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private void tap(int listId, int row) {
		ListView list = (ListView) settings.findViewById(listId);
		// Builds the row view from the adapter and passes row as both position and id, the values
		// an item click listener receives. The idle then runs whatever the click posted.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachButtonAndListRowOpensItsScreen() {
		settings.findViewById(R.id.btnSettingsAccount).performClick();
		assertEquals("AccountSettings", opened());
		settings.findViewById(R.id.btnSettingsFullSync).performClick();
		assertEquals("FullSync", opened());

		settings.findViewById(R.id.btnSettingsEmail).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.listSettingsEmailOptions).getVisibility());
		tap(R.id.listSettingsEmailOptions, 0); assertEquals("EmailPreferences", opened());
		tap(R.id.listSettingsEmailOptions, 1); assertEquals("NewMailAlerts", opened());
		tap(R.id.listSettingsEmailOptions, 2); assertEquals("EmailFilters", opened());
		tap(R.id.listSettingsEmailOptions, 3); assertEquals("QuickMessagesView", opened());

		settings.findViewById(R.id.btnSettingsSync).performClick();
		tap(R.id.listSettingsSyncOptions, 2); assertEquals("ScheduledList", opened());
		tap(R.id.listSettingsSyncOptions, 1);
		assertEquals(settings.getString(R.string.Con_res), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void syncStatusShowsCollectionsNeverSynced() {
		settings.findViewById(R.id.btnSettingsSyncStatus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// A fresh TestAccount has no sync history, so the details begin with the email label, two
		// tabs, a colon and the not-synced text. The whole message is given as the failure text.
		assertTrue(details, details.startsWith(settings.getString(R.string.sync_details_email) + "\t\t: "
				+ settings.getString(R.string.not_synced_standalone)));
	}
}
