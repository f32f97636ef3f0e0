/*
 * Runs a mail search screen: the user enters subject text, a date range and a folder, and the
 * activity turns the chosen days into start-of-day and end-of-day timestamps, checks the form and
 * runs the server search on a separate thread while a progress screen is shown. The year, month
 * and day fields hold the range; date picker dialogs and updateDateRange keep them in step with
 * the text fields and the timestamp strings, and loadFolders fills the folder names and server ids
 * from local storage. runSearch reports through resultHandler with a Message whose what is 0 plus
 * an errMsg string on failure, or 1 on success with the found mails left in SearchMailList.mails.
 * Across pause and resume the activity records the pause time and, from stored account settings,
 * decides whether to ask for the PIN again.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Several fields are static (appContext, the search strings, selectedFolderName), so they are
 * shared by every instance and outlive the activity; the latest onCreate sets appContext.
 */
public class SearchMail extends Activity {

	/**
	 * Set to the activity in onCreate; the static helpers use it for time zone conversions and
	 * database access.
	 */
	static Context appContext; 
	
/** values read from the form when a search is requested **/
	static String searchText = "";
	static String startDateText = "";
	static String endDateText = "";
	static String folderText = "";
	/**
	 * Starts as "Inbox" and is overwritten by runSearch with the name at folderIndex before each
	 * search.
	 */
	public static String selectedFolderName = "Inbox";
	
	EditText subjectField;
	EditText startDateField;
	EditText endDateField;
	CheckBox subfolderCheckBox;
	EditText folderField;
	
	
	
	private Button searchButton;
	private Button clearButton;
	/**
	 * Index into both folderIds and folderNames for the folder to search; loadFolders moves it to
	 * the row whose name matches the folder field.
	 */
	int folderIndex;
	
	/**
	 * Row preselected in the folder chooser dialog, kept in step with folderIndex by loadFolders.
	 */
	private int checkedFolderIndex;
	
	/**
	 * Copy of isFinishing() taken in onPause; onDestroy clears SyncSchedules.isLocked only when
	 * this is false.
	 */
	private boolean finishing;

	/** set when the start or end date has just been picked **/
	boolean startDatePending = false;
	boolean endDatePending = false;
	/**
	 * Month values are zero-based as in Calendar.MONTH, so every formatted string adds one to
	 * them.
	 */
	int startYear, startMonth, startDay;
	int endYear, endMonth, endDay;

	/** the dates entered converted for use in requests to the EAS server **/
	String startTimestamp = "";
	String endTimestamp = "";

	/** the unconverted timestamps, compared when validating the range **/
	String startDateRaw = "";
	String endDateRaw = "";

	/** today's date as month-day-year **/
	private CharSequence dateLabel = "";
	
	Application application;

	/** set when the account has to reconnect before the next search **/
	boolean needsRelogin = false;

	/** folder server ids and names loaded from storage **/
	String[] folderIds = null;
	String[] folderNames = null;

	/** start of today in milliseconds **/
	private long initialStartMillis = 0;

	/** zone-formatted start and end of the range **/
	String startDateDisplay = "";
	String endDateDisplay = "";

	private String initialStartDisplay = "";

	/** records date and time of when the activity was paused **/
	private long pausedAtMillis = 0;
	
	/**
	 * When true, onResume checks the PIN against the inactivity rules instead of the remember-PIN
	 * rules.
	 */
	boolean checkPinOnResume = false;

	BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	Handler syncHandler = new ForwardingHandler(this);
	Handler resultHandler = new SearchResultHandler(this);
	/**
	 * Shared by both date pickers (dialog ids 1 and 2); which date it updates is decided by that
	 * listener, not here.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);

	/** Debug log hook: the callers build their message but pass none, so nothing is written. */
	static void logDebug() {
	}

	/**
	 * Only sets the flag; the next runSearch clears it and first runs a batch through
	 * EASController with syncHandler before searching.
	 */
	static void requestRelogin(SearchMail mail) {
		mail.needsRelogin = true;
	}

