/*
 * Reads the fired reminders into a list of title and formatted start, with a parallel array of
 * server ids by row, and closes as soon as none are left. Dismissing one or all first asks a
 * Yes/No question, and the Yes listener receives this activity. onCreate registers a purchase
 * observer with BillingRegistry and shows dialog 3 when billing is unsupported. Unless
 * EASSync.flgFromInsideApp is set, onStart registers the observer again and starts a
 * RefreshRunnable thread. checkLicense sets the shared EASSync and SyncSchedules flags from the
 * server's answer and passes follow-up to messageHandler as message 13 or 14.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.BillingRegistry;
import com.galmeren.gapp.ui.activity.BillingService;
import com.galmeren.gapp.ui.activity.DatabaseHelper;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the calendar reminders that have fired (REM_STATUS FIRED in DB_EAS_REMINDER), opens their
 * events and dismisses them. Like the task reminders it also runs the license and billing check
 * and may show ads.
 */
public class CalendarReminderView extends Activity implements AdWhirlLayout.AdWhirlInterface {

	Context context;
	Cursor cursor;
	/**
	 * Indexed like the list rows, so a row's position gives its event's server id. Each
	 * loadReminders rebuilds it.
	 */
	String[] serverIds;
	int selectedPosition;

	BillingService billing;
	DatabaseHelper licenseDb;
	/**
	 * Replaced whenever dialog 5 or 6 is built.
	 */
	String licenseKey = "lic_2011";
	Set pendingIds = new HashSet();
	// 1 after a purchase, 0 after a cancel or refund
	static int noValue = 0;
	/**
	 * Passed to getDeviceInfo in checkLicense.
	 */
	static short defaultAccountType = -1;

	ScreenOffReceiver screenReceiver = new ScreenOffReceiver();

	private PurchaseObserver purchaseObserver;
	/**
	 * Created in onCreate on the main thread. The purchase observer and refreshState both post
	 * through it.
	 */
	Handler postHandler;
	/**
	 * Receives messages 13 and 14 from checkLicense.
	 */
	private Handler messageHandler = new ReminderMessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		context = this;

		// Must exist before the observer is built, since the observer is given it.
		postHandler = new Handler();
		purchaseObserver = new PurchaseObserver(this, postHandler);
		billing = new BillingService();
		billing.setContext(this);
		licenseDb = new DatabaseHelper(this);
		BillingRegistry.register(purchaseObserver);
		// Dialog 3 is the cannot-connect help.
		if (!billing.checkBillingSupported())
			showDialog(3);

