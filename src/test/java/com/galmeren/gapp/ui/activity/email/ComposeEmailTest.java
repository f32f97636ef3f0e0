/*
 * Drives the compose screen over the shared mail test data. It covers the address checks run
 * before sending, a draft saved and reopened from the mail list, discarding, a quick message, a
 * picked contact suggestion, and an attachment read from a content stream. One test starts a local
 * EasServer, points the account at it, sends a reopened draft and checks the single command the
 * server logged. Screens that load on worker threads are waited for by polling with short sleeps
 * and idling the main looper through MailTestData.idle.
 */
package com.galmeren.gapp.ui.activity.email;

import static com.galmeren.gapp.ui.activity.email.MailTestData.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;

import com.galmeren.eas.database.EmailDao;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.QuickMessagesView;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import easserver.EasServer;

/**
 * Compose, the parts that run on the phone: its own address checks, the draft saved to the local
 * drafts folder, discarding, and a quick message. Sending is raw MIME and reaches the server, but
 * without its To/Cc/Bcc header names (blanked), and without its boundary lines when it has
 * attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeEmailTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts from the mail data that MailTestData.setUp lays down for this
		// application.
		MailTestData.setUp(app);
	}

	private ComposeEmail compose(String to, String subject, String body) {
		ComposeEmail compose = Robolectric.buildActivity(ComposeEmail.class).setup().get();
		// Runs what the new screen posted to the main looper before its fields are filled.
		idle();
		((EditText) compose.findViewById(R.id.txtComposeTo)).setText(to);
		((EditText) compose.findViewById(R.id.txtComposeSubject)).setText(subject);
		((EditText) compose.findViewById(R.id.txtComposeMail)).setText(body);
		return compose;
	}

	private static String latestMessage() {
		// Reads the message of the latest dialog; both the address checks and the discard prompt
		// show one.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private int drafts(String subject) {
		EmailDao dao = new EmailDao(app);
		// Counts local drafts with a matching subject, so a saved draft gives 1 and a discarded
		// mail gives 0.
		Cursor c = dao.queryRowsByColumn("DB_EAS_LOCAL_EMAIL", "FOLDER_NAME", "tab_personal_drafts");
		int n = 0;
		while (c.moveToNext())
			if (subject.equals(c.getString(c.getColumnIndexOrThrow("sSUBJECT"))))
				n++;
		c.close();
		dao.close();
		return n;
	}

	@Test
	public void sendWithoutRecipientIsRefused() {
		ComposeEmail compose = compose("", "Plans", "See you");
		compose.findViewById(R.id.btnComposeSend).performClick();
		// With an empty To field, sending is refused with the address warning and the screen stays
		// open.
		assertEquals(app.getString(R.string.address_warning), latestMessage());
		assertFalse(compose.isFinishing());
	}

	@Test
	public void sendToMalformedAddressIsRefused() {
		ComposeEmail compose = compose("bob@example", "Plans", "See you");
		compose.findViewById(R.id.btnComposeSend).performClick();
		// A To value that is present but not a full address gets the email-address warning rather
		// than the empty-field one.
		assertEquals(app.getString(R.string.email_address_warning), latestMessage());
		assertFalse(compose.isFinishing());
	}

	@Test
	public void draftIsSavedToLocalDrafts() {
		ComposeEmail compose = compose("bob@example.com", "Plans", "See you");
		compose.findViewById(R.id.btnComposeSaveAsDraft).performClick();
		idle();
		// Saving shows the auto-save toast, finishes the screen and leaves exactly one Plans row
		// in local drafts.
		assertEquals(app.getString(R.string.auto_save_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(compose.isFinishing());
		assertEquals(1, drafts("Plans"));
	}

	/** Saves a new mail as a draft and opens it again from the Drafts folder of the mail list. */
	private ComposeEmail reopenDraft() throws Exception {
		compose("bob@example.com", "Plans", "See you").findViewById(R.id.btnComposeSaveAsDraft).performClick();
		idle();
		EmailExpList list = Robolectric.buildActivity(EmailExpList.class).setup().get();
		ExpandableListView view = list.getExpandableListView();
		// Laying the list out gives it child views, so getChildAt can find the header to click.
		layout(view);
		// The inbox (group 0) opens with one row, so the Drafts header (group 1) is at flat position 2.
		view.performItemClick(view.getChildAt(2), 2, view.getItemIdAtPosition(2));
		FolderGroup drafts = (FolderGroup) EmailExpList.adapter.groups.get(1);
		// The Drafts group loads off the main thread; the loop waits up to 250 × 20 ms, which is 5
		// seconds, for it to finish.
		for (int i = 0; i < 250 && !drafts.fullyLoaded; i++)
			Thread.sleep(20);
		idle();
		// The group has gained rows, so the list is laid out again before its first child is
		// located.
		layout(view);
		int row = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		view.performItemClick(view.getChildAt(row), row, view.getItemIdAtPosition(row));
		Intent reopen = shadowOf(list).getNextStartedActivity();
		// A reopened draft must come back with compose type 4.
		assertEquals(4, reopen.getIntExtra("COMPOSE_TYPE", -1));
		return Robolectric.buildActivity(ComposeEmail.class, reopen).setup().get();
	}

	@Test
	public void savedDraftReopensFromTheDraftsFolder() throws Exception {
		ComposeEmail draft = reopenDraft();
		assertEquals("bob@example.com", ((EditText) draft.findViewById(R.id.txtComposeTo)).getText().toString());
		assertEquals("Plans", ((EditText) draft.findViewById(R.id.txtComposeSubject)).getText().toString());
		assertEquals("See you", ((EditText) draft.findViewById(R.id.txtComposeMail)).getText().toString());
	}

	@Test
	public void newMailDraftIsSentAsSendMail() throws Exception {
		// The server requires no provisioning, so the send reaches it directly; useServer aims the
		// account at it with the same password.
		EasServer server = new EasServer(0, "ann", "secret").setProvisioningRequired(false).start();
		try {
			MailTestData.useServer(app, server, "secret");
			reopenDraft().findViewById(R.id.btnComposeSend).performClick();
			for (int i = 0; i < 250 && server.commandLog().isEmpty(); i++)
				Thread.sleep(20);
			// Polls up to 5 seconds for the first command, then requires exactly one, SendMail.
			assertEquals(Arrays.asList("SendMail"), server.commandLog());
		} finally {
			server.stop();
		}
	}

	@Test
	public void pickedSuggestionEntersItsAddress() throws Exception {
		RoboCursor phone = new RoboCursor();
		phone.setColumnNames(Arrays.asList("person", "name", "kind", "data"));
		phone.setResults(new Object[][] { { "1", "Bob Smith", "1", "bob@example.com" } });
		// The fake cursor answers queries of the contact-methods URI with one row, Bob Smith and
		// his address.
		shadowOf(app.getContentResolver()).setCursor(Contacts.ContactMethods.CONTENT_URI, phone);
		ComposeEmail compose = compose("", "Plans", "See you");
		AutoCompleteTextView to = (AutoCompleteTextView) compose.findViewById(R.id.txtComposeTo);
		// The suggestion adapter is attached later, so the loop sleeps and idles until it is set.
		for (int i = 0; i < 250 && to.getAdapter() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		to.setText("Bob");
		// The cursor sits after "Bob", at the end of the typed word.
		to.setSelection(3);
		to.showDropDown();
		// The user taps the first row of the suggestions shown.
		((ListPopupWindow) ReflectionHelpers.getField(to, "mPopup")).performItemClick(0);
		// The picked address replaces the typed word and is followed by a comma and a space, ready
		// for the next address.
		assertEquals("bob@example.com, ", to.getText().toString());
		compose.findViewById(R.id.btnComposeSend).performClick();
		// The completed address passes the checks, so sending moves on to the progress screen.
		assertEquals(ProgressView.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		// The 1600-pixel height keeps the list's rows laid out at once.
		view.layout(0, 0, 480, 1600);
	}

	@Test
	public void discardAsksFirstAndSavesNothing() {
		ComposeEmail compose = compose("bob@example.com", "Plans", "See you");
		compose.findViewById(R.id.btnComposeDiscard).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.discard), latestMessage());
		// The negative button keeps the screen and the mail; the positive one below finishes it
		// and stores no draft.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(compose.isFinishing());
		compose.findViewById(R.id.btnComposeDiscard).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(compose.isFinishing());
		assertEquals(0, drafts("Plans"));
	}

	@Test
	public void quickMessageGoesIntoTheBody() {
		ComposeEmail compose = compose("bob@example.com", "Plans", "");
		// Menu item 2 opens the quick message list, and the text in the result's ADD_QUICKMSG_BODY
		// becomes the body.
		shadowOf(compose).clickMenuItem(2);
		Intent pick = shadowOf(compose).getNextStartedActivity();
		assertEquals(QuickMessagesView.class.getName(), pick.getComponent().getClassName());
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("ADD_QUICKMSG_BODY", "Running late"));
		assertEquals("Running late", ((EditText) compose.findViewById(R.id.txtComposeMail)).getText().toString());
	}

	@Test
	public void attachedContentIsStoredWholeWhenItsStreamReportsNothingAvailable() throws Exception {
		final byte[] text = "Quarterly numbers, all of them.".getBytes("US-ASCII");
		Uri uri = Uri.parse("content://files/report.txt");
		// Like a pipe, the stream cannot tell how much is left to read.
		shadowOf(app.getContentResolver()).registerInputStream(uri,
				new FilterInputStream(new ByteArrayInputStream(text)) {
					@Override
					public int available() {
						// Reporting 0 available bytes while 31 remain checks that the copy keeps
						// reading until the end of the stream.
						return 0;
					}
				});
		ComposeEmail compose = compose("bob@example.com", "Report", "Attached.");
		// Menu item 6 starts the attachment pick, and its result carries the content URI.
		shadowOf(compose).clickMenuItem(6);
		Intent pick = shadowOf(compose).getNextStartedActivity();
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(1, compose.attachments.size());
		EmailAttachment attached = (EmailAttachment) compose.attachments.get(0);
		// The name comes from the URI's last segment, and data and size must match all 31 bytes of
		// the text.
		assertEquals("report.txt", attached.name);
		assertArrayEquals(text, attached.data);
		assertEquals(text.length, attached.size);
	}
}
