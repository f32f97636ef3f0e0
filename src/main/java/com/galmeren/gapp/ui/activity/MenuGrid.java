/*
 * Runs the home menu of a sync client: a grid of collection screens, a manual sync chooser,
 * search, messages, settings and help, plus the trial, purchase and PIN checks around them. A tap
 * goes through openMenuItem, which maps the grid position by account type and then either opens a
 * screen, asks to sync, or starts a worker thread behind a progress screen launched with request
 * code 9. The run methods hold a partial wake lock, call the sync controller or queue a command,
 * close that progress screen and report to messageHandler with a numeric message code. State is
 * shared through static flags on EASSync, SyncSchedules and PolicyManager, which child screens and
 * services also read. Order matters: onCreate reads the account type before building the menu,
 * loadAccountFromDb sets the PIN lock flag that onResume reads, and onPause stores the pause time
 * that onResume measures against.
 */
package com.galmeren.gapp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.RecordCountDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.gapp.ui.activity.account.AccountSaveSuccess;
import com.galmeren.gapp.ui.activity.account.Help;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;
import com.galmeren.gapp.ui.activity.account.QuickMessagesView;
import com.galmeren.gapp.ui.activity.account.SettingsExpList;
import com.galmeren.gapp.ui.activity.calendar.CalendarDayView;
import com.galmeren.gapp.ui.activity.contact.ContactList;
import com.galmeren.gapp.ui.activity.contact.SearchGAL;
import com.galmeren.gapp.ui.activity.email.EmailExpList;
import com.galmeren.gapp.ui.activity.tasks.TaskExpList;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Lifecycle callbacks, dialog factories and the static run methods all work on the same instance
 * fields; the static helpers take the activity as their first argument instead of using this.
 */
public class MenuGrid extends Activity {
	/**
	 * Static, so it outlives a single activity instance; only loadAccountFromDb writes it and only
	 * onResume reads it.
	 */
	private static boolean flgLocking = false;
	private com.android.vending.licensing.g licenseChecker;
	/**
	 * Stays -1 until loadOwnedItems finds the full-license product and sets it to 1; checkLicense
	 * passes the current value to the device info query.
	 */
	static short iPayExpires = -1;
	Context cntx;
	MailHeaderAdapter cb;
	/**
	 * Partial wake lock that each run method replaces after releasing the old one; onPause
	 * releases it through releaseWakeLock, so a lock left held by a queued command ends when the
	 * screen is paused.
	 */
	PowerManager.WakeLock wl;
	/**
	 * Billing service created and given this context in onCreate; restorePurchases asks it to
	 * restore transactions and onDestroy unbinds it.
	 */
	BillingService accountDb;
	/**
	 * Read by loadOwnedItems for purchased product ids and closed in onDestroy.
	 */
	DatabaseHelper purchaseDatabase;

