/*
 * Opens the mail list, the reader and the attachment screens under Robolectric on mails that
 * MailTestData writes to the database, and checks what they show and store. Most tests take one
 * path: data set up, openList waits for the inbox loader and lays the list out, a row click gives
 * the ReadMail intent, and that intent builds the reader. The attachment helper goes on from the
 * reader to the attachment list and clicks its first row. One test runs an EasServer for the
 * download; the last two drive a result handler and the MIME parser directly.
 */
package com.galmeren.gapp.ui.activity.email;

import static com.galmeren.gapp.ui.activity.email.MailTestData.idle;
import static com.galmeren.gapp.ui.activity.email.MailTestData.mail;
import static com.galmeren.gapp.ui.activity.email.MailTestData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.sync.SyncResponseParser;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import easserver.EasServer;

/**
 * The mail list, the reader and attachments, on mails already in the app's database (as a sync
 * stores them); an attachment is fetched from the server stand-in (GetAttachment). Syncing, the
 * server's read mark and fetching bodies need the server's request XML, which is blanked, and are
 * not tested.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private EmailExpList openList() throws InterruptedException {
		EmailExpList list = Robolectric.buildActivity(EmailExpList.class).setup().get();
		// The inbox is loaded by the list's own loader thread.
		FolderGroup inbox = (FolderGroup) EmailExpList.adapter.groups.get(0);
		// Polls up to 250 times at 20 ms, about five seconds, for the inbox to be flagged fully
		// loaded; on timeout the test goes on and fails at its asserts.
		for (int i = 0; i < 250 && !inbox.fullyLoaded; i++)
			Thread.sleep(20);
		// idle() runs after loading so updates posted to the main thread reach the list's views.
		idle();
		ExpandableListView view = list.getExpandableListView();
		// The list is measured and laid out at 480 by 1600 pixels by hand because getChildAt and
		// performItemClick need child views.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 1600);
		return list;
	}

	@Test
	public void inboxListsStoredMailsWithUnreadCount() throws Exception {
		MailTestData.setUp(app, mail("m1", "Bob <bob@example.com>", "Quarterly report", "Numbers inside.", "0", 2000L),
				mail("m2", "Carol <carol@example.com>", "Lunch", "At noon?", "1", 1000L));
		// The header counts unread over total: m1 is stored with read status 0 and m2 with 1,
		// giving Inbox (1/2).
		List<String> shown = texts(openList().getExpandableListView());
		assertTrue(shown.toString(), shown.contains("Inbox (1/2)"));
		// The mail with time 2000 is listed above the one with 1000.
		assertTrue(shown.toString(), shown.indexOf("Bob") < shown.indexOf("Carol"));
		assertTrue(shown.toString(), shown.contains("Quarterly report") && shown.contains("Lunch"));
	}

	/** Opens the attachment list of the newest inbox mail from the list, through the reader. */
	private EmailAttachments attachmentsOfFirstMail() throws InterruptedException {
		EmailExpList list = openList();
		ExpandableListView view = list.getExpandableListView();
		// Position 1 is the first mail under the inbox header at position 0.
		view.performItemClick(view.getChildAt(1), 1, view.getItemIdAtPosition(1));
		ReadMail mail = Robolectric.buildActivity(ReadMail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		mail.findViewById(R.id.btnReadAttachments).performClick();
		Intent toList = shadowOf(mail).getNextStartedActivity();
		assertEquals(EmailAttachments.class.getName(), toList.getComponent().getClassName());
		EmailAttachments attachments = Robolectric.buildActivity(EmailAttachments.class, toList).setup().get();
		ListView rows = (ListView) attachments.findViewById(R.id.listAttachments);
		// measure(0, 0) passes UNSPECIFIED specs of size 0; the layout then gives the rows a 480
		// by 800 box.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		// The label comes from the stored attachment details: name report.txt and size 16.
		assertEquals("report.txt (16 Bytes)", texts(rows.getChildAt(0)).get(0));
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		return attachments;
	}

	@Test
	public void attachmentIsDownloadedFromTheServerAndOpened() throws Exception {
		EasServer server = new EasServer(0, "ann", "secret").setProvisioningRequired(false).start();
		try {
			String id = server.addMail("Inbox", "bob@example.com", "ann@example.com", "Report", "See attached.");
			// The 16 bytes of the body match the 16 in the stored details and in the list label.
			server.addAttachment(id, "report.txt", "text/plain", "sixteen bytes!!!".getBytes("US-ASCII"));
			TaskData stored = mail(id, "Bob <bob@example.com>", "Report", "See attached.", "1", 2000L);
			// The details hold name, size and a reference made of the server's mail id, a colon
			// and attachment index 0, separated by U+001D.
			stored.setAttachmentDetails("report.txt\u001d16\u001d" + id + ":0");
			MailTestData.setUp(app, stored);
			// useServer points the account at the running server with the given password.
			MailTestData.useServer(app, server, "secret");
			// The provider is registered under its authority so the content URI handed to the
			// viewer can be opened below.
			Robolectric.setupContentProvider(GappAttachmentProvider.class, "com.galmeren.eas.GAppAttachmentProvider");

			EmailAttachments attachments = attachmentsOfFirstMail();
			WebViewDisplay display = Robolectric.buildActivity(WebViewDisplay.class,
					shadowOf(attachments).getNextStartedActivity()).setup().get();
			// The progress screen comes first; the viewer is started once the download is done.
			Intent open = shadowOf(display).getNextStartedActivity();
			assertEquals(ProgressView.class.getName(), open.getComponent().getClassName());
			// Waits up to about five seconds for the second started activity, idling each round so
			// the download's result reaches the screen.
			for (int i = 0; i < 250 && (open = shadowOf(display).getNextStartedActivity()) == null; i++) {
				Thread.sleep(20);
				idle();
			}
			// The command log must show the file was fetched with GetAttachment.
			assertTrue(server.commandLog().toString(), server.commandLog().contains("GetAttachment"));
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("text/plain", open.getType());
			// The bytes are read back through the provider from the URI given with ACTION_VIEW.
			InputStream in = app.getContentResolver().openInputStream(open.getData());
			// A single read into a 64-byte buffer is expected to return all 16 bytes; the string
			// is built from the count read returns.
			byte[] read = new byte[64];
			// (Closing the stream is left out: Robolectric's descriptor shadow can't close it on Java 17.)
			assertEquals("sixteen bytes!!!", new String(read, 0, in.read(read), "US-ASCII"));
		} finally {
			// Stopping in finally frees the server even when an assert fails.
			server.stop();
		}
	}

	@Test
	public void attachmentRefusedByThePolicyIsNotFetched() throws Exception {
		TaskData stored = mail("m1", "Bob <bob@example.com>", "Report", "See attached.", "1", 2000L);
		stored.setAttachmentDetails("report.txt\u001d16\u001dm1:0");
		MailTestData.setUp(app, stored);
		AccountSettingsDb db = new AccountSettingsDb(app);
		// ATT_ENABLED 0 turns attachments off, so the click shows the permission warning and
		// starts nothing.
		db.writeAccount("DB_EAS_ACCOUNT", new String[] { "ATT_ENABLED" }, new String[] { "0" });
		db.close();
		EmailAttachments attachments = attachmentsOfFirstMail();
		assertEquals(null, shadowOf(attachments).getNextStartedActivity());
		assertEquals(app.getString(R.string.warning_attachment_permission),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void meetingRequestAsksOnlyOnceTheMeetingIsOver() throws Exception {
		TaskData ahead = mail("m1", "Bob <bob@example.com>", "Planning", "Room 4.", "1", 2000L);
		TaskData over = mail("m2", "Bob <bob@example.com>", "Review", "Room 5.", "1", 1000L);
		// Both mails are meeting requests; they differ in start time, one far ahead and one long
		// past.
		ahead.setMessageClass("IPM.Schedule.Meeting.Request");
		over.setMessageClass("IPM.Schedule.Meeting.Request");
		ahead.setStartTime("20990101T100000");
		over.setStartTime("20000101T100000");
		MailTestData.setUp(app, ahead, over);
		EmailExpList list = openList();
		ExpandableListView view = list.getExpandableListView();
		// Position 2 is the older mail, whose meeting is over.
		view.performItemClick(view.getChildAt(2), 2, view.getItemIdAtPosition(2));
		ReadMail mail = Robolectric.buildActivity(ReadMail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		mail.findViewById(R.id.btnReadAccept).performClick();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting a meeting that is over asks first instead of going on.
		assertTrue(shadowOf(question).getMessage().toString().startsWith("The Meeting Invitation time has elapsed."));

		view.performItemClick(view.getChildAt(1), 1, view.getItemIdAtPosition(1));
		mail = Robolectric.buildActivity(ReadMail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		mail.findViewById(R.id.btnReadAccept).performClick();
		// The future meeting opens no new dialog, since the latest is still the earlier one, and
		// the progress screen starts at once.
		assertSame(question, ShadowDialog.getLatestDialog());
		assertEquals(ProgressView.class.getName(), shadowOf(mail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyInboxSaysNoMail() throws Exception {
		MailTestData.setUp(app);
		List<String> shown = texts(openList().getExpandableListView());
		assertTrue(shown.toString(), shown.contains(app.getString(R.string.no_mail)));
	}

	@Test
	public void readingAMailShowsItAndMarksItRead() throws Exception {
		MailTestData.setUp(app, mail("m1", "Bob <bob@example.com>", "Quarterly report", "Numbers inside.", "0", 2000L));
		EmailExpList list = openList();
		ExpandableListView view = list.getExpandableListView();
		view.performItemClick(view.getChildAt(1), 1, view.getItemIdAtPosition(1));
		Intent read = shadowOf(list).getNextStartedActivity();
		assertEquals(ReadMail.class.getName(), read.getComponent().getClassName());

		ReadMail mail = Robolectric.buildActivity(ReadMail.class, read).setup().get();
		assertEquals("Bob <bob@example.com>", ((TextView) mail.findViewById(R.id.txtReadFrom)).getText().toString());
		assertEquals("Quarterly report", ((TextView) mail.findViewById(R.id.txtReadSubject)).getText().toString());
		String body = shadowOf((WebView) mail.findViewById(R.id.webReadBody)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.contains("Numbers inside."));

		EmailDao dao = new EmailDao(app);
		Cursor stored = dao.queryRowsByColumn("DB_EAS_EMAIL", "MAILID", "m1");
		stored.moveToFirst();
		assertEquals("1", stored.getString(stored.getColumnIndexOrThrow("READ_STATUS")));
		stored.close();
		// The read mark waits in the read-status table for the next sync.
		assertEquals(1, dao.countRows("DB_EAS_READSTATUS", "MAILID", "m1"));
		dao.close();
	}

	@Test
	public void sendFailureWithoutAnErrorTextShowsTheMailNotSentWarning() throws Exception {
		MailTestData.setUp(app, mail("m1", "Bob <bob@example.com>", "Quarterly report", "Numbers inside.", "1", 2000L));
		EmailExpList list = openList();
		list.selectedMail = 0;
		// As the send thread reports a failed send whose exception has no message.
		Bundle data = new Bundle();
		// A null errMsg is the case under test: the handler must fall back to the stock not-sent
		// warning.
		data.putString("errMsg", null);
		Message failed = Message.obtain();
		failed.what = 0;
		failed.setData(data);
		// The message goes through the handler's queue, so the dialog exists only after idle().
		list.sendResultHandler.sendMessage(failed);
		idle();
		assertEquals(app.getString(R.string.warning_mail_not_send),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void fetchedHtmlBodyKeepsItsAccentedLetters() {
		// A fetched body as the decoder hands it on: a tag's name, then its value.
		Vector<String> response = new Vector<String>(Arrays.asList("Fetch", "",
				"Content-Type: text/html; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
						+ "<html><body>Caf=C3=A9 at n=C3=B8on</body></html>"));
		// The body is quoted-printable UTF-8, as its header says; =C3=A9 and =C3=B8 must come out
		// as single accented letters, not as two characters each.
		String body = SyncResponseParser.parseMimeBody(response).getBody();
		assertTrue(body, body.contains("Café at nøon"));
	}
}
