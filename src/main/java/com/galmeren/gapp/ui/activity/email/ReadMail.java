package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.EasSyncEngine;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;

/**
 * Shows one mail: its headers, its body, its flag and, for a meeting request, the accept,
 * tentative and decline buttons. The mail is the MAILID-th entry of the list that opened the
 * screen (FOLDER): the mail list of EmailExpList, the server folder or the search results.
 */
public class ReadMail extends Activity {

	/** Meeting answer chosen on this screen: 1 accept, 2 tentative, 3 decline, 0 none. */
	static int resultCode = 0;
	/** Read-state changes made from this screen; EmailExpList consumes them on return. */
	static int changeCount = 0;
	/** Set when opening an unread mail marked it read. */
	static boolean changed = false;

	Context context;
	AccountSettings accountManager;
	TaskData mailBean;
	/** The mail fetched from the server, and the one shown before the fetch. */
	TaskData currentMail;
	TaskData pendingMail;
	ImageView flagIcon;
	WebView bodyView;
	AlertDialog dialog;
	boolean isMeeting = false;
	/** Start of the meeting and time the mail was opened, in milliseconds. */
	long meetingStart = 0;
	long openedAt = 0;
	/** Set when the next server request must provision first. */
	boolean resetPending = false;
	short pendingCount = 0;
	/** Phone contact group a new phone contact is added to. */
	int groupId = 0;
	String pendingTitle = "";
	String pendingMessage = "";
	PowerManager.WakeLock wakeLock;
	boolean pinCheckPending = false;
	BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	Handler uiHandler = new ReadMailHandler(this);
	Handler progressHandler = new ProgressForwardHandler2(this);
	private String folder = "";
	private String mailIndex = "";
	private boolean finishing;
	private long pausedAtMillis = 0;

	/** Debug log hook: the callers build their message but pass none, so nothing is written. */
	static void logDebug() {
	}

	/** Picks the mail MAILID of the list the FOLDER extra names. */
	private TaskData findMail() {
		// MAILID must be a number that indexes the chosen list, and FOLDER must be present.
		// "tab_server" reads the server folder list, "SEARCH_MAIL" the search results, and any
		// other value the EmailExpList list.
		int index = Integer.parseInt(mailIndex);
		if (folder.equals("tab_server"))
			return ServerFolder.mails[index];
		if (folder.equals("SEARCH_MAIL"))
			return SearchMailList.mails[index];
		return EmailExpList.mails[index];
	}

