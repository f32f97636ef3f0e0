/*
 * Shows Exchange server mail folders in one of two modes chosen by the launching Intent: a list of
 * the folders whose parent id matches DISPLAY_PARENT_SID, or the mails of the one folder at
 * DISPLAY_FOLDER_INDEX in EmailExpList.serverFolders. In mail mode, onCreate opens a progress
 * screen with request code 9 and starts a background thread, which syncs the folder through
 * syncFolder and closes that screen; onActivityResult then either retries, shows an error, or
 * reads the synced rows into the static mails array through loadMailList. Nested screens are
 * started with startActivityForResult, and an "ACTION"="ROOT" result is passed back up the chain
 * until it reaches the screen whose parent id is "0". State is shared through static fields of
 * EmailExpList, EASSync, PolicyManager and this class, so every open ServerFolder sees the same
 * mails array and folder name. onPause records the time, and onResume compares it with the
 * account's PIN settings to decide whether to open the PIN entry screen.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlLayout.AdWhirlInterface;
import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.eas.sync.EasSyncEngine;
import com.galmeren.eas.sync.SyncResponseParser;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;
import java.util.Date;

public class ServerFolder extends Activity implements AdWhirlInterface {

	private final int pageSize = 20;
	/**
	 * True lists child folders and false lists one folder's mails; it comes from the
	 * DISPLAY_FOLDER extra and picks the branch in onCreate, the context menu and onKeyUp.
	 */
	private boolean displayFolders = true;
	/**
	 * Server id of the folder whose children are listed; "0" marks the top level, which gets the
	 * fixed title and no Root menu item.
	 */
	private String parentSid = "0";
	/**
	 * Index into EmailExpList.serverFolders of the folder shown in mail mode, or -1 when the
	 * DISPLAY_FOLDER_INDEX extra is absent.
	 */
	private int folderIndex = 0;
	/**
	 * Static, so it is shared by every ServerFolder on the back stack; a child screen's onCreate,
	 * onDestroy or back key sets it to null under its parent, which is why onActivityResult case 3
	 * restores it from mailItems.
	 */
	static TaskData[] mails = null;
	/**
	 * Set by onActivityResult after a provisioning or not-enabled failure, so the retried
	 * syncFolder runs EASController.processBatch before syncing mail.
	 */
	boolean needsRefresh = false;
	/**
	 * Written by syncFolder on the background thread and read, then reset, by onActivityResult
	 * case 9 once the progress screen closes.
	 */
	boolean syncFailed = false;
	String errorMessage = "";
	private String sortField = "DATE";
	/**
	 * Static name and server id of the folder in mail mode; syncFolder passes currentSid to the
	 * sync call, and loadMailList stamps currentFolderName on every loaded mail.
	 */
	public static String currentFolderName = "", currentSid = "";
	/**
	 * Refers to the same array as mails after a reload; it stays set when the static mails is
	 * cleared by a child screen.
	 */
	TaskData []  mailItems = null;
	String folderPath = "";
	/**
	 * View id of the row that was long-pressed, sent as the MAILID extra to the compose and read
	 * screens.
	 */
	int selectedId = -1;
	Context context;
	private Context appContext;
	/**
	 * The folder shown in mail mode, or in folder mode the folder last highlighted with the D-pad;
	 * the Subfolder menu items use its server id.
	 */
	TaskLabels currentFolder = null;
	public static boolean searchEnabled = false;
	/**
	 * Menu ids counted up from Menu.FIRST; the compose item uses the literal id 20, which lies
	 * outside this range.
	 */
	private final int menuReplyId = Menu.FIRST;
	private final int menuReplyAllId = Menu.FIRST + 1;
	private final int menuForwardId = Menu.FIRST+2;
	private final int menuSubfolderId = Menu.FIRST+3;
	private final int menuRootId = Menu.FIRST+4;	
	private TextView titleView = null;
	/**
	 * True when the Intent carries ACTION_SLIDE, which makes mail mode read the database instead
	 * of syncing.
	 */
	private boolean slideAction = false;  
	/**
	 * Set in onKeyUp when the highlighted folder has children; it lets both menus offer the
	 * Subfolder item in folder mode.
	 */
	boolean subfolderSearch = false;
	/**
	 * Wall-clock milliseconds at the last onPause, compared with the current time in onResume.
	 */
	long pausedTime = 0;
	boolean resumeFromPause = false;
	/**
	 * Value of isFinishing() taken in onPause and read in onDestroy.
	 */
	private boolean finishing;
	/**
	 * Registered for screen on and off in onResume; every unregister call in this class is inside
	 * a try block.
	 */
	BroadcastReceiver screenReceiver = new SyncReceiver(this);
	
	/**
	 * Empty callback required by AdWhirlInterface.
	 */
	public void adWhirlGeneric() { }

	/**
	 * Handlers built around this activity; syncCallback is passed to the EASController calls in
	 * syncFolder.
	 */
	Handler syncHandler = new ServerFolderHandler(this);
	Handler syncCallback = new ServerFolderForwardHandler(this);
	/**
	 * Clears an earlier cancel flag, then opens the progress screen with request code 9 before
	 * starting the thread, so the screen is already up when syncFolder calls finishActivity(9) and
	 * case 9 of onActivityResult receives the outcome.
	 */
	private void startSyncThread(int index) {		
		EASSync.syncCancelled = false;
		Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));		
		startActivityForResult(progress, 9);	
		
		FolderLoadThread sThread = new FolderLoadThread(this, index);
		sThread.start();		
    }

	/**
	 * Syncs the folder at index while holding a partial wake lock so the CPU keeps running with
	 * the screen off. On success and on EasException it restarts PingService with START_SYNC,
	 * closes the progress screen and releases the lock. On EasException it also records the
	 * message for onActivityResult.
	 */
	void syncFolder(int index) {
		PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		SyncKeyDao syncKeyDao = new SyncKeyDao(this);
		// The account is loaded lazily, as the sync calls below need it.
		if (EmailExpList.account == null)
			loadAccountSettings();
		try {
			// A retry after a provisioning failure runs the batch step first and clears the flag
			// so that it runs only once.
			if (needsRefresh) {
				needsRefresh = false;
				EASController.getInstance(getApplication());
				EASController.processBatch(EmailExpList.account, syncCallback);
			}
			// With a device wipe pending, no sync is made; closing the progress screen lets
			// onActivityResult finish the activity.
			if (PolicyManager.deviceWipePending) {
				finishActivity(9);
				wakeLock.release();
			} else {
				SyncResponseParser.processedCount = 0;
				// The index refers to this array, so the array is loaded from the database if no
				// other screen has loaded it yet.
				if (EmailExpList.serverFolders == null)
					EmailExpList.serverFolders = EmailUtil.loadFolders(this);
				TaskLabels folder = EmailExpList.serverFolders[index];
				currentFolderName = folder.getFourth();
				String folderInfo = "...............folder name........" + currentFolderName;
				// the server inbox is synced under a separate name so it does not clash with the local inbox
				if (currentFolderName.equals("Inbox"))
					folder.setFourth(folder.getFourth() + "ServerFolder");
				getApplication();
				// The "SFolders" sync key is created or set to "0" before every sync; loadMailList
				// later reads the mails stored under this same "SFolders" name.
				if (syncKeyDao.countByCollectionName("SFolders") == 0)
					FolderSync.getInstance().saveCollection(context, "SFolders", "", "0");
				else
					FolderSync.getInstance().updateKey(context, "SFolders", "0");
				// Marks a folder sync as active and sets the retry count before calling the
				// engine; the active flag is cleared again on success.
				EASSync.folderSyncActive = true;
				SyncScheduler.syncPending = false;
				EasSyncEngine.retryCount = 3;
				EASController.getInstance(getApplication());
				try {
					EASController.syncEmail(EmailExpList.account, folder.getFourth(), currentSid, syncCallback);
				} finally {
					// The folder object is shared through EmailExpList.serverFolders, so the suffixed
					// name is put back once the sync call returns or throws; otherwise the folder list
					// and later syncs would see the "ServerFolder" suffix.
					folder.setFourth(currentFolderName);
				}
				// Reached only when the sync call returned without throwing.
				syncFailed = false;
				PingHandler.pingDone = true;
				EASSync.folderSyncActive = false;
				Intent pingIntent = new Intent(context, PingService.class);
				pingIntent.setAction("START_SYNC");
				context.startService(pingIntent);
				finishActivity(9);
				wakeLock.release();
			}
		} catch (EasException e) {
			syncFailed = true;
			errorMessage = e.getMessage();
			finishActivity(9);
			wakeLock.release();
			Intent pingIntent = new Intent(context, PingService.class);
			pingIntent.setAction("START_SYNC");
			context.startService(pingIntent);
		} finally {
			syncKeyDao.close();
		}
	}
	
	/**
	 * With reload true, it rebuilds the static mails array from the "SFolders" rows in sortField
	 * order; with false it reuses the current array. In both cases it then fills the list view,
	 * sets the title count and sets searchEnabled.
	 */
	void loadMailList(boolean reload) {
		if (reload) {
			EmailDao emailDao = new EmailDao(context);
			try {	
				SyncSchedules.getInstance();
				Cursor eCursor = emailDao.queryEmails("SFolders", sortField);
				int resSize = eCursor.getCount();
				
				// Keeps at most 100 stored rows by deleting from the end of the sorted cursor.
				// Example: 130 rows give resSize 30, and the loop deletes one row per pass while
				// counting 30 down to 0, removing the last 30 rows.
				if (resSize > 100) {					
					// trim the stored mails down to 100, deleting from the end of the list
					resSize -= 100;

					if (eCursor.moveToLast())
						do {
							resSize--;
							emailDao.deleteByField("DB_EAS_EMAIL", "MAILID", eCursor.getString(eCursor.getColumnIndexOrThrow("MAILID")));
						} while (resSize != 0 && eCursor.moveToPrevious());

					eCursor.close();
					// The deletions do not change the open cursor, so the query is run again to
					// get the trimmed set and its count.
					eCursor = emailDao.queryEmails("SFolders", sortField);
				}

				mails = null;
				// The array is sized to the cursor count, so an empty result gives a zero-length
				// array and the "no mail" placeholder below.
				mails = new TaskData[eCursor.getCount()];
				int index = 0;
				if (eCursor.moveToFirst())
					do {
						mails[index] = new TaskData();
						mails[index].setAllDayEvent(eCursor.getString(eCursor.getColumnIndexOrThrow("ALLDAY_EVENT")));
						mails[index].setTruncated(eCursor.getString(eCursor.getColumnIndexOrThrow("TRUNCATED")));
						mails[index].setDataSize(eCursor.getInt(eCursor.getColumnIndexOrThrow("MAIL_SIZE")));
						mails[index].setAttachmentDetails(eCursor.getString(eCursor.getColumnIndexOrThrow("ATT_DETAILS")));
						mails[index].setBody(eCursor.getString(eCursor.getColumnIndexOrThrow("sBODY")));
						mails[index].setCc(eCursor.getString(eCursor.getColumnIndexOrThrow("sCC")));
						mails[index].setFolderId(eCursor.getString(eCursor.getColumnIndexOrThrow("COLLECTIONID")));
						mails[index].setModifiedTime(eCursor.getLong(eCursor.getColumnIndexOrThrow("DATE")));
						mails[index].setDsKey(eCursor.getString(eCursor.getColumnIndexOrThrow("DSKEY")));
						mails[index].setEndTime(eCursor.getString(eCursor.getColumnIndexOrThrow("END_TIME")));
						mails[index].setFrom(eCursor.getString(eCursor.getColumnIndexOrThrow("sFROM")));
						mails[index].setFromSearch(eCursor.getInt(eCursor.getColumnIndexOrThrow("FROM_SEARCH")));
						mails[index].setIntendedBusyStatus(eCursor.getString(eCursor.getColumnIndexOrThrow("INTD_BUSY_STATUS")));
						mails[index].setLocation(eCursor.getString(eCursor.getColumnIndexOrThrow("LOCATION")));
						mails[index].setMessageClass(eCursor.getString(eCursor.getColumnIndexOrThrow("MAIL_CLASS")));
						mails[index].setServerId(eCursor.getString(eCursor.getColumnIndexOrThrow("MAILID")));
						mails[index].setImportance(eCursor.getInt(eCursor.getColumnIndexOrThrow("PRIORITY")));
						mails[index].setOrganizer(eCursor.getString(eCursor.getColumnIndexOrThrow("ORGANIZER")));
						mails[index].setPlainCheck(eCursor.getInt(eCursor.getColumnIndexOrThrow("PLAIN_CHECK")));
						mails[index].setPlainText(eCursor.getString(eCursor.getColumnIndexOrThrow("PLAIN_TEXT")));
						mails[index].setReadStatus(eCursor.getString(eCursor.getColumnIndexOrThrow("READ_STATUS")));
						mails[index].setRecurDayInMonth(eCursor.getString(eCursor.getColumnIndexOrThrow("RECURSIVE_DAYMONTH")));
						mails[index].setRecurDayOfWeek(eCursor.getString(eCursor.getColumnIndexOrThrow("RECURSIVE_DAYWEEK")));
						mails[index].setRecurInterval(eCursor.getString(eCursor.getColumnIndexOrThrow("RECURSIVE_INTERVAL")));
						mails[index].setRecurMonth(eCursor.getString(eCursor.getColumnIndexOrThrow("RECURSIVE_MONTHYEAR")));
						mails[index].setRecurOccurrence(eCursor.getString(eCursor.getColumnIndexOrThrow("RECURSIVE_OCCUR")));
						mails[index].setRecurType(eCursor.getString(eCursor.getColumnIndexOrThrow("RECURSIVE_TYPE")));
						mails[index].setRecurUntil(eCursor.getString(eCursor.getColumnIndexOrThrow("RECURSIVE_UNTIL")));
						mails[index].setRecurInstance(eCursor.getString(eCursor.getColumnIndexOrThrow("RECURSIVE_WEEKMONTH")));
						mails[index].setReminderTime(eCursor.getString(eCursor.getColumnIndexOrThrow("REMINDER")));
						mails[index].setResponseRequested(eCursor.getString(eCursor.getColumnIndexOrThrow("RESPONSE_REQUESTED")));
						mails[index].setSensitivity(eCursor.getString(eCursor.getColumnIndexOrThrow("SENSITIVITY")));
						mails[index].setSignature(eCursor.getString(eCursor.getColumnIndexOrThrow("SIGNATURE")));
						mails[index].setStartTime(eCursor.getString(eCursor.getColumnIndexOrThrow("START_TIME")));
						mails[index].setSubject(eCursor.getString(eCursor.getColumnIndexOrThrow("sSUBJECT")));
						mails[index].setTzName(eCursor.getString(eCursor.getColumnIndexOrThrow("TIMEZONE")));
						mails[index].setTo(eCursor.getString(eCursor.getColumnIndexOrThrow("sTO")));
						mails[index].setTypeOfSend((short)eCursor.getInt(eCursor.getColumnIndexOrThrow("TYPEOFSEND")));

						// Each mail is tagged with the current folder name, not with a value read
						// from the row.
						mails[index++].setFolderName(currentFolderName);
					} while (eCursor.moveToNext());

				mailItems = mails;
				eCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				emailDao.close();
				// Paired with the SyncSchedules.getInstance() call at the start of the try block.
				SyncSchedules.releaseCipher();
			}
		}

		// Search is enabled only for a top-level folder (parent id "0") whose third field is "5"
		// or "3".
		if (currentFolder != null && currentFolder.getSecond().equalsIgnoreCase("0") && (currentFolder.getThird().equalsIgnoreCase("5") || currentFolder.getThird().equalsIgnoreCase("3"))) 
			searchEnabled = true;
		else
			searchEnabled = false;

		MailHeaderAdapter folderAdapter = new MailHeaderAdapter();

		// mails and mailItems refer to the same array here, so both share the same length; the
		// position j becomes the row's record id.
		for (int j = 0, length = mails.length; j < length; j++) {
			folderAdapter.addHeader(new MailHeaderView(this, mailItems[j], j));
		}
		ListView mailsList = (ListView)findViewById(R.id.listView);
		if (EmailExpList.emailTheme == 1)
			mailsList.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
		else			
			mailsList.setBackgroundColor(Color.LTGRAY);
		// A cache color hint of 0 keeps the list background visible while scrolling.
		mailsList.setCacheColorHint(0);

		// With no mails, a placeholder string list is shown and no click listener or context menu
		// is attached.
		if (mails.length == 0) {
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.no_mail_list));
			mailsList.setAdapter(arrayAdapter);
		} else {
			mailsList.setAdapter(folderAdapter);
			mailsList.setClickable(true);
			mailsList.setOnItemClickListener(new FolderItemClickListener(this));
			mailsList.setLongClickable(true);
			registerForContextMenu(mailsList);
			
			int mailCount = mails.length;
			if (titleView != null) {
				// Appends the count to the formatted current title. Example: "Root/Work" with 12
				// mails becomes "Root/Work  (12)"; openReadMail cuts this suffix off again.
				String curTitle = formatFolderPath(titleView.getText().toString()).toString();
				String tempTitle = curTitle + "  " +"(" + mailCount + ")";
				titleView.setText(tempTitle);
			}			
		}
	}

	/**
	 * Adds a row for each folder whose parent id (getSecond) equals parentSid. Each row's record
	 * id is the folder's position in serverFolders, which onKeyUp uses to index that array again.
	 */
	private FolderHeaderAdapter buildFolderAdapter() {
		FolderHeaderAdapter folderAdapter = new FolderHeaderAdapter(this);
		TaskLabels[] folders = EmailExpList.serverFolders;
		boolean subFolder = false;

		for (int j = 0; j < folders.length; j++) {

			if (parentSid.equalsIgnoreCase(folders[j].getSecond())) {
				subFolder = hasSubfolders(folders[j].getFirst());
				folderAdapter.addHeader(new FolderHeaderView(context, folders[j], j, subFolder));
			}
		}
		return folderAdapter;
	}

	/**
	 * Removes one duplicated adjacent segment from a slash-separated path, comparing without
	 * regard to case and taking the first matching pair from the left. Nested screens can produce
	 * such a pair because a folder name is appended to a path that may already end with it.
	 * Example: "Root/Work/Work" splits into three parts, parts 1 and 2 match, and "Root/Work" is
	 * returned. Paths with one or two parts, or more than five, are returned unchanged.
	 */
	public static String formatFolderPath(String folderPath) {
		String[] pathElements = folderPath.split("/");
		String formattedTitle = folderPath;

		if (pathElements.length == 1 || pathElements.length == 2) {
			formattedTitle = folderPath;
		} else if (pathElements.length == 3) {
			if (pathElements[1].equalsIgnoreCase(pathElements[2])) {
				formattedTitle = pathElements[0] + "/" + pathElements[1];
			}
		} else if (pathElements.length == 4) {
			if (pathElements[1].equalsIgnoreCase(pathElements[2])) {
				formattedTitle = pathElements[0] + "/" + pathElements[1] + "/" + pathElements[3];
			} else if (pathElements[2].equalsIgnoreCase(pathElements[3])) {
				formattedTitle = pathElements[0] + "/" + pathElements[1] + "/" + pathElements[3];
			}
		} else if (pathElements.length == 5) {
			if (pathElements[1].equalsIgnoreCase(pathElements[2])) {
				formattedTitle = pathElements[0] + "/" + pathElements[1] + "/" + pathElements[3] + "/" + pathElements[4];
			} else if (pathElements[2].equalsIgnoreCase(pathElements[3])) {
				formattedTitle = pathElements[0] + "/" + pathElements[1] + "/" + pathElements[3] + "/" + pathElements[4];
			} else if (pathElements[3].equalsIgnoreCase(pathElements[4])) {
				formattedTitle = pathElements[0] + "/" + pathElements[1] + "/" + pathElements[2] + "/" + pathElements[4];
			}
		}
		return formattedTitle;
	}

	/**
	 * Reads the first row of DB_EAS_ACCOUNT into a new AccountSettings and publishes it in
	 * EmailExpList.account only after every column has been read. If the query or a column read
	 * throws, for example on an empty table, the exception is printed and EmailExpList.account
	 * keeps its earlier value.
	 */
	final void loadAccountSettings() {
		AccountSettingsDb accountSettingsDb = new AccountSettingsDb(this);
		try {
			AccountSettings account = new AccountSettings();
			getApplication();
			Cursor accountCursor = accountSettingsDb.queryAccount("DB_EAS_ACCOUNT");
			accountCursor.moveToFirst();
			account.setServerName(accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(accountCursor.getInt(accountCursor.getColumnIndexOrThrow("SSL")));
			account.setUsername(accountCursor.getString(accountCursor.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(accountCursor.getString(accountCursor.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(accountCursor.getString(accountCursor.getColumnIndexOrThrow("DOMAIN")));
			account.setProtocolVersion(accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setEmail(accountCursor.getString(accountCursor.getColumnIndexOrThrow("EMAIL")));
			account.setPolicyKey(accountCursor.getString(accountCursor.getColumnIndexOrThrow("POLICY")));
			account.setSignature(accountCursor.getString(accountCursor.getColumnIndexOrThrow("SIGNATURE")));
			account.setIgnoreSsl(accountCursor.getInt(accountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setAttachmentsEnabled(accountCursor.getInt(accountCursor.getColumnIndexOrThrow("ATT_ENABLED")));
			account.setPin(accountCursor.getString(accountCursor.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(accountCursor.getString(accountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccountType(accountCursor.getShort(accountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			EmailExpList.account = account;			

			accountCursor.close();
			accountCursor = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountSettingsDb.close();
		}
	}

	/**
	 * Returns true when any folder's parent id equals serverId, ignoring case. Any exception, such
	 * as a folder list that has not been loaded, gives false.
	 */
	static boolean hasSubfolders(String  serverId) {

		boolean isSubfolder = false;	
		try {
			TaskLabels[] folders = EmailExpList.serverFolders;

			for (TaskLabels folder : folders) {
				if (folder.getSecond().equalsIgnoreCase(serverId)) { 
					isSubfolder = true;
					break;
				}
			}
		} catch (Exception e) {}
		return isSubfolder;
	}
	
	/**
	 * Opens the read screen for selectedId. The folder path is the title text up to the first "
	 * (", so the mail count added by loadMailList is dropped.
	 */
	final void openReadMail() {
		TextView listTitle = (TextView) findViewById(R.id.lblListTitle);
		Intent mailIntent = new Intent(context, ReadMail.class);
		Bundle args = new Bundle();
		args.putString("FOLDER","tab_server");
		String currentTitle = listTitle.getText().toString();
		if (currentTitle.indexOf(" (")>= 0) {
			currentTitle = currentTitle.substring(0, currentTitle.indexOf(" ("));
		}				
		args.putString("FOLDER_PATH", currentTitle);
		args.putString("MAILID", String.valueOf(selectedId));					
		mailIntent.putExtras(args);
		startActivityForResult(mailIntent, 2);		
	}
	
	/**
	 * Shows errorMsg in a dialog whose OK button and key listener are both given this activity.
	 */
	final void showErrorDialog(String errorMsg) {
		AlertDialog errDialog = new AlertDialog.Builder(context)
		.setTitle(R.string.error_label)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(errorMsg)
		.setPositiveButton(android.R.string.ok, new ServerFolderFinishListener(this))
		.setOnKeyListener(new FinishOnKeyListener(this)).create();
		
		errDialog.show();		
	}  
	
	/**
	 * Android delivers this result before onResume, so clearing resumeCheckNeeded here stops the
	 * PIN check from running when the screen returns from one of its own children.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			EASSync.resumeCheckNeeded = false;
			// On a pending wipe, this screen stops listening for screen events and closes,
			// whatever request finished.
			if (PolicyManager.deviceWipePending) {
				unregisterReceiver(screenReceiver);
				finish();
				return;
			}
			switch (requestCode) {
			// Request 0 is a mail-mode child opened with Enter. A child returning ACTION ROOT
			// makes every non-root screen pass the same result up and finish, so the chain unwinds
			// until it reaches the screen with parent id "0".
			case 0:
				if (PolicyManager.deviceWipePending) {
					finish();
				} else {
					if (resultCode == RESULT_OK && data != null && data.getStringExtra("ACTION") != null) {
						if (data.getStringExtra("ACTION").equalsIgnoreCase("ROOT")){
							if (!parentSid.equalsIgnoreCase("0")) {
								setResult(RESULT_OK, data);
								finish();
							}
						}
					}
				}
				mails = null;
				break;

			// Request 3 is a folder-mode child opened from the Subfolder menu. The root unwinding
			// works as in case 0, and mail mode restores the static mails that the child cleared.
			case 3:
				if (PolicyManager.deviceWipePending) {
					finish();
				} else {
					if (resultCode == RESULT_OK && data != null && data.getStringExtra("ACTION") != null) {
						if (data.getStringExtra("ACTION").equalsIgnoreCase("ROOT")){
							if (!parentSid.equalsIgnoreCase("0")) {
								setResult(RESULT_OK, data);
								finish();
							}
						}
					}
				}
				mails = null;
				if (!displayFolders)
					mails = mailItems;
				break;

			// Request 9 is the progress screen, closed either by syncFolder or by the user
			// cancelling.
			case 9:
				//Synchronization screen close			
				if (EASSync.syncCancelled) {
					setResult(RESULT_OK);
					finish();
					return;
				}					
				if (EmailExpList.account == null)
					loadAccountSettings();

				if (syncFailed) {
					syncFailed = false;					
					// These two messages trigger an immediate new sync with needsRefresh set, and
					// a provisioning failure also clears the stored policy key first; any other
					// message is shown and the dialog is given this activity.
					if (errorMessage.equals("Device Provisioning required") || errorMessage.equals("Synchronization not enabled")) {							
						needsRefresh = true;
						if (errorMessage.equals("Device Provisioning required"))
							EmailExpList.account.setPolicyKey("");
						startSyncThread(folderIndex);
					} else
						showErrorDialog(errorMessage);
				} else {
					if (PolicyManager.deviceWipePending) {
						AlertDialog wipeDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.folder_sync_label)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")
						.setPositiveButton(android.R.string.ok, new FinishClickListener(this)).create();
						wipeDialog.show();
						break;
					}
					// Duration 1 equals Toast.LENGTH_LONG.
					Toast toast = Toast.makeText(getBaseContext(), "Email Synchronization completed successfully", 1);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					loadMailList(true);
				}						
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reply, reply all and forward open the compose screen with COMPOSE_TYPE 0, 1 and 2 and the
	 * long-pressed selectedId. Their request codes 4, 5 and 7 have no case in onActivityResult, so
	 * only its wipe check applies on return.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {	
		Intent composeIntent = new Intent(context, ComposeEmail.class);
		Bundle args = new Bundle();
		args.putString("MAILID", selectedId + "");
		switch (item.getItemId()) {
		case menuReplyId:
			args.putInt("COMPOSE_TYPE", 0);
			composeIntent.putExtras(args);
			startActivityForResult(composeIntent, 4);
			break;
			
		case menuReplyAllId:
			args.putInt("COMPOSE_TYPE", 1);
			composeIntent.putExtras(args);
			startActivityForResult(composeIntent, 5);
			break;
			
		case menuForwardId:
			args.putInt("COMPOSE_TYPE", 2);
			composeIntent.putExtras(args);
			startActivityForResult(composeIntent, 7);			
			break;
			
		// Opens a folder-mode child listing the children of currentFolder; the result comes back
		// as request 3.
		case menuSubfolderId:
			//Sub folder menu item
			Intent subfolderIntent = new Intent(this, ServerFolder.class);
			subfolderIntent.putExtra("DISPLAY_FOLDER", true);				
			subfolderIntent.putExtra("DISPLAY_PARENT_SID", currentFolder.getFirst());
			subfolderIntent.putExtra("DISPLAY_FOLDER_INDEX", folderIndex);
			subfolderIntent.putExtra("FOLDER_PATH", formatFolderPath(folderPath).toString());
			startActivityForResult(subfolderIntent, 3);
			break;
			
		// Returns ACTION ROOT to the parent screen, which continues the unwinding in
		// onActivityResult.
		case menuRootId:
			//root folder menu item
			Intent intent = new Intent();
			intent.putExtra("ACTION", "ROOT");
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		// Id 20 is the compose item added by both menus; it opens an empty compose screen.
		case 20:
			//compose email
			Intent emailIntent = new Intent(this, ComposeEmail.class);
			startActivityForResult(emailIntent, 6);
			break;
		}
		return true;
	}

	/**
	 * Builds the title and list from the Intent extras, then in mail mode either loads from the
	 * database or starts a sync. The ad banner is added only when SyncSchedules.dirty is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.resumeCheckNeeded = false;
		setContentView(R.layout.titlelist);

		if (SyncSchedules.dirty) {
			LinearLayout m = (LinearLayout) findViewById(R.id.lnradwhirl);

			int widthpixels = getResources().getDisplayMetrics().widthPixels;
			String wPixels = " widthPixels in"+ widthpixels;
			// The banner width is at least 320 pixels before density scaling. Example: a 240-pixel
			// screen at density 0.75 gives wWidth 320, so the maximum width is 240 and the maximum
			// height is 45.
			int wWidth = widthpixels; 

			if (widthpixels < 320 ) {
				wWidth = 320;
			}		

			final float scale = getResources().getDisplayMetrics().density;
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
			adWhirlLayout.setAdWhirlInterface(this);

			adWhirlLayout.setMaxWidth((int)(wWidth  * scale));
			adWhirlLayout.setMaxHeight((int)(60 * scale));

			m.setGravity(Gravity.CENTER_HORIZONTAL);
			m.addView(adWhirlLayout);
		}
		context = this;
		appContext = getApplication();
		mails = null;
		slideAction = false;

		if (getIntent() != null && getIntent().getBooleanExtra("ACTION_SLIDE", false))
			slideAction = true;

		View serverMailLV = (View) findViewById(R.id.listMail);
		if (EmailExpList.emailTheme == 1)
			serverMailLV.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));		
		else			
			serverMailLV.setBackgroundColor(Color.LTGRAY);

		displayFolders = getIntent().getBooleanExtra("DISPLAY_FOLDER", true);
		parentSid = getIntent().getStringExtra("DISPLAY_PARENT_SID");

		// The path passed by the parent screen is the start of this screen's path.
		if (getIntent().getStringExtra("FOLDER_PATH") != null && getIntent().getStringExtra("FOLDER_PATH").length() > 0)
			folderPath += getIntent().getStringExtra("FOLDER_PATH");

		titleView = (TextView) findViewById(R.id.lblListTitle);
		folderIndex = getIntent().getIntExtra("DISPLAY_FOLDER_INDEX", -1);

		titleView.setGravity(Gravity.LEFT);

		if (EmailExpList.emailTheme != 1) {
			titleView.setBackgroundColor(Color.DKGRAY);
			titleView.setTextColor(Color.WHITE);
		}

		// The top level shows a fixed title; nested screens show the formatted path.
		if (parentSid.equals("0"))
			titleView.setText(R.string.server_folder);
		else {
			String formattedPath = formatFolderPath(folderPath).toString();
			titleView.setText(formattedPath);
		}

		if (EmailExpList.serverFolders == null)
			EmailExpList.serverFolders = EmailUtil.loadFolders(this);

		// If the folders still cannot be loaded, the list is left empty and no sync starts.
		if (EmailExpList.serverFolders != null) {
			if (displayFolders) {
				FolderHeaderAdapter folderAdapter = new FolderHeaderAdapter(this);
				TaskLabels[] folders = EmailExpList.serverFolders;

				ListView serverMails = (ListView) findViewById(R.id.listView);				
				serverMails.setAdapter(buildFolderAdapter());
				serverMails.setClickable(true);

				if (EmailExpList.emailTheme == 1)
					serverMails.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
				else			
					serverMails.setBackgroundColor(Color.LTGRAY);

				serverMails.setCacheColorHint(0);
				serverMails.setOnItemClickListener(new FolderOpenClickListener(this));
				serverMails.setLongClickable(true);
				serverMails.setOnItemLongClickListener(new FolderLongClickListener(this));
				registerForContextMenu(serverMails);
			} else {
				// A top-level folder's path is just its name; a nested one is appended to the
				// inherited path, so "Root/Work" plus "Reports" gives "Root/Work/Reports".
				if (folderIndex >= 0){
					currentFolder = EmailExpList.serverFolders[folderIndex];
					if (EmailExpList.serverFolders[folderIndex].getSecond().equals("0")) {
						folderPath = currentFolder.getFourth();
						String formattedPath = formatFolderPath(folderPath).toString();
						titleView.setText(formattedPath);
					} else {
						folderPath = (folderPath.length() == 0 ? "" : folderPath + "/") + currentFolder.getFourth();
						String formattedPath = formatFolderPath(folderPath).toString();
						titleView.setText(formattedPath);
					}
				}
				// Mail mode relies on DISPLAY_FOLDER_INDEX being a valid index into serverFolders.
				TaskLabels currentFolder = EmailExpList.serverFolders[folderIndex];
				currentFolderName = currentFolder.getFourth();
				currentSid = currentFolder.getFirst();
				// The top-level Inbox uses the loading screen with request code 8 and PingThread
				// instead of syncFolder. A restored screen (slideAction) reads the database, and
				// any other folder is synced first.
				if (currentFolderName.equalsIgnoreCase("Inbox") && currentFolder.getSecond().equalsIgnoreCase("0")){
					EASSync.syncCancelled = false;
					Intent loadProgress = new Intent(this, ProgressView.class);
					loadProgress.putExtra("PROGRESSBAR_LABEL", getString(R.string.loading_mail_msg));		
					startActivityForResult(loadProgress, 8);
					PingThread loadThread = new PingThread(this);
					loadThread.start();					
				} else if (slideAction)
					loadMailList(true);
				else
					startSyncThread(folderIndex);
			}
		}
	}

	/**
	 * selectedId is the row view's id, which for both row kinds is the position given to the view.
	 * Folder mode offers Subfolder when the current folder has children or the D-pad flagged one,
	 * Root below the top level, and Compose. Mail mode offers reply, reply all and forward.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedId = info.targetView.getId();
		menu.clear();
		menu.clearHeader();
		if (displayFolders) {
			String path = "currentFolder  " + currentFolder;
			path = "currentFolder  " + currentFolder;
			if ((currentFolder != null && hasSubfolders(currentFolder.getFirst())) || subfolderSearch)
				menu.add(0, menuSubfolderId, 0, R.string.search_subfolder_dailog_label).setIcon(R.drawable.sub_folder);
			if (!parentSid.equals("0"))
				menu.add(0, menuRootId, 0, R.string.root_folder_label).setIcon(R.drawable.root_folder);

			menu.add(0, 20, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
			if (mails != null && mails.length > 0) {
				menu.removeItem(20);
				menu.add(0, 20, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
			}
		} else {
			menu.add(0, menuReplyId, 0, R.string.menu_reply);
			menu.add(0, menuReplyAllId, 0, R.string.meu_reply_all);
			menu.add(0, menuForwardId, 0, R.string.menu_forward);
		}
	}

	/**
	 * SyncSchedules.isLocked is cleared only when onPause saw the activity as not finishing.
	 * ACTION_SLIDE is set on the Intent, so a new instance built from this same Intent takes the
	 * database path in onCreate instead of syncing.
	 */
	@Override
	protected void onDestroy() {	
		if (!finishing)
			SyncSchedules.isLocked = false;
		mails = null;
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {};
		getIntent().putExtra("ACTION_SLIDE", true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back clears the shared mails array and stops screen events before the default handling
		// closes the screen; the exception from an already removed receiver is ignored.
		case KeyEvent.KEYCODE_BACK:			
			try {
				mails = null;
				unregisterReceiver(screenReceiver);				
			} catch (Exception e) 
			{} finally {
				System.gc();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * In folder mode, up and down move the current folder to the highlighted row and rebuild
	 * folderPath from the inherited path, adding the folder's name only when it has children.
	 * Enter or center then opens a mail-mode child for the highlighted row with request 0.
	 * Example: inherited "Root" and highlighted "Work" with children give "Root/Work"; the child
	 * appends "Work" and formatFolderPath shows "Root/Work". Keys handled here return true; a
	 * selection that is not a FolderHeaderView falls into the catch and returns false.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		ListView list;
		long id = 0;

		boolean retValue = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			subfolderSearch = false;
			if (displayFolders) {

				try {
					list = (ListView)findViewById(R.id.listView);
					FolderHeaderView headerView = (FolderHeaderView)list.getSelectedItem();
					id = headerView.getId();

					if (id >= 0) {
						if (EmailExpList.serverFolders == null)
							EmailExpList.serverFolders = EmailUtil.loadFolders(this);
						// The row's view id is its index in serverFolders, set in
						// buildFolderAdapter.
						TaskLabels folder = EmailExpList.serverFolders[(int) id];	
						if (hasSubfolders(folder.getFirst())) {
							subfolderSearch = true;
							currentFolder = folder;
							folderPath = "";

							if (getIntent().getStringExtra("FOLDER_PATH") != null && getIntent().getStringExtra("FOLDER_PATH").length() > 0)
								folderPath += getIntent().getStringExtra("FOLDER_PATH");

							folderPath = (folderPath.length() == 0 ? "" : folderPath + "/") + currentFolder.getFourth();
						} 
						else {
							subfolderSearch = false;
							currentFolder = folder;
							folderPath = "";

							if (getIntent().getStringExtra("FOLDER_PATH") != null && getIntent().getStringExtra("FOLDER_PATH").length() > 0)
								folderPath += getIntent().getStringExtra("FOLDER_PATH");
						}
						return true;
					}
				} catch (Exception e) {
					return retValue;
				}
				break;
			}
			return retValue;

		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			try {
				list = (ListView)findViewById(R.id.listView);
				FolderHeaderView headerView = (FolderHeaderView)list.getSelectedItem();
				id = headerView.getId();

				if (id >= 0) {
					if (displayFolders) {
						if (EmailExpList.serverFolders == null)
							EmailExpList.serverFolders = EmailUtil.loadFolders(this);
						TaskLabels folder = EmailExpList.serverFolders[(int) id];						
						Intent subfolderIntent = new Intent(context, ServerFolder.class);
						subfolderIntent.putExtra("DISPLAY_FOLDER", false);				
						subfolderIntent.putExtra("DISPLAY_PARENT_SID", folder.getFirst());
						subfolderIntent.putExtra("DISPLAY_FOLDER_INDEX", (int) id);
						subfolderIntent.putExtra("FOLDER_PATH", formatFolderPath(folderPath).toString());
						startActivityForResult(subfolderIntent, 0);
					}
					return true;
				}
				return retValue;
			} catch (Exception e) {
				return retValue;
			}
		}
		// Keys not handled above go to the default handling.
		retValue = super.onKeyUp(keyCode, event);
		return retValue;
	}

	/**
	 * Handles the same Subfolder, Compose and Root actions as the context menu; the Subfolder and
	 * Root results return through requests 3 and 0 of the parent screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		long id = ((ListView)findViewById(R.id.listView)).getSelectedItemId();
		Intent intent = new Intent(context, ComposeEmail.class);
		Bundle args = new Bundle();
		args.putString("MAILID", id +"");
		switch (item.getItemId()) {
		case menuSubfolderId:
			Intent subfolderIntent = new Intent(this, ServerFolder.class);
			subfolderIntent.putExtra("DISPLAY_FOLDER", true);				
			subfolderIntent.putExtra("DISPLAY_PARENT_SID", currentFolder.getFirst());
			subfolderIntent.putExtra("DISPLAY_FOLDER_INDEX", folderIndex);							
			subfolderIntent.putExtra("FOLDER_PATH", formatFolderPath(folderPath).toString());
			startActivityForResult(subfolderIntent, 3);
			break;
		case 20:
			Intent emailIntent = new Intent(this, ComposeEmail.class);
			startActivityForResult(emailIntent, 6);
			break;
		case menuRootId:
			Intent resultIntent = new Intent();
			resultIntent.putExtra("ACTION", "ROOT");
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		}

		return true;
	}

	/**
	 * Records whether the screen is closing and the pause time, and asks the next onResume to run
	 * the PIN check unless onActivityResult clears the request first.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finishing = isFinishing();
		EASSync.resumeCheckNeeded = true;
		//saving time
		Calendar cal = Calendar.getInstance();
		Date dt = cal.getTime();
		cal.setTime(dt);
		pausedTime = cal.getTimeInMillis();
	}

	/**
	 * Rebuilt each time the menu opens. Subfolder appears in mail mode when the shown folder has
	 * children, or after the D-pad flagged a folder with children; Root appears below the top
	 * level; Compose always appears.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if ((currentFolder != null && hasSubfolders(currentFolder.getFirst()) && !displayFolders) || subfolderSearch)
			menu.add(0, menuSubfolderId, 0, R.string.search_subfolder_dailog_label).setIcon(R.drawable.sub_folder);
		if (!parentSid.equals("0"))
			menu.add(0, menuRootId, 0, R.string.root_folder_label).setIcon(R.drawable.root_folder);

		menu.add(0, 20, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
		if (mails != null && mails.length > 0) {
			menu.removeItem(20);
			menu.add(0, 20, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
		}
		return true;
	}

	/**
	 * Re-registers the receiver for screen on and off, then, when a PIN check was requested,
	 * compares the time since onPause with the account's timeout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		if (EASSync.resumeCheckNeeded) {
			EASSync.resumeCheckNeeded = false;
			AccountSettingsDb accountDb = new AccountSettingsDb(this);
			try {
				Cursor cursor = accountDb.queryAccount("DB_EAS_ACCOUNT");
				cursor.moveToFirst();
				String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPIN = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));		
				long minutes =  0;
				// The timeout is kept in milliseconds despite the variable's name. inactiveTime is
				// taken as minutes for server type "2.5" and as seconds otherwise, so 5 gives
				// 300000 or 5000; otherwise rememberPIN 1, 3 or 5 counts as minutes, so 3 gives
				// 180000.
				if (inactiveTime > 0) {
					if (serverType.equals("2.5"))
						minutes = inactiveTime * 60 *1000;
					else
						minutes = inactiveTime * 1000;
				} else if (rememberPIN == 1 || rememberPIN == 3 || rememberPIN == 5) {
					minutes = rememberPIN * 1000 * 60;				
				}
				cursor.close();
				cursor = null;
				Calendar cal = Calendar.getInstance();
				long autoSaveDifference = cal.getTimeInMillis() - pausedTime;

				// -2 and -5 mark that the PIN screen has to be shown
				if (resumeFromPause) {
					resumeFromPause = false;					
					if (inactiveTime > 0 && autoSaveDifference >= minutes)
						minutes = -2;
					else if (inactiveTime == -1 && autoSaveDifference >= minutes && (rememberPIN == 1 || rememberPIN == 3 || rememberPIN == 5))
						minutes = -2;
				} else if (rememberPIN == 0) {
					minutes = -5;
				} else if (rememberPIN == 24) {
					int day = cal.get(Calendar.DAY_OF_MONTH);
					if (!lastLogin.equals(String.valueOf(day)))
						minutes = -5;
				} else if (autoSaveDifference >= minutes && (rememberPIN == 1 || rememberPIN == 3 || rememberPIN == 5))
					minutes = -5;

				// Both markers open the same PIN screen with request code 25, setting lock mode 1
				// and a wipe threshold of 3 when none is set.
				if (minutes ==-2) {
					EASSync.lockRequested = true;
					if (EASSync.deviceWipeThreshold == -1)
						EASSync.deviceWipeThreshold = 3;									
					EASSync.lockMode = 1;
					Intent lockIntent = new Intent(this, PausePinEntry.class);						
					startActivityForResult(lockIntent, 25);
				} else if (minutes ==-5) {
					EASSync.lockRequested = true;
					if (EASSync.deviceWipeThreshold == -1)
						EASSync.deviceWipeThreshold = 3;									
					EASSync.lockMode = 1;
					Intent lockIntent = new Intent(this, PausePinEntry.class);						
					startActivityForResult(lockIntent, 25);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				accountDb.close();
				accountDb = null;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * One folder row: an icon chosen by theme and by whether the folder has children, plus its
	 * name. The row's id is the folder's index in serverFolders and its tag is the folder's server
	 * id.
	 */
	public class FolderHeaderView  extends LinearLayout {
		
		public FolderHeaderView(Context topContext, TaskLabels folderRec, int recordId, boolean hasSubfolders) {
			super(topContext);
			ImageView imgView = new ImageView(topContext);
			TextView textView = new TextView(topContext);
			textView.setText(folderRec.getFourth());
			
			if (EmailExpList.emailTheme == 1) {
				textView.setTextColor(Color.WHITE);
				if (hasSubfolders)
					imgView.setImageResource(R.drawable.gry_root_folder);
				else
					imgView.setImageResource(R.drawable.gry_sub_folder);
			}
			else {
				textView.setTextColor(Color.BLACK);
				if (hasSubfolders)
					imgView.setImageResource(R.drawable.root_folder);
				else
					imgView.setImageResource(R.drawable.sub_folder);
			}
			textView.setTextSize(18);
			
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(imgView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			this.addView(textView, params);
			this.setMinimumHeight(50);
			this.setId(recordId);
			this.setTag(folderRec.getFirst());
			this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		
	}
}
