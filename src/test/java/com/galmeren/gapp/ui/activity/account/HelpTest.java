/*
 * Tests the Help screen: it lists the help_list topics, shows each topic's text in a dialog when
 * tapped, and turns the support topic into a mail to support. The tap helper builds each row's
 * view from the adapter and runs the main looper, so the dialog exists before it is read.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private static void tap(ListView list, int row) {
		// The row view comes from the adapter's getView, so the click handler receives a real row
		// view rather than null.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTopicShowsItsHelp_andSupportOpensAMailToSupport() {
		TestAccount.create();
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.listViewHelpList);
		String[] topics = help.getResources().getStringArray(R.array.help_list);
		assertEquals(topics.length, list.getAdapter().getCount());
		// Each adapter item is a Help$HelpListItemView, and its second child is the TextView
		// holding the topic name.
		assertEquals(topics[0], ((TextView) ((Help$HelpListItemView) list.getAdapter().getItem(0)).getChildAt(1)).getText());

		tap(list, 0);
		assertEquals(help.getString(R.string.acc_setup_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tap(list, 3);
		assertEquals(help.getString(R.string.security_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Row 4 opens a dialog whose first item is the support_help text; clicking it starts
		// ComposeEmail with that text as GAL_ADDRESS.
		tap(list, 4);
		ShadowAlertDialog support = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(help.getString(R.string.support_help), support.getItems()[0]);
		support.clickOnItem(0);
		Intent mail = shadowOf(help).getNextStartedActivity();
		// The package part of the class name is removed, so only the simple name is compared.
		assertEquals("ComposeEmail", mail.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals(help.getString(R.string.support_help), mail.getStringExtra("GAL_ADDRESS"));
	}
}