	/**
	 * Reads the first account row into EmailExpList.account. Any failure, such as an empty table
	 * or a missing column, is printed and leaves the shared account unchanged.
	 */
	private void loadAccount() {
		AccountSettingsDb db = new AccountSettingsDb(this);
		try {
			AccountSettings account = new AccountSettings();
			Cursor cur = db.queryAccount("DB_EAS_ACCOUNT");
			cur.moveToFirst();
			account.setServerName(cur.getString(cur.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(cur.getInt(cur.getColumnIndexOrThrow("SSL")));
			account.setUsername(cur.getString(cur.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(cur.getString(cur.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(cur.getString(cur.getColumnIndexOrThrow("DOMAIN")));
			// The protocol version is kept in the SERVER_TYPE column.
			account.setProtocolVersion(cur.getString(cur.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setEmail(cur.getString(cur.getColumnIndexOrThrow("EMAIL")));
			account.setPolicyKey(cur.getString(cur.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSsl(cur.getInt(cur.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setAccountType(cur.getShort(cur.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			cur.close();
			// The account is published only after every column was read, so a half-filled account
			// is never shared.
			EmailExpList.account = account;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/** Shows a plain-text body; its links go through LinkWebViewClient. */
	final void displayMail(String body) {
		// The client is set before each load, so the links of this body go through
		// LinkWebViewClient.
		bodyView.setWebViewClient(new LinkWebViewClient(this));
		// Encoding makes markup in the text show literally, and newlines become breaks that HTML
		// would otherwise collapse. For example, "a<b" then a newline then "c" becomes
		// "a&lt;b<br>c". A null body shows as an empty page.
		String html = TextUtils.htmlEncode(body == null ? "" : body).replace("\n", "<br>");
		bodyView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/** Shows an HTML body; only its mailto links are taken over, by MailtoLinkViewClient. */
	static void showHtmlBody(ReadMail mail, String html) {
		mail.bodyView.setWebViewClient(new MailtoLinkViewClient(mail));
		// A null body loads an empty page.
		mail.bodyView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
	}

	/**
	 * Fetches the body of the mail in the given body type (1 plain, 2 HTML) and posts what to the
	 * screen's handler; an error posts 3 with its text.
	 */
	private static void fetchBody(ReadMail mail, String bodyType, int what) {
		// "power" is the PowerManager service and level 1 a partial lock, which keeps the CPU
		// running while the screen may go off. Each request takes a new lock.
		mail.wakeLock = ((PowerManager) mail.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
		mail.wakeLock.acquire();
		try {
			// The flag is cleared before the provisioning batch, so one request provisions once,
			// and always before the fetch itself.
			if (mail.resetPending) {
				mail.resetPending = false;
				EASController.getInstance(mail.getApplication());
				EASController.processBatch(mail.accountManager, mail.progressHandler);
			}
			// The mail shown so far is kept as pendingMail before the fetched one replaces it.
			mail.pendingMail = mail.currentMail;
			mail.currentMail = EasSyncEngine.fetchMessageBody(mail.context, mail.accountManager,
					mail.mailBean.getFolderId(), mail.mailBean.getServerId(), bodyType);
			// The lock is released and the progress screen of request 9 closed before the handler
			// hears of the result.
			mail.wakeLock.release();
			mail.finishActivity(9);
			mail.uiHandler.sendEmptyMessage(what);
		} catch (EasException e) {
			mail.wakeLock.release();
			mail.finishActivity(9);
			// Errors reach the handler as what 3, with the server text under "errMsg".
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msg.setData(data);
			msg.what = 3;
			mail.uiHandler.sendMessage(msg);
		}
	}

	/** Fetches the whole plain body of a truncated mail (message 2 shows it). */
	static void loadMailContent(ReadMail mail) {
		fetchBody(mail, "1", 2);
	}

	/** Fetches the HTML body (message 6 shows it). */
	static void fetchHtmlBody(ReadMail mail) {
		fetchBody(mail, "2", 6);
	}

	/**
	 * Sends the meeting answer resultCode to the server; 119 reports the success, 0 the error.
	 */
	static void refreshMail(ReadMail mail) {
		// Partial wake lock, as in fetchBody.
		mail.wakeLock = ((PowerManager) mail.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
		mail.wakeLock.acquire();
		try {
			if (mail.resetPending) {
				mail.resetPending = false;
				EASController.getInstance(mail.getApplication());
				EASController.processBatch(mail.accountManager, mail.progressHandler);
			}
			// The controller instance is obtained before each static EASController call, as before
			// processBatch.
			EASController.getInstance(mail.getApplication());
			// resultCode is the answer from this screen: 1, 2 or 3. Whether a copy is saved to
			// sent items follows the account's setting.
			EASController.syncRecord(mail.accountManager, resultCode, mail.mailBean,
					EmailUtil.getSaveSentMessages(mail.context), mail.progressHandler);
			mail.uiHandler.sendEmptyMessage(119);
		} catch (EasException e) {
			// On failure the lock is released, the progress screen is closed and what 0 carries
			// "errMsg".
			mail.wakeLock.release();
			mail.finishActivity(9);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msg.setData(data);
			msg.what = 0;
			mail.uiHandler.sendMessage(msg);
		}
	}

	/** Sends the chosen meeting answer with the progress screen (request 9) up. */
	static void finishWithResult(ReadMail mail) {
		// A cancel left over from an earlier progress screen must not apply to this send.
		EASSync.syncCancelled = false;
		Intent intent = new Intent(mail, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", mail.getString(R.string.msg_sending_mail));
		intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		// Request 9 is the code that fetchBody and the error path of refreshMail close with
		// finishActivity.
		mail.startActivityForResult(intent, 9);
		// The request runs on its own thread while the progress screen is up.
		new ReadMailRefreshThread(mail).start();
	}

	final void restartLoad() {
		new ReadMailLoadThread(this).start();
	}

	/**
	 * OK goes through ExitOnCloseListener. The arguments are the message first, then the title.
	 */
	final void showDialog(String message, String title) {
		new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message).setPositiveButton(android.R.string.ok, new ExitOnCloseListener(this))
				.create().show();
	}

	/** Opens compose addressed to the mailto link's address. */
	final void composeTo(String address) {
		Intent intent = new Intent(this, ComposeEmail.class);
		intent.putExtra("COMPOSE_TYPE", 3);
		intent.putExtra("GAL_ADDRESS", address.startsWith("mailto:") ? address.substring(7) : address);
		startActivityForResult(intent, 4);
	}

	/** Asks a name for the address and saves it as a contact (SaveContactDialogListener). */
	final void addContact(String address) {
		// Same prefix stripping as composeTo.
		String email = address.startsWith("mailto:") ? address.substring(7) : address;
		pendingTitle = getString(R.string.contact_name);
		pendingMessage = getString(R.string.menu_save_email_ids);
		LinearLayout layout = new LinearLayout(this);
		EditText nameField = new EditText(this);
		nameField.setId(R.id.password_edit);
		nameField.setHint(R.string.contact_name);
		layout.addView(nameField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(this).setTitle(R.string.menu_save_email_ids).setView(layout)
				.setPositiveButton(android.R.string.ok, new SaveContactDialogListener(this, false, email))
				.setNegativeButton(R.string.cancel_button, new ReadMailNoOpListenerOne(this)).create().show();
	}

	private void showFlagIcon() {
		// Flag 2 shows the flag icon and 1 the completed flag; any other value hides it.
		if (mailBean.getFlag() == 2) {
			flagIcon.setImageResource(R.drawable.flag);
			flagIcon.setVisibility(View.VISIBLE);
		} else if (mailBean.getFlag() == 1) {
			flagIcon.setImageResource(R.drawable.flag_complete);
			flagIcon.setVisibility(View.VISIBLE);
		} else {
			flagIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * A null value shows the label alone.
	 */
	private void setText(int id, String label, String value) {
		((TextView) findViewById(id)).setText(label + (value == null ? "" : value));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so that the onResume right after creation asks for no PIN.
		EASSync.paused = false;
		setContentView(R.layout.read_mail);
		context = this;
		// resultCode is static and would otherwise carry the answer from a mail opened earlier.
		resultCode = 0;
		folder = getIntent().getStringExtra("FOLDER");
		mailIndex = getIntent().getStringExtra("MAILID");
		// The database is read only when no other screen has loaded the account yet.
		if (EmailExpList.account == null)
			loadAccount();
		accountManager = EmailExpList.account;
		mailBean = findMail();
		// currentMail is the list entry until a fetch replaces it.
		currentMail = mailBean;

		String path = getIntent().getStringExtra("FOLDER_PATH");
		setTitle(path == null ? getString(R.string.read_mail) : path);
		setText(R.id.txtReadFrom, "", mailBean.getFrom());
		setText(R.id.txtReadTo, getString(R.string.mail_to) + ": ", mailBean.getTo());
		setText(R.id.txtReadCc, "Cc: ", mailBean.getCc());
		String date = "";
		// A modified time of 0 or less shows no date.
		if (mailBean.getModifiedTime() > 0)
			date = EasTimeZoneHelper.getInstance(this).formatHttpDate(mailBean.getModifiedTime(), true);
		setText(R.id.txtReadDate, "", date);
		setText(R.id.txtReadSubject, "", mailBean.getSubject());
		flagIcon = (ImageView) findViewById(R.id.imgReadFlag);
		showFlagIcon();

		Button toggle = (Button) findViewById(R.id.btnReadDetails);
		toggle.setTag(Integer.valueOf(0));
		toggle.setOnClickListener(new ToggleDetailsClickListener(this,
				(LinearLayout) findViewById(R.id.lnrLayoutSubject), toggle,
				(LinearLayout) findViewById(R.id.lnrLayoutTo), (LinearLayout) findViewById(R.id.lnrLayoutCc),
				(LinearLayout) findViewById(R.id.lnrLayoutDate)));

		// Meeting requests get the three answer buttons; they ask first only once the meeting start
		// is not after the time of opening.
		isMeeting = "IPM.Schedule.Meeting.Request".equals(mailBean.getMessageClass());
		openedAt = Calendar.getInstance().getTimeInMillis();
		if (isMeeting) {
			findViewById(R.id.lnrLayoutMeeting).setVisibility(View.VISIBLE);
			try {
				// An unreadable start becomes Long.MAX_VALUE, which is never before openedAt, so
				// the buttons do not ask first.
				meetingStart = EmailUtil.parseTimestamp(mailBean.getStartTime());
			} catch (Exception e) {
				meetingStart = Long.MAX_VALUE;
			}
			findViewById(R.id.btnReadAccept).setOnClickListener(new ResponseClickListener(this));
			findViewById(R.id.btnReadTentative).setOnClickListener(new ResponseSubmitListener(this));
			findViewById(R.id.btnReadDecline).setOnClickListener(new MeetingResponseListener(this));
		}

		Button attachments = (Button) findViewById(R.id.btnReadAttachments);
		// The attachments button is shown only for non-blank details. The details must not be
		// null.
		if (mailBean.getAttachmentDetails().trim().length() > 0) {
			attachments.setVisibility(View.VISIBLE);
			attachments.setOnClickListener(new AttachmentsOpenListener(this));
		}
		findViewById(R.id.btnReadFullBody).setOnClickListener(new FetchHtmlBodyClickListener(this));

		bodyView = (WebView) findViewById(R.id.webReadBody);
		// The list's copy of the body is shown at once; a truncated body is replaced after the
		// fetch.
		displayMail(mailBean.getBody());

		// Opening an unread inbox or server mail marks it read; the next sync sends the change.
		if ((folder.equals("tab_inbox") || folder.equals("tab_server"))
				&& mailBean.getReadStatus().trim().equals("0")) {
			EmailUtil.toggleReadStatus(this, mailBean);
			// Only inbox mail lowers PingService.pendingCount; server folder mail leaves it as it
			// is.
			if (folder.equals("tab_inbox"))
				--PingService.pendingCount;
			changed = true;
		}
		// A truncated body is fetched whole from the server.
		if ("1".equals(mailBean.getTruncated()))
			restartLoad();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each opening because its items depend on the folder.
		menu.clear();
		menu.add(0, 1, 0, R.string.menu_reply).setIcon(R.drawable.ic_menu_reply);
		menu.add(0, 2, 0, R.string.meu_reply_all).setIcon(R.drawable.ic_menu_replyall);
		menu.add(0, 3, 0, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward);
		// Search results offer no delete.
		if (!folder.equals("SEARCH_MAIL"))
			menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
		// Mark unread and flag are offered for inbox mail only.
		if (folder.equals("tab_inbox")) {
			menu.add(0, 5, 0, R.string.menu_mark_unread).setIcon(R.drawable.ic_menu_unmark);
			menu.add(0, 6, 0, R.string.menu_flag).setIcon(R.drawable.ic_menu_set_flag);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3: {
			// Compose types 0 reply, 1 reply all, 2 forward of the same list entry.
			Intent intent = new Intent(this, ComposeEmail.class);
			intent.putExtra("COMPOSE_TYPE", item.getItemId() - 1);
			intent.putExtra("MAILID", mailIndex);
			startActivityForResult(intent, 4);
			return true;
		}
		case 4:
			new AlertDialog.Builder(this).setTitle(R.string.menu_delete).setMessage(R.string.delete_warning)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new OpenInboxOrFinishListener(this))
					.setNegativeButton(R.string.cancel_button, new ReadMailNoOpListenerTwo(this)).create().show();
			return true;
		case 5:
			// This undoes onCreate's read marking: the counter goes back up and changeCount tells
			// EmailExpList of the change.
			EmailUtil.toggleReadStatus(this, mailBean);
			++PingService.pendingCount;
			++changeCount;
			finish();
			return true;
		case 6: {
			// The checked row is 0 for flag 2, 1 for flag 1 and 2 otherwise, in the order of
			// R.array.flag.
			int checked = mailBean.getFlag() == 2 ? 0 : mailBean.getFlag() == 1 ? 1 : 2;
			new AlertDialog.Builder(this).setTitle(R.string.menu_flag)
					.setSingleChoiceItems(R.array.flag, checked, new FlagChoiceListener(this))
					.setPositiveButton(R.string.ok_button, new FlagUpdateListener(this))
					.setNegativeButton(R.string.cancel_button, new ReadMailNoOpListenerThree(this)).create().show();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from a child screen such as compose or progress is not a pause, so onResume
		// asks for no PIN.
		EASSync.paused = false;
		if (PolicyManager.deviceWipePending) {
			try {
				// The receiver may not be registered; the exception is ignored.
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Kept from the last pause, because onDestroy depends on it.
		finishing = isFinishing();
		// Tells the next onResume that a real pause happened, so it may ask for the PIN.
		EASSync.paused = true;
		pausedAtMillis = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	protected void onDestroy() {
		// The lock is cleared only when the screen is destroyed without having been finishing at
		// its last pause.
		if (!finishing)
			SyncSchedules.isLocked = false;
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Registers the screen receiver and, after a pause, asks for the PIN by the account's rules,
	 * as the other mail screens do.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// One receiver for both actions; only screen off changes anything in ScreenReceiver.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// No pause since creation or since a child screen returned: no PIN check.
		if (!EASSync.paused)
			return;
		EASSync.paused = false;
		// The screen-off mark is consumed here, so it counts for one check only.
		boolean screenOff = pinCheckPending;
		pinCheckPending = false;
		PausePinEntry.askIfDue(this, pausedAtMillis, screenOff);
	}
}
