/*
 * Activity that lists task reminders whose REM_STATUS is FIRED and lets the user dismiss one,
 * dismiss all, or open the task in TaskView. loadReminders fills the parallel arrays reminderTexts
 * and serverIds, and list, menu and context-menu handlers index both with a row position. When no
 * fired reminders are left, the screen clears SyncSchedules.needsRestart, cancels notification 5
 * or opens EASSync, and finishes. It also drives billing and license checks, sharing static flags
 * in SyncSchedules and EASSync with other screens, and shows an ad banner only when
 * SyncSchedules.dirty is set.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.BillingRegistry;
import com.galmeren.gapp.ui.activity.BillingService;
import com.galmeren.gapp.ui.activity.DatabaseHelper;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TaskReminderView extends Activity implements AdWhirlLayout.AdWhirlInterface {
	Context context;

	/**
	 * Row text for each reminder: the subject, a newline, then the formatted reminder time when
	 * there is one.
	 */
	String[] reminderTexts;

	/**
	 * Server ids in the same order as reminderTexts, so a list position picks the matching task.
	 */
	String[] serverIds;

	Cursor reminderCursor;

	/**
	 * Row used by the context menu's View item; it must be a valid index into serverIds.
	 */
	int selectedPosition;

	DatabaseHelper licenseDb;

	BillingService billingService;

	/**
	 * Taken from isFinishing() in onPause and read in onDestroy.
	 */
	private boolean finishing;

	BroadcastReceiver screenReceiver = new ScreenStateReceiver2(this);

	/**
	 * Clock time in milliseconds at the last onPause.
	 */
	long pausedAt = 0L;

	boolean dialogShown = false;

	private long lastFired = 0;

	/**
	 * Account type passed to EASController.getDeviceInfo in checkLicense.
	 */
	static short defaultAccountType = -1;

	Set ownedItems = new HashSet();

	/**
	 * Set to "gapp_lic" whenever dialog 5 or 6 is built.
	 */
	String licenseKey = "lic_2011";

	/**
	 * Read from the "ACCOUN_TYPE" extra, key spelled as written; stays -1 when the extra is
	 * absent.
	 */
	private short accountType = -1;

	private LicenseCallbackImpl updateHandler;

	Handler postHandler;

	private Handler messageHandler = new ReminderHandler(this);

	/**
	 * Builds a non-cancelable warning dialog whose only button opens the help URL. Placeholders in
	 * the URL are filled from the default locale in lower case; with language "en" and country
	 * "US", %lang% becomes "en" and %region% becomes "us".
	 */
	private Dialog buildHelpDialog(int aTitle, int aMessage) {
		String url = getString(R.string.help_url);
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale loc = Locale.getDefault();
			url = url.replace("%lang%", loc.getLanguage().toLowerCase()).replace("%region%", loc.getCountry().toLowerCase());
		}
		Uri helpUrl = Uri.parse(url);

		return new AlertDialog.Builder(this).setTitle(aTitle).setIcon(android.R.drawable.stat_sys_warning).setMessage(aMessage)
				.setCancelable(false).setNegativeButton(R.string.learn_more, new OpenUriListener(this, helpUrl)).create();
	}

	/**
	 * Restores transactions only while the "db_initialized" preference is false or missing; this
	 * method does not set that flag.
	 */
	static void restoreTransactionsIfNeeded(TaskReminderView view) {
		if (!view.getPreferences(0).getBoolean("db_initialized", false)) {
			view.billingService.restoreTransactions();
		}
	}

	/**
	 * Yes hands the all flag and row position to ReminderConfirmListener; No has no listener and
	 * only closes the dialog.
	 */
	private void confirmDismiss(String message, boolean all, int itemPosition) {
		AlertDialog builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss)
				.setMessage(message).setPositiveButton("Yes", new ReminderConfirmListener(this, all, itemPosition))
				.setNegativeButton("No", null).create();

		builder.show();
	}

	final void loadReminders() {
		TaskDatabase taskDatabase = new TaskDatabase(context);
		CalendarDb calDb = new CalendarDb(context);
		int count = 0;

		try {
			try {
				// If the query throws, the error is dropped and count stays 0, which takes the
				// empty-list branch below.
				reminderCursor = taskDatabase.queryRemindersByMinsField("REM_STATUS", "FIRED");
				count = reminderCursor.getCount();
			}
			catch (Exception e) {

			}

			if (count > 0) {
				reminderTexts = new String[count];
				serverIds = new String[count];

				int index = 0;

				if (reminderCursor.moveToFirst()) {
					do {
						StringBuffer reminderBuffer = new StringBuffer();
						reminderBuffer.append(reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("SUBJECT")));
						reminderBuffer.append("\n");

						long mins = reminderCursor.getLong(reminderCursor.getColumnIndexOrThrow("REM_MINS"));
						// A REM_MINS value of 0 or less leaves the row with the subject and a
						// trailing newline only.
						if (mins > 0L) {
							String utcString = EasTimeZoneHelper.getInstance(context).formatUtcDateTime(mins);
							String tzUtcTimeStringShortDateTime = EasTimeZoneHelper.getInstance(context).formatShortDateTime(utcString);
							reminderBuffer.append(tzUtcTimeStringShortDateTime);
						}

						reminderTexts[index] = reminderBuffer.toString();
						serverIds[index] = reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("SERVERID"));
						index++;
					}
					while (reminderCursor.moveToNext());
				}
				reminderCursor.close();

				ListView reminderList = (ListView) findViewById(R.id.listEventReminder);
				reminderList.setCacheColorHint(Color.TRANSPARENT);

				ArrayAdapter reminders = new ArrayAdapter(this, android.R.layout.simple_list_item_1, reminderTexts);
				reminderList.setAdapter(reminders);
				// The item click listener is given this method's TaskDatabase instance.
				reminderList.setOnItemClickListener(new ReminderItemClickListener(this, taskDatabase));
				reminderList.setOnItemLongClickListener(new ReminderItemLongClickListener(this));

				// Needed so a long press builds the menu from onCreateContextMenu.
				registerForContextMenu(reminderList);
			}
			else {
				SyncSchedules.needsRestart = false;
				reminderCursor.close();
				finish();
				startActivity(new Intent(this, EASSync.class));
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Both databases are closed on every path, including after an exception.
			calDb.close();
			taskDatabase.close();
		}
	}

	/**
	 * Deletes every reminder row whose REM_STATUS is FIRED, cancels notification 5, clears
	 * needsRestart and closes the screen.
	 */
	static void dismissAllReminders(TaskReminderView view) {
		TaskDatabase taskDatabase = new TaskDatabase(view.context);

		try {
			SyncSchedules.needsRestart = false;
			taskDatabase.deleteReminderField("REM_STATUS", "FIRED");
			NotificationManager mNotificationManager = (NotificationManager) view.getApplication().getSystemService("notification");
			mNotificationManager.cancel(5);
			view.finish();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			taskDatabase.close();
		}
	}

	/**
	 * Rebuilds billing state from the purchased items table. Every row overwrites the shared
	 * flags, so the last row decides them: rows "gapp_lic" then any other id end with flgBilling
	 * and syncEnabled false, while dirty stays false from the first row. With a null cursor
	 * nothing is posted and flgBilling stays false.
	 */
	static void updateOwnedItems(TaskReminderView view) {
		EASSync.flgBilling = false;
		Cursor cursor = view.licenseDb.queryPurchasedItems();

		if (cursor != null) {
			Set ownedSet = new HashSet();

			try {
				int idColumn = cursor.getColumnIndexOrThrow("_id");

				while (cursor.moveToNext()) {
					String productId = cursor.getString(idColumn);
					String dbLog = " from db productId" + productId;
					ownedSet.add(productId);

					// A full license removes the ads, the ad product keeps them
					if (productId.equalsIgnoreCase("gapp_lic") || productId.equalsIgnoreCase("up_gapp")) {
						EASSync.flgBilling = true;
						SyncSchedules.dirty = false;
						SyncSchedules.syncEnabled = true;
					}
					else if (productId.equalsIgnoreCase("ad_gapp")) {
						EASSync.flgBilling = true;
						SyncSchedules.dirty = true;
						SyncSchedules.syncEnabled = true;
					}
					else {
						EASSync.flgBilling = false;
						SyncSchedules.syncEnabled = false;
					}
				}
			}
			finally {
				cursor.close();
			}

			String ownedLog = "ownedItems" + ownedSet;
			String memberLog = "mOwnedItems" + view.ownedItems;

			// postHandler was created on the thread that ran onCreate, so LicenseStateRunnable
			// runs there.
			if (view.postHandler != null) {
				view.postHandler.post(new LicenseStateRunnable(view));
			}
		}
	}

	public void adWhirlGeneric() {

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TaskDatabase taskDatabase = new TaskDatabase(context);

		try {
			super.onActivityResult(requestCode, resultCode, data);

			// A pending device wipe closes the screen before any request code is handled.
			if (PolicyManager.deviceWipePending) {
				unregisterReceiver(screenReceiver);
				finish();
				return;
			}

			switch (requestCode) {
				// Request 3 returns from TaskView. The fired reminders are counted again: none
				// left closes the screen and its notification, otherwise the list is rebuilt.
				case 3:
					Cursor reminder = taskDatabase.queryRemindersByMinsField("REM_STATUS", "FIRED");
					int count = reminder.getCount();
					reminder.close();
					if (count == 0) {
						SyncSchedules.needsRestart = false;
						NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService("notification");

						mNotificationManager.cancel(5);
						finish();
					}
					else {
						loadReminders();
					}

					break;
				// Request 25 only checks again for a pending device wipe.
				case 25:
					if (PolicyManager.deviceWipePending) {
						unregisterReceiver(screenReceiver);
						finish();
					}

					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			taskDatabase.close();
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		CalendarDb calendarDb = new CalendarDb(context);

		try {
			switch (item.getItemId()) {
				// Item 1 asks for confirmation, and Yes goes to FiredNotifyListener.
				case 1:
					AlertDialog alertDlg = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.dismiss).setMessage(R.string.dismiss_war)
							.setPositiveButton("Yes", new FiredNotifyListener(this)).setNegativeButton("No", null).create();
					alertDlg.show();

					break;
				// Item 3 opens the task only if a record with that SERVERID is still in
				// DB_EAS_TASK_MAIN; otherwise it calls showDialog with the string id
				// task_not_present.
				case 3:
					Cursor task = calendarDb.queryCalendarRecords("DB_EAS_TASK_MAIN", "SERVERID", serverIds[selectedPosition]);
					int count = task.getCount();
					task.close();

					if (count > 0) {
						Intent intent = new Intent(context, TaskView.class);
						intent.putExtra("SERVERID", serverIds[selectedPosition]);
						intent.putExtra("TASK_REM_VIEW", true);
						startActivityForResult(intent, 3);
					}
					else {
						showDialog(R.string.task_not_present);
					}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			calendarDb.close();
		}

		return true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() here does not end onCreate; the setup below still runs.
		if (SyncSchedules.needsRestart) {
			finish();
		}

		try {
			Intent intent = getIntent();
			accountType = intent.getShortExtra("ACCOUN_TYPE", (short) -1);
		}
		catch (Exception e) {
		}

		// The handler and the callback built on it are registered with BillingRegistry before the
		// billing check, so billing callbacks can reach this screen.
		this.postHandler = new Handler();
		this.updateHandler = new LicenseCallbackImpl(this, this.postHandler);
		this.billingService = new BillingService();
		this.billingService.setContext(this);
		this.licenseDb = new DatabaseHelper(this);
		BillingRegistry.register(this.updateHandler);

		if (!this.billingService.checkBillingSupported()) {
			// Dialog 3 is the cannot-connect help dialog from onCreateDialog.
			showDialog(3);
		}

		// Marks this screen as open; the back key, dismiss-all and the empty-list paths clear it
		// again.
		SyncSchedules.needsRestart = true;
		context = this;
		setContentView(R.layout.eventreminder);

		// The banner is built only when SyncSchedules.dirty is set. Widths under 320 use 320, and
		// both limits are scaled by density; at width 720 and density 2.0 the maximum width is
		// 1440 and the maximum height is 120.
		if (SyncSchedules.dirty) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.lnradwhirl);

			int width = getResources().getDisplayMetrics().widthPixels;
			String testWidth = " widthPixels in" + width;
			int adWidth = 320;

			if (width >= 320) {
				adWidth = width;
			}

			float density = getResources().getDisplayMetrics().density;

			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_SDK_KEY");
			adWhirlLayout.setAdWhirlInterface(this);
			adWhirlLayout.setMaxWidth((int) (adWidth * density));
			adWhirlLayout.setMaxHeight((int) (60.0F * density));

			layout.setGravity(1);
			layout.addView(adWhirlLayout);
		}

		TextView titleText = (TextView) findViewById(R.id.lblEventReminder);
		titleText.setText("Task Notifications");

		loadReminders();
	}

	/**
	 * The item ids 1 and 3 match the cases in onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.dismiss);
		menu.add(0, 3, 0, R.string.menu_view);
	}

	/**
	 * Handles ids 3 to 6; any other id, or an exception while building, returns null. Dialog 5
	 * cannot be cancelled and offers a quit button, while dialog 6 can be cancelled and offers a
	 * buy-later button.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		try {
			switch (id) {
				case 3:
					dialog = buildHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
					break;
				case 4:
					dialog = buildHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
					break;
				case 5:
					licenseKey = "gapp_lic";
					dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
							.setMessage(R.string.unlicensed_dialog_cons_billingbody)
							.setPositiveButton(R.string.buylic_button, new LicenseRetryListener(this))
							.setNeutralButton(R.string.ad_button, new AdDialogOkListener(this))
							.setNegativeButton(R.string.quit_button, new ExitListener(this)).setCancelable(false).create();

					break;
				case 6:
					licenseKey = "gapp_lic";
					dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
							.setMessage(R.string.unlicensed_dialog_cons_billingbody)
							.setPositiveButton(R.string.buylic_button, new AdCheckListener(this))
							.setNeutralButton(R.string.ad_button, new AdPromptListener(this))
							.setNegativeButton(R.string.buylater_button, null).setCancelable(true).create();
			}
		}
		catch (Exception e) {
		}
		return dialog;
	}

	protected void onDestroy() {

		// isLocked is cleared only when the screen was not finishing at its last pause.
		if (!this.finishing) {
			SyncSchedules.isLocked = false;
		}

		try {
			// The receiver may already have been unregistered by the back key or a wipe check, and
			// unregisterReceiver throws for a receiver that is not registered, so the error is
			// ignored.
			unregisterReceiver(screenReceiver);
		}
		catch (Exception rEx) {

		}

		super.onDestroy();

		BillingRegistry.unregister();

		if (this.licenseDb != null) {
			this.licenseDb.close();
		}
		// The billing service is unbound last, after the registry entry and the license database
		// are released.
		if (this.billingService != null)
			this.billingService.unbind();
	}

	/**
	 * For key code 4, clears needsRestart and drops the screen receiver; every key then goes on to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
			case 4:
				try {
					SyncSchedules.needsRestart = false;
					unregisterReceiver(screenReceiver);
				}
				catch (Exception e) {
				}

		}

		return super.onKeyDown(keyCode, msg);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		CalendarDb calendarDb = new CalendarDb(context);

		try {
			ListView list = (ListView) findViewById(R.id.listEventReminder);
			// The highlighted row's position is -1 when nothing has focus, as after touch input;
			// Dismiss then does nothing, and indexing serverIds with it throws and the catch
			// swallows it.
			int clickedItem = list.getSelectedItemPosition();

			// Item 2 asks to dismiss all reminders and passes -1, since no single row applies.
			switch (item.getItemId()) {
				case 1:
					if (clickedItem >= 0)
						confirmDismiss(getString(R.string.dismiss_war), false, clickedItem);
					return true;
				case 2:
					confirmDismiss(getString(R.string.dismiss_all_war), true, -1);
					return true;
				case 3:
					Cursor task = calendarDb.queryCalendarRecords("DB_EAS_TASK_MAIN", "SERVERID", serverIds[clickedItem]);
					int count = task.getCount();
					task.close();

					if (count > 0) {
						Intent intent = new Intent(context, TaskView.class);
						intent.putExtra("SERVERID", serverIds[clickedItem]);
						intent.putExtra("TASK_REM_VIEW", true);
						startActivityForResult(intent, 3);
					}
					else {
						showDialog(R.string.task_not_present);
					}

					return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			calendarDb.close();
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();
		// Stored now because onDestroy needs it later.
		this.finishing = isFinishing();
		Calendar cal = Calendar.getInstance();
		// Setting the calendar to its own time leaves it unchanged, so pausedAt is simply the
		// current time.
		cal.setTime(cal.getTime());
		this.pausedAt = cal.getTimeInMillis();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps the three items from being added again each time the menu is
		// prepared.
		menu.clear();

		menu.add(0, 3, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, 1, 0, R.string.dismiss).setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, 2, 0, R.string.dismiss_all_button).setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	protected void onResume() {
		super.onResume();

		// The same receiver gets the screen-on and the screen-off broadcasts; it is unregistered
		// in onKeyDown, onActivityResult or onDestroy.
		IntentFilter onFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(this.screenReceiver, onFilter);

		IntentFilter offFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(this.screenReceiver, offFilter);
	}

	protected void onStart() {
		super.onStart();

		// Only when the screen was not opened from inside the app does it register for billing
		// callbacks and start RefreshRunnable on a new thread.
		if (!EASSync.flgFromInsideApp) {
			BillingRegistry.register(this.updateHandler);

			new Thread(new RefreshRunnable(this)).start();
		}
	}

	protected void onStop() {
		super.onStop();
		try {
			// Pairs with the registration made in onCreate or onStart; errors from the registry
			// are ignored.
			BillingRegistry.unregister();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Asks the server for the license state when billing is not yet confirmed and maps the reply
	 * onto the shared flags. PurchaseValid marks the app billed. AuthFailed or TrialExpired turns
	 * off the trial check and pendingFlag, and any other reply, including "" after an exception,
	 * keeps them on. A failed trial check then sends message 13 unless the screen was opened from
	 * inside the app; a passed check sends message 14 only when unbilled, flgShowBuyDialog is set
	 * and the screen was not opened from inside the app.
	 */
	public final void checkLicense() {
		EASSync.flgTrialCheck = true;
		String strResult = "";
		try {

			if (!EASSync.flgBilling) {

				// An unbilled state sets dirty, which turns the ad banner on in onCreate.
				SyncSchedules.dirty = true;
				EASController.getInstance(getApplication());

				strResult = EASController.getDeviceInfo(defaultAccountType);
			}

		}
		catch (EasException easException) {
		}
		catch (Exception exception) {

		}

		SyncSchedules.pendingFlag = true;

		new StringBuilder(String.valueOf(EASSync.flgBilling)).append("########result######").append(strResult).toString();

		if (strResult != null) {
			// The reply is trimmed and matched without regard to case against whole status
			// strings, so a partial match counts as no match.
			if (strResult.trim().equalsIgnoreCase("OK|Success|Enabled|PurchaseValid|")) {
				EASSync.flgBilling = true;

				EASSync.flgTrialCheck = true;

				SyncSchedules.pendingFlag = true;
			}
			else if ((strResult.trim().equalsIgnoreCase("OK|Success|Enabled|AuthFailed|"))
					|| (strResult.trim().equalsIgnoreCase("OK|Success|Disabled|TrialExpired|"))) {
				EASSync.flgTrialCheck = false;

				SyncSchedules.pendingFlag = false;
			}

		}

		new StringBuilder("EASSync.flgBilling").append(EASSync.flgBilling).toString();

		new StringBuilder("EASSync.flgTrialCheck").append(EASSync.flgTrialCheck).toString();

		new StringBuilder("EASSync.flgFromInsideApp").append(EASSync.flgFromInsideApp).toString();

		if (EASSync.flgTrialCheck) {
			// For example, when already billed, no request is sent, strResult stays "" and this
			// early return is taken.
			if ((EASSync.flgBilling) || (!EASSync.flgShowBuyDialog) || (EASSync.flgFromInsideApp) || (EASSync.flgFromInsideApp))
				return;
			Message m = Message.obtain();
			m.what = 14;
			this.messageHandler.sendMessage(m);
		}
		else if (!EASSync.flgFromInsideApp) {
			Message m = Message.obtain();
			m.what = 13;

			this.messageHandler.sendMessage(m);
		}
	}
}
