/*
 * Shows an expandable list of sync, email and account settings and sends each selection to a
 * dialog, a child activity or a background thread. onCreate copies the stored account row into the
 * shared static accountSettings, which loadServerSettings passes to EASController; the outcome
 * comes back as messages to resultHandler. onPause records the pause time and the finishing flag,
 * which onResume and onDestroy later read; onResume uses the elapsed time to decide whether to
 * start PausePinEntry. Billing is set up in onCreate and released in onDestroy. loadOwnedItems
 * turns purchased product ids into license flags.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.BillingRegistry;
import com.galmeren.gapp.ui.activity.BillingService;
import com.galmeren.gapp.ui.activity.DatabaseHelper;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class SettingsExpList extends ExpandableListActivity {
  /**
   * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog. They are
   * separate from the row ids below, so OUT_OF_OFFICE_DIALOG and SYNC_DETAILS can both be 1.
   */
  private static final int UPGRADE_DIALOG = 24;
  private static final int BILLING_COULD_NOT_CONNECT_DIALOG = 21;
  private static final int BILLING_NOT_SUPPORTED_DIALOG = 22;
  private static final int THEME_DIALOG = 20;
  private static final int WHAT_TO_SYNC_DIALOG = 2;
  private static final int CONTACT_FILTERS_DIALOG = 3;
  private static final int OUT_OF_OFFICE_DIALOG = 1;
  private static final int ACCOUNT_TYPE_DIALOG = 16;
  /**
   * Row ids that handleSettingsRow compares with the selected view's id. Row 7 has no constant and
   * opens the upgrade dialog.
   */
  private static final int SYNC_DETAILS = 1;
  private static final int FULL_SYNC = 4;
  private static final int OUT_OF_OFFICE = 5;
  private static final int TIME_ZONE = 6;
  private static final int PROGRESS_ACTIVITY = 9;
  /**
   * Request codes for startActivityForResult, checked in onActivityResult. PIN_PROMPT is used both
   * for PinPrompt and for PausePinEntry.
   */
  private static final int STATUS_ERROR_ACTIVITY = 0;
  private static final int EMAIL_PREFERENCES_ACTIVITY = 6;
  private static final int NEW_MAIL_ALERTS_ACTIVITY = 7;
  private static final int SCHEDULED_EDITTEXT_ACTIVITY = 11;
  private static final int EMAIL_FILTER_ACTIVITY = 8;
  private static final int PIN_PROMPT = 25;
  protected static final int FULL_SYNC_ACTIVITY = 13;
  protected static final int RTIMEZONE_ACTIVITY = 15;
  private static ExpandableListView expandableList = null;
  LayoutInflater inflater;
  SettingsExpListAdapter adapter = null;
  /**
   * Shared static account state. onCreate fills it from the first account row, and
   * loadServerSettings hands it to EASController.
   */
  public static AccountSettings accountSettings = new AccountSettings();
  /**
   * When true, the next loadServerSettings runs processBatch once and then clears it.
   */
  boolean needsRefresh = false;
  int contactFilters = 0;
  /**
   * Replaced as a whole by loadServerSettings with what EASController.loadSettings returns.
   */
  public static Vector settingsItems = new Vector();
  int pendingCount = 0;
  boolean resumeCheck = true;
  String lastAction = "";
  /**
   * Wall-clock time saved in onPause. onResume subtracts it to get the time spent away.
   */
  long pauseTimeMillis = 0;
  /**
   * Read once and reset by onResume. It selects the inactivity-only PIN rule instead of the
   * remember-PIN rules.
   */
  boolean resumedFromPause = false;
  /**
   * Snapshot of isFinishing() taken in onPause, because onDestroy needs it.
   */
  private boolean finishing;
  /**
   * True for account types 14, 15 and 16. It selects the ZL string arrays, drops the tasks line
   * from sync details and relaxes the "all" check in onPrepareDialog.
   */
  boolean zlAccount = false;
  int emailTheme = 0;
  boolean themeReadFailed = false;
  Context context;
  AccountSettings accountInfo = new AccountSettings();
  DatabaseHelper productDb;
  BillingService billing;
  private PurchaseSettingsHandler billingListener;
  Handler handler;
  Set ownedProducts = new HashSet();
  /**
   * Registered in onResume for both screen-on and screen-off. Each unregister call in this class
   * sits in a try block, because unregistering a receiver that is not registered throws.
   */
  BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

  Handler dataChangeHandler = new SettingsMessageHandler2(this);

  /**
   * Receives the loadServerSettings outcome: what 1 means the settings loaded, what 0 carries an
   * "errMsg" string in the bundle.
   */
  Handler resultHandler = new SettingsResultHandler(this);

  /**
   * Builds a warning dialog that cannot be cancelled and whose only button opens the help URL.
   * With a default locale of en_US, "%lang%" becomes "en" and "%region%" becomes "us".
   */
  private Dialog createInfoDialog(int headerId, int messageId) {
    String urlString = getString(R.string.help_url);
    // Only rewrites the URL when a placeholder is present; otherwise the resource string is parsed
    // as it is.
    if (urlString.contains("%lang%") || urlString.contains("%region%")) {
      Locale locale = Locale.getDefault();
      String lang = locale.getLanguage().toLowerCase();
      String region = locale.getCountry().toLowerCase();
      urlString = urlString.replace("%lang%", lang).replace("%region%", region);
    }
    Uri uri = Uri.parse(urlString);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(headerId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId)
        .setCancelable(false).setNegativeButton(R.string.learn_more, new ViewUriClickListener(this, uri));

    return builder.create();
  }

  /**
   * Acts on a top-level row id. Ids that match no case do nothing.
   */
  void handleSettingsRow(int position) {
    Cursor cursor = null;
    SyncKeyDao synckeydao = null;
    switch (position) {
      case SYNC_DETAILS:
        synckeydao = new SyncKeyDao(context);
        try {
          String sEmail = "";
          String sCalendar = "";
          String sContact = "";
          String sTask = "";
          String emailError = "";
          String calendarError = "";
          String contactError = "";
          String taskError = "";

          // Each sync key row is matched by COLLECTION_NAME against four names and other rows are
          // ignored. If two rows share a name, the later one overwrites the earlier one's time and
          // error.
          cursor = synckeydao.queryAll("DB_EAS_SYNCKEY");
          if (cursor.moveToFirst()) {
            do {
              if (cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Inbox")) {
                sEmail = cursor.getString(cursor.getColumnIndexOrThrow("LAST_SYNC"));
                emailError = cursor.getString(cursor.getColumnIndexOrThrow("ERROR"));
              } else if (cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Calendar")) {
                sCalendar = cursor.getString(cursor.getColumnIndexOrThrow("LAST_SYNC"));
                calendarError = cursor.getString(cursor.getColumnIndexOrThrow("ERROR"));
              } else if (cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Contacts")) {
                sContact = cursor.getString(cursor.getColumnIndexOrThrow("LAST_SYNC"));
                contactError = cursor.getString(cursor.getColumnIndexOrThrow("ERROR"));
              } else if (cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Tasks")) {
                sTask = cursor.getString(cursor.getColumnIndexOrThrow("LAST_SYNC"));
                taskError = cursor.getString(cursor.getColumnIndexOrThrow("ERROR"));
              }

            } while (cursor.moveToNext());
          }
          cursor.close();

          Date emailDate = null;
          Date calendarDate = null;
          Date contactDate = null;
          Date taskDate = null;
          SimpleDateFormat sdfDetails = new SimpleDateFormat("MMM dd yyyy, hh:mm:ss a");
          String atText = getString(R.string.label_at);
          String onText = getString(R.string.label_on);

          String syncDetails = "";
          // The lock is on the current timeZoneData object, but the block then reassigns timeZoneData.
          // Another thread that enters later locks on the new "" object instead.
          synchronized (SyncSchedules.timeZoneData) {
            // Resets the cached time-zone fields and reloads the zone index before any LAST_SYNC
            // value below is parsed.
            SyncSchedules.timeZoneData = "";
            SyncSchedules.timeZoneFields = null;
            SyncSchedules.encodedTimeZone = "";
            EasTimeZoneHelper.getInstance(context).loadTimeZoneIndex();
          }
          // A null or blank LAST_SYNC is treated as never synced, and its Date stays null for the
          // message built later.
          if (sEmail != null && sEmail.trim().length() > 0) {

            // The stored string is reformatted through the zone data. That reformatted text is
            // then parsed again to get the milliseconds behind the Date.
            sEmail = EasTimeZoneHelper.getInstance(context).formatFromZoneData(
                EasTimeZoneHelper.getInstance(context).parseLocalDateTime(sEmail), false, sEmail);

            long zeroDate = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(sEmail);
            emailDate = new Date();
            emailDate.setTime(zeroDate);

            syncDetails += getString(R.string.sync_details_email) + onText + sdfDetails.format(emailDate);
          } else {
            syncDetails += getString(R.string.sync_details_email) + getString(R.string.not_synced_label);
          }
          if (syncDetails.length() == 0) {
            syncDetails += "";
          } else {
            syncDetails += ", ";
          }

          if (sCalendar != null && sCalendar.trim().length() > 0) {
            sCalendar = EasTimeZoneHelper.getInstance(context).formatFromZoneData(
                EasTimeZoneHelper.getInstance(context).parseLocalDateTime(sCalendar), false, sCalendar);

            long zeroDate = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(sCalendar);
            calendarDate = new Date();
            calendarDate.setTime(zeroDate);

            syncDetails += getString(R.string.sync_details_calendar) + onText + sdfDetails.format(calendarDate);
          } else {
            syncDetails += getString(R.string.sync_details_calendar) + getString(R.string.not_synced_label);
          }

          if (syncDetails.length() == 0) {
            syncDetails += "";
          } else {
            syncDetails += ", ";
          }

          if (sContact != null && sContact.trim().length() > 0) {
            sContact = EasTimeZoneHelper.getInstance(context).formatFromZoneData(
                EasTimeZoneHelper.getInstance(context).parseLocalDateTime(sContact), false, sContact);

            long zeroDate = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(sContact);
            contactDate = new Date();
            contactDate.setTime(zeroDate);

            syncDetails += getString(R.string.sync_details_contact) + onText + sdfDetails.format(contactDate);
          } else {
            syncDetails += getString(R.string.sync_details_contact) + getString(R.string.not_synced_label);
          }

          if (sTask != null && sTask.trim().length() > 0) {
            sTask = EasTimeZoneHelper.getInstance(context).formatFromZoneData(
                EasTimeZoneHelper.getInstance(context).parseLocalDateTime(sTask), false, sTask);

            long zeroDate = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(sTask);
            taskDate = new Date();
            taskDate.setTime(zeroDate);

            syncDetails += getString(R.string.sync_details_task) + onText + sdfDetails.format(taskDate);
          } else {
            syncDetails += getString(R.string.sync_details_task) + getString(R.string.not_synced_label);
          }

          // This string is the one the dialog shows. It has one line per collection in the order
          // email, contact, calendar, tasks, each "label: MM-dd-yyyy HH:mm:ss" or the not-synced
          // text, with ", error" added when the stored error is not blank.
          String error = "";
          SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
          if (emailDate != null) {
            error += getString(R.string.sync_details_email) + ": " + formatter.format(emailDate);
            if (emailError != null && emailError.trim().length() > 0) {
              error += ", " + emailError;
            }
          } else {
            error += getString(R.string.sync_details_email) + ": " + getString(R.string.not_synced_standalone);
            if (emailError != null && emailError.trim().length() > 0) {
              error += ", " + emailError;
            }
          }

          // The email part was always appended just above, so a newline always follows it here.
          if (error.length() == 0) {
            error += "";
          } else {
            error += "\n";
          }

          if (contactDate != null) {
            error += getString(R.string.sync_details_contact) + ": " + formatter.format(contactDate);
            if (contactError != null && contactError.trim().length() > 0) {
              error += ", " + contactError;
            }
          } else {
            error += getString(R.string.sync_details_contact) + ": " + getString(R.string.not_synced_standalone);
            if (contactError != null && contactError.trim().length() > 0) {
              error += ", " + contactError;
            }
          }

          if (error.length() == 0) {
            error += "";
          } else {
            error += "\n";
          }

          if (calendarDate != null) {
            error += getString(R.string.sync_details_calendar) + ": " + formatter.format(calendarDate);
            if (calendarError != null && calendarError.trim().length() > 0) {
              error += ", " + calendarError;
            }
          } else {
            error += getString(R.string.sync_details_calendar) + ": " + getString(R.string.not_synced_standalone);
            if (calendarError != null && calendarError.trim().length() > 0) {
              error += ", " + calendarError;
            }
          }

          if (error.length() == 0) {
            error += "";
          } else {
            error += "\n";
          }

          // ZL accounts get no tasks line, so their message has three lines.
          if (!zlAccount) {
            if (taskDate != null) {
              error += getString(R.string.sync_details_task) + ": " + formatter.format(taskDate);
              if (taskError != null && taskError.trim().length() > 0) {
                error += ", " + taskError;
              }
            } else {
              error += getString(R.string.sync_details_task) + ": " + getString(R.string.not_synced_standalone);
              if (taskError != null && taskError.trim().length() > 0) {
                error += ", " + taskError;
              }
            }
          }

          new AlertDialog.Builder(context).setTitle(R.string.sync_details).setMessage(error)
              .setPositiveButton(android.R.string.ok, null).create().show();

        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The dao is closed on every path, including when the dialog was shown.
          synckeydao.close();
        }

        break;
      case FULL_SYNC:
        // onActivityResult finishes this activity when FullSync returns RESULT_OK.
        Intent forceSync = new Intent(context, FullSync.class);
        startActivityForResult(forceSync, FULL_SYNC_ACTIVITY);
        break;
      case OUT_OF_OFFICE:
        // The progress screen starts before the thread so it covers the wait while
        // ProvisioningRefreshThread runs.
        Intent pbIntent = new Intent(this, ProgressView.class);
        pbIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetch_oof_settings));
        startActivityForResult(pbIntent, PROGRESS_ACTIVITY);
        ProvisioningRefreshThread t = new ProvisioningRefreshThread(this);
        t.start();
        break;
      case TIME_ZONE:
        Intent zoneIntent = new Intent(context, RTimeZone.class);
        startActivityForResult(zoneIntent, RTIMEZONE_ACTIVITY);
        break;

      case 7:
        showDialog(UPGRADE_DIALOG);
        break;
    }
  }

  /**
   * Holds a partial wake lock while the controller works, so the CPU stays awake. Each path that
   * completes releases it and closes the progress screen before posting the result to
   * resultHandler.
   */
  void loadServerSettings() {
    PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppSync Tag");
    wakeLock.acquire();
    try {
      // Clears an earlier cancel before the settings are loaded.
      EASSync.syncCancelled = false;
      // processBatch runs only when a refresh was requested, and the flag is cleared first so it
      // runs once per request.
      if (needsRefresh) {
        needsRefresh = false;
        EASController.getInstance(getApplication());
        EASController.processBatch(accountSettings, dataChangeHandler);
      }
      Message message = new Message();
      Bundle bundle = new Bundle();
      // A pending device wipe skips loading and reports a fixed error message as what 0.
      if (PolicyManager.deviceWipePending) {
        wakeLock.release();
        finishActivity(PROGRESS_ACTIVITY);
        bundle.putString("errMsg",
            "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
        message.setData(bundle);
        message.what = 0;
        resultHandler.sendMessage(message);
      } else {
        EASController.getInstance(getApplication());
        // On success the shared settingsItems list is replaced before what 1 is sent, so the
        // handler sees the new items.
        settingsItems = EASController.loadSettings(accountSettings);
        wakeLock.release();
        finishActivity(PROGRESS_ACTIVITY);
        message.what = 1;
        resultHandler.sendMessage(message);
      }
    } catch (EasException e) {
      wakeLock.release();
      finishActivity(PROGRESS_ACTIVITY);
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("errMsg", e.getMessage());
      message.setData(bundle);
      message.what = 0;
      resultHandler.sendMessage(message);
    }
  }

  /**
   * Matches the tag of a selected child row, ignoring case, against fixed positions of three
   * string arrays. Reordering those arrays changes which action each row starts.
   */
  void handleSubItem(String id) {
    String[] syncList = getResources().getStringArray(R.array.settings_sync_sub_list);
    String[] emailList = getResources().getStringArray(R.array.settings_email_sub_list);
    String[] accountList = getResources().getStringArray(R.array.settings_account_sub_list);

    Intent intent = null;
    if (id.equalsIgnoreCase(syncList[0])) {
      showDialog(WHAT_TO_SYNC_DIALOG);
    } else if (id.equalsIgnoreCase(syncList[1])) {
      showDialog(CONTACT_FILTERS_DIALOG);
    } else if (id.equalsIgnoreCase(syncList[2])) {
      intent = new Intent(context, ScheduledList.class);
      // The current schedule summary goes to ScheduledList as intent extras.
      Bundle bundle = new SyncSchedules().loadScheduleSummary(context);
      intent.putExtras(bundle);
      startActivityForResult(intent, SCHEDULED_EDITTEXT_ACTIVITY);
    } else if (id.equalsIgnoreCase(emailList[0])) {
      startActivityForResult(new Intent(context, EmailPreferences.class), EMAIL_PREFERENCES_ACTIVITY);
    } else if (id.equalsIgnoreCase(emailList[1])) {
      startActivityForResult(new Intent(context, NewMailAlerts.class), NEW_MAIL_ALERTS_ACTIVITY);
    } else if (id.equalsIgnoreCase(emailList[2])) {
      startActivityForResult(new Intent(context, EmailFilters.class), EMAIL_FILTER_ACTIVITY);
    } else if (id.equalsIgnoreCase(emailList[3])) {
      showDialog(THEME_DIALOG);
    } else if (id.equalsIgnoreCase(accountList[0])) {
      showDialog(ACCOUNT_TYPE_DIALOG);
    } else if (id.equalsIgnoreCase(accountList[1])) {
      // The PIN is marked as required before PinPrompt starts, so saving it returns here; PinPrompt
      // opens outside account setup, as after a password check: it takes no setup extras.
      EASSync.pinRequired = true;
      EASSync.passwordChecked = true;
      startActivityForResult(new Intent(this, PinPrompt.class), PIN_PROMPT);
    } else if (id.equalsIgnoreCase(accountList[2])) {
      // Asks for confirmation before the reset. The OK action is handled by
      // CancelNotificationsClickListener.
      new AlertDialog.Builder(context).setTitle(R.string.menu_reset_account)
          .setMessage(zlAccount ? R.string.zl_account_delete_alert : R.string.account_delete_alert)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setPositiveButton(android.R.string.ok, new CancelNotificationsClickListener(this))
          .setNegativeButton(R.string.cancel_button, null).create().show();
    }
  }

  void restoreTransactionsIfNeeded() {
    // Asks billing to restore purchases only while the "db_initialized" preference is missing or
    // false.
    if (!getPreferences(MODE_PRIVATE).getBoolean("db_initialized", false)) {
      billing.restoreTransactions();
    }
  }

  /**
   * Shows a progress screen whose button is disabled, then loads settings on SettingsLoadThread.
   */
  void startDatabaseRefresh() {
    EASSync.syncCancelled = false;
    Intent intent = new Intent(this, ProgressView.class);
    intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.refresh_db));
    intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
    startActivityForResult(intent, PROGRESS_ACTIVITY);
    new SettingsLoadThread(this).start();
  }

  static void logOwnedItems() {
  }

  void markThemeReadFailed() {
    themeReadFailed = true;
  }

  /**
   * Same pattern as startDatabaseRefresh, but with the reset label and SettingsReturnThread.
   */
  void startAccountReset() {
    EASSync.syncCancelled = false;
    Intent intent = new Intent(this, ProgressView.class);
    intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.account_reset_info));
    intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
    startActivityForResult(intent, PROGRESS_ACTIVITY);
    new SettingsReturnThread(this).start();
  }

  void loadOwnedItems() {
    // Cleared first, so it ends true only if at least one of the three known products is owned.
    EASSync.flgBilling = false;
    Cursor cursor = productDb.queryPurchasedItems();
    if (cursor != null) {
      Set ownedItems = new HashSet();
      try {
        int idColumn = cursor.getColumnIndexOrThrow("_id");
        // The rows are processed in cursor order and the last matching product decides
        // SyncSchedules.dirty. For example, owning "ad_gapp" and then "gapp_lic" leaves dirty
        // false and fullLicense true.
        while (cursor.moveToNext()) {
          String productId = cursor.getString(idColumn);
          ownedItems.add(productId);
          // Each purchased product unlocks its own license level
          if (productId.equalsIgnoreCase("gapp_lic")) {
            EASSync.flgBilling = true;
            SyncSchedules.fullLicense = true;
            SyncSchedules.dirty = false;
          } else if (productId.equalsIgnoreCase("ad_gapp")) {
            EASSync.flgBilling = true;
            SyncSchedules.dirty = true;
          } else if (productId.equalsIgnoreCase("up_gapp")) {
            EASSync.flgBilling = true;
            SyncSchedules.fullLicense = true;
            SyncSchedules.dirty = false;
          }
        }
      } finally {
        cursor.close();
      }
      // The collected ids go to the UI thread through handler. If there is no handler, only the
      // static flags change.
      if (handler != null) {
        handler.post(new OwnedItemsRunnable(this, ownedItems));
      }
    }
  }

  /**
   * Shows a titled alert whose OK button is handled by FinishOnExitClickListener.
   */
  final void showAlert(String message, String title) {
    new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, new FinishOnExitClickListener(this))
            .create()
            .show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // onPause set this flag when the child activity took over, and the result arrives before
      // onResume. Clearing it here stops a return from a child from triggering the PIN check.
      EASSync.resumeCheckNeeded = false;
      // A pending wipe finishes this activity whatever the request code, after dropping the screen
      // receiver.
      if (PolicyManager.deviceWipePending) {
        try {
          unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        finish();
      } else {
        switch (requestCode) {
          case 12:
            if (PolicyManager.deviceWipePending) {
              finish();
            }
            break;
          case EMAIL_PREFERENCES_ACTIVITY:
            if (PolicyManager.deviceWipePending) {
              finish();
              break;
            }
            // When email preferences were saved and a sync is pending, this activity closes with
            // RESULT_OK.
            if (resultCode == RESULT_OK && AccountSaveSuccess.syncPending) {
              setResult(RESULT_OK, null);
              finish();
            }
            break;
          case FULL_SYNC_ACTIVITY:
            if (resultCode == RESULT_OK || PolicyManager.deviceWipePending) {
              finish();
            }
            break;
          case PIN_PROMPT:
            if (PolicyManager.deviceWipePending) {
              try {
                unregisterReceiver(screenReceiver);
              } catch (Exception e) {
              }
              finish();
            }
            break;
          case STATUS_ERROR_ACTIVITY:
            if (resultCode == RESULT_OK) {
              // When the error screen asked for processing, its data is passed on to this
              // activity's caller; otherwise a plain RESULT_OK is returned.
              if (data != null && data.getBooleanExtra("PROCESS_ERROR", false)) {
                setResult(RESULT_OK, data);
              } else {
                setResult(RESULT_OK);
              }
              finish();
            }
            break;
        }
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this;
    setContentView(R.layout.email_expandablelist);
    EASSync.resumeCheckNeeded = false;

    RelativeLayout exprellayout = (RelativeLayout) findViewById(R.id.exprellayout);
    exprellayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
    // Only the first account row is read. Any failure, including an empty table, is logged, and
    // the fields not yet set keep their earlier values.
    AccountSettingsDb accountdb = new AccountSettingsDb(this);
    try {
      Cursor cursor = accountdb.queryAccount("DB_EAS_ACCOUNT");
      cursor.moveToFirst();
      accountSettings.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
      accountSettings.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
      accountSettings.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
      accountSettings.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
      accountSettings.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
      accountSettings.setProtocolVersion(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
      accountSettings.setPolicyKey(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
      accountSettings.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
      accountSettings.setIgnoreSsl(cursor.getInt(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
      accountSettings.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
      accountSettings.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
      accountSettings.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
      accountSettings.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      accountdb.close();
    }

    handler = new Handler();
    billingListener = new PurchaseSettingsHandler(this, handler);
    billing = new BillingService();
    billing.setContext(this);
    productDb = new DatabaseHelper(this);
    BillingRegistry.register(billingListener);
    // When billing support cannot be confirmed, the cannot-connect dialog is shown.
    if (!billing.checkBillingSupported()) {
      showDialog(BILLING_COULD_NOT_CONNECT_DIALOG);
    }

    inflater = getLayoutInflater();
    adapter = new SettingsExpListAdapter(this);
    // Set up our adapter
    expandableList = getExpandableListView();
    expandableList.setBackgroundColor(0);
    expandableList.setCacheColorHint(0);
    setListAdapter(adapter);

    // Reads ACCOUNT_TYPE again into accountInfo, which zlAccount is derived from below.
    AccountSettingsDb dB = new AccountSettingsDb(this);
    Cursor cursor = null;
    try {
      cursor = dB.queryAccount("DB_EAS_ACCOUNT");
      cursor.moveToFirst();

      accountInfo.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      dB.close();
    }
    // Types 14, 15 and 16 count as ZL accounts; all other types, including a type that was never
    // read, do not.
    zlAccount = accountInfo.getAccountType() == 14 || accountInfo.getAccountType() == 16
        || accountInfo.getAccountType() == 15;
  }

  /**
   * Android calls this once per id and keeps the dialog. Values read here, such as the theme or
   * contact filter selection, set only the first selection shown.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case UPGRADE_DIALOG:
        dialog = new AlertDialog.Builder(this).setTitle(R.string.removeads_dialogtitle)
            .setMessage(R.string.licensed_upgrade_ra).setPositiveButton(R.string.remad_button, new UpgradeDialogClickListener(this))
            .setNegativeButton(R.string.cancel_button, null).setCancelable(true).create();
        break;

      case BILLING_COULD_NOT_CONNECT_DIALOG:
        dialog = createInfoDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
        break;

      case BILLING_NOT_SUPPORTED_DIALOG:
        dialog = createInfoDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
        break;

      case THEME_DIALOG:
        Cursor cursor = null;
        AccountSettingsDb dB = new AccountSettingsDb(context);
        // Reset before the query, so a missing EMAIL_THEME column leaves item 0 selected and
        // themeReadFailed true.
        emailTheme = 0;
        themeReadFailed = false;
        cursor = dB.queryAccount("DB_EAS_SETTINGS");
        cursor.moveToFirst();
        try {
          emailTheme = cursor.getInt(cursor.getColumnIndexOrThrow("EMAIL_THEME"));
        } catch (IllegalArgumentException e) {
          // Theme setting does not exist.
          themeReadFailed = true;
          e.printStackTrace();
        } finally {
          if (cursor != null) {
            cursor.close();
          }
          dB.close();
        }

        dialog = new AlertDialog.Builder(this).setTitle(R.string.eml_theme)
            .setSingleChoiceItems(R.array.show_email_themes, emailTheme, new ThemeChoiceClickListener(this))
            .setPositiveButton(R.string.ok_button, new ThemeSaveClickListener(this))
            .setNegativeButton(R.string.cancel_button, null)
            .setOnKeyListener(new ThemeLoadKeyListener(this))
            .create();
        break;

      case ACCOUNT_TYPE_DIALOG:
        dialog = new AlertDialog.Builder(context).setTitle("Account Changes").setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.alert_accountype_change)
            .setPositiveButton(android.R.string.yes, new AccountTypeSettingsClickListener(this))
            .setNegativeButton(android.R.string.no, new NoOpClickListener4(this)).create();
        break;

      case WHAT_TO_SYNC_DIALOG:

        // No items are checked here; onPrepareDialog sets the checks from the stored COLLECTION
        // each time the dialog opens.
        dialog = new AlertDialog.Builder(context).setTitle(R.string.what_sync)
            .setMultiChoiceItems(zlAccount ? R.array.what_to_sync_zl : R.array.what_to_sync, null, new MultiChoiceSelectAllListener(this))
            .setPositiveButton(R.string.ok_button, new MultiChoiceOkListener(this))
            .setNegativeButton(R.string.cancel_button, new NoOpSyncListener(this)).create();
        break;

      case CONTACT_FILTERS_DIALOG:
        Cursor cursor1 = null;
        AccountSettingsDb dB1 = new AccountSettingsDb(context);

        try {
          cursor1 = dB1.queryAccount("DB_EAS_SETTINGS");
          cursor1.moveToFirst();
          // The stored value becomes the selected index of the conflict-resolution list.
          contactFilters = cursor1.getInt(cursor1.getColumnIndexOrThrow("CONTACT_FILTERS"));
          cursor1.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          dB1.close();
        }

        dialog = new AlertDialog.Builder(this).setTitle(R.string.Con_res)
            .setSingleChoiceItems(R.array.show_conflict_resolution, contactFilters, new SyncModeClickListener(this))
            .setPositiveButton(R.string.ok_button, new ContactFilterSaveListener2(this))
            .setNegativeButton(R.string.cancel_button, new NoOpClickListener(this))
            .setOnKeyListener(new ContactFilterLoadKeyListener(this)).create();
        break;

      case OUT_OF_OFFICE_DIALOG:
        // The out-of-office duration list always opens with its first entry selected.
        AlertDialog.Builder oofDialog = new AlertDialog.Builder(this).setTitle(R.string.titleOutOfOffice)
            .setSingleChoiceItems(R.array.OutOfOffice_Duration, 0, new NoOpClickListener2(this))
            .setPositiveButton(R.string.ok_button, new ListSingleChoiceSelectListener(this))
            .setNegativeButton(R.string.cancel_button, new NoOpClickListener3(this));
        dialog = oofDialog.create();
        break;
    }

    return dialog;

  }

  @Override
  protected void onDestroy() {
    // The lock flag is cleared only when the activity is torn down without a finish request
    // recorded at pause.
    if (!finishing) {
      SyncSchedules.isLocked = false;
    }
    try {
      // Sync is turned back on whatever the finishing state. The receiver may already be gone,
      // which the try block absorbs.
      EASController.syncEnabled = true;
      unregisterReceiver(screenReceiver);
    } catch (Exception e) {
    }
    super.onDestroy();
    // Billing resources are released after the superclass teardown, each only if it was created.
    if (productDb != null) {
      productDb.close();
    }
    if (billing != null) {
      billing.unbind();
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Back turns sync on and drops the screen receiver before the default handling runs.
      case KeyEvent.KEYCODE_BACK:
        EASController.syncEnabled = true;
        try {
          unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        // The adapter's ids decide the routing. A non-negative selected item id sends the view's
        // id to handleSettingsRow, and a negative one sends the view's tag to handleSubItem.
        ExpandableListView listView = getExpandableListView();
        long selectedPosition = listView.getSelectedId();
        long selectedItemId = listView.getSelectedItemId();
        if (selectedPosition >= 0 && selectedItemId >= 0) {
          handleSettingsRow(listView.getSelectedView().getId());
        }
        if (selectedPosition >= 0 && selectedItemId < 0) {
          handleSubItem((String) listView.getSelectedView().getTag());
        }
        break;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // isFinishing() is saved here because onDestroy decides on SyncSchedules.isLocked from it.
    finishing = isFinishing();
    // Makes the next onResume run the PIN timeout check, unless onActivityResult clears the flag
    // first.
    EASSync.resumeCheckNeeded = true;
    Calendar cal = Calendar.getInstance();
    Date now = cal.getTime();
    cal.setTime(now);
    // Read back in onResume to measure how long the activity was away.
    pauseTimeMillis = cal.getTimeInMillis();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // Only dialog 0 and the what-to-sync dialog go on to the query; every other id returns after
    // the superclass call.
    Cursor cursor = null;
    AccountSettingsDb dB = new AccountSettingsDb(context);
    try {
      super.onPrepareDialog(id, dialog);
      switch (id) {
        case 0:
          // Dialog 0 with a pending wipe clears the flag and finishes, then still runs the code
          // below.
          if (PolicyManager.deviceWipePending) {
            PolicyManager.deviceWipePending = false;
            finish();
          }
          break;
        case WHAT_TO_SYNC_DIALOG:
          break;
        default:
          return;
      }

      cursor = dB.queryAccount("DB_EAS_SETTINGS");
      cursor.moveToFirst();
      String synchData = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
      contactFilters = cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_FILTERS"));
      cursor.close();

      // Index 0 is "all" and indexes 1 to 4 are email, contact, calendar and tasks. For example,
      // COLLECTION "EMAIL,CALENDAR" checks only items 1 and 3.
      boolean[] synchDetails = new boolean[5];
      String[] collections = synchData.split(",");
      for (int i = 0; i < collections.length; i++) {
        if (collections[i].equalsIgnoreCase("EMAIL"))
          synchDetails[1] = true;
        else if (collections[i].equalsIgnoreCase("CONTACT"))
          synchDetails[2] = true;
        else if (collections[i].equalsIgnoreCase("CALENDAR"))
          synchDetails[3] = true;
        else if (collections[i].equalsIgnoreCase("TASKS"))
          synchDetails[4] = true;
      }
      // "All" is checked when all four are set. For ZL accounts, email, contact and calendar are
      // enough.
      if (synchDetails[1] && synchDetails[2] && synchDetails[3] && synchDetails[4])
        synchDetails[0] = true;
      else if (zlAccount && synchDetails[1] && synchDetails[2] && synchDetails[3])
        synchDetails[0] = true;

      AlertDialog alertDialog = (AlertDialog) dialog;
      ListView listView = alertDialog.getListView();
      int length = listView.getCount();
      // The dialog's item count bounds the loop, and any exception here is logged and the checks
      // stop.
      for (int i = 0; i < length; i++) {
        listView.setItemChecked(i, synchDetails[i]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      dB.close();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Screen-on and screen-off are registered separately on the same receiver.
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenReceiver, filter);
    filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    registerReceiver(screenReceiver, filter);
    if (EASSync.resumeCheckNeeded) {
      EASSync.resumeCheckNeeded = false;
      AccountSettingsDb accountdb = new AccountSettingsDb(this);
      try {
        Cursor cursor = accountdb.queryAccount("DB_EAS_ACCOUNT");
        cursor.moveToFirst();
        String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
        int rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
        int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
        String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
        long timeoutMilliseconds = 0;
        // INACTIVE_TIME is taken as minutes when SERVER_TYPE is "2.5" and as seconds otherwise: 5
        // gives 300000 ms or 5000 ms. Without it, REMEMBER_PIN of 1, 3 or 5 is taken as minutes,
        // so 3 gives 180000 ms.
        if (inactiveTime > 0) {
          if (serverType.equals("2.5")) {
            timeoutMilliseconds = inactiveTime * 60 * 1000;
          } else {
            timeoutMilliseconds = inactiveTime * 1000;
          }
        } else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
          timeoutMilliseconds = rememberPin * 60 * 1000;
        }
        cursor.close();
        String currentDay = "";
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        cal.setTime(now);
        // The day of the month is compared with LAST_LOGIN for the once-per-day rule (REMEMBER_PIN
        // 24).
        currentDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        long elapsedMillisecodns = cal.getTimeInMillis() - pauseTimeMillis;

        if (resumedFromPause) {

          resumedFromPause = false;
          // && binds tighter than ||. The PIN is required when a positive inactivity time has
          // elapsed, or when INACTIVE_TIME is -1 and a 1, 3 or 5 minute remember period has
          // elapsed.
          if (inactiveTime > 0 && elapsedMillisecodns >= timeoutMilliseconds || inactiveTime == -1 && elapsedMillisecodns >= timeoutMilliseconds
              && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
            EASSync.pinRequired = true;
            // A threshold of -1 counts as unset and becomes 3 before PausePinEntry starts.
            if (EASSync.deviceWipeThreshold == -1) {
              EASSync.deviceWipeThreshold = 3;
            }
            EASSync.pauseReason = 1;
            startActivityForResult(new Intent(this, PausePinEntry.class), PIN_PROMPT);
          }
        } else {
          // REMEMBER_PIN 0 always asks for the PIN, and 24 asks when the stored day differs from
          // today. 1, 3 and 5 ask once that many minutes have passed since the pause.
          if (rememberPin == 0
              || (rememberPin == 24 && !lastLogin.equals(currentDay))
              || elapsedMillisecodns >= timeoutMilliseconds && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
            EASSync.pinRequired = true;
            if (EASSync.deviceWipeThreshold == -1) {
              EASSync.deviceWipeThreshold = 3;
            }
            EASSync.pauseReason = 1;
            startActivityForResult(new Intent(this, PausePinEntry.class), PIN_PROMPT);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        accountdb.close();
      }

    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Each start, including a return from the background, begins a new thread running
    // SettingsRefreshRunnable.
    Thread refreshThread = new Thread(new SettingsRefreshRunnable(this));
    refreshThread.start();
  }

}
