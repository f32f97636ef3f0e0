/*
 * Tests the quick-message list, its add and edit screen, and picking a message into a mail. setUp
 * creates the tables and counts the quick_messages resource array; tests treat that count as the
 * number of rows present at the start, and the empty-message test checks it. Adding or deleting
 * makes the list start an activity again, so tests build the next started intent to see the
 * refreshed list. The shown helper reads the rows on screen, and stored reads the table. With
 * ACTION 1 and ACTION_FOCUS 1, a click returns the message as a result; in ComposeEmail it lands
 * in the focused field.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.email.ComposeEmail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Quick messages: add, edit, delete and pick, on the app's own table. */
@RunWith(RobolectricTestRunner.class)
public class QuickMessagesTest {

	private Application app;
	/**
	 * Rows the table holds before any test changes it.
	 */
	private int seeded;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		EmailDao dao = new EmailDao(app);
		dao.createTables(app);
		dao.close();
		seeded = app.getResources().getStringArray(R.array.quick_messages).length;
	}

	/**
	 * Idles after setup so work the list posts while loading has finished before its rows are
	 * read.
	 */
	private QuickMessagesView open(int action, int focus) {
		Intent intent = new Intent(app, QuickMessagesView.class).putExtra("ACTION", action).putExtra("ACTION_FOCUS", focus);
		QuickMessagesView view = Robolectric.buildActivity(QuickMessagesView.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * Each adapter item is a row layout whose first child holds the text, so this reads what is
	 * listed, not the table.
	 */
	private static List<String> shown(QuickMessagesView view) {
		ListAdapter adapter = ((ListView) view.findViewById(R.id.listQuickMessages)).getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) ((LinearLayout) adapter.getItem(i)).getChildAt(0)).getText().toString());
		}
		return texts;
	}

	/**
	 * Reads the QUICK_MESSAGES_NAME of every row in table order.
	 */
	private List<String> stored() {
		EmailDao dao = new EmailDao(app);
		List<String> texts = new ArrayList<String>();
		Cursor c = dao.queryTable("DB_EAS_QUICK_MESSAGES");
		while (c.moveToNext()) {
			texts.add(c.getString(c.getColumnIndexOrThrow("QUICK_MESSAGES_NAME")));
		}
		c.close();
		dao.close();
		return texts;
	}

	private AddEditQuickMessages editor(Intent intent) {
		return Robolectric.buildActivity(AddEditQuickMessages.class, intent).setup().get();
	}

	@Test
	public void addedMessageIsStoredAndListed() {
		QuickMessagesView view = open(0, 0);
		assertEquals(seeded, shown(view).size());
		// Menu item 0 starts the editor for a new message.
		shadowOf(view).clickMenuItem(0);
		Intent add = shadowOf(view).getNextStartedActivity();
		AddEditQuickMessages editor = editor(add);
		((EditText) editor.findViewById(R.id.editTxtQuickMsg)).setText("Back at three");
		editor.findViewById(R.id.btnQuikMsgOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The editor writes the row itself before returning.
		assertTrue(stored().contains("Back at three"));

		// The result makes the list start an activity again, which is built here as a new list to
		// check the listing.
		shadowOf(view).receiveResult(add, Activity.RESULT_OK, null);
		QuickMessagesView reopened = Robolectric.buildActivity(QuickMessagesView.class,
				shadowOf(view).getNextStartedActivity()).setup().get();
		assertTrue(shown(reopened).contains("Back at three"));
	}

	@Test
	public void editedMessageReplacesTheOldText() {
		QuickMessagesView view = open(0, 0);
		int row = shown(view).indexOf("On my way.");
		// In this mode a click opens the editor filled with that row's text.
		shadowOf((ListView) view.findViewById(R.id.listQuickMessages)).performItemClick(row);
		Intent edit = shadowOf(view).getNextStartedActivity();
		AddEditQuickMessages editor = editor(edit);
		EditText text = editor.findViewById(R.id.editTxtQuickMsg);
		assertEquals("On my way.", text.getText().toString());
		text.setText("On my way, ten minutes.");
		editor.findViewById(R.id.btnQuikMsgOK).performClick();

		shadowOf(view).receiveResult(edit, Activity.RESULT_OK, null);
		// Here the same list instance shows the new text after the result.
		assertTrue(shown(view).contains("On my way, ten minutes."));
		// The old text is gone from the table, so the row was changed rather than a second one
		// added.
		assertFalse(stored().contains("On my way."));
	}

	/** Deletes a message through its context menu and returns the list that the delete reopens. */
	private QuickMessagesView delete(QuickMessagesView view, String text) {
		ListView list = view.findViewById(R.id.listQuickMessages);
		int row = shown(view).indexOf(text);
		// getChildAt uses the row index as a child index, which matches only while the list is not
		// scrolled.
		list.showContextMenuForChild(list.getChildAt(row));
		// Item id 2 is the delete choice of the context menu; the delete asks for confirmation
		// first.
		view.onContextItemSelected(new RoboMenuItem(2));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.delete_warning), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the confirmed delete run and start the list again.
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(QuickMessagesView.class, shadowOf(view).getNextStartedActivity()).setup().get();
	}

	@Test
	public void deletedMessageLeavesTheTable() {
		QuickMessagesView reopened = delete(open(0, 0), "Thanks!");
		assertFalse(stored().contains("Thanks!"));
		// Exactly one row left the table.
		assertEquals(seeded - 1, stored().size());
		assertFalse(shown(reopened).contains("Thanks!"));
	}

	@Test
	public void messageAddedAfterADeleteDoesNotHideAnother() {
		QuickMessagesView view = delete(open(0, 0), "Thanks!");
		shadowOf(view).clickMenuItem(0);
		Intent add = shadowOf(view).getNextStartedActivity();
		AddEditQuickMessages editor = editor(add);
		((EditText) editor.findViewById(R.id.editTxtQuickMsg)).setText("Back at three");
		editor.findViewById(R.id.btnQuikMsgOK).performClick();
		shadowOf(view).receiveResult(add, Activity.RESULT_OK, null);
		List<String> listed = shown(Robolectric.buildActivity(QuickMessagesView.class,
				shadowOf(view).getNextStartedActivity()).setup().get());
		assertTrue(listed.contains("Back at three"));
		// A seeded message other than the deleted one must still be listed.
		assertTrue(listed.contains("I will reply later."));
		// One delete and one add bring the count back to the seeded number; with both the new text
		// and the other seeded text present, the add made a new row rather than taking over an
		// existing one.
		assertEquals(seeded, listed.size());
	}

	@Test
	public void pickedMessageGoesBackForTheMailBody() {
		QuickMessagesView view = open(1, 1);
		int row = shown(view).indexOf("I'm running late.");
		shadowOf((ListView) view.findViewById(R.id.listQuickMessages)).performItemClick(row);
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		assertEquals("I'm running late.", shadowOf(view).getResultIntent().getStringExtra("ADD_QUICKMSG_BODY"));
		// The picked message ends the list at once.
		assertTrue(view.isFinishing());
	}

	@Test
	public void messagePickedFromComposeGoesIntoTheSubject() {
		// ComposeEmail needs a stored account before it can be created, so one is written first.
		AccountSettingsDb db = new AccountSettingsDb(app);
		db.createAllTables();
		db.insertRow("DB_EAS_ACCOUNT", new String[] { "SERVER_NAME", "USERNAME", "PASSWORD", "DOMAIN", "EMAIL", "SERVER_TYPE" },
				new String[] { "127.0.0.1", "user", "secret", "", "user@example.com", "12.1" });
		db.close();
		ComposeEmail compose = Robolectric.buildActivity(ComposeEmail.class).setup().get();
		EditText subject = compose.findViewById(R.id.txtComposeSubject);
		// The picked text goes into whichever field has focus, here the subject.
		subject.requestFocus();
		// Menu item 2 opens the quick-message list.
		shadowOf(compose).clickMenuItem(2);
		Intent pick = shadowOf(compose).getNextStartedActivity();
		assertEquals(QuickMessagesView.class.getName(), pick.getComponent().getClassName());
		QuickMessagesView view = Robolectric.buildActivity(QuickMessagesView.class, pick).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		int row = shown(view).indexOf("On my way.");
		shadowOf((ListView) view.findViewById(R.id.listQuickMessages)).performItemClick(row);
		// Handing the list's own result code and intent back is how the text reaches the focused
		// field.
		shadowOf(compose).receiveResult(pick, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
		assertEquals("On my way.", subject.getText().toString());
	}

	@Test
	public void emptyMessageGetsTheWarningAndIsNotStored() {
		// ACTION 0 opens an empty editor, so OK is pressed with no text.
		AddEditQuickMessages editor = editor(new Intent(app, AddEditQuickMessages.class).putExtra("ACTION", 0));
		editor.findViewById(R.id.btnQuikMsgOK).performClick();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.warning_quick_message), shadowOf(warning).getMessage().toString());
		assertFalse(editor.isFinishing());
		// The refused message adds no row.
		assertEquals(seeded, stored().size());
	}
}
