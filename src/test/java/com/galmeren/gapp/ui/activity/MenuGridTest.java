/*
 * Robolectric tests that drive the launcher activity EASSync and the MenuGrid it opens, against an
 * account written straight into the app's databases by account(). setUp resets the static flags
 * that the activities and BillingService read, so what one test leaves behind cannot decide
 * another's result. Trial state lives in a DB_PURCHASE row: trialStarted seeds it and countedDays
 * reads it back. The menu shows its prompts from worker threads, so awaitDialog polls the main
 * looper until one appears. The billing tests bind a MarketBillingService to the billing intent
 * and use requests() to read the request Bundles it has received.
 */
package com.galmeren.gapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.vending.billing.MarketBillingService;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.RecordCountDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.account.AccountSaveSuccess;
import com.galmeren.gapp.ui.activity.account.AccountSettings;
import com.galmeren.gapp.ui.activity.account.Help;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;
import com.galmeren.gapp.ui.activity.account.QuickMessagesView;
import com.galmeren.gapp.ui.activity.account.SettingsExpList;
import com.galmeren.gapp.ui.activity.calendar.CalendarDayView;
import com.galmeren.gapp.ui.activity.contact.ContactList;
import com.galmeren.gapp.ui.activity.contact.SearchGAL;
import com.galmeren.gapp.ui.activity.email.EmailExpList;
import com.galmeren.gapp.ui.activity.tasks.TaskExpList;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: menu grid, account setup, trial days and prompts, PIN lock on return, buy. */
@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {

	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000. Because it is a long, daysAgo * DAY is
	 * computed in long, so 31 days does not overflow an int.
	 */
	private static final long DAY = 86400000L;
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// no licence server here: the trial alone decides
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// These static fields outlive a single activity. A purchase or a PIN check in an earlier
		// test would otherwise leave flgBilling or flgCheckPin set for this one.
		EASSync.flgFromInsideApp = false;
		EASSync.flgBilling = false;
		EASSync.flgCheckPin = false;
		EASSync.iMenuCounter = 0;
		PolicyManager.deviceWipePending = false;
		AccountSaveSuccess.syncPending = false;
		BillingService.marketBillingService = null;
		// The request queues and the received list are emptied so that the counts in requests(),
		// such as exactly one RESTORE_TRANSACTIONS, see only this test's traffic.
		BillingService.pendingRequests.clear();
		BillingService.requestMap.clear();
		MarketBillingService.received.clear();
	}

	@After
	public void tearDown() {
		// the market stand-in bound here must not answer other tests
		BillingService.marketBillingService = null;
		BillingService.pendingRequests.clear();
		BillingRegistry.unregister();
	}

	/**
	 * Writes one EAS account whose PIN and CONFIRM_PIN are both the given pin, settings that sync
	 * all four collections, and one sync key row per collection. An empty pin gives an account
	 * with no PIN lock on return, as noPinNoLockOnReturn shows.
	 */
	private void account(String pin) {
		AccountSettingsDb db = new AccountSettingsDb(app);
		// The test app starts with an empty database, so the tables must exist before any row is
		// inserted.
		db.createAllTables();
		db.insertAccount("DB_EAS_ACCOUNT", new String[] { "SERVER_NAME", "SSL", "USERNAME", "PASSWORD", "DOMAIN",
				"EMAIL", "PIN", "CONFIRM_PIN", "SERVER_TYPE", "POLICY", "IGNORE_SSL", "ACCOUNT_TYPE", "REMEMBER_PIN",
				"INACTIVE_TIME", "LAST_LOGIN" }, new String[] { "127.0.0.1", "0", "user", "pw", "dom", "user@dom",
				pin, pin, "12.1", "0", "0", "0", "0", "0", "1" });
		db.insertAccount("DB_EAS_SETTINGS", new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "REMINDERS" },
				new String[] { "EMAIL,CONTACT,CALENDAR,TASKS", "1", "1", "1" });
		db.close();
		SyncKeyDao keys = new SyncKeyDao(app);
		keys.createTable();
		String[] names = { "Inbox", "Contacts", "Calendar", "Tasks" };
		// Collection ids run from i + 1, so Inbox through Tasks get ids 1 to 4, each with the same
		// key.
		for (int i = 0; i < names.length; i++) {
			keys.insertRow("DB_EAS_SYNCKEY", new String[] { "COLLECTION_ID", "COLLECTION_NAME", "COLLECTION_KEY" },
					new String[] { String.valueOf(i + 1), names[i], "5" });
		}
		keys.close();
	}

	/** A trial that started the given number of days ago, last counted the day before. */
	private void trialStarted(int daysAgo) {
		RecordCountDao db = new RecordCountDao(app);
		// The test creates the table itself with every column as TEXT, so the start time and the
		// day count are stored and compared as strings.
		db.execSql("create table DB_PURCHASE( PRODUCT_ID TEXT, ORDER_ID TEXT ,S_DATE TEXT,NOOFDAYS TEXT,STATUS TEXT)");
		// For daysAgo 10: S_DATE is now minus 10 days minus one more minute, so at least 10 whole
		// days have passed when the menu reads it, and NOOFDAYS is "9". The menu is then expected
		// to raise the count to "10".
		db.insertRow("DB_PURCHASE", new String[] { "S_DATE", "NOOFDAYS" },
				new String[] { String.valueOf(System.currentTimeMillis() - daysAgo * DAY - 60000), String.valueOf(daysAgo - 1) });
		db.close();
	}

	/**
	 * Reads NOOFDAYS from the first DB_PURCHASE row. It expects the table to exist and to hold a
	 * row; the menu creates that row on first start.
	 */
	private String countedDays() {
		RecordCountDao db = new RecordCountDao(app);
		Cursor c = db.queryAll("DB_PURCHASE");
		c.moveToFirst();
		String days = c.getString(c.getColumnIndexOrThrow("NOOFDAYS"));
		c.close();
		db.close();
		return days;
	}

	/** Runs the main looper until the menu's worker threads have shown a dialog. */
	private static AlertDialog awaitDialog() throws InterruptedException {
		return awaitDialog(null);
	}

	/** The same, for a dialog whose positive button reads the given text. */
	private static AlertDialog awaitDialog(String positive) throws InterruptedException {
		// Up to 250 rounds, each running the main looper's queue and then sleeping 20 ms, give the
		// worker threads about five seconds. A dialog counts only while it is showing and, when
		// positive is given, only if its positive button has that text, so an earlier dialog is
		// skipped. Returns null on timeout.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && (positive == null
					|| positive.equals(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString())))
				return dialog;
			Thread.sleep(20);
		}
		return null;
	}

	private static void bindMarketStandIn() {
		// Any bindService call for the billing action in the market package is answered with the
		// binder of a MarketBillingService built by Robolectric. BillingService's requests then
		// land in that service's received list.
		Intent bind = new Intent(BillingService.BIND_ACTION).setPackage(BillingService.MARKET_PACKAGE);
		MarketBillingService market = Robolectric.setupService(MarketBillingService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "MarketBillingService"), market.onBind(bind));
	}

	/**
	 * Collects ITEM_ID from each received Bundle whose BILLING_REQUEST equals type, in arrival
	 * order. String.valueOf turns a missing ITEM_ID into "null", so such a request is still
	 * counted. The list is iterated under its own monitor.
	 */
	private static List<String> requests(String type) {
		List<String> items = new ArrayList<String>();
		synchronized (MarketBillingService.received) {
			for (Bundle b : MarketBillingService.received)
				if (type.equals(b.getString("BILLING_REQUEST")))
					items.add(String.valueOf(b.getString("ITEM_ID")));
		}
		return items;
	}

	@Test
	public void startShowsGridOpensEachScreenAndCountsTheTrial() throws Exception {
		account("");
		// setup() runs create, start and resume, so the grid and its adapter are built before the
		// cells are read.
		MenuGrid grid = Robolectric.buildActivity(MenuGrid.class).setup().get();
		GridView menu = (GridView) grid.findViewById(R.id.menugrid);
		ListAdapter cells = menu.getAdapter();
		String[] labels = { "Email", "Contacts", "Calendar", "Tasks", "Sync now", "GAL search", "Quick messages",
				"Alerts", "Settings", "Help" };
		// The grid has ten cells, in exactly this label order. The screens array below depends on
		// that order.
		assertEquals(labels.length, cells.getCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], cells.getItem(i));

		// first start: the trial starts at day 0 and the buy prompt is offered
		AlertDialog prompt = awaitDialog();
		// On first start the counted days are "0" and the prompt offers the buy button.
		assertEquals(grid.getString(R.string.buylic_button), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("0", countedDays());
		// The prompt is dismissed with its negative button before the menu cells are clicked.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// Indexed like the labels. The null entry is Sync now, which opens a chooser dialog
		// instead of an activity.
		Class<?>[] screens = { EmailExpList.class, ContactList.class, CalendarDayView.class, TaskExpList.class, null,
				SearchGAL.class, QuickMessagesView.class, AlertStatus.class, SettingsExpList.class, Help.class };
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			// The main looper must run before getNextStartedActivity, so that any work the click
			// posted has started its activity.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(grid).getNextStartedActivity();
			if (screens[i] == null) {
				// Sync now asks what to sync
				assertNull(next);
				AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(choose.isShowing());
				// The chooser's list has five entries. Only the count is checked here.
				assertEquals(5, choose.getListView().getCount());
				choose.dismiss();
			} else {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
	}

	/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity, then the menu it opens. */
	private MenuGrid launch() {
		// The launch intent is resolved from the manifest's MAIN/LAUNCHER entry, so the assert
		// below checks that EASSync is the activity the launcher starts.
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		EASSync start = Robolectric.buildActivity(EASSync.class, main).setup().get();
		assertEquals(EASSync.class.getName(), main.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// EASSync finishes itself after starting the menu. The intent it started is reused to
		// build the MenuGrid the launcher would show.
		return Robolectric.buildActivity(MenuGrid.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	@Test
	public void launcherOpensTheMenu_againAfterBackingOut() {
		account("");
		// Two rounds of launching and backing out, then a third launch, check that leaving with
		// Back does not stop a later start from showing the menu.
		for (int i = 0; i < 2; i++) {
			MenuGrid grid = launch();
			assertFalse(grid.isFinishing());
			assertSame(app, EASSync.application);
			// Back is sent as a down event and then an up event, like a real key press; the grid
			// must be finishing afterwards.
			grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(grid.isFinishing());
		}
		assertFalse(launch().isFinishing());
	}

	@Test
	public void trialDaysAreCountedOnALaterDay() throws Exception {
		account("");
		// NOOFDAYS is stored as "9" with ten days elapsed, so the menu has a day to count and must
		// bring the total to "10".
		trialStarted(10);
		Robolectric.buildActivity(MenuGrid.class).setup();
		AlertDialog prompt = awaitDialog();
		assertEquals("10", countedDays());
		// The prompt shown on this counted day carries a neutral button with the ad_button text.
		assertEquals(app.getString(R.string.ad_button), prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void expiredTrialShowsBuyOrQuit() throws Exception {
		account("");
		// 31 days ago puts the start past the end of the trial, so the menu shows the billing
		// message with a quit button.
		trialStarted(31);
		MenuGrid grid = Robolectric.buildActivity(MenuGrid.class).setup().get();
		AlertDialog prompt = awaitDialog();
		assertEquals(grid.getString(R.string.unlicensed_dialog_cons_billingbody),
				shadowOf(prompt).getMessage().toString());
		assertEquals(grid.getString(R.string.quit_button), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The quit click posts work to the main looper, and the grid is finishing only after the
		// looper has run it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void noAccountOpensAccountSetup() {
		// create() alone is enough, because with no account MenuGrid starts AccountSettings with
		// ACTION 6 and finishes during onCreate.
		MenuGrid grid = Robolectric.buildActivity(MenuGrid.class).create().get();
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertEquals(AccountSettings.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("ACTION", 0));
		assertTrue(grid.isFinishing());
	}

	@Test
	public void pinIsAskedOnReturnWhenSet() throws Exception {
		account("1234");
		ActivityController<MenuGrid> controller = Robolectric.buildActivity(MenuGrid.class).setup();
		MenuGrid grid = controller.get();
		// The empty loop drains every intent started during setup, so the next one read can only
		// come from the return below.
		while (shadowOf(grid).getNextStartedActivity() != null) {
		}
		// Pausing, stopping, restarting and resuming leaves the app and comes back to it. With a
		// PIN stored, the return starts PausePinEntry.
		controller.pause().stop().restart().start().resume();
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertEquals(PausePinEntry.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noPinNoLockOnReturn() throws Exception {
		account("");
		ActivityController<MenuGrid> controller = Robolectric.buildActivity(MenuGrid.class).setup();
		MenuGrid grid = controller.get();
		controller.pause().stop().restart().start().resume();
		// Nothing is drained first, so this also checks that no activity was started during setup.
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	@Test
	public void buyGoesToTheMarketWhichLeavesItUnpaid() throws Exception {
		// The binding must be in place before the menu starts, because billing is checked as soon
		// as the activity is up.
		bindMarketStandIn();
		account("");
		trialStarted(31);
		MenuGrid grid = Robolectric.buildActivity(MenuGrid.class).setup().get();
		AlertDialog prompt = awaitDialog();
		// billing was checked and the (empty) purchases restored
		assertEquals(1, requests("CHECK_BILLING_SUPPORTED").size());
		assertEquals(1, requests("RESTORE_TRANSACTIONS").size());
		// The db_initialized preference is set in the activity's own preferences once the restore
		// has run.
		assertTrue(grid.getPreferences(0).getBoolean("db_initialized", false));

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one purchase request was sent, for the item gapp_lic; the list's toString gives
		// "[gapp_lic]".
		assertEquals("[gapp_lic]", requests("REQUEST_PURCHASE").toString());
		// unpaid: still unlicensed, the buy-or-quit prompt is back
		assertFalse(EASSync.flgBilling);
		assertTrue(prompt.isShowing());
		// No purchased item was written to the purchase database.
		Cursor owned = new DatabaseHelper(app).queryPurchasedItems();
		assertEquals(0, owned.getCount());
		owned.close();
	}

	@Test
	public void buyWithoutMarketSaysPurchasesNotSupported() throws Exception {
		// With the billing action unbindable, BillingService cannot reach the market.
		shadowOf(app).declareActionUnbindable(BillingService.BIND_ACTION);
		account("");
		trialStarted(31);
		MenuGrid grid = Robolectric.buildActivity(MenuGrid.class).setup().get();
		// Waits for the dialog whose positive button is the buy button, skipping any other dialog
		// that is the latest one while billing fails to bind.
		AlertDialog prompt = awaitDialog(grid.getString(R.string.buylic_button));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The buy click answers with billing_not_supported_message, and no purchase request
		// reaches the market.
		assertEquals(grid.getString(R.string.billing_not_supported_message), shadowOf(info).getMessage().toString());
		assertTrue(requests("REQUEST_PURCHASE").isEmpty());
	}
}