		setContentView(R.layout.eventreminder);
		// Ads show only while dirty is set, as in the other screens.
		if (SyncSchedules.dirty) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.lnradwhirl);
			// The width is at least 320 and is then multiplied by the density, so 480 px at
			// density 1.5 gives a maximum of 720 and a height cap of 90.
			int width = Math.max(320, getResources().getDisplayMetrics().widthPixels);
			float density = getResources().getDisplayMetrics().density;
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_SDK_KEY");
			adWhirlLayout.setAdWhirlInterface(this);
			adWhirlLayout.setMaxWidth((int) (width * density));
			adWhirlLayout.setMaxHeight((int) (60.0F * density));
			// Gravity 1 is Gravity.CENTER_HORIZONTAL.
			layout.setGravity(1);
			layout.addView(adWhirlLayout);
		}
		((TextView) findViewById(R.id.lblEventReminder)).setText("Calendar Notifications");
		// Runs after setContentView because it looks up the list, and it may finish the activity
		// at once.
		loadReminders();
	}

	/**
	 * Fills the list with the fired reminders; with none left the screen closes.
	 */
	final void loadReminders() {
		CalendarDb db = new CalendarDb(context);
		try {
			// Cursor row i becomes text i and serverIds[i].
			Cursor reminders = db.queryRemindersSorted("REM_STATUS", "FIRED");
			int count = reminders.getCount();
			String[] texts = new String[count];
			serverIds = new String[count];
			for (int i = 0; reminders.moveToNext(); i++) {
				String start = reminders.getString(reminders.getColumnIndexOrThrow("STARTTIME"));
				texts[i] = reminders.getString(reminders.getColumnIndexOrThrow("TITLE")) + "\n"
						+ EasTimeZoneHelper.getInstance(context).formatShortDateTime(start);
				serverIds[i] = reminders.getString(reminders.getColumnIndexOrThrow("SERVERID"));
			}
			// The cursor is closed before any finish. The database is closed in the finally block
			// either way.
			reminders.close();
			if (count == 0) {
				finish();
				return;
			}
			ListView list = (ListView) findViewById(R.id.listEventReminder);
			list.setCacheColorHint(Color.TRANSPARENT);
			// Built from a plain array, so any change needs another loadReminders.
			list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, texts));
			list.setOnItemClickListener(new ReminderItemClickListener(this));
			list.setOnItemLongClickListener(new ReminderItemLongClickListener(this));
			registerForContextMenu(list);
		} catch (Exception e) {
			// On any failure the stack trace is printed and the list stays as it was.
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Clears every fired reminder and its notification, then closes.
	 */
	static void dismissAllReminders(CalendarReminderView view) {
		CalendarDb db = new CalendarDb(view.context);
		try {
			// Deletes by status, so every fired reminder goes, including rows that are not listed.
			db.deleteReminder("REM_STATUS", "FIRED");
			SyncSchedules.wasSynced = false;
			((NotificationManager) view.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
			view.finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Reads the purchased products; the flags follow the last one read, then the ids are merged on
	 * the main thread.
	 */
	static void refreshState(CalendarReminderView view) {
		// Cleared before the read. A null cursor returns with the flag still cleared.
		EASSync.flgBilling = false;
		Cursor c = view.licenseDb.queryPurchasedItems();
		if (c == null)
			return;
		Set owned = new HashSet();
		try {
			int idColumn = c.getColumnIndexOrThrow("_id");
			while (c.moveToNext())
				owned.add(c.getString(idColumn));
		} finally {
			// The cursor is closed even when the column lookup throws, and in that case nothing is
			// posted.
			c.close();
		}
		view.postHandler.post(new LicenseStateUpdater(view, owned));
	}

	/**
	 * Billing is supported: purchases are restored once, until "db_initialized" is set.
	 */
	static void onLicenseGranted(CalendarReminderView view) {
		// getPreferences is private to this activity, so the flag is not shared with other
		// screens.
		if (!view.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false))
			view.billing.restoreTransactions();
	}

	/**
	 * Asks the license server unless billing is already known; an expired trial or a refused
	 * device posts message 13, an active trial without a purchase may post 14.
	 */
	public final void checkLicense() {
		// Starts as passing, and only a refused answer below clears it.
		EASSync.flgTrialCheck = true;
		// Stays empty when billing is already known. An empty answer matches no case and leaves
		// the flags as set.
		String result = "";
		try {
			if (!EASSync.flgBilling) {
				SyncSchedules.dirty = true;
				EASController.getInstance(getApplication());
				// An EasException or any other failure is swallowed and leaves the answer empty.
				result = EASController.getDeviceInfo(defaultAccountType);
			}
		} catch (EasException e) {
		} catch (Exception e) {
		}
		SyncSchedules.pendingFlag = true;
		if (result != null) {
			// The whole answer is compared, trimmed and ignoring case.
			if (result.trim().equalsIgnoreCase("OK|Success|Enabled|PurchaseValid|")) {
				EASSync.flgBilling = true;
			} else if (result.trim().equalsIgnoreCase("OK|Success|Enabled|AuthFailed|")
					|| result.trim().equalsIgnoreCase("OK|Success|Disabled|TrialExpired|")) {
				EASSync.flgTrialCheck = false;
				SyncSchedules.pendingFlag = false;
			}
		}
		if (EASSync.flgTrialCheck) {
			// A passing check without a purchase sends 14 only when the buy dialog is wanted and
			// the call is not from inside the app.
			if (EASSync.flgBilling || !EASSync.flgShowBuyDialog || EASSync.flgFromInsideApp)
				return;
			messageHandler.sendEmptyMessage(14);
		} else if (!EASSync.flgFromInsideApp) {
			messageHandler.sendEmptyMessage(13);
		}
	}

	private Dialog helpDialog(int title, int message) {
		String url = getString(R.string.help_url);
		Locale loc = Locale.getDefault();
		// help_url may contain %lang% and %region%, which become the lower-case language and
		// country, such as en and us.
		url = url.replace("%lang%", loc.getLanguage().toLowerCase()).replace("%region%", loc.getCountry().toLowerCase());
		// The dialog is not cancelable, so only the learn_more button leaves it.
		return new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.stat_sys_warning).setMessage(message)
				.setCancelable(false).setNegativeButton(R.string.learn_more, new ViewUriAndFinishListener(this, Uri.parse(url)))
				.create();
	}

	private void confirmDismiss(String message, boolean all, int position) {
		// all and position go to the Yes listener, while No only closes the dialog.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss).setMessage(message)
				.setPositiveButton("Yes", new ReminderFiredListener(this, all, position)).setNegativeButton("No", null).create()
				.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 3:
			return helpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		case 4:
			return helpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		case 5:
			licenseKey = "gapp_lic";
			return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
					.setMessage(R.string.unlicensed_dialog_cons_billingbody)
					.setPositiveButton(R.string.buylic_button, new PurchaseCheckDialogListener(this))
					.setNeutralButton(R.string.ad_button, new AdLicenseDialogListener(this))
					.setNegativeButton(R.string.quit_button, new ExitDialogListener(this)).setCancelable(false).create();
		case 6:
			// Same message as dialog 5, but cancelable, and its buy-later button only closes it.
			licenseKey = "gapp_lic";
			return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
					.setMessage(R.string.unlicensed_dialog_cons_billingbody)
					.setPositiveButton(R.string.buylic_button, new TrialCheckDialogListener(this))
					.setNeutralButton(R.string.ad_button, new LicenseCheckDialogListener(this))
					.setNegativeButton(R.string.buylater_button, null).setCancelable(true).create();
		// The string resource id doubles as the dialog id.
		case R.string.event_not_present:
			return new AlertDialog.Builder(this).setMessage(R.string.event_not_present).setPositiveButton("OK", null).create();
		}
		return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.dismiss);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Opens the same confirmation for every long-pressed row. Its listener receives only this
		// activity, not a position.
		if (item.getItemId() == 1) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss)
					.setMessage(R.string.dismiss_war).setPositiveButton("Yes", new ReminderDismissListener(this))
					.setNegativeButton("No", null).create().show();
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first so the two items don't repeat each time the menu opens.
		menu.clear();
		menu.add(0, 1, 0, R.string.dismiss).setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, 2, 0, R.string.dismiss_all_button).setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the highlighted row; -1 when nothing has focus, as after touch input
		int position = ((ListView) findViewById(R.id.listEventReminder)).getSelectedItemPosition();
		switch (item.getItemId()) {
		case 1:
			// With no highlighted row, Dismiss does nothing.
			if (position >= 0)
				confirmDismiss(getString(R.string.dismiss_war), false, position);
			return true;
		case 2:
			// Dismiss all passes no row.
			confirmDismiss(getString(R.string.dismiss_all_war), true, -1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		// A pending wipe closes the screen without reloading the list.
		if (PolicyManager.deviceWipePending) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			finish();
			return;
		}
		// back from the event: the list follows the reminders that are left
		if (requestCode == 3)
			loadReminders();
	}

	public void adWhirlGeneric() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called from inside the app, neither the observer nor the refresh thread starts.
		if (!EASSync.flgFromInsideApp) {
			BillingRegistry.register(purchaseObserver);
			new Thread(new RefreshRunnable(this)).start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Any exception from unregistering is ignored.
			BillingRegistry.unregister();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		screenReceiver.paused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenReceiver.resumed(this);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
		// After the receiver, the observer is released, then the license database is closed and
		// billing is unbound. The null checks cover fields that were never set.
		BillingRegistry.unregister();
		if (licenseDb != null)
			licenseDb.close();
		if (billing != null)
			billing.unbind();
	}
}
