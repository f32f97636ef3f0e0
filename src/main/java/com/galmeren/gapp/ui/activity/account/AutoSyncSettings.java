/*
 * Shows a two-tab settings screen, Direct Push and Scheduled Sync, where the user picks a daily,
 * weekly or custom schedule. onCreate builds the tabs and reads the DIRECT_PUSH and PERIODIC_SYNC
 * flags from DB_EAS_SETTINGS. It then loads the DirectPush row of DB_EAS_PERIODIC_SYNC into
 * syncBean through loadSyncBean, checks the matching radio through selectRadioFor, and attaches
 * the listener objects. openDirectPushSettings and openScheduledSyncSettings pack syncBean with
 * buildExtras and start AutosyncTimeSettings or SyncChooseDays for a result, and an OK result
 * closes this activity with OK. The static fields frequencyIndex, allDayCount and currentTabTag
 * are shared at class level, and onPause and onDestroy together decide whether
 * SyncSchedules.isLocked is reset.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmeren.eas.account.PolicySettings;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

import java.util.Vector;

public class AutoSyncSettings extends TabActivity {

	Context context;

	public static boolean directPushActive = false;

	String pushType = "";

	TabHost tabHost;

	/**
	 * Set from isFinishing() in onPause and read in onDestroy, because the reset of the lock
	 * depends on how the activity ended.
	 */
	private boolean finishing;

	private String weekDays = "MON,TUE,WED,THU,FRI,SAT,SUN";
	@SuppressWarnings("rawtypes")
	public Vector items = null;
	String syncType = "";
	public String[] dayNames = new String[] { "Sun", "Mon", "Tue", "Wed",
			"Thu", "Fri", "Sat" };
	public String[] hourNames = new String[] { "12 AM", "1 AM", "2 AM", "3 AM",
			"4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM",
			"12 PM", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM",
			"8 PM", "9 PM", "10 PM", "11 PM" };
	
	/**
	 * Copy of the DIRECT_PUSH column; selectRadioFor checks a Direct Push radio only when this is
	 * exactly 1, and likewise scheduledSyncEnabled for the PERIODIC_SYNC column.
	 */
	public int directPushEnabled = 0;

	public int scheduledSyncEnabled = 0;

	Bundle extras;

	PolicySettings syncBean = null;
	/**
	 * Derived from the bean's signature in selectRadioFor: "Every" gives 0 (every day), "Week"
	 * gives 1, any other text gives 2 (custom).
	 */
	public static int frequencyIndex = 0;

	/**
	 * Tags match those given to the tabs in onCreate, "tab_DP" and "tab_SYNC"; onCreate starts
	 * with "tab_DP" because tab 0 is shown first.
	 */
	public static String currentTabTag = "";
	public static String previousTabTag = "";
	/**
	 * Taken from getComplexity(), which loadSyncBean fills from the SYNC_DAYS column.
	 */
	public static int allDayCount = 0;

	int selectedIndex = 0;
	/**
	 * Sent unchanged as SELECTEDRADIO by buildExtras; the shown code leaves it empty.
	 */
	String selectedRadio = "";

	/** Trace point of the listeners; the text they build is not passed in, so nothing is logged. */
	static void logState() {
	}

	/**
	 * To build extras
	 * 
	 * @param syncBean1
	 * @return Bundle
	 */
	private Bundle buildExtras(PolicySettings syncBean1) {

		// Mirrors the column mapping of loadSyncBean, so START_TIME reaches the child screen as
		// STIME, END_TIME as ETIME, SYNC_DAYS as ALLDAYCOUNT, DAY_SELECTION as DBDAY and FREQUENCY
		// as FREQUENCY, while SYNCTYPE carries the tag, e.g. "DirectPush".
		Bundle temp = new Bundle();
		temp.putInt("STIME", syncBean1.getFrequencyType());
		temp.putInt("ETIME", syncBean1.getFrequencyValue());
		temp.putInt("ALLDAYCOUNT", syncBean1.getComplexity());
		temp.putString("SYNCTYPE", syncBean1.getName());
		String sig = "bean.getdayselection()....." + syncBean1.signature;
		
		temp.putString("DBDAY", syncBean1.signature);
		temp.putInt("CUSTOMDAY", 0);
		temp.putString("SELECTEDRADIO", selectedRadio);
		temp.putInt("FREQUENCY", syncBean1.getMinPassLength());

		return temp;
	}

	/**
	 * Opens the time or day settings for the checked Direct Push option.
	 * 
	 * @param settings
	 */
	static void openDirectPushSettings(AutoSyncSettings settings) {
		// If no option is checked the group returns -1, the default case runs and no screen opens;
		// daily and weekly use request code 7, custom uses 3, and each sets DIRECT_PUSH to true.
		RadioGroup radioGroup = (RadioGroup) settings
				.findViewById(R.id.RadioGPush);
		// syncBean must already be loaded here; its day count is copied to the static field before
		// any screen opens.
		allDayCount = settings.syncBean.getComplexity();
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.radioDpevDay: {
			settings.pushType = "PUSH_DAILY";
			Intent intent = new Intent(settings.context,
					AutosyncTimeSettings.class);
			settings.extras = settings.buildExtras(settings.syncBean);
			intent.putExtras(settings.extras);
			intent.putExtra("DIRECT_PUSH", true);
			settings.startActivityForResult(intent, 7);
			break;
		}
		case R.id.radioDpwkDay: {
			settings.pushType = "PUSH_WEEKLY";
			Intent intent = new Intent(settings.context,
					AutosyncTimeSettings.class);
			settings.extras = settings.buildExtras(settings.syncBean);
			intent.putExtras(settings.extras);
			intent.putExtra("DIRECT_PUSH", true);
			settings.startActivityForResult(intent, 7);
			break;
		}
		case R.id.radioDpcustom: {
			settings.pushType = "PUSH_CUSTOM";
			Intent intent = new Intent(settings.context, SyncChooseDays.class);
			settings.extras = settings.buildExtras(settings.syncBean);
			intent.putExtras(settings.extras);
			intent.putExtra("DIRECT_PUSH", true);
			settings.startActivityForResult(intent, 3);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Opens the time or day settings for the checked Scheduled Sync option.
	 * 
	 * @param settings
	 */
	static void openScheduledSyncSettings(AutoSyncSettings settings) {
		// Scheduled options use request codes 4, 5 and 6; only the daily one adds the
		// SCHEDULED_SYNC extra, the weekly and custom ones send the bundle alone.
		switch (((RadioGroup) settings.findViewById(R.id.RadioGsync))
				.getCheckedRadioButtonId()) {
		case R.id.radioSzevDay: {
			settings.syncType = "SYNC_DAILY";
			Intent intent = new Intent(settings.context,
					AutosyncTimeSettings.class);
			settings.extras = settings.buildExtras(settings.syncBean);
			intent.putExtras(settings.extras);
			intent.putExtra("SCHEDULED_SYNC", true);
			settings.startActivityForResult(intent, 4);
			break;
		}
		case R.id.radioSzwkDay: {
			settings.syncType = "SYNC_WEEKLY";
			Intent intent = new Intent(settings.context,
					AutosyncTimeSettings.class);
			settings.extras = settings.buildExtras(settings.syncBean);
			intent.putExtras(settings.extras);
			settings.startActivityForResult(intent, 5);
			break;
		}
		case R.id.radioSzcustom: {
			settings.syncType = "SYNC_CUSTOM";
			Intent intent = new Intent(settings.context, SyncChooseDays.class);
			settings.extras = settings.buildExtras(settings.syncBean);
			intent.putExtras(settings.extras);
			settings.startActivityForResult(intent, 6);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * To select radio button for DirectPush and Scheduled Sync
	 * 
	 * @param syncBean
	 */
	public final void selectRadioFor(PolicySettings syncBean) {

		
		
		// The signature picks the option: a row whose DAY_SELECTION is "Week" checks the weekly
		// radio, and any text other than "Every" or "Week" falls to custom.
		if (syncBean.signature.equals("Every")) {
			frequencyIndex = 0;
		} else if (syncBean.signature.equals("Week")) {
			frequencyIndex = 1;
		} else {
			frequencyIndex = 2;
		}

		allDayCount = syncBean.getComplexity();
		// A radio is checked only when the bean's name matches a tab and that tab's flag is 1; for
		// example DirectPush with directPushEnabled 0 leaves every radio unchecked.
		if (syncBean != null
				&& (syncBean.getName().equals("DirectPush") && directPushEnabled == 1)) {
			switch (frequencyIndex) {
			case 0:
				RadioButton radioButtonEvDay = (RadioButton) findViewById(R.id.radioDpevDay);
				radioButtonEvDay.setSelected(true);
				radioButtonEvDay.setChecked(true);
				break;
			case 1:
				RadioButton radioButtonWkDay = (RadioButton) findViewById(R.id.radioDpwkDay);
				radioButtonWkDay.setSelected(true);
				radioButtonWkDay.setChecked(true);
				break;
			case 2:
				RadioButton radioButtonCustom = (RadioButton) findViewById(R.id.radioDpcustom);
				radioButtonCustom.setSelected(true);
				radioButtonCustom.setChecked(true);
				break;

			}

		} else if (syncBean != null
				&& (syncBean.getName()
						.equals("ScheduleSync") && scheduledSyncEnabled == 1)) {
			switch (frequencyIndex) {
			case 0:
				RadioButton radioButtonEvDay = (RadioButton) findViewById(R.id.radioSzevDay);
				radioButtonEvDay.setSelected(true);
				radioButtonEvDay.setChecked(true);
				break;
			case 1:
				RadioButton radioButtonWkDay = (RadioButton) findViewById(R.id.radioSzwkDay);
				radioButtonWkDay.setSelected(true);
				radioButtonWkDay.setChecked(true);
				break;
			case 2:
				RadioButton radioButtonCustom = (RadioButton) findViewById(R.id.radioSzcustom);
				radioButtonCustom.setSelected(true);
				radioButtonCustom.setChecked(true);
				break;

			}

		}

	}

	/** Alert Dialog to show Choose a day. */
	final void showChooseDayDialog(String helpFile) {

		// The given text is the dialog message; the OK button hands control to
		// AutoSyncDoneListener with this activity.
		new AlertDialog.Builder(this).setTitle(R.string.label_chooseday)
				.setMessage(helpFile)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,

				new AutoSyncDoneListener(this)).create().show();

	}

	/**
	 * To fill DB's values to the Settings bean.
	 * 
	 * @param tag
	 *            push or sync
	 */

	public final PolicySettings loadSyncBean(String tag) {

		AccountSettingsDb mPassDbHelper;
		mPassDbHelper = new AccountSettingsDb(this);
		try {
			
			// Only the first row whose SYNC_TYPE equals the tag is read.
			Cursor m = mPassDbHelper.queryAccountByField(
					"DB_EAS_PERIODIC_SYNC",
					"SYNC_TYPE", tag);

			// A fresh bean replaces the field on every call, so when no row matches, the returned
			// bean keeps its default values and gets no name.
			syncBean = new PolicySettings();
			if (m.moveToFirst()) {
				// KEY is kept in maxAttachment and ISACTIVE in inactiveTime, next to the schedule
				// fields that buildExtras later forwards.
				syncBean.maxAttachment = m.getInt(m
						.getColumnIndexOrThrow("KEY"));

				syncBean.setFrequencyType(m.getInt(m
						.getColumnIndexOrThrow("START_TIME")));
				syncBean.setFrequencyValue(m.getInt(m
						.getColumnIndexOrThrow("END_TIME")));
				syncBean.setComplexity(m.getInt(m
						.getColumnIndexOrThrow("SYNC_DAYS")));
				syncBean.setMinPassLength(m.getInt(m
						.getColumnIndexOrThrow("FREQUENCY")));
				syncBean.inactiveTime = m.getInt(m
						.getColumnIndexOrThrow("ISACTIVE"));
				syncBean.setName(tag);
				syncBean.signature = m.getString(m
						.getColumnIndexOrThrow("DAY_SELECTION"));
			}

			m.close();

		} catch (Exception e) {
			// Any failure, such as a missing column from getColumnIndexOrThrow, is only printed,
			// and whatever the bean holds so far is returned.
			e.printStackTrace();
		} finally {
			// The database helper is closed in every case.
			mPassDbHelper.close();
		}

		return syncBean;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code behaves the same: RESULT_OK is passed on to the caller and this screen
		// finishes, while any other result leaves it open.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;

		case 3:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;

		case 4:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;

		case 5:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;

		case 6:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;

		case 7:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;

		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AccountSettingsDb mPassDbHelper;
		mPassDbHelper = new AccountSettingsDb(this);
		
		
		try {
			// The layout must be set before getTabHost and findViewById, which look up views in
			// it.
			setContentView(R.layout.auto_sync);
			
			context = this;

			tabHost = getTabHost();
			// Tab order fixes the indexes, Direct Push at 0 and Scheduled Sync at 1, which
			// setCurrentTab(0) and the label below rely on.
			tabHost.addTab(tabHost
					.newTabSpec("tab_DP")
					.setIndicator(getString(R.string.autosync_directpush))
					.setContent(R.id.layoutDpush));
			tabHost.addTab(tabHost
					.newTabSpec("tab_SYNC")
					.setIndicator(getString(R.string.autosync_scheduledsync))
					.setContent(R.id.layoutDsync));

			tabHost.setCurrentTab(0);

			final TextView lblHome = (TextView) findViewById(R.id.lblSzAsHome);
			lblHome.setText(R.string.autosync_directpush);
					
			currentTabTag = "tab_DP";
			/**
			 * Get the values from database and set them for Automatic fetching.
			 * 
			 */
			Cursor cursorDb = mPassDbHelper
					.queryAccount("DB_EAS_SETTINGS");

			// The return of moveToFirst is ignored, so an empty table makes getInt throw; the
			// catch below then prints it and the rest of the setup is skipped.
			cursorDb.moveToFirst();

			this.directPushEnabled = cursorDb.getInt(cursorDb
					.getColumnIndexOrThrow("DIRECT_PUSH"));
			this.scheduledSyncEnabled = cursorDb.getInt(cursorDb
					.getColumnIndexOrThrow("PERIODIC_SYNC"));

			cursorDb.close();

			/**
			 * Debug text of the values read from the database.
			 */
			String currentValues = "iDP......." + directPushEnabled + 
					"iSH......." + scheduledSyncEnabled;

			/** Beans for Automatic fetching **/
			syncBean = loadSyncBean("DirectPush");

			// Registered only after syncBean holds the DirectPush row.
			tabHost.setOnTabChangedListener(new AutoSyncTabChangeListener(this, lblHome));

			// Must follow the reading of both flags and the loading of syncBean, which it tests;
			// since only the DirectPush row is loaded here, only a Direct Push radio can be
			// checked at start.
			selectRadioFor(syncBean);

			
			final RadioButton radioButtonEvDay = 
					(RadioButton) findViewById(R.id.radioDpevDay);
			
			// Each radio gets its own listener built with the activity and that button.
			radioButtonEvDay.setOnClickListener(
					new AutoSyncEveryRadioListener(this, radioButtonEvDay));
			
			final RadioButton radioButtonWkDay = 
					(RadioButton) findViewById(R.id.radioDpwkDay);
			
			radioButtonWkDay.setOnClickListener(
					new AutoSyncWeekRadioListener(this, radioButtonWkDay));
			
			final RadioButton radioButtonCustom = (RadioButton) findViewById(
					R.id.radioDpcustom);
			
			radioButtonCustom.setOnClickListener(
					new AutoSyncCustomRadioListener(this, radioButtonCustom));

			final RadioButton radioButtonEvDay1 = (RadioButton) findViewById(
					R.id.radioSzevDay);
			
			radioButtonEvDay1.setOnClickListener(
					new AutoSyncEveryRadioTabListener(this, radioButtonEvDay1));

			final RadioButton radioButtonWkDay1 = (RadioButton) findViewById(
					R.id.radioSzwkDay);
			radioButtonWkDay1.setOnClickListener(
					new AutoSyncWeekRadioTabListener(this, radioButtonWkDay1));

			final RadioButton radioButtonCustom1 = (RadioButton) findViewById(
					R.id.radioSzcustom);
			radioButtonCustom1.setOnClickListener(
					new AutoSyncCustomRadioLogListener(this, radioButtonCustom1));

			/* Automatic Fetch Set button */
			final Button btnAutoFetchSet = (Button) findViewById(
					R.id.btnSzPsSet);
			// Each Set button gets its tab's three radio buttons, so the listener can see which
			// option is checked.
			btnAutoFetchSet.setOnClickListener(
					new AutoSyncSaveListener(this, radioButtonEvDay, radioButtonWkDay, radioButtonCustom));

			/* Scheduled Sync Set button */
			final Button btnScheduledSyncSet = (Button) findViewById(
					R.id.btnSzShSet);
			btnScheduledSyncSet.setOnClickListener(
					new AutoSyncApplyListener(this, radioButtonEvDay1, radioButtonWkDay1,
							radioButtonCustom1));

		} catch (Exception e) {
			// Any setup failure is only printed, and the screen stays open in whatever state it
			// reached.
			e.printStackTrace();
		} finally {
			// The helper is closed whether setup succeeded or not.
			mPassDbHelper.close();
		}
		

	}

	

	@Override
	protected void onDestroy() {
		// The lock is cleared only when the activity was not finishing at its last pause, as when
		// the system destroys it, so a normal finish leaves SyncSchedules.isLocked as it is.
		if (!finishing) {
			SyncSchedules.isLocked = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Captured at pause because onDestroy needs to know whether the activity was finishing.
		finishing = isFinishing();
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Every list item is marked checked; the flag array holds four entries, so the loop
		// expects a list of at most four items.
		boolean[] b = { true, true, true, true };

		// The prepared dialog must be an AlertDialog that shows a list for this cast and lookup to
		// work.
		ListView lView = ((AlertDialog) dialog).getListView();

		for (int i = 0; i < lView.getCount(); i++) {
			lView.setItemChecked(i, b[i]);
		}
	}

}