	/**
	 * Set in onCreate and handed to the sync controller and to queued commands as their
	 * application.
	 */
	Application app;
	/**
	 * Created on the main thread in onCreate; loadOwnedItems posts its result through it, so while
	 * it is null the owned items are collected but not delivered.
	 */
	Handler mHandler;
	private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0};
	/**
	 * Set in onCreate from the default display and used there to choose between the two menu
	 * layouts.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * When true, the next run method clears it and calls processBatch once before its own work, so
	 * the batch runs once per time the flag is raised.
	 */
	boolean initSyncDone = false;
	/**
	 * onCreate sets only the account type first; loadAccountFromDb then fills the rest from the
	 * account table.
	 */
	AccountSettings syncAccount = new AccountSettings();

	// used to track whether the activity is finishing.
	private boolean isFinish;

	String statusmessage = "";
	String tempstatusmessage = "";
	String tempstring = "";

	/** initial sync date of the calendar collection. */
	String initSyncDate = "";

	/**
	 * Scratch values for loadInitSyncDate, holding the split date and then the shifted month and
	 * day.
	 */
	int initialYear;
	int initialMonth;
	int initialDay;

	/** object used to hold date/time info and make comparisons. */
	Calendar tempCal = null;

	String tempSyncedDate = "";

	// time at which the activity was paused.
	long onPause = 0;
	/**
	 * When true, onResume clears it and applies only the inactivity-time PIN rule instead of the
	 * account's remember-PIN rule.
	 */
	boolean pauseget = false;
	private long nextSync = 0;
	String[] savedselection = null;
	boolean[] chkboolarr = null;
	Set ownedItems = new HashSet();
	/**
	 * Starts as "lic_2011" and is replaced by "gapp_lic" whenever one of the two purchase dialogs
	 * is built.
	 */
	String PKey = "lic_2011";
	RecordCountDao purchasedDB = null;
	private String sNextAction = null;

	String TAG = "MENUGRID";
	/**
	 * Kept on the activity so the tasks screen intent is held after openMenuItem returns.
	 */
	Intent taskIntent;

	/*
	 * will contain the number of days since the trial start date
	 */
	int noOfDays = -1;
	/** will be true when the day count changed since the last check */
	boolean daychanged = false;
	/** will be true when trial has expired. */
	boolean isTrialLimitExceeded = false;

	/**
	 * Registered for screen on and screen off in onResume and unregistered in onKeyDown,
	 * onActivityResult and onDestroy; each unregister is wrapped in a try because unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver mReceiver = new ScreenStateReceiver(this);

	// Handles messages that need access to UI context.
	Handler messageHandler = new SyncMessageHandler(this);

	/**
	 * Result handler passed to the controller's batch and sync calls and to every queued command,
	 * separate from messageHandler, which gets the user-facing outcome codes.
	 */
	Handler mHandler1 = new MessageForwardHandler(this);

	/**
	 * Builds a non-cancelable warning dialog whose only button opens the help page. The help URL
	 * template gets the device language and country in lower case, so a template using
	 * %lang%-%region% becomes en-us under the en_US locale; a template without either marker is
	 * parsed unchanged.
	 */
	private Dialog createInfoDialog(int titleId, int messageId) {
		// read the help URL string from the resources and substitute the device
		// "language" and "region", if referenced in the URL term.
		String langStr = getString(R.string.help_url);
		if (langStr.contains("%lang%") || langStr.contains("%region%")) {
			Locale locale = Locale.getDefault();
			langStr = langStr.replace("%lang%", locale.getLanguage()
					.toLowerCase());
			langStr = langStr.replace("%region%", locale.getCountry()
					.toLowerCase());
		}
		final Uri uri = Uri.parse(langStr);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setOnKeyListener(new BlockKeyListener(this))
				.setCancelable(false)
				.setNegativeButton(R.string.learn_more, new ViewUriClickListener(this, uri));
		AlertDialog info_dlg = builder.create();
		return info_dlg;
	}

	/**
	 * Turns a grid tap into an action. Account types 14 and 16 use the second switch, which has no
	 * Tasks entry; all other types use the first switch, where type 17 and type 15 shift positions
	 * onto the full ten-entry list first. Each collection entry passes three gates: no sync keys
	 * stored at all asks to sync, no key for that collection stores key "0" and starts its sync at
	 * once, and a key of "0" asks to sync; only a real key opens the screen.
	 */
	static void openMenuItem(MenuGrid grid, int position) {
		// Starts true and turns false as soon as the sync key table holds any row, whatever the
		// collection.
		boolean notSynced = true;
		RecordCountDao tableDao = new RecordCountDao(grid.cntx);
		// Set before any child screen is opened; onActivityResult clears it again on return unless
		// the result is from the PIN screen, request 25.
		SyncSchedules.isLocked = true;
		// Reloads the whole account first because the position mapping below depends on its
		// account type.
		grid.loadAccountFromDb();
		if (tableDao.countRecords("DB_EAS_SYNCKEY") != 0) {
			notSynced = false;
		}
		SyncKeyDao syncKeyDao = new SyncKeyDao(grid);
		try {
			// Marks the coming navigation as in-app so onStart skips the billing refresh and
			// checkLicense skips its dialogs; the default branch clears it again when the position
			// matches no entry.
			EASSync.flgFromInsideApp = true;
			if (grid.syncAccount.getAccountType() != 14 && grid.syncAccount.getAccountType() != 16) {
				// map the grid position to the full menu
				if (grid.syncAccount.getAccountType() == 17) {
					// Type 17 skips the search entry: position 5 becomes 6 (quick messages), and 8
					// becomes 9 (help).
					if (position >= 5) {
						position++;
					}
				} else if (grid.syncAccount.getAccountType() == 15) {
					// Type 15 skips Tasks and search: 3 goes to manual sync, then 4, 5, 6 and 7
					// land on 6, 7, 8 and 9, so position 5 opens the alert status screen.
					if (position == 3) {
						position = 4;
					} else if (position == 4) {
						position = 6;
					} else if (position == 5) {
						position = 7;
					} else if (position == 6) {
						position = 8;
					} else if (position == 7) {
						position = 9;
					}
				}
				switch (position) {
				case 0: {
					EmailExpList.pageNumber = 1;
					// A database with no sync keys at all means no collection has synced yet, so
					// the user is asked before any key lookup.
					if (notSynced) {
						grid.showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?",
								grid.getString(R.string.home_label));
						break;
					}
					// loadSyncKey leaves the result in the shared SyncState singleton, which is
					// read right after; the same pattern repeats for each collection.
					syncKeyDao.loadSyncKey("Inbox");
					if (SyncState.getInstance().getSyncKey() == null) {
						// No key row for this folder: store key "0" and start the sync directly,
						// which shows its own progress screen.
						FolderSync.getInstance().updateKey(grid.cntx, "Inbox", "0");
						grid.startEmailSync();
						break;
					}
					// A key of "0" is the value written above, so a collection whose first sync
					// never finished is offered again instead of opened.
					if (SyncState.getInstance().getSyncKey().trim().equals("0")) {
						grid.showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?",
								grid.getString(R.string.home_label));
						break;
					}
					EmailExpList.currentFolder = "tab_inbox";
					// Request code 0 makes onActivityResult reset the email page number when the
					// list closes.
					grid.startActivityForResult(new Intent(grid.cntx, EmailExpList.class), 0);
					break;
				}
				case 1: {
					ContactList.searchResults = null;
					ContactList.selectedContact = null;
					ContactList.displayedNames = null;
					if (notSynced) {
						grid.showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
								grid.getString(R.string.home_label));
						break;
					}
					syncKeyDao.loadSyncKey("Contacts");
					if (SyncState.getInstance().getSyncKey() == null) {
						FolderSync.getInstance().updateKey(grid.cntx, "Contacts", "0");
						grid.startContactSync();
						break;
					}
					if (SyncState.getInstance().getSyncKey().trim().equals("0")) {
						grid.showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
								grid.getString(R.string.home_label));
						break;
					}
					ContactList.suppressMenuActions = false;
					Intent intent = new Intent(grid.cntx, ContactList.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("SEARCH", false);
					bundle.putString("QUERY", "");
					intent.putExtras(bundle);
					// Request code 1 is shared with the calendar screen; onActivityResult clears
					// the contact search state and calendar caches for it.
					grid.startActivityForResult(intent, 1);
					break;
				}
				case 2: {
					if (notSynced) {
						grid.showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
								grid.getString(R.string.home_label));
						break;
					}
					syncKeyDao.loadSyncKey("Calendar");
					if (SyncState.getInstance().getSyncKey() == null) {
						FolderSync.getInstance().updateKey(grid.cntx, "Calendar", "0");
						grid.startCalendarSync();
						break;
					}
					if (SyncState.getInstance().getSyncKey().trim().equals("0")) {
						grid.showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
								grid.getString(R.string.home_label));
						break;
					}
					// Set while the calendar screen is open; onActivityResult for request 1 sets
					// it back to false.
					SyncSchedules.isRunning = true;
					Intent intent = new Intent(grid.cntx, CalendarDayView.class);
					intent.putExtra("DAY_VIEW_DATE", SyncSchedules.dateStamp);
					grid.startActivityForResult(intent, 1);
					break;
				}
				case 3: {
					if (notSynced) {
						grid.showConfirmDialog("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",
								grid.getString(R.string.home_label));
						break;
					}
					syncKeyDao.loadSyncKey("Tasks");
					if (SyncState.getInstance().getSyncKey() == null) {
						FolderSync.getInstance().updateKey(grid.cntx, "Tasks", "0");
						grid.startTasksSync();
						break;
					}
					if (SyncState.getInstance().getSyncKey().trim().equals("0")) {
						grid.showConfirmDialog("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",
								grid.getString(R.string.home_label));
						break;
					}
					TaskExpList.currentTab = "tab_today";
					grid.taskIntent = new Intent(grid.cntx, TaskExpList.class);
					// Request code 3 is handled like the email result in onActivityResult.
					grid.startActivityForResult(grid.taskIntent, 3);
					break;
				}
				case 4:
					EASSync.syncCancelled = false;
					// The dialog is built once in onCreateDialog and its checks are reset in
					// onPrepareDialog each time it is shown.
					grid.showDialog(DIALOG_MANUAL_SYNC);
					break;
				case 5:
					EASSync.flgCheckPin = false;
					// Request codes 5, 6, 7 and 8 go to search, quick messages and alert status,
					// settings and help; of these only 5 and 7 get handling in onActivityResult.
					grid.startActivityForResult(new Intent(grid.cntx, SearchGAL.class), 5);
					break;
				case 6: {
					Intent intent = new Intent(grid.cntx, QuickMessagesView.class);
					intent.putExtra("ACTION", 0);
					grid.startActivityForResult(intent, 6);
					break;
				}
				case 7:
					AlertStatus.flgFromNotification = false;
					grid.startActivityForResult(new Intent(grid.cntx, AlertStatus.class), 6);
					break;
				case 8:
					grid.startActivityForResult(new Intent(grid.cntx, SettingsExpList.class), 7);
					break;
				case 9:
					grid.startActivityForResult(new Intent(grid.cntx, Help.class), 8);
					break;
				default:
					EASSync.flgFromInsideApp = false;
					break;
				}
			} else {
				// Shorter menu for account types 14 and 16: with no Tasks entry every item after
				// Calendar sits one position lower, position 3 being manual sync.
				switch (position) {
				case 0: {
					EmailExpList.pageNumber = 1;
					if (notSynced) {
						grid.showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?",
								grid.getString(R.string.home_label));
						break;
					}
					syncKeyDao.loadSyncKey("Inbox");
					if (SyncState.getInstance().getSyncKey() == null) {
						FolderSync.getInstance().updateKey(grid.cntx, "Inbox", "0");
						grid.startEmailSync();
						break;
					}
					if (SyncState.getInstance().getSyncKey().trim().equals("0")) {
						grid.showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?",
								grid.getString(R.string.home_label));
						break;
					}
					EmailExpList.currentFolder = "tab_inbox";
					grid.startActivityForResult(new Intent(grid.cntx, EmailExpList.class), 0);
					break;
				}
				case 1: {
					ContactList.searchResults = null;
					ContactList.selectedContact = null;
					ContactList.displayedNames = null;
					if (notSynced) {
						grid.showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
								grid.getString(R.string.home_label));
						break;
					}
					syncKeyDao.loadSyncKey("Contacts");
					if (SyncState.getInstance().getSyncKey() == null) {
						FolderSync.getInstance().updateKey(grid.cntx, "Contacts", "0");
						grid.startContactSync();
						break;
					}
					if (SyncState.getInstance().getSyncKey().trim().equals("0")) {
						grid.showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
								grid.getString(R.string.home_label));
						break;
					}
					ContactList.suppressMenuActions = false;
					Intent intent = new Intent(grid.cntx, ContactList.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("SEARCH", false);
					bundle.putString("QUERY", "");
					intent.putExtras(bundle);
					grid.startActivityForResult(intent, 1);
					break;
				}
				case 2: {
					if (notSynced) {
						grid.showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
								grid.getString(R.string.home_label));
						break;
					}
					syncKeyDao.loadSyncKey("Calendar");
					if (SyncState.getInstance().getSyncKey() == null) {
						FolderSync.getInstance().updateKey(grid.cntx, "Calendar", "0");
						grid.startCalendarSync();
						break;
					}
					if (SyncState.getInstance().getSyncKey().trim().equals("0")) {
						grid.showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
								grid.getString(R.string.home_label));
						break;
					}
					SyncSchedules.isRunning = true;
					Intent intent = new Intent(grid.cntx, CalendarDayView.class);
					intent.putExtra("DAY_VIEW_DATE", SyncSchedules.dateStamp);
					grid.startActivityForResult(intent, 1);
					break;
				}
				case 3:
					EASSync.syncCancelled = false;
					grid.showDialog(DIALOG_MANUAL_SYNC);
					break;
				case 4:
					EASSync.flgCheckPin = false;
					grid.startActivityForResult(new Intent(grid.cntx, SearchGAL.class), 5);
					break;
				case 5: {
					Intent intent = new Intent(grid.cntx, QuickMessagesView.class);
					intent.putExtra("ACTION", 0);
					grid.startActivityForResult(intent, 6);
					break;
				}
				case 6:
					AlertStatus.flgFromNotification = false;
					grid.startActivityForResult(new Intent(grid.cntx, AlertStatus.class), 6);
					break;
				case 7:
					grid.startActivityForResult(new Intent(grid.cntx, SettingsExpList.class), 7);
					break;
				case 8: {
					Intent intent = new Intent(grid.cntx, Help.class);
					// Only this menu passes the account type to help, so the help screen can tell
					// the shorter menu apart.
					intent.putExtra("CONFIGURED_ACCOUNT_TYPE", grid.syncAccount.getAccountType());
					grid.startActivityForResult(intent, 8);
					break;
				}
				case 9:
					// Position 9 does nothing here but, unlike the default branch, leaves the
					// in-app flag set.
					break;
				default:
					EASSync.flgFromInsideApp = false;
					break;
				}
			}
		} catch (Exception e) {
			// Any failure while opening ends the tap silently; the finally block still closes both
			// data objects.
			return;
		} finally {
			syncKeyDao.close();
			tableDao.close();
		}
	}

	static void logCall() {
	}

	/**
	 * Two-button confirm dialog; the message text itself goes to the OK listener, and Cancel gets
	 * a separate listener.
	 */
	final void showConfirmDialog(String msg, String title) {
		new AlertDialog.Builder(cntx)
				.setTitle(title)
				.setMessage(msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new SyncCollectionClickListener2(this, msg))
				.setNegativeButton(android.R.string.cancel,
						new EmptyClickListener(this))
				.create().show();
	}

	/**
	 * Copies the first row of the account table into syncAccount column by column. An exception is
	 * printed and leaves every field set before it in place, and the account database is closed in
	 * every case.
	 */
	final void loadAccountFromDb() {
		AccountSettingsDb accountsdb = new AccountSettingsDb(this);
		Cursor accountsettings;
		try {
			accountsettings = accountsdb.queryAll("DB_EAS_ACCOUNT");

			accountsettings.moveToFirst();
			syncAccount.setServerName(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("SERVER_NAME")));
			syncAccount.setSsl(accountsettings.getInt(accountsettings
					.getColumnIndexOrThrow("SSL")));
			syncAccount.setUsername(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("USERNAME")));
			syncAccount.setPassword(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("PASSWORD")));
			syncAccount.setDomain(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("DOMAIN")));
			syncAccount.setProtocolVersion(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("SERVER_TYPE")));
			syncAccount.setPolicyKey(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("POLICY")));
			syncAccount.setEmail(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("EMAIL")));
			syncAccount.setIgnoreSsl(accountsettings.getInt(accountsettings
					.getColumnIndexOrThrow("IGNORE_SSL")));
			syncAccount.setPin(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("PIN")));
			syncAccount.setConfirmPin(accountsettings.getString(accountsettings
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			// A PIN set on the account turns on the lock that onResume checks.
			flgLocking = syncAccount.getPin() != null && syncAccount.getPin().length() > 0;
			// the column may be missing in older databases
			try {
				// Kept in its own try so a database without this column still lets the account
				// type below be read.
				syncAccount
						.setContactNative(accountsettings.getInt(accountsettings
								.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
			}
			// Read last, so the account type keeps its earlier value if any column above throws.
			syncAccount.setAccountType(accountsettings.getShort(accountsettings
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));

			accountsettings.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			accountsdb.close();
		}
	}

	/**
	 * Opens the progress screen with request code 9 before starting the worker thread, because the
	 * run methods close it with finishActivity(9) when done.
	 */
	static void runSyncFlow(MenuGrid grid) {
		EASSync.syncCancelled = false;
		Intent progressView = new Intent(grid, ProgressView.class);
		progressView.putExtra("PROGRESSBAR_LABEL", grid.getString(R.string.alert_synchronizing));
		grid.startActivityForResult(progressView, 9);
		new StartSyncThread(grid).start();
	}

	/**
	 * Finds the Calendar row of the sync key table, turns its initial sync time into local time
	 * and stores in SyncSchedules.userName a yyyyMMdd date one month earlier, followed by
	 * T000000Z. If several rows are named Calendar, the last one read wins; an empty or null value
	 * changes nothing.
	 */
	final void loadInitSyncDate() {
		SyncKeyDao syncedFolder;
		syncedFolder = new SyncKeyDao(this);
		Cursor cur;

		try {
			cur = syncedFolder.queryAll("DB_EAS_SYNCKEY");

			if (cur.moveToFirst()) {
				do {
					if (cur
							.getString(
									cur.getColumnIndexOrThrow("COLLECTION_NAME"))
							.equals("Calendar")) {
						// Only the INIT_SYNC text is kept; the parsing below needs at least eight
						// leading digits in yyyyMMdd order.
						initSyncDate = cur.getString(cur
								.getColumnIndexOrThrow("INIT_SYNC")); // take
						// it as initial sync Date
					}
				} while (cur.moveToNext());
			}
			cur.close();

			if (initSyncDate != null && !initSyncDate.equals("")) {
				// convert the GMT date to local time
				initSyncDate = EasTimeZoneHelper.getInstance(cntx).formatFromZoneData(
						EasTimeZoneHelper.getInstance(cntx).parseLocalDateTime(initSyncDate), false, initSyncDate);

				tempCal = Calendar.getInstance();

				// split the date info from the string
				initialYear = Integer.parseInt(initSyncDate.substring(0, 4));
				// Calendar months are zero-based, so the two-digit month is lowered by one before
				// it is set.
				initialMonth = Integer.parseInt(initSyncDate.substring(4, 6));
				initialMonth--;
				initialDay = Integer.parseInt(initSyncDate.substring(6, 8));

				// set up the temp Calendar
				tempCal.set(initialYear, initialMonth, initialDay);

				// Moving back one month uses Calendar's rules: month 01 becomes 12 of the year
				// before, and day 31 is pulled down to the last day of the shorter month.
				tempCal.add(Calendar.MONTH, -1);

				// complete the new date string
				SyncSchedules.userName = tempCal.get(Calendar.YEAR)
						+ "";
				// Back to a one-based month for the output, so a zero-based 1 is written as 02
				// once the padding below adds the zero.
				initialMonth = tempCal.get(Calendar.MONTH);
				initialMonth++;
				if (initialMonth < 10) {
					SyncSchedules.userName += "0"; // force an extra
																// zero if less
																// that 10.
				}
				SyncSchedules.userName += initialMonth;
				initialDay = tempCal.get(Calendar.DAY_OF_MONTH);
				if (initialDay < 10) {
					SyncSchedules.userName += "0"; // force an extra
																// zero if less
																// that 10.
				}
				SyncSchedules.userName += initialDay;
				SyncSchedules.userName += "T000000Z";

				// Cleared after use, so the next call starts from the table again; a later call
				// with no Calendar row then sees null and skips the conversion.
				initSyncDate = null;
				tempCal = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			syncedFolder.close();
		}
	}

	/**
	 * Progress screen first under request code 9, then the worker; clearing syncCancelled lets
	 * showErrorDialog report failures of this run.
	 */
	final void startCalendarSync() {

		Intent progressView = new Intent(this, ProgressView.class);
		progressView.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_calendar));
		this.startActivityForResult(progressView, 9);

		EASSync.syncCancelled = false;

		Thread calSync = new SyncStartThread(this);
		calSync.start();
	}

	/**
	 * Releases only a lock that is still held, because releasing an unheld wake lock throws; any
	 * other failure is printed and ignored.
	 */
	final void releaseWakeLock() {
		try {
			if (wl != null) {
				if (wl.isHeld()) {
					wl.release();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void startEmailSync() {
		Intent progressView = new Intent(this, ProgressView.class);
		progressView.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		this.startActivityForResult(progressView, 9);

		EASSync.syncCancelled = false;

		Thread emailSync = new StartSyncThreadTwo(this);
		emailSync.start();

	}

	final void startTasksSync() {
		Intent progressView = new Intent(this,
				ProgressView.class);
		progressView.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		this.startActivityForResult(progressView, 9);

		EASSync.syncCancelled = false;

		Thread taskSync = new StartSyncThreadThree(this);
		taskSync.start();
	}

	/**
	 * Counts whole days since the stored trial start and sets daychanged and isTrialLimitExceeded
	 * for checkLicense. An empty purchase table is recreated with the current time and a count of
	 * 0, which counts as a changed day. Otherwise the saved count is replaced whenever it differs
	 * or the limit is passed.
	 */
	static void checkTrialPeriod(MenuGrid grid) {
		int savedDays = 0;
		grid.daychanged = false;
		grid.isTrialLimitExceeded = false;
		RecordCountDao purchaseDb = new RecordCountDao(grid.getApplicationContext());
		try {
			long now = Calendar.getInstance().getTimeInMillis();
			if (purchaseDb.countRecords("DB_PURCHASE") <= 0) {
				// first run: record the trial start date
				grid.daychanged = true;
				grid.isTrialLimitExceeded = false;
				purchaseDb.dropTable("DB_PURCHASE");
				purchaseDb.execSql("create table DB_PURCHASE( PRODUCT_ID TEXT, ORDER_ID TEXT ,S_DATE TEXT,NOOFDAYS TEXT,STATUS TEXT)");
				String[] columns = new String[2];
				String[] values = new String[2];
				columns[0] = "S_DATE";
				values[0] = String.valueOf(now);
				columns[1] = "NOOFDAYS";
				values[1] = "0";
				purchaseDb.insertRow("DB_PURCHASE", columns, values);
			} else {
				Cursor cursor = purchaseDb.queryAll("DB_PURCHASE");
				long startDate = 0L;
				if (cursor.moveToFirst()) {
					startDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
					savedDays = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
				}
				cursor.close();
				// Integer division drops partial days: a start 45 hours ago gives 1, and the limit
				// trips from day 30 on.
				grid.noOfDays = (int) ((now - startDate) / 86400000L);
				if (grid.noOfDays > 29) {
					grid.isTrialLimitExceeded = true;
				} else if (grid.noOfDays != savedDays) {
					grid.daychanged = true;
				}
				if (grid.daychanged || grid.isTrialLimitExceeded) {
					String[] columns = new String[1];
					String[] values = new String[1];
					columns[0] = "NOOFDAYS";
					values[0] = String.valueOf(grid.noOfDays);
					purchaseDb.updateAll("DB_PURCHASE", columns, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			purchaseDb.close();
		}
	}

	final void startContactSync() {

		Intent progressView = new Intent(this,ProgressView.class);
		progressView.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		this.startActivityForResult(progressView, 9);

		EASSync.syncCancelled = false;

		Thread contactSync = new ResetSyncThread(this);
		contactSync.start();
	}

	/**
	 * getPreferences(0) reads this activity's own private preferences; transactions are restored
	 * only until db_initialized is stored as true.
	 */
	static void restorePurchases(MenuGrid grid) {
		if (!grid.getPreferences(0).getBoolean("db_initialized", false)) {
			grid.accountDb.restoreTransactions();
		}
	}

	/**
	 * Same progress-then-thread pattern as the sync starters, with a label built from two string
	 * resources.
	 */
	static void startContactStore(MenuGrid grid) {
		Intent progressView = new Intent(grid, ProgressView.class);
		progressView.putExtra("PROGRESSBAR_LABEL",
				grid.getString(R.string.label_storing) + grid.getString(R.string.label_space_contact));
		grid.startActivityForResult(progressView, 9);
		EASSync.syncCancelled = false;
		new ContactExportThread(grid).start();
	}

	/**
	 * Queues a type 145 command for the Inbox on the command worker, so its result comes back
	 * through the handlers rather than here.
	 */
	static void runFullSync(MenuGrid grid) {
		// A partial wake lock keeps the CPU running while the queued sync works with the screen
		// off. Like the other run methods, this one releases a lock it already holds before
		// replacing it.
		grid.releaseWakeLock();
		grid.wl = ((PowerManager) grid.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		grid.wl.acquire();
		// Cleared so the next onResume skips the PIN check triggered by the sync.
		EASSync.flgCheckPin = false;
		try {
			if (grid.initSyncDone) {
				grid.initSyncDone = false;
				EASController.getInstance(grid.app);
				EASController.processBatch(grid.syncAccount, grid.mHandler1);
			}
			// messageHandler codes used by the run methods: 0, 3, 5, 7 and 9 carry an errMsg for
			// the full, folder, inbox, tasks and contacts flows, and 6, 8 and 10 carry the
			// completion message for inbox, tasks and contacts.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// A pending device wipe stops the run before any command is queued: the progress
			// screen is closed and the wake lock released.
			if (PolicyManager.deviceWipePending) {
				grid.finishActivity(9);
				grid.releaseWakeLock();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(bundle);
				msg.what = 0;
				grid.messageHandler.sendMessage(msg);
			} else {
				TaskLabels folder = new TaskLabels();
				folder.setFourth("Inbox");
				SyncCommand command = new SyncCommand();
				command.account = grid.syncAccount;
				command.replyHandler = grid.messageHandler;
				command.context = grid.app.getApplicationContext();
				command.application = grid.app;
				command.type = 145;
				command.folderId = "Inbox";
				command.collectionId = folder.getFirst();
				command.resultHandler = grid.mHandler1;
				// In this branch the wake lock is still held after return; onPause or the next run
				// method releases it.
				CommandWorker.getInstance().enqueue(command);
			}
		} catch (EasException e) {
			// On a sync error the progress screen and lock are dropped, the error is reported, and
			// the ping service is started again with START_SYNC.
			grid.finishActivity(9);
			grid.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			msg.what = 0;
			grid.messageHandler.sendMessage(msg);
			Intent intent = new Intent(grid.cntx, PingService.class);
			intent.setAction("START_SYNC");
			grid.cntx.startService(intent);
		}
	}

	/**
	 * Same steps as runFullSync but queues a type 109 command and reports with code 3; it marks a
	 * folder sync as running, which the inbox, tasks and contacts runs clear on success.
	 */
	static void runFolderSync(MenuGrid grid) {
		grid.releaseWakeLock();
		grid.wl = null;
		grid.wl = ((PowerManager) grid.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		grid.wl.acquire();
		try {
			new TaskLabels().setFourth("Inbox");
			if (grid.initSyncDone) {
				grid.initSyncDone = false;
				EASController.getInstance(grid.app);
				EASController.processBatch(grid.syncAccount, grid.mHandler1);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (PolicyManager.deviceWipePending) {
				grid.finishActivity(9);
				grid.releaseWakeLock();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(bundle);
				msg.what = 3;
				grid.messageHandler.sendMessage(msg);
			} else {
				SyncCommand command = new SyncCommand();
				command.account = grid.syncAccount;
				command.replyHandler = grid.messageHandler;
				command.context = grid.cntx;
				command.application = grid.getApplication();
				command.type = 109;
				command.resultHandler = grid.mHandler1;
				CommandWorker.getInstance().enqueue(command);
				EASSync.flgFolderSyncRunning = true;
			}
		} catch (EasException e) {
			grid.finishActivity(9);
			grid.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			msg.what = 3;
			grid.messageHandler.sendMessage(msg);
			Intent intent = new Intent(grid.cntx, PingService.class);
			intent.setAction("START_SYNC");
			grid.cntx.startService(intent);
		}
	}

	/**
	 * Runs the Inbox email sync synchronously on the calling thread, then restarts the ping
	 * service, closes the progress screen, releases the lock and reports code 6; errors from the
	 * sync controller report code 5, and any other exception is only printed.
	 */
	static void runInboxSync(MenuGrid grid) {
		try {
			PowerManager powerManager = (PowerManager) grid.getSystemService(Context.POWER_SERVICE);
			grid.releaseWakeLock();
			grid.wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			grid.wl.acquire();
			try {
				TaskLabels folder = new TaskLabels();
				folder.setFourth("Inbox");
				if (grid.initSyncDone) {
					grid.initSyncDone = false;
					EASController.getInstance(grid.app);
					EASController.processBatch(grid.syncAccount, grid.mHandler1);
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if (PolicyManager.deviceWipePending) {
					grid.finishActivity(9);
					grid.releaseWakeLock();
					bundle.putString("errMsg",
							"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
					msg.setData(bundle);
					msg.what = 5;
					grid.messageHandler.sendMessage(msg);
				} else {
					EASController.getInstance(grid.app);
					// Returns only after the sync call ends, so every step below happens after the
					// Inbox sync.
					EASController.syncEmail(grid.syncAccount, "Inbox", folder.getFirst(), grid.mHandler1);
					// pingDone is set before the service start, so the restarted ping
					// service sees it.
					PingHandler.pingDone = true;
					EASSync.flgFolderSyncRunning = false;
					Intent intent = new Intent(grid.cntx, PingService.class);
					intent.setAction("START_SYNC");
					grid.cntx.startService(intent);
					grid.finishActivity(9);
					grid.releaseWakeLock();
					bundle.putString("Msg", grid.getString(R.string.sync_completed_msg));
					msg.setData(bundle);
					msg.what = 6;
					grid.messageHandler.sendMessage(msg);
				}
			} catch (EasException e) {
				grid.finishActivity(9);
				grid.releaseWakeLock();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errMsg", e.getMessage());
				msg.setData(bundle);
				msg.what = 5;
				grid.messageHandler.sendMessage(msg);
				Intent intent = new Intent(grid.cntx, PingService.class);
				intent.setAction("START_SYNC");
				grid.cntx.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as runInboxSync but calls syncTasks, reporting 8 on success and 7 on a controller
	 * error.
	 */
	static void runCollectionSync(MenuGrid grid) {
		grid.releaseWakeLock();
		grid.wl = null;
		grid.wl = ((PowerManager) grid.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		grid.wl.acquire();
		try {
			if (grid.initSyncDone) {
				grid.initSyncDone = false;
				EASController.getInstance(grid.app);
				EASController.processBatch(grid.syncAccount, grid.mHandler1);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (PolicyManager.deviceWipePending) {
				grid.finishActivity(9);
				grid.releaseWakeLock();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(bundle);
				msg.what = 7;
				grid.messageHandler.sendMessage(msg);
			} else {
				EASController.getInstance(grid.app);
				EASController.syncTasks(grid.syncAccount, grid.mHandler1);
				PingHandler.pingDone = true;
				EASSync.flgFolderSyncRunning = false;
				Intent intent = new Intent(grid.cntx, PingService.class);
				intent.setAction("START_SYNC");
				grid.cntx.startService(intent);
				grid.finishActivity(9);
				grid.releaseWakeLock();
				bundle.putString("Msg", grid.getString(R.string.sync_completed_msg));
				msg.setData(bundle);
				msg.what = 8;
				grid.messageHandler.sendMessage(msg);
			}
		} catch (EasException e) {
			grid.finishActivity(9);
			grid.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			msg.what = 7;
			grid.messageHandler.sendMessage(msg);
			Intent intent = new Intent(grid.cntx, PingService.class);
			intent.setAction("START_SYNC");
			grid.cntx.startService(intent);
		}
	}

	/**
	 * Same flow as runInboxSync but calls syncContacts, reporting 10 on success and 9 on a
	 * controller error.
	 */
	static void runOtherCollectionSync(MenuGrid grid) {
		grid.releaseWakeLock();
		grid.wl = null;
		grid.wl = ((PowerManager) grid.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		grid.wl.acquire();
		try {
			if (grid.initSyncDone) {
				grid.initSyncDone = false;
				EASController.getInstance(grid.app);
				EASController.processBatch(grid.syncAccount, grid.mHandler1);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (PolicyManager.deviceWipePending) {
				grid.finishActivity(9);
				grid.releaseWakeLock();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(bundle);
				msg.what = 9;
				grid.messageHandler.sendMessage(msg);
			} else {
				EASController.getInstance(grid.app);
				EASController.syncContacts(grid.syncAccount, grid.mHandler1);
				PingHandler.pingDone = true;
				EASSync.flgFolderSyncRunning = false;
				Intent intent = new Intent(grid.cntx, PingService.class);
				intent.setAction("START_SYNC");
				grid.cntx.startService(intent);
				grid.finishActivity(9);
				grid.releaseWakeLock();
				bundle.putString("Msg", grid.getString(R.string.sync_completed_msg));
				msg.setData(bundle);
				msg.what = 10;
				grid.messageHandler.sendMessage(msg);
			}
		} catch (EasException e) {
			grid.finishActivity(9);
			grid.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			msg.what = 9;
			grid.messageHandler.sendMessage(msg);
			Intent intent = new Intent(grid.cntx, PingService.class);
			intent.setAction("START_SYNC");
			grid.cntx.startService(intent);
		}
	}

	/**
	 * Reads the purchased product ids, sets the billing flags from them and hands the set to
	 * LicenseUpdateRunnable on mHandler's thread. flgBilling starts false and turns true for
	 * either known id. If both ids appear, the later row decides dirty: gapp_lic then ad_gapp
	 * leaves it true, the reverse leaves it false.
	 */
	static void loadOwnedItems(MenuGrid grid) {
		EASSync.flgBilling = false;
		Cursor cursor = grid.purchaseDatabase.queryPurchasedItems();
		if (cursor != null) {
			Set items = new HashSet();
			try {
				int idColumn = cursor.getColumnIndexOrThrow("_id");
				while (cursor.moveToNext()) {
					String productId = cursor.getString(idColumn);
					items.add(productId);
					if (productId.equalsIgnoreCase("gapp_lic")) {
						EASSync.flgBilling = true;
						SyncSchedules.fullLicense = true;
						SyncSchedules.dirty = false;
						iPayExpires = 1;
						// The full license needs no further checks for this row, so the ad product
						// test is skipped.
						continue;
					}
					if (productId.equalsIgnoreCase("ad_gapp")) {
						EASSync.flgBilling = true;
						SyncSchedules.dirty = true;
					}
				}
			} finally {
				// Closed even if a row read throws, before the result is posted.
				cursor.close();
			}
			if (grid.mHandler != null) {
				grid.mHandler.post(new LicenseUpdateRunnable(grid, items));
			}
		}
	}

	/**
	 * Queries the device status only while no purchase is known, then maps the reply to flags. A
	 * purchase-valid reply sets flgBilling; an AuthFailed or TrialExpired reply clears
	 * flgTrialCheck and pendingFlag. Any exception, an unknown reply or a skipped query leaves the
	 * status as an empty string, which matches nothing and keeps flgTrialCheck true.
	 */
	public final void checkLicense() {

		EASSync.flgTrialCheck = true;
		String crnt_status = "";
		try {
			if (!EASSync.flgBilling) {
				SyncSchedules.dirty = true;

				EASController.getInstance(getApplication());
				crnt_status = EASController.getDeviceInfo(iPayExpires);

			}

		} catch (EasException e) {
		} catch (Exception e) {
		}
		// Set before the reply is examined; only the two refusal replies clear it again.
		SyncSchedules.pendingFlag = true;

		if (crnt_status != null) {
			if (crnt_status.trim().equalsIgnoreCase(
					"OK|Success|Enabled|PurchaseValid|")) {
				EASSync.flgBilling = true;
				EASSync.flgTrialCheck = true;
				SyncSchedules.dirty = true;
				SyncSchedules.pendingFlag = true;
			} else if (crnt_status.trim().equalsIgnoreCase(
					"OK|Success|Enabled|AuthFailed|")
					|| crnt_status.trim().equalsIgnoreCase(
							"OK|Success|Disabled|TrialExpired|")) {

				EASSync.flgTrialCheck = false;
				SyncSchedules.pendingFlag = false;

			}
		}
		// Dialog messages go out only when the day count changed, the trial is over or the server
		// refused the trial. Code 14 offers a purchase during a valid trial. Code 13 reports the
		// expired or refused state.
		if (daychanged || isTrialLimitExceeded || EASSync.flgTrialCheck == false) {
			// Offer to buy: the trial is running and no purchase is known, only when the buy
			// dialog flag is set and the call did not start from a menu tap.
			if ((!isTrialLimitExceeded && EASSync.flgTrialCheck)) {
				if ((!EASSync.flgBilling && EASSync.flgShowBuyDialog == true)
						&& (!EASSync.flgFromInsideApp)) {
					Message msg = Message.obtain();
					msg.what = 14;
					messageHandler.sendMessage(msg);
				}
			} else {
				// Trial over or refused: dirty is raised and code 13 is sent unless the check runs
				// during in-app navigation.
				SyncSchedules.dirty = true;
				if (!EASSync.flgFromInsideApp) {
					Message msg = Message.obtain();
					msg.what = 13;
					messageHandler.sendMessage(msg);
				}

			}
		}

	}

	/**
	 * Shown only when the user has not cancelled the sync, so a cancelled run does not end with an
	 * error popup; the OK listener gets the title.
	 */
	final void showErrorDialog(String errMsg, String title) {
		if (!EASSync.syncCancelled) {
			new AlertDialog.Builder(cntx)
					.setTitle(title)
					.setMessage(errMsg)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DayViewClickListener(this, title))
					.create().show();
		}
	}

	/**
	 * Handles child screens closing. The lock flag stays set only after the PIN screen, request
	 * 25. A pending device wipe closes the menu before any per-request handling, and any exception
	 * is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		SyncSchedules.isLocked = true;
		try {
			// Cleared so the onResume that follows this result does not ask for the PIN again
			// after a child screen.
			EASSync.flgCheckPin = false;
			if (requestCode != 25) {
				SyncSchedules.isLocked = false;
			}
			if (PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception m) {
				}
				finish();
			} else {

				switch (requestCode) {
				case 0:
				case 3:
					EmailExpList.pageNumber = 1;
					// Also closes any child still open under request 33.
					finishActivity(33);
					// kill the activity if wipe is pending
					if (PolicyManager.deviceWipePending) {
						finish();
					}
					break;
				case 1:
					// Request 1 is shared by contacts and calendar, so both screens' cached data
					// is dropped.
					CalendarCache.cachedEvents = null;
					SyncSchedules.isRunning = false;
					ContactList.searchResults = null;
					ContactList.selectedContact = null;
					ContactList.displayedNames = null;
					// reset the flag before closing
					if (PolicyManager.deviceWipePending) {
						PolicyManager.deviceWipePending = false;
						finish();
					}
					break;
				case 4:
					// Request 4 recomputes the calendar start date in SyncSchedules.userName.
					loadInitSyncDate();
					break;
				case 5:
					if (PolicyManager.deviceWipePending) {
						PolicyManager.deviceWipePending = false;
						finish();
					}
					break;
				case 7:
					if (PolicyManager.deviceWipePending) {
						// reset the flag before closing
						PolicyManager.deviceWipePending = false;
						finish();
					} else {
						// Shown once per account save: the flag is cleared before the toast so it
						// is not shown again.
						if (AccountSaveSuccess.syncPending == true) {
							AccountSaveSuccess.syncPending = false;
							Toast msg = Toast.makeText(getBaseContext(),
									R.string.sync_completed_msg,
									Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
							msg.show();
						}
					}
					// Display error details
					if (data != null) {
						// A settings screen that failed returns PROCESS_ERROR with ERROR_MSG,
						// shown here in an error dialog.
						if (data.getBooleanExtra("PROCESS_ERROR", false)) {
							AlertDialog errorDialog = new AlertDialog.Builder(
									cntx)
									.setTitle(R.string.error_label)
									.setMessage(data.getStringExtra("ERROR_MSG"))
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton(
											android.R.string.ok,
											new DismissClickListener(
													this))
									.create();
							errorDialog.show();
						}
					}
					break;
				case 33:
					finishActivity(33);
					// kill the activity if wipe is pending
					if (PolicyManager.deviceWipePending) {
						finish();
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Sends the user to account setup when no account exists; otherwise sets up billing, picks
		// the layout from the screen size, reads the account, fills the grid and handles start
		// extras. Both data objects opened at the top are closed in the finally block.
		super.onCreate(savedInstanceState);
		AccountSettingsDb accountsdb = new AccountSettingsDb(
				this);
		SyncKeyDao syncedFolder = new SyncKeyDao(
				this);
		cntx = this;
		app = getApplication();

		try {
			// Without an account the account setup opens in its new-account mode (ACTION 6)
			// instead of the menu.
			RecordCountDao accountRows = new RecordCountDao(this);
			// This separate counter is closed right away, before any return path below.
			int accountCount = accountRows.countRecords("DB_EAS_ACCOUNT");
			accountRows.close();
			// ACTION 6 opens the setup screen for a new account; returning here skips the rest,
			// and the finally block still closes both data objects.
			if (accountCount <= 0) {
				Intent setup = new Intent(this, com.galmeren.gapp.ui.activity.account.AccountSettings.class);
				setup.putExtra("ACTION", 6);
				startActivity(setup);
				finish();
				return;
			}

			// Queued on the main looper, so message 15 is handled after onCreate returns and the
			// layout exists.
			messageHandler.sendEmptyMessage(15);
			mHandler = new Handler();
			cb = new MailHeaderAdapter(this, mHandler);
			accountDb = new BillingService();
			accountDb.setContext(this);
			purchaseDatabase = new DatabaseHelper(this);
			// The billing listener is also registered in onStart and removed in onStop and
			// onDestroy.
			BillingRegistry.register(cb);
			// Without billing support the cannot-connect dialog is shown, but startup continues.
			if (!accountDb.checkBillingSupported()) {
				showDialog(DIALOG_CANNOT_CONNECT_ID);
			}

			EASSync.flgCheckPin = false;
			SyncSchedules.isLocked = true;

			// Back increments the menu counter, so reaching 2 or a pending wipe closes the menu;
			// finish only schedules that, and the rest of onCreate still runs.
			if (EASSync.iMenuCounter == 2 || PolicyManager.deviceWipePending) {
				SyncSchedules.isLocked = false;
				finish();
			}

			if (AccountSaveSuccess.syncPending == true) {
				AccountSaveSuccess.syncPending = false;
				Toast msg = Toast.makeText(getBaseContext(),
						R.string.sync_completed_msg, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				msg.show();

				// After a saved account the user is also asked whether contacts should go to the
				// device's own contact list.
				showDialog(SEND_PRODUCT_INFO);
			}

			// Width and height follow the current rotation, so a screen rotated either way is
			// treated the same.
			screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindow().getWindowManager()
					.getDefaultDisplay().getHeight();

			// larger screens get the netbook home menu
			if ((screenWidth > 480 && screenHeight > 320)
					|| (screenWidth > 320 && screenHeight > 480)) {
				// 800x480 or 480x800 passes one of the two size tests and gets the netbook layout;
				// 480x320 and 320x480 fail both.
				this.setContentView(R.layout.menu_netbook);
			} else {
				this.setContentView(R.layout.menu);
				if (getWindow().getWindowManager()
						.getDefaultDisplay().getHeight() > getWindow()
						.getWindowManager().getDefaultDisplay()
						.getWidth()) {
					// On the small layout held upright, the title gets a 20 pixel bottom margin.
					TextView title = (TextView) findViewById(R.id.lblHomeTitle);
					RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) title
							.getLayoutParams();
					relParams.bottomMargin = 20;
					title.setLayoutParams(relParams);
				}
			}

			// Only the account type is read here, because useAltSyncList must be known before any
			// dialog is built; loadAccountFromDb below reads the full row.
			Cursor accountCursor = accountsdb.queryAll("DB_EAS_ACCOUNT");
			accountCursor.moveToFirst();
			syncAccount.setAccountType(accountCursor
					.getShort(accountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			accountCursor.close();
			// these account types use the shorter menu and sync list
			useAltSyncList = (syncAccount.getAccountType() == 14
					|| syncAccount.getAccountType() == 16 || syncAccount
					.getAccountType() == 15);

			// Data loading runs on its own thread, so onCreate does not wait for it.
			new Thread(new InitDataRunnable(this)).start();

			GridView gridview = (GridView) findViewById(R.id.menugrid);

			// Its ScreenReceiver is used as the grid adapter; the grid item listener then leads to
			// openMenuItem.
			ScreenReceiver cameraReceiver = new ScreenReceiver(
					this.cntx);

			gridview.setAdapter(cameraReceiver);

			gridview.setOnItemClickListener(new ItemClickListener(this));

			Cursor usercur = syncedFolder.queryAll("DB_EAS_SYNCKEY");

			int syncCount = usercur.getCount();
			usercur.close();

			loadAccountFromDb();

			// Code 12 tells the user that an initial sync is running.
			if (syncCount == 0) {
				// display a dialog indicating that an initial sync is
				// occurring.
				messageHandler.sendEmptyMessage(12);
			}

			// A start from a ping with ACTION "PING" opens the inbox at once with request code 0.
			if (this.getIntent() != null) {
				if (this.getIntent().getStringExtra("ACTION") != null) {
					if (this.getIntent().getStringExtra("ACTION")
							.equalsIgnoreCase("PING")) {
						EmailExpList.currentFolder = "tab_inbox";
						Intent intent = new Intent(this.cntx,
								EmailExpList.class);
						intent.putExtra("ACTION", "PING");
						startActivityForResult(intent, 0);
					}

				}

			}
			// Display error details
			if (this.getIntent() != null) {
				// A caller may pass PROCESS_ERROR and ERROR_MSG to have an error shown as the menu
				// opens.
				if (this.getIntent().getBooleanExtra("PROCESS_ERROR", false)) {
					AlertDialog errorDialog = new AlertDialog.Builder(this.cntx)
							.setTitle(R.string.error_label)
							.setMessage(
									this.getIntent().getStringExtra("ERROR_MSG"))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok,
									new ProcessErrorDismissListener(this))
							.create();
					errorDialog.show();
				}
			}

		} finally {

			accountsdb.close();
			syncedFolder.close();
		}

	}

	/**
	 * Builds each dialog the first time its id is shown; Activity keeps it for later calls, and
	 * onPrepareDialog refreshes the manual sync checks. An exception leaves the result null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dl = null;

		try {
			switch (id) {
			case DIALOG_UNLICENSED_TRIALEXPIRE_ID:
				dl = new AlertDialog.Builder(this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setMessage(R.string.unlicensed_dialog_body)
						.setPositiveButton(R.string.buy_button,
								new MarketLinkClickListener(this))
						.setNegativeButton(R.string.quit_button,
								new ExitClickListener(
										this)).create();
				break;
			case DIALOG_UNLICENSED_ID:
				dl = new AlertDialog.Builder(this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setMessage(R.string.unlicensed_dialog_body)
						.setPositiveButton(R.string.buy_button,
								new MarketExitClickListener(this))
						.setNegativeButton(R.string.quit_button,
								new FinishClickListener(this)).create();
				break;
			case DIALOG_MANUAL_SYNC:
				// The account types 14, 15 and 16 get the shorter sync list; which entries are
				// checked comes from onPrepareDialog, not from the null here.
				dl = new AlertDialog.Builder(cntx)
						.setTitle(R.string.sync_now)
						.setMultiChoiceItems(
								useAltSyncList ? R.array.what_to_sync_zl
										: R.array.what_to_sync, null,
								new SelectAllChoiceListener(this))
						.setPositiveButton(R.string.ok_button,
								new SyncCollectionClickListener(this))
						.setNegativeButton(R.string.cancel_button,
								new NoOpClickListener(this))
						.create();

				break;
			case DIALOG_CANNOT_CONNECT_ID:

				dl = createInfoDialog(R.string.cannot_connect_title,
						R.string.cannot_connect_message);
				break;
			case DIALOG_BILLING_NOT_SUPPORTED_ID:

				dl = createInfoDialog(R.string.billing_not_supported_title,
						R.string.billing_not_supported_message);

				break;
			case DIALOG_UNLICENSED_LIC_ID:

				// Both purchase dialogs set PKey to "gapp_lic" while they are built.
				PKey = "gapp_lic";
				dl = new AlertDialog.Builder(this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setMessage(
								R.string.unlicensed_dialog_cons_billingbody)
						.setPositiveButton(R.string.buylic_button,
								new AdKeyCheckClickListener(this))
						.setNeutralButton(R.string.ad_button,
								new AdGappCheckClickListener(this))
						.setNegativeButton(R.string.quit_button,
								new FinishDialogClickListener(
										this)).setOnKeyListener(new ConsumeKeyListener(this))
						.setCancelable(false).create();
				break;
			case DIALOG_BUY_FIRST_ID:

				PKey = "gapp_lic";
				dl = new AlertDialog.Builder(this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setMessage(
								R.string.unlicensed_dialog_cons_billingbody)
						.setPositiveButton(R.string.buylic_button,
								new AdCheckDialogClickListener(this))
						.setNeutralButton(R.string.ad_button,
								new AdGappDialogClickListener(this))
						.setNegativeButton(R.string.buylater_button, null)
						.setCancelable(true).create();
				break;
			case SEND_PRODUCT_INFO:

				dl = new AlertDialog.Builder(this)
						.setTitle(R.string.addtonative_dialog_title)
						.setMessage(R.string.addtodevicecontacts_text)
						.setPositiveButton(R.string.yes_button,
								new ContactSyncDisableListener(this))
						.setNegativeButton(R.string.no_button,
								new ContactSyncOffListener(this))
						.setCancelable(true).create();
				break;
			default:
				break;
			}

		} catch (Exception ex) {
		}
		return dl;
	}

	/**
	 * Unregisters the billing listener and the screen receiver, each in its own try so one failure
	 * does not skip the other steps, then calls super and releases the purchase database and
	 * billing service.
	 */
	@Override
	protected void onDestroy() {

		try {
			// Clears the lock only when the last pause was not a finishing one; the unregister
			// step below clears it in both cases.
			if (!isFinish) {
				SyncSchedules.isLocked = false;
			}
			try {
				BillingRegistry.unregister();
			} catch (Exception e) {
			}
			try {
				SyncSchedules.isLocked = false;

				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}

			if (licenseChecker != null) {
				licenseChecker.a();
				licenseChecker = null;
			}

		} catch (Exception e) {
		}

		super.onDestroy();

		if (purchaseDatabase != null) {
			purchaseDatabase.close();
		}
		if (accountDb != null) {
			accountDb.unbind();
		}

	}

	/**
	 * Back clears the shared calendar, contact and ping account caches, stores the time as the
	 * last sync time and increments the menu counter that onCreate compares with 2; the key still
	 * goes to super, so the activity closes as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_HOME:
			EASSync.flgFromInsideApp = false;
			break;

		case KeyEvent.KEYCODE_BACK:
			try {
				EASSync.flgFromInsideApp = false;
				tempCal = Calendar.getInstance();

				SyncSchedules.lastSyncTime = tempCal.getTimeInMillis();

				SyncSchedules.isLocked = false;

				PingService.accounts = null;
				CalendarCache.allEvents = null;
				CalendarCache.rangeEnd = null;
				CalendarCache.rangeStart = null;
				CalendarCache.cachedEvents = null;
				CalendarCache.allDayEvents = null;
				CalendarCache.spanTable = null;
				CalendarCache.spanBusyTable = null;
				CalendarCache.eventTable = null;
				CalendarCache.busyTable = null;
				CalendarCache.exceptions = null;
				CalendarCache.mainEvents = null;
				ContactReferenceLoader.contacts = null;

				EASSync.flgCheckPin = false;
				EASSync.iMenuCounter++;

				// Done inside the same try, so an unregister failure only skips itself, the
				// cleanup above having already run.
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * All onPause path to stop alerts and cleanup.
	 */
	@Override
	protected void onPause() {
		// onUserLeaveHint runs before onPause when the user leaves for another app, so a leave
		// keeps controller sync off and only resets the hint; any other pause turns it back on.
		super.onPause();

		isFinish = this.isFinishing();

		if (!userLeaving) {
			EASController.syncEnabled = true;
		} else {
			userLeaving = false;
		}

		// Asks the next onResume to check the PIN; a result from a child screen clears it first,
		// since onActivityResult runs before onResume.
		EASSync.flgCheckPin = true;
		// record the system time at pause.
		Calendar pauseCal = Calendar.getInstance();
		pauseCal.setTime(pauseCal.getTime());
		onPause = pauseCal.getTimeInMillis();

		// Any run method's lock is released at pause, including one still held by a queued
		// command.
		releaseWakeLock();
	}

	/**
	 * Sets the manual sync checks each time the dialog is shown, from the stored COLLECTION
	 * setting. Index 0 is the all item and 1 to 4 are email, contacts, calendar and tasks. A read
	 * failure is printed and leaves the checks from the last showing.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_MANUAL_SYNC:
			AccountSettingsDb accountsdb2 = new AccountSettingsDb(this);
			try {
				Cursor iirCursor = accountsdb2.queryAll("DB_EAS_SETTINGS");
				iirCursor.moveToFirst();
				String whatToSync = iirCursor.getString(iirCursor
						.getColumnIndexOrThrow("COLLECTION"));
				iirCursor.close();
				// The setting is a comma list; "EMAIL,CALENDAR" checks indexes 1 and 3 and leaves
				// the all item clear.
				String[] spWhatToSync = whatToSync.split(",");

				boolean[] selections = new boolean[5];

				if (selectAllByDefault) {
					for (int i = 0; i < spWhatToSync.length; i++) {
						if (spWhatToSync[i].equalsIgnoreCase("EMAIL")) {
							selections[1] = true;
						} else if (spWhatToSync[i].equalsIgnoreCase("CONTACT")) {
							selections[2] = true;
						} else if (spWhatToSync[i]
								.equalsIgnoreCase("CALENDAR")) {
							selections[3] = true;
						} else if (spWhatToSync[i].equalsIgnoreCase("TASKS")) {
							selections[4] = true;
						}

					}

					// All is checked when all four are on, or, on the shorter list, when email,
					// contacts and calendar are: "EMAIL,CONTACT,CALENDAR" there checks indexes 0
					// to 3.
					if (selections[1] == true && selections[2] == true
							&& selections[3] == true && selections[4] == true) {
						selections[0] = true;
					} else if (useAltSyncList == true
							&& selections[1] == true && selections[2] == true
							&& selections[3] == true) {
						selections[0] = true;
					}

				} else {
					// Without saved defaults every item starts checked.
					selections = new boolean[] { true, true, true, true, true };
				}

				ListView listView = ((AlertDialog) dialog).getListView();

				// Only as many items as the list holds are set, so the shorter list ignores the
				// fifth flag.
				for (int j = 0; j < listView.getCount(); j++) {
					listView.setItemChecked(j, selections[j]);
				}
			} catch (Exception e1) {

				e1.printStackTrace();
			} finally {
				accountsdb2.close();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Registers the screen receiver, then, when a PIN is set and a check was asked for, decides
	 * from the account's timing settings whether to open the PIN screen with request code 25. The
	 * check flag is cleared first, so one resume asks at most once.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter i = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, i);
		IntentFilter k = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, k);
		if (flgLocking && EASSync.flgCheckPin) {
			EASSync.flgCheckPin = false;

			AccountSettingsDb accountsdb3 = new AccountSettingsDb(
					this);
			try {
				Cursor securitycursor = accountsdb3.queryAll("DB_EAS_ACCOUNT");
				securitycursor.moveToFirst();

				String oldDay = securitycursor.getString(securitycursor
						.getColumnIndexOrThrow("LAST_LOGIN"));

				int pauseTime = securitycursor.getInt(securitycursor
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactivePause = securitycursor.getInt(securitycursor
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = securitycursor.getString(securitycursor
						.getColumnIndexOrThrow("SERVER_TYPE"));

				long pauseTimeMs = 0;

				// A positive inactivity time wins over the remember-PIN setting; only 1, 3 and 5
				// are taken as minutes from that setting.
				if (inactivePause > 0) {
					// take inactive time
					if (serverType.equals("2.5")) {
						// For protocol 2.5 the inactivity time is in minutes, so 5 gives 300000
						// ms; for any other version 5 gives 5000 ms.
						pauseTimeMs = inactivePause * 60 * 1000;// allow time
					} else {
						pauseTimeMs = inactivePause * 1000;// allow time
					}
				} else if (pauseTime == 1 || pauseTime == 3 || pauseTime == 5) {
					// take set up time
					pauseTimeMs = pauseTime * 60 * 1000;// allow time
				}

				securitycursor.close();

				Calendar resumeCal = Calendar.getInstance();

				// Milliseconds since the last onPause; with no pause yet onPause is 0 and the gap
				// is the whole clock time.
				long timeDiff = resumeCal.getTimeInMillis() - onPause;

				if (pauseget) {
					pauseget = false;
					// && binds before ||: a positive inactivity time asks once the gap reaches it,
					// and an inactivity time of -1 asks only for remember-PIN values 1, 3 or 5
					// once the gap reaches them.
					if (inactivePause > 0 && timeDiff >= pauseTimeMs
							|| inactivePause == -1 && timeDiff >= pauseTimeMs
							&& (pauseTime == 1 || pauseTime == 3 || pauseTime == 5)) {
						EASSync.flgPinRequested = true;
						// A threshold of -1 is replaced by 3 before the PIN screen opens; any
						// other value is kept.
						if (EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.iPinMode = 1;
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}
				} else if (pauseTime == 0
						|| pauseTime == 24
						&& !oldDay.equals(String.valueOf(resumeCal
								.get(Calendar.DAY_OF_MONTH)))
						|| timeDiff >= pauseTimeMs
						&& (pauseTime == 1 || pauseTime == 3 || pauseTime == 5)) {
					// request the PIN based on the account's setting
					EASSync.flgPinRequested = true;
					// Without pauseget, remember-PIN 0 always asks, 24 asks when LAST_LOGIN
					// differs from today's day of month, and 1, 3 or 5 ask once that many minutes
					// have passed, for example 3 after 180000 ms.
					if (EASSync.deviceWipeThreshold == -1) {
						EASSync.deviceWipeThreshold = 3;
					}
					EASSync.iPinMode = 1;
					startActivityForResult(new Intent(this, PausePinEntry.class), 25);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				accountsdb3.close();
			}
		}
	}

	/**
	 * Coming back from in-app navigation skips this, so only a fresh start registers the billing
	 * listener again and starts the refresh thread.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		if (!EASSync.flgFromInsideApp) {
			BillingRegistry.register(cb);
			new Thread(new RefreshRunnable(this)).start();
		}
	}

	/**
	 * Paired with onStart; the try covers the case where the listener was not registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			BillingRegistry.unregister();
		} catch (Exception e) {
		}
	}

	/**
	 * Static, so the hint reaches onPause of this or any later instance; onPause resets it after
	 * one use.
	 */
	private static boolean userLeaving = false;

	/**
	 * Stops controller sync as soon as the user leaves for another app; onPause keeps it stopped
	 * for this pause.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		userLeaving = true;
		EASController.syncEnabled = false;
	}

	/**
	 * Set in onCreate for account types 14, 15 and 16 and read by onCreateDialog and
	 * onPrepareDialog.
	 */
	boolean useAltSyncList = false;

	/** what to sync dialog IDs. */

	static final int DIALOG_UNLICENSED_TRIALEXPIRE_ID = 0;
	static final int DIALOG_UNLICENSED_ID = 1;
	/**
	 * Only the manual sync id is refreshed in onPrepareDialog; the other ids keep the dialog built
	 * the first time.
	 */
	static final int DIALOG_MANUAL_SYNC = 2;
	static final int DIALOG_CANNOT_CONNECT_ID = 3;
	static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 4;
	static final int DIALOG_UNLICENSED_LIC_ID = 5;
	static final int DIALOG_BUY_FIRST_ID = 6;
	static final int SEND_PRODUCT_INFO = 7;

	/**
	 * When true, onPrepareDialog checks only the collections stored in settings; when false it
	 * checks every item.
	 */
	boolean selectAllByDefault = true;

}