	/**
	 * Inserts separators into a compact timestamp by fixed positions, so the input must be at
	 * least 15 characters shaped like yyyyMMddTHHmmss: "YYYYMMDDTHHMMSS..." becomes
	 * "YYYY-MM-DDTHH:MM:SS.000Z", and shorter input throws StringIndexOutOfBoundsException.
	 */
	private static String toUtcTimestamp(String localTimestamp) {
		StringBuffer sb = new StringBuffer();
		sb.append(localTimestamp.substring(0, 4)).append("-");
		sb.append(localTimestamp.substring(4, 6)).append("-");
		sb.append(localTimestamp.substring(6, 11)).append(":");
		sb.append(localTimestamp.substring(11, 13)).append(":");
		sb.append(localTimestamp.substring(13, 15)).append(".000Z");
		return sb.toString();
	}

	/** starts the search thread **/
	final void startSearch() {
		// Cleared before the progress screen opens so that the new search does not start as
		// cancelled.
		EASSync.syncCancelled = false;

		// Request code 3 ties the progress screen to runSearch, which closes it with
		// finishActivity(3) on every outcome it handles.
		Intent progressIntent = new Intent(this, ProgressView.class);
		progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.retrieving_search_results));
		startActivityForResult(progressIntent, 3);

		SearchThread searchThread = new SearchThread(this);
		searchThread.start();
	}
	
	
	/**
	 * Rebuilds the start date, the end date or both from the year, month and day fields; if both
	 * pending flags are set, only the start branch runs and the end flag stays set for the next
	 * call.
	 */
	final void updateDateRange() {
		StringBuffer sb = new StringBuffer();
		StringBuffer endSb = new StringBuffer();
		if (startDatePending) {
			startDatePending = false;
			Calendar cal = new GregorianCalendar();
			cal.set(Calendar.YEAR, startYear);
			cal.set(Calendar.MONTH, startMonth);
			cal.set(Calendar.DAY_OF_MONTH, startDay);

			// The text field shows the date in the device's short date format, while the strings
			// built next go to the time zone helper.
			startDateField.setText(DateFormat.getDateFormat(this).format(cal.getTime()));
			sb.append(startYear);
			// Pads to two digits, for example month index 2 gives "03" and day 7 gives "07", so
			// the string keeps the fixed width toUtcTimestamp slices.
			if((startMonth+1)<10) sb.append("0");
			sb.append(startMonth+1);
			if((startDay<10)) sb.append("0");
			sb.append(startDay);
			sb.append("T000000Z");
			
			// The search timestamp and the display string come from two different parses of the
			// same string, parseLocalDateTime and parseDateToMillis.
			long startDateMillis = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(sb.toString());
			long endDateMillis = EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(sb.toString());
			
			startTimestamp = EasTimeZoneHelper.getInstance(appContext).formatWithZone(startDateMillis,true);
			startDateDisplay = EasTimeZoneHelper.getInstance(appContext).formatWithZone(endDateMillis,true);
			
			// The formatted value is kept before conversion because validateAndSearch parses
			// startDateRaw and endDateRaw to compare the range.
			startDateRaw = startTimestamp;
			startTimestamp = toUtcTimestamp(startTimestamp);

			long endDateTimestamp = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(endSb.toString());
			
		} else if (endDatePending) {
			endDatePending = false;
			Calendar cal = new GregorianCalendar();

			cal.set(Calendar.YEAR, endYear);
			cal.set(Calendar.MONTH, endMonth);
			cal.set(Calendar.DAY_OF_MONTH, endDay);

			endDateField.setText(DateFormat.getDateFormat(this).format(cal.getTime()));
			
			endSb.append(endYear);
			if((endMonth+1)<10) endSb.append("0");
			endSb.append(endMonth+1);
			if((endDay<10)) endSb.append("0");
			endSb.append(endDay);
			// The end of the range is 23:59:00 of the chosen day, so mail from that day is
			// included up to that minute.
			endSb.append("T235900Z");
			
			long startDateMillis = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(endSb.toString());
			long endDateMillis = EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(endSb.toString());
			
			endTimestamp = EasTimeZoneHelper.getInstance(appContext).formatWithZone(startDateMillis,true);
		    endDateDisplay = EasTimeZoneHelper.getInstance(appContext).formatWithZone(endDateMillis,true);
			
			endDateRaw = endTimestamp;
			endTimestamp = toUtcTimestamp(endTimestamp);
			
		} else if (!startDatePending && !endDatePending) {
			Calendar cal = new GregorianCalendar();
			cal.set(Calendar.YEAR, startYear);
			cal.set(Calendar.MONTH, startMonth);
			cal.set(Calendar.DAY_OF_MONTH, startDay);

			startDateField.setText(DateFormat.getDateFormat(this).format(cal.getTime()));

			sb.append(startYear);
			if((startMonth+1)<10) sb.append("0");
			sb.append(startMonth+1);
			if((startDay<10)) sb.append("0");
			sb.append(startDay);
			sb.append("T000000Z");
			
			long startDateMillis = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(sb.toString());
			long endDateMillis = EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(sb.toString());
			
			startTimestamp = EasTimeZoneHelper.getInstance(appContext).formatWithZone(startDateMillis,true);
			startDateDisplay = EasTimeZoneHelper.getInstance(appContext).formatWithZone(endDateMillis,true);
			
			startDateRaw = startTimestamp;
			startTimestamp = toUtcTimestamp(startTimestamp);

			long endDateMillisUTC = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(endSb.toString());
			
			// Clearing the calendar drops the start values before the end date is set on it.
			cal.clear();
			cal.set(Calendar.YEAR, endYear);
			cal.set(Calendar.MONTH, endMonth);
			cal.set(Calendar.DAY_OF_MONTH, endDay);

			endDateField.setText(DateFormat.getDateFormat(this).format(cal.getTime()));

			endSb.append(endYear);
			if((endMonth+1)<10) endSb.append("0");
			endSb.append(endMonth+1);
			if((endDay<10)) endSb.append("0");
			endSb.append(endDay);
			endSb.append("T235900Z");
			
			long endDateTimestamp = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(endSb.toString());
			long endDateDisplayTimestamp = EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(endSb.toString());
			
			endDateDisplay = EasTimeZoneHelper.getInstance(appContext).formatWithZone(endDateDisplayTimestamp,true);
			
			endTimestamp = EasTimeZoneHelper.getInstance(appContext).formatWithZone(endDateTimestamp,true);
			
			
			endDateRaw = endTimestamp;
			endTimestamp = toUtcTimestamp(endTimestamp);
	
		}
	}
	
	/** loads the current set of folders into memory from storage **/
	private void loadFolders() {
		// The database is closed in the finally block even when a query or column lookup throws;
		// the exception is only printed.
		EmailDao emailDb = new EmailDao(appContext);
		try {
		
			Cursor folders = emailDb.queryTable("DB_EAS_FOLDERS");
			// Both arrays are sized from the row count, so index i matches a folder name to its
			// server id.
			folderNames = new String[folders.getCount()];
			folderIds = new String[folders.getCount()]; 

			int i = 0;
			if (folders.moveToFirst()) {
				do {
					folderNames[i] = folders.getString(folders.getColumnIndexOrThrow("FOLDER_NAME"));
					// The comparison trims both sides and ignores case; if several rows match, the
					// last one wins, and if none match the indexes keep their earlier values.
					if (folderNames[i].trim().equalsIgnoreCase(folderField.getText().toString().trim())) {
						folderIndex = i;
						checkedFolderIndex = i;
					}
					
				
					/** build a list of server ids corresponding to the folder **/
					folderIds[i] = folders.getString(folders.getColumnIndexOrThrow("SERVERID"));
					
					i++;
				} while (folders.moveToNext());
			}
			folders.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
	}

	/** checks the form and starts the search if every field is valid **/
	static void validateAndSearch(SearchMail mail) {
		EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(mail.startDateDisplay);
		EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(mail.endDateDisplay);
		// The range is compared on the unconverted timestamps, parsed back to milliseconds; equal
		// values pass, so one day used as both start and end is allowed.
		long startMillis = EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(mail.startDateRaw);
		long endMillis = EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(mail.endDateRaw);
		searchText = mail.subjectField.getText().toString().trim();
		startDateText = mail.startDateField.getText().toString().trim();
		endDateText = mail.endDateField.getText().toString().trim();
		folderText = mail.folderField.getText().toString().trim();
		// The subject must have at least 3 characters after trimming, otherwise no other field is
		// checked.
		if (searchText.length() != 0 && searchText.length() >= 3) {
			if (startDateText.length() == 0) {
				mail.showErrorDialog(mail.getString(R.string.date_field_empty));
				mail.startDateField.requestFocus();
				mail.startDateField.requestFocusFromTouch();
			} else if (endDateText.length() == 0) {
				mail.showErrorDialog(mail.getString(R.string.date_field_empty));
				mail.endDateField.requestFocus();
				mail.endDateField.requestFocusFromTouch();
			} else if (folderText.length() == 0) {
				mail.showErrorDialog(mail.getString(R.string.specify_folder));
				mail.folderField.requestFocus();
			} else if (startMillis > endMillis) {
				mail.showErrorDialog(mail.getString(R.string.oof_duration_warning));
				mail.startDateField.requestFocus();
				mail.startDateField.requestFocusFromTouch();
			} else {
				mail.startSearch();
			}
		} else {
			mail.showErrorDialog(mail.getString(R.string.search_indicator_searchmail));
			mail.subjectField.requestFocus();
		}
	}

	/** runs the search under a wake lock and reports the outcome to the result handler **/
	static void runSearch(SearchMail mail) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		// Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the screen
		// may turn off during the server call.
		PowerManager.WakeLock lock = ((PowerManager) mail.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
		lock.acquire();
		try {
			if (mail.needsRelogin) {
				mail.needsRelogin = false;
				EASController.getInstance(mail.application);
				EASController.processBatch(EmailExpList.account, mail.syncHandler);
			}
			// A pending device wipe stops the search and reports an error message with what set to
			// 0.
			if (PolicyManager.deviceWipePending) {
				lock.release();
				mail.finishActivity(3);
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				mail.resultHandler.sendMessage(message);
			} else {
				// The name lookup and the folderIds lookup below are each guarded by a bounds
				// check; with no stored folder id the search ends with an error message.
				if (mail.folderNames != null && mail.folderIndex < mail.folderNames.length) {
					selectedFolderName = mail.folderNames[mail.folderIndex];
				}
				if (mail.folderIds == null || mail.folderIndex >= mail.folderIds.length) {
					lock.release();
					mail.finishActivity(3);
					bundle.putString("errMsg", mail.getString(R.string.specify_folder));
					message.setData(bundle);
					message.what = 0;
					mail.resultHandler.sendMessage(message);
					return;
				}
				String subfolderState = "cbSearchSubfolder.isChecked(): " + mail.subfolderCheckBox.isChecked();
				// Cleared before the server call, so a failed search does not leave the previous
				// results in place.
				SearchMailList.mails = null;
				// Code 16 goes to resultHandler ahead of the server call, before the final message
				// with what 0 or 1.
				mail.resultHandler.sendEmptyMessage(16);
				EASController.getInstance(mail.application);
				// The search covers the server id at folderIndex, the converted start and end
				// timestamps, the static searchText and whether subfolders are included.
				Vector found = EASController.searchMail(EmailExpList.account, mail.folderIds[mail.folderIndex],
						mail.startTimestamp, mail.endTimestamp, searchText, mail.subfolderCheckBox.isChecked());
				// The found mails come as a Vector; the result list reads them as an array.
				SearchMailList.mails = found == null ? null : (TaskData[]) found.toArray(new TaskData[found.size()]);
				lock.release();
				mail.finishActivity(3);
				message.setData(bundle);
				// On success the bundle is empty; the results are read from SearchMailList.mails
				// rather than from the message.
				message.what = 1;
				mail.resultHandler.sendMessage(message);
			}
		} catch (EasException e) {
			lock.release();
			mail.finishActivity(3);
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			mail.resultHandler.sendMessage(message);
		}
	}

	/**
	 * Each validation error goes through this dialog; what happens on OK is left to
	 * SearchMailFinishListener.
	 */
	final void showErrorDialog(String msg) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.search_mail_dialog)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,	new SearchMailFinishListener(this)).create().show();
	}
	/** 
	 * Clears the pin check flag and closes the screen if a device wipe is pending
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Runs before onResume when a child screen (progress or PIN entry) returns, so
			// clearing the flag stops onResume from asking for the PIN again; exceptions are
			// ignored, such as unregisterReceiver on a receiver that is not registered.
			EASSync.pinCheckNeeded = false;
			if (PolicyManager.deviceWipePending) {
				unregisterReceiver(screenReceiver);
				finish();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.pinCheckNeeded = false;
		// Must be set before the time zone helper is used below and in updateDateRange.
		appContext = this;

		application = getApplication();

		setContentView(R.layout.searchmail);

		subjectField = (EditText) findViewById(R.id.txtSearchMailSubject);
		subjectField.setHint(R.string.warning_enter_min_chars);
		startDateField = (EditText) findViewById(R.id.txtSearchMailStartDate);
		endDateField = (EditText) findViewById(R.id.txtSearchMailEndDate);
		searchButton = (Button) findViewById(R.id.btnGoSearchMail);
		clearButton = (Button) findViewById(R.id.btnClearSearchMail);
		folderField = (EditText) findViewById(R.id.txtSearchMailSearchInSubfolder);
		subfolderCheckBox = (CheckBox) findViewById(R.id.chkBoxSearchSubfolder);
		
		

		startDateField.setOnClickListener(new ShowStartDateListener(this));

		endDateField.setOnClickListener(new ShowEndDateListener(this));

		// Both ends of the range start as today's date.
		Calendar c = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		startYear = c.get(Calendar.YEAR);
		startMonth = c.get(Calendar.MONTH);
		startDay = c.get(Calendar.DAY_OF_MONTH);
		endYear = c.get(Calendar.YEAR);
		endMonth = c.get(Calendar.MONTH);
		endDay = c.get(Calendar.DAY_OF_MONTH);
		// Month is shown one-based, for example month index 2 and day 7 give "3-7-" followed by
		// the year and a space.
		dateLabel = (startMonth + 1) + "-" + startDay + "-" + startYear + " ";
		
		sb.append(startYear);
		if((startMonth+1)<10) sb.append("0");
		sb.append(startMonth+1);
		if((startDay<10)) sb.append("0");
		sb.append(startDay);
		sb.append("T000000Z");
		// Start of today in milliseconds, built with the same padded format as updateDateRange.
		initialStartMillis = EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(sb.toString());
		initialStartDisplay = EasTimeZoneHelper.getInstance(appContext).formatWithZone(initialStartMillis,true);
		// Neither pending flag is set yet, so this fills both date fields and both timestamps.
		updateDateRange();

		// Runs after the folder field has been found, since loadFolders matches stored names
		// against its text.
		loadFolders();

		searchButton.setOnClickListener(new SearchClickListener(this));

		clearButton.setOnClickListener(new ResetDatesClickListener(this));

		folderField.setOnClickListener(new ShowFolderDialogListener(this));

		subfolderCheckBox.setOnClickListener(new FocusClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			// Reloads the folders so the choices and checked row reflect storage when the dialog
			// is first built.
			loadFolders();
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.search_folder_dailog_label)
					.setSingleChoiceItems(folderNames, checkedFolderIndex,
							new FolderSelectListener2(this))
					.setPositiveButton(R.string.ok_button,
							new FolderNameListener(this))
					.setNegativeButton(R.string.cancel_button,
							new NoOpClickListener(this)).create();
			break;

		case 1:
			// Ids 1 and 2 are the start and end pickers, opened at the current values of the
			// matching fields.
			dialog = new DatePickerDialog(this, dateSetListener, startYear,
					startMonth, startDay);
			break;
		case 2:
			dialog = new DatePickerDialog(this, dateSetListener, endYear,
					endMonth, endDay);
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		if (!finishing) {
			// Skipped when the activity was finishing at its last pause, so only a destroy without
			// a finish clears the lock here.
			SyncSchedules.isLocked = false;
		}
		try {
			// Wrapped in try because the receiver may already be unregistered by onKeyDown or
			// onActivityResult, which would throw.
			unregisterReceiver(screenReceiver);

		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			try {
				// Unregistered before super handles Back and closes the screen; the later call in
				// onDestroy then throws and is ignored.
				unregisterReceiver(screenReceiver);

			} catch (Exception e) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		finishing = isFinishing();
		// Marks that a PIN check may be needed on the next onResume; onActivityResult clears it
		// again when a child screen returns.
		EASSync.pinCheckNeeded = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// Pause time in milliseconds, compared against the allowed inactivity time in onResume.
		pausedAtMillis = cal.getTimeInMillis();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The folder chooser (id 0) is left as built, while the date pickers are reset to the
		// current dates each time they are shown, since a managed dialog is reused after its first
		// creation.
		switch (id) {
		case 0:
			break;

		case 1:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(startYear, startMonth,
					startDay);
			break;
		case 2:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(endYear, endMonth, endDay);

			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same receiver is registered for both screen on and screen off broadcasts.
		IntentFilter iF = new IntentFilter("android.intent.action.SCREEN_ON");
		this.registerReceiver(screenReceiver, iF);
		IntentFilter iF1 = new IntentFilter("android.intent.action.SCREEN_OFF");
		this.registerReceiver(screenReceiver, iF1);
		if (EASSync.pinCheckNeeded) {
			EASSync.pinCheckNeeded = false;
			AccountSettingsDb settingsDb = new AccountSettingsDb(this);
			try {
				Cursor settings = settingsDb
						.queryAccount("DB_EAS_ACCOUNT");

				// Only the first account row is read; with no row the column reads throw, and the
				// exception is printed with no PIN prompt.
				settings.moveToFirst();
				String lastLogin = settings.getString(settings.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = settings.getInt(settings.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = settings.getInt(settings.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = settings.getString(settings.getColumnIndexOrThrow("SERVER_TYPE"));
				
				
				long allowedInactivityTime = 0;

				// A positive INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds
				// otherwise, for example 5 gives 300000 ms or 5000 ms; with no inactivity time,
				// REMEMBER_PIN values 1, 3 and 5 count minutes, so 3 gives 180000 ms, and any
				// other case leaves zero.
				if (inactiveTime > 0) {
					if (serverType
							.equals("2.5"))
						allowedInactivityTime = inactiveTime * 60 * 1000;
					else
						allowedInactivityTime = inactiveTime * 1000;
				} else if (rememberPin == 1 || rememberPin == 3
						|| rememberPin == 5) {
					allowedInactivityTime = rememberPin * 60 * 1000;
				}

				settings.close();
				Calendar cal1 = Calendar.getInstance();
				long timeSinceLastPause = cal1.getTimeInMillis() - pausedAtMillis;
				if (checkPinOnResume) {
					checkPinOnResume = false;
					// The PIN is asked when a positive inactivity time has passed, or when
					// INACTIVE_TIME is -1 with a remember-PIN of 1, 3 or 5 and that many minutes
					// have passed.
					if (inactiveTime > 0
							&& (timeSinceLastPause >= allowedInactivityTime)
							|| (inactiveTime == -1
									&& timeSinceLastPause >= allowedInactivityTime
									&& (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
						EASSync.pinRequired = true;
						// A wipe threshold of -1 is replaced with 3 before the PIN screen opens.
						if (EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
						EASSync.pinMode = 1;
						startActivityForResult(new Intent(this,
								PausePinEntry.class),
								25);
					}

				} else {
					// Today's day of month without padding, for example "7", compared with the
					// stored LAST_LOGIN string.
					String today = String.valueOf(cal1.get(Calendar.DAY_OF_MONTH));
					// REMEMBER_PIN 0 always asks, 24 asks when LAST_LOGIN differs from today's
					// day, and 1, 3 or 5 ask once the allowed time has passed; for example a pause
					// of 200000 ms with 3 (180000 ms allowed) opens the PIN screen.
					if (rememberPin == 0
							|| (rememberPin == 24 && !lastLogin.equals(today))
							|| (timeSinceLastPause >= allowedInactivityTime && (rememberPin == 1
									|| rememberPin == 3 || rememberPin == 5))) {
						EASSync.pinRequired = true;
						if (EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
						EASSync.pinMode = 1;
						// Request code 25 brings the result back through onActivityResult, which
						// clears pinCheckNeeded.
						startActivityForResult(new Intent(this,
								PausePinEntry.class),
								25);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally so the settings database is released even when reading the row
				// fails.
				settingsDb.close();
			}
		}
	}
}
