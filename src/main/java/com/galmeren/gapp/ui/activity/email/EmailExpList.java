/*
 * Shows one mail account as an expandable list with five groups: inbox (0), drafts (1), outbox
 * (2), deleted items (3) and archive (4). Only one group is open at a time, and the inbox is shown
 * in pages of 100. Expanding a group starts a loader thread; reloadFolder fills the static mails
 * array and the group's children from the local store, and refreshList empties the open group and
 * starts a retry thread. The options menu and the long-press menu share one set of item ids; they
 * open compose, reader, search and server-folder screens under request codes that onActivityResult
 * dispatches on, usually ending in refreshList. syncInbox holds a partial wake lock and queues an
 * inbox SyncCommand, while most state sits in static fields that the companion handlers, threads
 * and listeners reach through the activity they are given.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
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
import com.galmeren.eas.sync.SyncResponseParser;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.gapp.ui.activity.BillingRegistry;
import com.galmeren.gapp.ui.activity.BillingService;
import com.galmeren.gapp.ui.activity.DatabaseHelper;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class EmailExpList extends ExpandableListActivity implements AdWhirlLayout.AdWhirlInterface {
    /**
     * Account settings read from the DB_EAS_ACCOUNT row in onCreate. The field is static so
     * syncInbox, the menu builders and the helper classes can read the protocol version, policy
     * key and other values. onDestroy sets it back to null.
     */
    static AccountSettings account = null;
    /**
     * Adapter whose groups list is indexed by group position; refreshList, reloadFolder,
     * refreshAccount and the result handlers reach a group's children through it.
     */
    static FolderListAdapter adapter = null;
    /**
     * Position of the open group, or -1 when none is open. onGroupExpand sets it after collapsing
     * the previous group, and onGroupCollapse resets it. The reload methods use it to pick the
     * group to rebuild.
     */
    static int selectedGroup = -1;
    static ExpandableListView listView = null;
    /**
     * Tab name of the folder whose mails are in mails: tab_inbox, tab_personal_drafts,
     * tab_personal_outbox, tab_personal_deleted or tab_personal_archive, or tab_server while the
     * server-folder screen is open. Menu builders, onChildClick and deleteCheckedMails branch on
     * it by string compare, so a new folder value needs a branch in each of them.
     */
    public static String currentFolder = "";
    /**
     * Group most recently emptied for reloading. onPrepareOptionsMenu and onKeyUp read its
     * children to tell whether the open folder has any mail.
     */
    public static FolderGroup currentGroup = null;
    /**
     * Child position of the last tapped mail. The drafts and outbox results (requests 5 and 6) use
     * it to find the mail to remove, so mails must still hold the same page when the composer
     * returns.
     */
    private static int selectedIndex = -1;
    /**
     * Id of the row that opened the last context menu. The delete-all item maps the values 1, 2
     * and 4 through it to the drafts, outbox and archive folders.
     */
    private static int contextGroupId = -1;
    /**
     * Mails of the open folder; for the inbox it holds only the current page of at most 100
     * entries (page 5 takes all the rest). Child positions, selectedMail and the strings in
     * checkedMails all index into this array, not into the full inbox cache.
     */
    static TaskData[] mails = null;
    /**
     * Folder list loaded just before the server-folder screen opens through items 20 and 27.
     */
    static TaskLabels[] serverFolders = null;
    public static boolean pendingRefresh = false;
    /**
     * Display size in pixels, taken from the default display in onCreate.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * One-based inbox page. The Next and Previous items step it by one, startDisplay resets it to
     * 1, and reloadFolder maps pages 1 to 5 onto slices of 100. Any other value makes reloadFolder
     * show the whole inbox.
     */
    public static int pageNumber = 1;
    /**
     * True when the activity was started with ACTION set to PING. onStart then registers the
     * purchase listener and runs a RefreshRunnable.
     */
    private static boolean fromPing = false;
    /**
     * Theme read from EMAIL_THEME in onCreate; 1 selects the drawable background and any other
     * value the plain colour.
     */
    static short emailTheme = 0;
    /**
     * Index passed to EASController.getDeviceInfo by verifyLicense.
     */
    static short checkIndex = -1;
    /**
     * Positions of checked mails, stored as decimal strings such as "3" so add and remove match by
     * value. onDestroy sets the set to null, which is why toggleChecked recreates it and the other
     * users test for null first.
     */
    static HashSet checkedMails = new HashSet();
    /**
     * Context handed to startDisplay, kept so the display can be started from static code.
     */
    private static Context appContext = null;
    /**
     * Receives message 0 from startDisplay; it is static, so the display can be started without an
     * activity instance.
     */
    private static Handler staticHandler = new PingResultHandler();
    LayoutInflater mInflater;
    SyncMessageHandler messageHandler;
    /**
     * Copy of isFinishing taken in onPause. onDestroy clears SyncSchedules.isLocked only when this
     * is false.
     */
    private boolean finishing;
    private EmailPurchaseListener purchaseListener;
    BillingService mBillingService;
    DatabaseHelper mDatabaseHelper;
    Handler mHandler;
    /**
     * Partial wake lock held while an inbox sync runs. syncInbox replaces it and releaseWakeLock
     * frees it.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Item ids of the options and context menus. The builders and the two dispatch switches use
     * the same numbers as literals, for example 4 for delete and 41 for deleting the checked
     * mails, so an id changed here must also change in those switches.
     */
    private final int MENU_REPLY = 1;
    private final int MENU_REPLY_ALL = 2;
    private final int MENU_FORWARD = 3;
    private final int MENU_DELETE = 4;
    private final int MENU_MARK_UNREAD = 5;
    private final int MENU_COPY_ARCHIVE = 6;
    private final int MENU_ID_8 = 8;
    private final int MENU_ID_9 = 9;
    private final int MENU_SEND = 10;
    private final int MENU_ID_11 = 11;
    private final int MENU_RESEND = 12;
    private final int MENU_UNDELETE = 13;
    private final int MENU_ID_14 = 14;
    private final int MENU_DELETE_ALL = 15;
    private final int MENU_FLAG = 16;
    private final int MENU_ID_17 = 17;
    private final int MENU_REFRESH = 18;
    private final int MENU_SORT = 19;
    private final int MENU_SERVER_FOLDER = 20;
    private final int MENU_DRAFTS = 31;
    private final int MENU_OUTBOX = 32;
    private final int MENU_ARCHIVE = 33;
    private final int MENU_DELETED = 34;
    private final int MENU_COMPOSE = 21;
    private final int MENU_UNDELETE_ALL = 22;
    private final int MENU_SUBFOLDERS = 27;
    private final int MENU_DELETE_CHECKED = 41;
    private final int MENU_CANCEL_CHECKED = 42;
    private boolean suppressExpand = false;
    /**
     * Request codes for the compose, reader and folder screens. onActivityResult dispatches on the
     * same numbers as literals, for example 5 for a reopened draft and 10 for a sync.
     */
    private final int REQUEST_REPLY = 2;
    private final int REQUEST_REPLY_ALL = 3;
    private final int REQUEST_FORWARD = 4;
    private final int REQUEST_DRAFT = 5;
    private final int REQUEST_OUTBOX = 6;
    private final int REQUEST_COMPOSE = 7;
    private final int REQUEST_SERVER_FOLDER = 8;
    private final int MENU_SEARCH = 23;
    private final int MENU_NEXT_PAGE = 24;
    private final int MENU_PREVIOUS_PAGE = 25;
    private final int MENU_GOTO_PAGE = 26;
    private final int REQUEST_SYNC = 10;
    private final int TIMEOUT = 10000;
    private final String KEY_MAIL_ID = "MAILID";
    final Context mContext = this;
    private Context callerContext = null;
    /**
     * Index into mails of the mail the next action acts on. Child taps, long presses, the options
     * menu and the delete key set it before confirmDelete1, showFlagDialog, selectEmail or the
     * compose screens use it.
     */
    long selectedMail = 0L;
    /**
     * Set by the request 10 result after a provisioning or sync-not-enabled failure. The next
     * syncInbox clears it and runs EASController.processBatch before syncing.
     */
    boolean reprovision = false;
    /**
     * Error text from the last failed sync. syncInbox writes it, and the request 10 result shows
     * it or uses it to decide on reprovisioning.
     */
    String syncError = "";
    /**
     * Set by syncInbox on an EasException; read and cleared by the request 10 result.
     */
    boolean syncFailed = false;
    private final String OPEN_BRACKET = " (";
    private final String CLOSE_BRACKET = ")";
    private final String SEPARATOR = "/";
    boolean pendingAction = false;
    boolean pendingUpdate = false;
    /**
     * Set through markInboxStale; the next inbox reload then re-reads the store instead of reusing
     * PingService.accounts.
     */
    boolean needsRefresh = false;
    /**
     * Exclusive end, in PingService.accounts, of the inbox page being shown.
     */
    private int pageEnd = 0;
    /**
     * Size of the whole cached inbox. The menus offer Next only while it is above the end of the
     * current page, for example above 200 on page 2.
     */
    int inboxCount = 0;
    /**
     * Row to return to after an action: selectedMail plus one, or selectedMail itself when it
     * equals the length of mails. onGroupExpand and clearLastSelection reset it to -1.
     */
    long lastSelection = -1L;
    /**
     * Time in milliseconds taken in onPause; onResume subtracts it from the current time to get
     * the idle span for the PIN check.
     */
    private long pauseTime = 0L;
    /**
     * When set, onResume applies the narrower inactivity test to decide on a PIN prompt, then
     * clears the flag.
     */
    boolean checkInactivity = false;
    /**
     * Product id for a purchase; dialogs 5 and 6 overwrite it with gapp_lic.
     */
    String productId = "lic_2011";
    private long lastCheckTime = 0L;
    Set ownedItems = new HashSet();
    /**
     * The handlers and the screen receiver each keep this activity. Field initialisers run before
     * onCreate, so they exist before any message or broadcast can reach them.
     */
    ServiceSyncHandler serviceHandler = new ServiceSyncHandler(this);
    BroadcastReceiver screenReceiver = new ScreenStateReceiver2(this);
    Handler mainHandler = new MainMessageHandler(this);
    public Handler sendResultHandler = new SendResultHandler(this);
    Handler progressHandler = new ProgressForwardHandler(this);

    public EmailExpList() {
    }

    /**
     * Number of 100-mail pages, rounded up: 250 mails give 2 full pages plus 1 for the remainder,
     * 3 in all; 200 give exactly 2; 0 gives 0.
     */
    public static int pageCount(int totalCount) {
        int pageCount = totalCount / 100;
        if(totalCount % 100 > 0)
            ++pageCount;

        return pageCount;
    }

    private Dialog buildHelpDialog(int titleId, int messageId) {
        // Placeholders in the help address are filled from the default locale in lower case; a
        // device set to en_US yields "en" for %lang% and "us" for %region%.
        String url = getString(R.string.help_url);

        if(url.contains("%lang%") || url.contains("%region%")) {
            Locale lb = Locale.getDefault();
            url = url.replace("%lang%", lb.getLanguage().toLowerCase()).replace("%region%", lb.getCountry().toLowerCase());
        }

        Uri uri = Uri.parse(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        // Cancel is off, so the dialog closes only through OK, which just dismisses it, or through
        // learn more, whose listener is given the parsed URI. Dialog ids 4 and 7 use this builder.
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new ViewUriListener(this, uri));
        return builder.create();
    }

    public static void startDisplay(Context context) {
        // Resets to the first inbox page, keeps the caller's context and posts message 0 to
        // staticHandler.
        pageNumber = 1;
        appContext = context;
        staticHandler.sendEmptyMessage(0);
    }

    /**
     * The values of getTo, getCc and getBcc are each split on commas, and every non-empty
     * entry must pass isValidEmail. The first bad entry shows email_address_warning and returns
     * false. If all three are blank, address_warning is shown instead. Returns true only when at
     * least one entry was checked and all of them passed.
     */
    private boolean validateAddresses(TaskData mailData) {

        boolean validated = false;
        boolean addValidated = false;
        String notes = mailData.getTo().trim();
        String[] noteArr = notes.split(",");

        // The length test comes before the loop because splitting an empty string still yields one
        // empty entry, which would fail isValidEmail and warn about an empty field.
        if(notes.length() > 0) {
            int i;
            for(i = 0; i < noteArr.length; ++i) {
                if(!EmailUtil.isValidEmail(noteArr[i])) {
                    this.showAddressWarning();
                    return validated;
                }

                addValidated = true;
            }
        }

        String cc = mailData.getCc().trim();
        String[] ccArr = cc.split(",");
        int i1;
        if(cc.length() > 0) {

            for(i1 = 0; i1 < ccArr.length; ++i1) {
                if(!EmailUtil.isValidEmail(ccArr[i1])) {
                    this.showAddressWarning();
                    return validated;
                }

                addValidated = true;
            }
        }

        String subject = mailData.getBcc().trim();
        String[] subArr = subject.split(",");
        if(subject.length() > 0) {
            int i2;
            for(i2 = 0; i2 < subArr.length; ++i2) {
                if(!EmailUtil.isValidEmail(subArr[i2])) {
                    this.showAddressWarning();
                    return validated;
                }
                addValidated = true;
            }
        }

        if(!addValidated) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            AlertDialog.Builder builder1 = builder.setTitle(R.string.comp_mail).setIcon(android.R.drawable.ic_dialog_alert);
            int msg = R.string.address_warning;
            builder1 = builder1.setMessage(msg);
            AlertDialog.Builder v10 = builder1.setPositiveButton(android.R.string.ok, null);
            AlertDialog alert = v10.create();
            alert.show();
        } else {
            validated = true;
        }

        return validated;
    }

    /**
     * Static bridge that lets the companion classes call the private validateAddresses.
     */
    static boolean checkAddresses(EmailExpList list, TaskData mailData) {
        return list.validateAddresses(mailData);
    }

    /**
     * HashSet.add returns false when the position is already present, and the position is then
     * removed, so two toggles cancel out. toggleChecked(3) returns true and leaves {"3"}; a second
     * toggleChecked(3) returns false and leaves {}. The set is recreated because onDestroy nulls
     * it.
     */
    static final boolean toggleChecked(int pos) {
        boolean val = false;
        if(checkedMails == null)
            checkedMails = new HashSet();

        if(checkedMails.add("" + pos)) {
            val = true;
        } else {
            checkedMails.remove("" + pos);
        }

        return val;
    }

    /**
     * True only when the set exists and holds at least one position.
     */
    static final boolean hasChecked() {
        boolean hasChecked = false;
        if(checkedMails != null && checkedMails.size() > 0)
            hasChecked = true;

        return hasChecked;
    }

    /**
     * Asks before deleting the mail at selectedMail from the current folder. The folder name and
     * the mail object are captured now and given to TabClickListener, so a later change of
     * currentFolder or mails does not change what the OK button deletes.
     */
    private void confirmDelete1() {
        String folder = currentFolder;
        long selIndex = this.selectedMail;
        // With selectedMail 2, lastSelection becomes 3. It keeps the same value only when
        // selectedMail equals the length of mails.
        if(mails.length == this.selectedMail)
            this.lastSelection = this.selectedMail;
        else
            this.lastSelection = this.selectedMail + 1L;

        TaskData mailData = mails[(int) selIndex];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog.Builder builder1 = builder.setTitle(R.string.menu_delete).setMessage(R.string.delete_warning).setIcon(android.R.drawable.ic_dialog_alert);
        TabClickListener listener = new TabClickListener(this, folder, mailData);
        builder1 = builder1.setPositiveButton(android.R.string.ok, listener);
        builder1 = builder1.setNegativeButton(R.string.cancel_button, null);
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Debug log hook of the sync handlers: they build their message but pass none, so nothing is
     * written.
     */
    static void logSyncState() {
    }

    /**
     * Lets the companion classes reset the private return row to -1.
     */
    static void clearLastSelection(EmailExpList list) {
        list.lastSelection = -1L;
    }

    private void resendMail() {
        // Shows the progress screen with its button disabled under request code 9, which
        // onActivityResult leaves to its default branch. The send then runs on a SendMailThread
        // that is given only the activity.
        Intent intent = new Intent(this, ProgressView.class);
        String msg = this.getString(R.string.msg_sending_mail);
        intent = intent.putExtra("PROGRESSBAR_LABEL", msg).putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        this.startActivityForResult(intent, 9);
        SendMailThread thread = new SendMailThread(this);
        thread.start();
    }

    private void selectEmail() {
        // Sends the draft at selectedMail only when its addresses pass validateAddresses.
        // Otherwise the warning dialog raised by that method is the whole result.
        TaskData mailData = mails[(int) this.selectedMail];
        boolean valid = this.validateAddresses(mailData);
        if(valid)
            this.sendCurrentMail();
    }

    static void restoreTransactionsIfNeeded(EmailExpList list) {
        // getPreferences(0) is this activity's private preference file. While db_initialized is
        // missing or false, every call asks the billing service to restore transactions.
        if(!list.getPreferences(0).getBoolean("db_initialized", false)) {
            list.mBillingService.restoreTransactions();
        }
    }

    final void sendCurrentMail() {
        // Uses the same progress screen and request code 9 as resendMail. The SendEmailThread is
        // given the selected index, read here once as an int, so a later change of selectedMail
        // does not redirect the send.
        Intent intent = new Intent(this, ProgressView.class);
        intent = intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        String msg = this.getString(R.string.msg_sending_mail);
        intent = intent.putExtra("PROGRESSBAR_LABEL", msg);
        this.startActivityForResult(intent, 9);
        int index = (int) this.selectedMail;
        SendEmailThread thread = new SendEmailThread(this, index);
        thread.start();
    }

    private void showAddressWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        AlertDialog.Builder builder1 = builder.setTitle(R.string.comp_mail).setIcon(android.R.drawable.ic_dialog_alert);
        int ok = R.string.ok_button;
        builder1 = builder1.setPositiveButton(ok, null);
        int msg = R.string.email_address_warning;
        builder1 = builder1.setMessage(msg);
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Starts one inbox sync. It is synchronized on the activity, as are refreshList, reloadFolder
     * and refreshAccount, so none of them overlap. Exceptions other than EasException are only
     * printed.
     */
    final synchronized void syncInbox() {
        try {
            // Level 1 is a partial wake lock, which keeps the CPU running with the screen off. The
            // old lock is released before a new one is made, so repeated syncs do not stack locks.
            PowerManager powerManager = ((PowerManager) getSystemService("power"));
            releaseWakeLock();
            wakeLock = null;
            wakeLock = powerManager.newWakeLock(1, "RemoSync Tag");
            wakeLock.acquire();
            try {
                syncError = "";
                // processBatch runs once with progressHandler before the sync. An EasException
                // from it goes to the catch below, which records the error and marks the sync as
                // failed.
                if(reprovision) {
                    reprovision = false;
                    EASController.getInstance(this.getApplication());
                    EASController.processBatch(account, progressHandler);
                }
                // With a device wipe pending, no sync is queued: the error text is set, the lock
                // released and message 100 sent to messageHandler.
                if(PolicyManager.deviceWipePending) {
                    syncError = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
                    releaseWakeLock();
                    this.messageHandler.sendEmptyMessage(100);
                } else {
                    syncError = "";
                    TaskLabels inboxFolder = new TaskLabels();
                    inboxFolder.setFourth("Inbox");
                    // The processed counter and the sync flags are reset before the command is
                    // queued, since the worker may start on it at once.
                    SyncResponseParser.processedCount = 0;
                    EASSync.syncInProgress = true;
                    SyncScheduler.syncPending = false;

                    SyncCommand cmd = new SyncCommand();
                    cmd.account = account;
                    cmd.replyHandler = serviceHandler;
                    cmd.context = mContext;
                    cmd.application = getApplication();
                    // Type 106 for the Inbox folder. Replies go to serviceHandler and the outcome
                    // to messageHandler. On this path the wake lock stays held; onPause or the
                    // next syncInbox releases it.
                    cmd.type = 106;
                    cmd.folderId = "Inbox";
                    cmd.collectionId = inboxFolder.getFirst();
                    cmd.resultHandler = messageHandler;
                    CommandWorker.getInstance().enqueue(cmd);
                }
            } catch(EasException easException) {
                // An EasException releases the lock and records the message for the request 10
                // result. It then tells messageHandler with message 100 and asks PingService to
                // start a sync through the START_SYNC action.
                releaseWakeLock();
                syncFailed = true;
                EASSync.syncInProgress = false;
                syncError = easException.getMessage();
                messageHandler.sendEmptyMessage(100);
                Intent purpose = new Intent(mContext, PingService.class);
                purpose.setAction("START_SYNC");
                mContext.startService(purpose);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showFlagDialog() {
        int checkedItem = -1;
        TaskData mailData = mails[(int) selectedMail];
        // The flag value maps onto the choices in reverse: flag 0 checks item 2, flag 1 item 1 and
        // flag 2 item 0. Any other value leaves -1, so no item starts checked.
        switch(mailData.getFlag()) {
        case 0: {
            checkedItem = 2;
            break;
        }
        case 1: {
            checkedItem = 1;
            break;
        }
        case 2: {
            checkedItem = 0;
            break;
        }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog.Builder builder1 = builder.setTitle(R.string.menu_flag);
        int items = R.array.flag;
        // The choice listener and the OK listener are both given the same mail object, so a choice
        // made in the dialog is seen by the OK button.
        SyncModeListener listener = new SyncModeListener(this, mailData);
        builder1 = builder1.setSingleChoiceItems(items, checkedItem, listener);
        int but = R.string.ok_button;
        DeleteItemListener listener1 = new DeleteItemListener(this, mailData);
        builder1 = builder1.setPositiveButton(but, listener1);
        builder1 = builder1.setNegativeButton(R.string.cancel_button, new CancelDialogListener(this));
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Acts on every checked position of the open folder, then reloads the inbox cache, refreshes
     * the open group and clears the checks.
     */
    private void deleteCheckedMails() {
        String folder = currentFolder;
        // The folder maps to a code from 0 to 4. For any other folder, such as tab_server, nothing
        // is deleted, but the cache is still reloaded and the checks cleared.
        byte where = -1;
        if(folder.equalsIgnoreCase("tab_inbox"))
            where = 0;
        else if(folder.equalsIgnoreCase("tab_personal_archive"))
            where = 1;
        else if(folder.equalsIgnoreCase("tab_personal_outbox"))
            where = 2;
        else if(folder.equalsIgnoreCase("tab_personal_drafts"))
            where = 3;
        else if(folder.equalsIgnoreCase("tab_personal_deleted"))
            where = 4;
        if(checkedMails != null) {
            Iterator i = checkedMails.iterator();
            if(where != -1) {
                while(i.hasNext()) {
                    String position = (String) i.next();
                    // Each stored string is parsed back to an index into mails, the current page,
                    // so the checks must have been made on this same page.
                    TaskData mailData = mails[Integer.parseInt(position)];
                    switch(where) {
                    // Inbox mail moves to deleted items, and an unread one (read status "0") is
                    // taken off PingService.pendingCount. Errors are printed for each mail, so the
                    // rest of the set is still processed.
                    case 0: {
                        try {
                            EmailUtil.moveEmailToDeleted(this.mContext, mailData);
                            if(mailData.getReadStatus().trim().equals("0"))
                                --PingService.pendingCount;
                        } catch(Exception moveError) {
                            try {
                                moveError.printStackTrace();
                            } catch(Exception printError) {
                                printError.printStackTrace();
                            }
                        }
                        break;
                    }
                    // Archive entries are removed by server id, while outbox and draft entries are
                    // removed by channel; each removal is scoped to its folder name.
                    case 1: {
                        try {
                            EmailUtil.removeFolderEmails(this.mContext, mailData.getServerId(), "tab_personal_archive");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2: {
                        try {
                            EmailUtil.removeFolderEmails(this.mContext, mailData.getChannel(), "tab_personal_outbox");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 3: {
                        try {
                            EmailUtil.removeFolderEmails(this.mContext, mailData.getChannel(), "tab_personal_drafts");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Mail in deleted items goes through the same moveLocalEmailToFolder call that
                    // the undelete items use, and an unread mail is counted back into
                    // pendingCount.
                    case 4: {
                        try {
                            EmailUtil.moveLocalEmailToFolder(this.mContext, mailData.getServerId(), "tab_personal_deleted");
                            if(mailData.getReadStatus().trim().equals("0"))
                                ++PingService.pendingCount;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }
                }
            }

            // The inbox cache is reloaded whichever folder was open, since deletes and undeletes
            // change what the inbox holds.
            PingService.accounts = null;
            PingService.accounts = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_inbox");
            this.refreshList();
            checkedMails.clear();
        }
    }

    private static void clearChecked() {
        // The set may be null after onDestroy, hence the test.
        if(checkedMails != null)
            checkedMails.clear();

    }

    static void markInboxStale(EmailExpList list) {
        // Lets the companion classes force the next inbox reload to re-read the store.
        list.needsRefresh = true;
    }

    final void releaseWakeLock() {
        // The field is kept after release, so onPause and syncInbox may both release the same
        // lock. An exception from release is caught and printed.
        if(wakeLock != null) {
            try {
                wakeLock.release();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void loadPurchases(EmailExpList list) {
        // Rebuilds the licence flags from the purchased-items table, starting from flgBilling
        // false.
        EASSync.flgBilling = false;
        list.mDatabaseHelper = new DatabaseHelper(list);
        Cursor cursor = list.mDatabaseHelper.queryPurchasedItems();
        if(cursor != null) {
            Set purchased = new HashSet();
            try {
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                // Every row overwrites the flags, so the last row decides. For example, gapp_lic
                // followed by an unknown id ends with flgBilling and syncEnabled both false.
                while(cursor.moveToNext()) {
                    String itemId = cursor.getString(idColumn);
                    String message = " from db productId" + itemId;
                    purchased.add(itemId);
                    // "gapp_lic" and "up_gapp" set syncEnabled and clear dirty, while "ad_gapp" sets
                    // syncEnabled and dirty. onCreate shows the AdWhirl banner only when dirty is
                    // true.
                    if(itemId.equalsIgnoreCase("gapp_lic") || itemId.equalsIgnoreCase("up_gapp")) {
                        EASSync.flgBilling = true;
                        SyncSchedules.dirty = false;
                        SyncSchedules.syncEnabled = true;
                    } else if(itemId.equalsIgnoreCase("ad_gapp")) {
                        EASSync.flgBilling = true;
                        SyncSchedules.dirty = true;
                        SyncSchedules.syncEnabled = true;
                    } else {
                        EASSync.flgBilling = false;
                        SyncSchedules.syncEnabled = false;
                    }
                }
            } finally {
                // Both the cursor and the database helper are closed even when reading a row
                // throws.
                cursor.close();
                if(list.mDatabaseHelper != null) {
                    list.mDatabaseHelper.close();
                }
            }
            // The collected ids go to LicenseUpdateRunnable on mHandler, which onCreate sets only
            // on the PING path; otherwise nothing is posted. A null cursor skips everything after
            // the helper is opened.
            if(list.mHandler != null) {
                list.mHandler.post(new LicenseUpdateRunnable(list, purchased));
            }
        }
    }

    /**
     * Redraws the list. When a group is open, it also empties that group, marks it unloaded and
     * starts a RetryLoadThread to refill it. Paging, deletes and most activity results call this
     * after changing pageNumber or the store. Null and state errors, such as adapter being gone
     * after onDestroy, are swallowed.
     */
    public final synchronized void refreshList() {
        try {
            if(adapter != null)
                adapter.notifyDataSetChanged();

            if(selectedGroup != -1) {
                FolderGroup expGroup = (FolderGroup) adapter.groups.get(selectedGroup);
                expGroup.fullyLoaded = false;
                currentGroup = expGroup;
                expGroup.children.clear();
                adapter.notifyDataSetChanged();
                RetryLoadThread thread = new RetryLoadThread(this);
                thread.start();
            }
        } catch(NullPointerException ignored) {
        } catch(IllegalStateException ignored) {
        }
    }

    final void showErrorDialog(int errorMsg, String message) {
        // Shows message under the given title resource, with OK going to ExitDialogListener. The
        // request 10 result uses it for sync errors and the refresh items use it when email is not
        // the first collection.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        AlertDialog.Builder builder1 = builder.setTitle(errorMsg).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message);
        ExitDialogListener listener = new ExitDialogListener(this);
        builder1 = builder1.setPositiveButton(android.R.string.ok, listener);
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Required by the ad layout's callback interface; nothing happens when it is called.
     */
    @Override
    public void adWhirlGeneric() {

    }

    /**
     * Rebuilds the children of the expanded group from the local store. Inbox (group 0) pages from
     * PingService.accounts; groups 1 to 4 load their folder through currentFolder. Any exception
     * is swallowed, which leaves the group cleared and not marked loaded.
     */
    public final synchronized void reloadFolder() {
        try {
            FolderGroup expGroup = (FolderGroup) adapter.groups.get(selectedGroup);
            expGroup.fullyLoaded = false;
            currentGroup = expGroup;
            expGroup.children.clear();
            adapter.notifyDataSetChanged();
            switch(selectedGroup) {
            case 0: {
                try {
                    // Opening the inbox stops the new-mail alert tone and cancels notification 1;
                    // a failure to stop the tone is ignored.
                    PingService.alertRingtone.stop();
                } catch(Exception ignored) {
                }
                NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
                int id = 1;
                notificationManager.cancel(id);
                currentFolder = "tab_inbox";
                // The cached inbox is reused unless it is missing or markInboxStale flagged it. On
                // reload the unread count is also recomputed through countUnreadInbox.
                if(PingService.accounts == null || needsRefresh) {
                    needsRefresh = false;
                    PingService.accounts = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_inbox");
                    PingService.pendingCount = EmailUtil.countUnreadInbox(this.mContext);
                }
                // From here on PingService.accounts must be non-null. If loadEmails returned null,
                // the next line throws and the outer catch leaves the group empty and unloaded.
                this.inboxCount = PingService.accounts.length;
                this.pageEnd = this.inboxCount;
                // When the page would start exactly at the end of the inbox, it steps back one
                // page. For example, 200 mails on page 3 give 200 == 2 * 100, so page 2 is shown;
                // this happens when deletes empty the last page.
                if(this.pageEnd == (pageNumber - 1) * 100)
                    --pageNumber;

                // The inbox is shown in pages of 100 mails
                int start;
                // Worked slices: 250 mails on page 2 give start 100 and end 200; on page 3 they
                // give start 200 and end 250, which is 50 mails. Under 100 mails, start is 0 and
                // the end stays at the total. Page 5 takes everything from 400 on, so 620 mails
                // put 220 on that page.
                if(this.inboxCount > 99) {
                    switch(pageNumber) {
                    case 1: {
                        if(this.inboxCount > 99) {
                            this.pageEnd = 100;
                            start = 0;
                            break;
                        }

                        start = 0;
                        this.pageEnd = this.inboxCount;
                        break;
                    }
                    case 2: {
                        start = 100;
                        if(this.inboxCount > 199) {
                            this.pageEnd = 200;
                            break;
                        }

                        this.pageEnd = this.inboxCount;
                        break;
                    }
                    case 3: {
                        start = 200;
                        if(this.inboxCount > 299) {
                            this.pageEnd = 300;
                            break;
                        }

                        this.pageEnd = this.inboxCount;
                        break;
                    }
                    case 4: {
                        start = 300;
                        if(this.inboxCount > 399) {
                            this.pageEnd = 400;
                            break;
                        }

                        this.pageEnd = this.inboxCount;
                        break;
                    }
                    case 5: {
                        start = 400;
                        this.pageEnd = this.inboxCount;
                        break;
                    }
                    // A page number outside 1 to 5 starts at 0 and leaves pageEnd at the total, so
                    // the whole inbox is shown.
                    default: {
                        start = 0;
                        break;
                    }
                    }
                } else {
                    start = 0;
                }

                // mails holds only the current page. Child positions and selectedMail index into
                // this slice, not into PingService.accounts.
                mails = new TaskData[this.pageEnd - start];
                int index = 0;
                while(start < this.pageEnd) {
                    mails[index] = PingService.accounts[start];
                    ++index;
                    ++start;
                }
                break;
            }
            case 1: {
                currentFolder = "tab_personal_drafts";
                mails = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_personal");
                break;
            }
            case 2: {
                currentFolder = "tab_personal_outbox";
                mails = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_personal");
                break;
            }
            case 3: {
                currentFolder = "tab_personal_deleted";
                mails = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_personal");
                break;
            }
            case 4: {
                currentFolder = "tab_personal_archive";
                mails = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_personal");
            }
            }

            // Children are replaced only for a non-empty result; an empty folder keeps the list
            // cleared above.
            if(mails.length > 0) {
                expGroup.children = null;
                expGroup.children = new ArrayList(Arrays.asList(mails));
            }

            // The group is marked loaded before message 0 goes to messageHandler, which onCreate
            // made on the main thread.
            expGroup.fullyLoaded = true;
            this.messageHandler.sendEmptyMessage(0);
        } catch(NullPointerException ignored) {
        } catch(Exception ignored) {
        }
    }

    final void showGotoPageDialog() {
        // The total page count is taken from the full inbox cache, not from mails. With 250 mails
        // the message reads goto_string followed by 3, and GotoPageListener is given 3 as the
        // upper bound.
        int totalPages = pageCount(PingService.accounts.length);
        LayoutInflater inflater = LayoutInflater.from(this);
        View entryView = inflater.inflate(R.layout.goto_page, null);
        entryView.setMinimumHeight(80);
        String message = this.getString(R.string.goto_string) + totalPages;
        DismissDialogListener dismissDialogListener = new DismissDialogListener(this);
        GotoPageListener gotoPageListener = new GotoPageListener(this, totalPages);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog.Builder builder1 = builder.setTitle(R.string.goto_label).setMessage(message).setView(entryView);
        builder1 = builder1.setPositiveButton(android.R.string.ok, gotoPageListener);
        builder1 = builder1.setNegativeButton(android.R.string.cancel, dismissDialogListener);
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Empties the open group and starts a RefreshThread to fetch new mail.
     */
    public final synchronized void refreshAccount() {
        try {
            try {
                FolderGroup expGroup = (FolderGroup) adapter.groups.get(selectedGroup);
                expGroup.fullyLoaded = false;
                currentGroup = expGroup;
                expGroup.children.clear();
                adapter.notifyDataSetChanged();
            } catch(IndexOutOfBoundsException ignored) {
            }

            // syncCancelled is cleared before the thread starts, since the request 10 result skips
            // all reporting while it is set.
            EASSync.syncCancelled = false;
            RefreshThread refreshThread = new RefreshThread(this);
            refreshThread.start();
        } catch(NullPointerException ignored) {
        }
    }

    /**
     * Checks the licence state and may post message 13 or 14 to mainHandler for the activity to
     * act on.
     */
    public final void verifyLicense() {
        EASSync.flgTrialCheck = true;
        String result = "";

        try {
            // Only an unbilled install asks the server, and it sets SyncSchedules.dirty first. A
            // billed install leaves result empty, so none of the strings below match and both
            // flags stay true.
            if(!EASSync.flgBilling) {
                SyncSchedules.dirty = true;
                EASController.getInstance(this.getApplication());
                result = EASController.getDeviceInfo(checkIndex);
            }
        } catch(EasException ignored) {
        } catch(Exception ignored) {
        }

        SyncSchedules.pendingFlag = true;
        (new StringBuilder(String.valueOf(EASSync.flgBilling))).append("########result######").append(result).toString();
        // Only these exact strings, compared after trim and ignoring case, change state.
        // PurchaseValid sets billing on. AuthFailed or TrialExpired clear flgTrialCheck and
        // pendingFlag. Any other reply, or an exception, leaves the trial flag true.
        if(result != null) {
            if(result.trim().equalsIgnoreCase("OK|Success|Enabled|PurchaseValid|")) {
                EASSync.flgBilling = true;
                EASSync.flgTrialCheck = true;
                SyncSchedules.pendingFlag = true;
            } else if(result.trim().equalsIgnoreCase("OK|Success|Enabled|AuthFailed|")
                    || result.trim().equalsIgnoreCase("OK|Success|Disabled|TrialExpired|")) {
                EASSync.flgTrialCheck = false;
                SyncSchedules.pendingFlag = false;
            }
        }

        String billingState = "EASSync.flgBilling" + EASSync.flgBilling;
        String trialState = "EASSync.flgTrialCheck" + EASSync.flgTrialCheck;
        String insideAppState = "EASSync.flgFromInsideApp" + EASSync.flgFromInsideApp;
        // Trial still valid, unbilled, flgShowBuyDialog set and not from inside the app: message
        // 14. Trial failed and not from inside the app: message 13. For example,
        // "OK|Success|Disabled|TrialExpired|" on an unbilled install started from outside posts
        // 13.
        if(EASSync.flgTrialCheck) {
            if(EASSync.flgBilling) {

            } else if(EASSync.flgShowBuyDialog) {
                if(EASSync.flgFromInsideApp) {

                } else if(EASSync.flgFromInsideApp) {

                } else {
                    Message purchaseMessage = Message.obtain();
                    purchaseMessage.what = 14;
                    this.mainHandler.sendMessage(purchaseMessage);
                }
            }
        } else if(EASSync.flgFromInsideApp) {

        } else {
            Message expiredMessage = Message.obtain();
            expiredMessage.what = 13;
            this.mainHandler.sendMessage(expiredMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One settings database is opened per result and closed in finally, whichever branch runs.
        AccountSettingsDb accountDb = new AccountSettingsDb(this);

        try {
            EASSync.paused = false;
            // A pending device wipe overrides every request code: the screen receiver is dropped
            // and the activity finishes.
            if(PolicyManager.deviceWipePending) {
                this.unregisterReceiver(this.screenReceiver);
                this.finish();
            } else {
                switch(requestCode) {
                // Return from the mail reader (request 1).
                case 1: {
                    if(PolicyManager.deviceWipePending) {
                        this.finish();
                        break;
                    }
                    if(mails.length == this.selectedMail)
                        this.lastSelection = this.selectedMail;
                    else
                        this.lastSelection = this.selectedMail + 1L;

                    // The reader's change counter is reset if set; otherwise its changed flag is
                    // cleared.
                    if(ReadMail.changeCount > 0)
                        ReadMail.changeCount = 0;
                    else if(ReadMail.changed)
                        ReadMail.changed = false;

                    try {
                        // For the inbox, refreshList rebuilds the page. Any other folder is
                        // re-read by its name, and the open group's children are replaced with the
                        // result.
                        if(currentFolder.trim().equals("tab_inbox")) {
                            this.refreshList();
                        } else {
                            mails = EmailUtil.loadEmails(this.mContext, EASSync.sortOrder, currentFolder);
                            if(selectedGroup != -1) {
                                FolderGroup group = (FolderGroup) adapter.groups.get(selectedGroup);
                                group.children = new ArrayList(Arrays.asList(mails));
                                adapter.notifyDataSetChanged();
                                // With group 0 open, the alert tone named in MAIL_ALERT_TONE is
                                // stopped and notification 1 cancelled; a failure to stop the tone
                                // is ignored.
                                if(selectedGroup == 0) {
                                    Cursor settingsCursor = accountDb.queryAccountRows("DB_EAS_SETTINGS");
                                    settingsCursor.moveToFirst();
                                    String tone = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
                                    settingsCursor.close();
                                    Uri toneUri = Uri.parse(tone);
                                    ((NotificationManager) this.getSystemService("notification")).cancel(1);

                                    try {
                                        RingtoneManager.getRingtone(this.mContext, toneUri).stop();
                                    } catch(Exception ignored) {
                                    }
                                }
                            }
                        }
                    } catch(NullPointerException ignored) {
                    }
                    break;
                }
                // Return from reply, reply all or forward (requests 2 to 4). The return row is set
                // and the list refreshed.
                case 2:
                case 3:
                case 4: {
                    if(PolicyManager.deviceWipePending) {
                        this.finish();
                    } else {
                        if(mails.length == this.selectedMail)
                            this.lastSelection = this.selectedMail;
                        else
                            this.lastSelection = this.selectedMail + 1L;

                        this.refreshList();
                    }
                    break;
                }
                case 5: {
                    if(PolicyManager.deviceWipePending) {
                        this.finish();
                    } else {
                        // MAIL_SEND_ACTION 1 from the composer removes the reopened draft, found
                        // through selectedIndex in mails, by its channel. The drafts are then
                        // re-read by DATE into group 1.
                        if(data != null && data.getIntExtra("MAIL_SEND_ACTION", 0) == 1) {
                            EmailUtil.removeFolderEmails(this, mails[selectedIndex].getChannel(), "tab_personal_drafts");
                        }

                        try {
                            mails = EmailUtil.loadEmails(this.mContext, "DATE", "tab_personal_drafts");
                            FolderGroup draftsGroup = (FolderGroup) adapter.groups.get(1);
                            draftsGroup.children = new ArrayList(Arrays.asList(mails));
                            adapter.notifyDataSetChanged();
                        } catch(NullPointerException ignored) {
                        }
                    }
                    break;
                }
                case 6: {
                    if(PolicyManager.deviceWipePending) {
                        this.finish();
                    } else {
                        // Outbox counterpart of the drafts branch: action 2 removes the mail at
                        // selectedIndex from the outbox, and group 2 gets the re-read outbox.
                        if(data != null && data.getIntExtra("MAIL_SEND_ACTION", 0) == 2) {
                            EmailUtil.removeFolderEmails(this, mails[selectedIndex].getChannel(), "tab_personal_outbox");
                        }

                        try {
                            mails = EmailUtil.loadEmails(this.mContext, "DATE", "tab_personal_outbox");
                            FolderGroup outboxGroup = (FolderGroup) adapter.groups.get(2);
                            outboxGroup.children = new ArrayList(Arrays.asList(mails));
                            adapter.notifyDataSetChanged();
                        } catch(NullPointerException npe) {
                            String ignorable = "Ignorable ERR(pingHandler):" + npe.getMessage();
                        }
                    }
                    break;
                }
                // Return from a new compose (request 7). The return row is set and the list
                // refreshed.
                case 7: {
                    if(PolicyManager.deviceWipePending) {
                        this.finish();
                    } else {
                        if(mails.length == this.selectedMail)
                            this.lastSelection = this.selectedMail;
                        else
                            this.lastSelection = this.selectedMail + 1L;

                        this.refreshList();
                    }
                    break;
                }
                // Return from the server-folder screen (request 8); currentFolder is still
                // tab_server at this point.
                case 8: {
                    if(PolicyManager.deviceWipePending) {
                        this.finish();
                    } else {
                        this.refreshList();
                    }
                    break;
                }
                // Sync result (request 10), skipped entirely while syncCancelled is set.
                case 10: {
                    if(!EASSync.syncCancelled) {
                        if(this.syncFailed) {
                            this.syncFailed = false;
                            // A provisioning or not-enabled error sets reprovision, unless a wipe
                            // is pending, so the next syncInbox runs processBatch first. A
                            // provisioning error also blanks the policy key. refreshAccount then
                            // retries at once; any other error is only shown.
                            if(!this.syncError.equals("Device Provisioning required") && !this.syncError.equals("Synchronization not enabled")) {
                                this.showErrorDialog(R.string.error_label, this.syncError);
                            } else {
                                if(!PolicyManager.deviceWipePending)
                                    this.reprovision = true;

                                if(this.syncError.equals("Device Provisioning required"))
                                    account.setPolicyKey("");

                                this.refreshAccount();
                            }
                        } else {
                            // Length 1 is a long toast and gravity 1 centres it horizontally.
                            Toast toast = Toast.makeText(this.getBaseContext(), "Email Synchronization completed successfully", 1);
                            toast.setGravity(1, 0, 0);
                            toast.show();
                        }
                    }
                    break;
                }
                case 23: {
                    if(PolicyManager.deviceWipePending) {
                        this.finish();
                    } else {
                        this.refreshList();
                    }
                    break;
                }
                // Return from the PIN screen (request 25); only a wipe triggered there changes
                // anything here.
                case 25: {
                    if(PolicyManager.deviceWipePending) {
                        this.unregisterReceiver(this.screenReceiver);
                        this.finish();
                    }
                    break;
                }
                default:
                    break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            accountDb.close();
        }
    }

    /**
     * Opens the tapped mail. Reader screens use request 1 and drafts reopen in the composer under
     * request 5. Rows with a negative id and any click in group 2 return false, leaving the click
     * unconsumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        boolean consumed = true;
        if(id >= 0L) {
            selectedIndex = childPosition;
            this.selectedMail = (long) selectedIndex;
            if(groupPosition != 2) {
                SyncKeyDao syncKeyDao = new SyncKeyDao(this.mContext);

                try {
                    // The inbox sync key is loaded first so ServerFolder.currentSid is current
                    // before any reader opens.
                    syncKeyDao.loadSyncKey("Inbox");
                    ServerFolder.currentSid = SyncState.getInstance().getServerId();

                    // MAILID carries the child position as text; FOLDER and FOLDER_PATH carry the
                    // folder name and its display label.
                    if(currentFolder.equals("tab_inbox")) {
                        Intent intent = new Intent(this, ReadMail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("FOLDER", "tab_inbox");
                        String folderPath = this.getString(R.string.label_inbox);
                        bundle.putString("FOLDER_PATH", folderPath);
                        String message = String.valueOf(selectedIndex);
                        bundle.putString("MAILID", message);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    } else if(currentFolder.equals("tab_personal_archive")) {
                        Intent intent = new Intent(this, ReadMail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("FOLDER", "tab_personal_archive");
                        String folderPath = this.getString(R.string.label_archive);
                        bundle.putString("FOLDER_PATH", folderPath);
                        String selIndex = String.valueOf(selectedIndex);
                        bundle.putString("MAILID", selIndex);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    } else if(currentFolder.equals("tab_personal_deleted")) {
                        Intent intent = new Intent(this, ReadMail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("FOLDER", "tab_personal_deleted");
                        String folderPath = this.getString(R.string.label_deleted_item);
                        bundle.putString("FOLDER_PATH", folderPath);
                        String selIndex = String.valueOf(selectedIndex);
                        bundle.putString("MAILID", selIndex);
                        intent.putExtras(bundle);
                        this.startActivityForResult(intent, 1);
                    } else if(currentFolder.equals("tab_personal_drafts")) {
                        // A draft reopens in composer mode 4 with its channel as LOCALDB_ID, so
                        // the composer can find the stored draft.
                        TaskData draft = mails[selectedIndex];
                        Intent request = new Intent(this, ComposeEmail.class);
                        Bundle bundle = new Bundle();
                        request.putExtra("COMPOSE_TYPE", 4);
                        String indexString = (new StringBuilder(String.valueOf(selectedIndex))).toString();
                        bundle.putString("MAILID", indexString);
                        String localDbId = draft.getChannel();
                        bundle.putString("LOCALDB_ID", localDbId);
                        request.putExtras(bundle);
                        this.startActivityForResult(request, 5);
                    } else if(currentFolder.equals("tab_personal_outbox")) {
                        // An outbox mail reopens in composer mode 5 under request 6, whose result
                        // may remove it from the outbox.
                        Intent request = new Intent(this, ComposeEmail.class);
                        Bundle bundle = new Bundle();
                        request.putExtra("COMPOSE_TYPE", 5);
                        String indexString = (new StringBuilder(String.valueOf(selectedIndex))).toString();
                        bundle.putString("MAILID", indexString);
                        request.putExtras(bundle);
                        this.startActivityForResult(request, 6);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // The sync-key store is closed even when starting the screen fails.
                    syncKeyDao.close();
                }
                return consumed;
            }
        }
        consumed = false;
        return consumed;
    }

    /**
     * Runs a long-press item on selectedMail, or on the folder given by contextGroupId. Items that
     * start a screen return true; most others return false, and any exception is printed and
     * returns false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean consumed = true;
        AccountSettingsDb accountDb = new AccountSettingsDb(this);

        try {
            switch(item.getItemId()) {
            // Items 1 to 3 open the composer in modes 0, 1 and 2 under requests 2, 3 and 4, whose
            // results set the return row and refresh the list.
            case 1: {
                Intent intent = new Intent(this, ComposeEmail.class);
                Bundle extras = new Bundle();
                extras.putInt("COMPOSE_TYPE", 0);
                extras.putString("MAILID", new StringBuilder(String.valueOf(this.selectedMail)).toString());
                intent.putExtras(extras);
                this.startActivityForResult(intent, 2);
                return consumed;
            }
            case 2: {
                Intent intent = new Intent(this, ComposeEmail.class);
                Bundle extras = new Bundle();
                extras.putInt("COMPOSE_TYPE", 1);
                extras.putString("MAILID", new StringBuilder(String.valueOf(this.selectedMail)).toString());
                intent.putExtras(extras);
                this.startActivityForResult(intent, 3);
                return consumed;
            }
            case 3: {
                Intent intent = new Intent(this, ComposeEmail.class);
                Bundle extras = new Bundle();
                extras.putInt("COMPOSE_TYPE", 2);
                extras.putString("MAILID", new StringBuilder(String.valueOf(this.selectedMail)).toString());
                intent.putExtras(extras);
                this.startActivityForResult(intent, 4);
                return consumed;
            }
            case 4: {
                this.confirmDelete1();
                return consumed;
            }
            // After the toggle, a read status of "0" means the mail is now unread, so pendingCount
            // goes up; otherwise it goes down.
            case 5: {
                if(mails.length == this.selectedMail)
                    this.lastSelection = this.selectedMail;
                else
                    this.lastSelection = this.selectedMail + 1L;

                EmailUtil.toggleReadStatus(this.mContext, mails[(int) this.selectedMail]);
                if(mails[(int) this.selectedMail].getReadStatus().trim().equals("0"))
                    ++PingService.pendingCount;
                else
                    --PingService.pendingCount;

                this.refreshList();
                return consumed;
            }
            case 6: {
                // The five meeting message classes are refused with meeting_copy_archive. For
                // other mail, a false result from insertLocalEmailIfAbsent shows
                // warning_copy_archive. Success reloads the open folder before the success alert.
                if(!mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Request") && !mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Canceled") && !mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Neg") && !mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Pos") && !mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Tent")) {
                    if(!EmailUtil.insertLocalEmailIfAbsent(this.mContext, mails[(int) this.selectedMail], "tab_personal_archive", "")) {
                        EmailUtil.showAlert(this.mContext, this.getString(R.string.menu_copy_archive), this.getString(R.string.warning_copy_archive));
                        return consumed;
                    }

                    this.reloadFolder();
                    EmailUtil.showAlert(this.mContext, this.getString(R.string.menu_copy_archive), this.getString(R.string.success_copy_archive));
                    return consumed;
                }

                EmailUtil.showAlert(this.mContext, this.getString(R.string.menu_copy_archive), this.getString(R.string.meeting_copy_archive));
                return consumed;
            }
            // Send and resend run through selectEmail and resendMail.
            case 10: {
                this.selectEmail();
                return false;
            }
            case 12: {
                this.resendMail();
                return false;
            }
            // Undelete passes the server id to moveLocalEmailToFolder and counts an unread mail
            // back into pendingCount. The inbox cache is then reloaded.
            case 13: {
                EmailUtil.moveLocalEmailToFolder(this.mContext, mails[(int) this.selectedMail].getServerId(), "tab_personal_deleted");
                if(mails[(int) this.selectedMail].getReadStatus().trim().equals("0"))
                    ++PingService.pendingCount;

                PingService.accounts = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_inbox");
                this.refreshList();
                return false;
            }
            case 15: {
                // The folder for delete all comes from the long-pressed group: 1 drafts, 2 outbox,
                // 4 archive. Any other id keeps currentFolder, and FolderSelectListener is given
                // that name.
                if(contextGroupId == 1)
                    currentFolder = "tab_personal_drafts";
                else if(contextGroupId == 2)
                    currentFolder = "tab_personal_outbox";
                else if(contextGroupId == 4)
                    currentFolder = "tab_personal_archive";

                String folder = currentFolder;
                new AlertDialog.Builder(this.mContext).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.menu_delete_all)
                        .setMessage(R.string.delete_all_warning)
                        .setPositiveButton(android.R.string.ok, new FolderSelectListener(this, folder))
                        .setNegativeButton(R.string.cancel_button, null).create()
                        .show();
                return false;
            }
            case 16: {
                this.showFlagDialog();
                return false;
            }
            case 18: {
                // When another group is open or none is, the inbox is expanded with suppressExpand
                // set, so onGroupExpand does not start a loader thread. The flag is cleared right
                // after.
                if(selectedGroup == -1 || selectedGroup > 0) {
                    suppressExpand = true;
                    listView.expandGroup(0);
                    suppressExpand = false;
                }

                Cursor settingsCursor = accountDb.queryAccount("DB_EAS_SETTINGS");
                settingsCursor.moveToFirst();
                String coll = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("COLLECTION"));
                settingsCursor.close();
                // Only the first entry of COLLECTION counts. "EMAIL,CALENDAR" refreshes, while
                // "CALENDAR,EMAIL" shows the collection error.
                if(coll.split(",")[0].equalsIgnoreCase("EMAIL")) {
                    this.refreshAccount();
                    return false;
                }

                this.showErrorDialog(R.string.menu_refresh, "Collection not enabled. Check the required collection from the 'What to Sync' option.");
                return false;
            }
            case 19: {
                if(selectedGroup == -1 || selectedGroup > 0) {
                    suppressExpand = true;
                    listView.expandGroup(0);
                    suppressExpand = false;
                }

                // Dialog id 0 is the sort-order dialog built in onCreateDialog.
                this.showDialog(0);
                return false;
            }
            case 20: {
                // Browses server folders from the root, parent id "0". The result comes back under
                // request 8.
                currentFolder = "tab_server";
                serverFolders = EmailUtil.loadFolders(this);
                Intent intent = new Intent(this, ServerFolder.class);
                intent.putExtra("DISPLAY_FOLDER", true);
                intent.putExtra("DISPLAY_PARENT_SID", "0");
                this.startActivityForResult(intent, 8);
                return false;
            }
            case 21: {
                this.startActivityForResult(new Intent(this, ComposeEmail.class), 7);
                return false;
            }
            case 22: {
                // Clears the local deleted-items folder, then reloads the inbox cache and recounts
                // unread mail from the store.
                EmailUtil.clearLocalFolder(this.mContext, "tab_personal_deleted");
                PingService.accounts = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_inbox");
                PingService.pendingCount = EmailUtil.countUnreadInbox(this.mContext);
                this.refreshList();
                return false;
            }
            case 23: {
                // Search opens under request 23 and breaks out of the switch, so this item returns
                // true.
                this.startActivityForResult(new Intent(this.mContext, SearchMail.class), 23);
                break;
            }
            case 24: {
                // Paging changes pageNumber and lets refreshList rebuild the open inbox page.
                ++pageNumber;
                this.refreshList();
                return false;
            }
            case 25: {
                --pageNumber;
                this.refreshList();
                return false;
            }
            case 26: {
                this.showGotoPageDialog();
                return false;
            }
            case 27: {
                // Browses the inbox's own subfolders. The inbox entry gives the parent id, a
                // numeric folder index and the display path.
                currentFolder = "tab_server";
                serverFolders = EmailUtil.loadFolders(this);
                TaskLabels inboxFolder = EmailUtil.loadInboxFolder(this);
                Intent intent = new Intent(this, ServerFolder.class);
                intent.putExtra("DISPLAY_FOLDER", true);
                intent.putExtra("DISPLAY_PARENT_SID", inboxFolder.getFirst());
                intent.putExtra("DISPLAY_FOLDER_INDEX", Integer.parseInt(inboxFolder.getThird()));
                intent.putExtra("FOLDER_PATH", inboxFolder.getFourth());
                this.startActivityForResult(intent, 8);
                return false;
            }
            default: {
                return false;
            }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            accountDb.close();
        }
        return consumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting fresh clears the paused flag and fromPing; fromPing is set again below only for
        // a PING intent.
        EASSync.paused = false;
        fromPing = false;
        this.setContentView(R.layout.email_expandablelist);
        try {
            // The ad banner is added only while SyncSchedules.dirty is set. Its width is at least
            // 320 pixels and both limits scale by density: 480 pixels at density 1.5 give a
            // maximum width of 720 and height of 90.
            if(SyncSchedules.dirty) {
                LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.lnradwhirl);
                String key = "YOUR_ADWHIRL_SDK_KEY";
                int width = getResources().getDisplayMetrics().widthPixels;
                String widthPiexls = " widthPixels in" + width;
                width = width >= 320 ? width : 320;

                float density = getResources().getDisplayMetrics().density;
                AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, key);
                adWhirlLayout.setAdWhirlInterface(this);
                adWhirlLayout.setMaxWidth((int) (width * density));
                adWhirlLayout.setMaxHeight((int) (60.0F * density));
                localLinearLayout.setGravity(1);
                localLinearLayout.addView(adWhirlLayout);
            }
            // messageHandler is created before anything can post to it, including the sync and
            // reload paths.
            this.messageHandler = new SyncMessageHandler(this);
            // A PING start sets up billing: a handler and purchase listener, the billing service
            // and a database helper. Dialog 7 appears when billing is unsupported.
            if(this.getIntent() != null && this.getIntent().getStringExtra("ACTION") != null && this.getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
                fromPing = true;
                this.mHandler = new Handler();
                this.purchaseListener = new EmailPurchaseListener(this, this.mHandler);
                this.mBillingService = new BillingService();
                this.mBillingService.setContext(this);
                this.mDatabaseHelper = new DatabaseHelper(this);
                BillingRegistry.register(this.purchaseListener);
                if(!this.mBillingService.checkBillingSupported()) {
                    this.showDialog(7);
                }
            }

            // The helper opened on the PING path is closed right away; loadPurchases opens its
            // own.
            if(this.mDatabaseHelper != null) {
                this.mDatabaseHelper.close();
            }
            try {
                screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
                screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

                AccountSettingsDb accountSettingsDb = new AccountSettingsDb(this);

                try {
                    // Any error while reading the account row is printed and leaves account with
                    // whatever fields were set before the failure.
                    account = new AccountSettings();
                    this.getApplication();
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
                    accountCursor.close();
                } catch(Exception localException) {
                    localException.printStackTrace();
                } finally {
                    accountSettingsDb.close();
                }

                // Adapter, inflater and list view are rebuilt each time because onDestroy nulls
                // the static ones.
                adapter = null;
                adapter = new FolderListAdapter(this);
                this.mInflater = null;
                this.mInflater = this.getLayoutInflater();
                listView = null;
                listView = this.getExpandableListView();
                AccountSettingsDb settingsDb = new AccountSettingsDb(this.mContext);
                emailTheme = 0;

                // A missing EMAIL_THEME column is printed and leaves theme 0.
                Cursor c = settingsDb.queryAccount("DB_EAS_SETTINGS");

                try {
                    c.moveToFirst();
                    emailTheme = (short) c.getInt(c.getColumnIndexOrThrow("EMAIL_THEME"));
                } catch(IllegalArgumentException themeError) {
                    themeError.printStackTrace();
                } finally {
                    if(c != null) {
                        c.close();
                    }

                    settingsDb.close();
                }

                // The list is transparent so the layout behind it shows the theme background.
                listView.setBackgroundColor(0);
                RelativeLayout expRelativeLayout = (RelativeLayout) this.findViewById(R.id.exprellayout);
                if(emailTheme == 1) {
                    Drawable background = this.getResources().getDrawable(R.drawable.background37);
                    expRelativeLayout.setBackgroundDrawable(background);
                } else {
                    expRelativeLayout.setBackgroundColor(-3355444);
                }

                Drawable groupIndicator = this.getResources().getDrawable(R.drawable.expander_ic_folder);
                this.getExpandableListView().setGroupIndicator(groupIndicator);
                this.setListAdapter(adapter);
                listView.setScrollBarStyle(50331648);
                listView.setLongClickable(true);
                listView.setCacheColorHint(0);
                // Long presses on groups and children reach onCreateContextMenu through this
                // registration.
                this.registerForContextMenu(listView);
                // selectedGroup is set to -1 before expanding, so onGroupExpand has nothing to
                // collapse. ACTION_SLIDE, which onDestroy puts on the intent, reopens the group
                // that was open before, since selectedGroup is static and survives the activity.
                if(this.getIntent() != null && this.getIntent().getStringExtra("ACTION") != null && this.getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
                    selectedGroup = -1;
                    listView.expandGroup(0);
                } else if(this.getIntent() != null && this.getIntent().getBooleanExtra("ACTION_SLIDE", false)) {
                    if(selectedGroup >= 0) {
                        int previousGroup = selectedGroup;
                        selectedGroup = -1;
                        listView.expandGroup(previousGroup);
                    }
                } else {
                    selectedGroup = -1;
                    listView.expandGroup(0);
                }
            } catch(IllegalStateException stateError) {
                stateError.printStackTrace();
            } catch(NullPointerException npe) {
                npe.printStackTrace();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu. A group row gets folder actions; a child row of a non-empty
        // group gets mail actions instead. contextGroupId is taken from info.id in both cases.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        String serverTypeMessage = "------------------ EmailExpList.mAccount.getServerType() " + account.getProtocolVersion();
        contextGroupId = (int) info.id;
        if(info.id == 0L) {
            menu.setHeaderTitle("Inbox Options");
            menu.add(0, 21, 0, R.string.menu_compose_mail);
            menu.add(0, 18, 0, R.string.menu_refresh);
            // Protocol version "2.5" gets neither search nor the subfolder item.
            if(!account.getProtocolVersion().equals("2.5")) {
                menu.add(0, 23, 0, R.string.search_string);
            }

            menu.add(0, 20, 0, R.string.server_folder);
            menu.add(0, 19, 0, R.string.menu_sort);

            // Paging items follow pageNumber and inboxCount. With 250 mails on page 2 the menu
            // shows Previous, Next (250 > 200) and Go to Page. Page 1 with 100 or fewer mails gets
            // no paging items.
            if(inboxCount > 100 && pageNumber == 1) {
                menu.add(0, 24, 0, "Next");
                menu.add(0, 26, 0, "Go to Page");
            } else if(pageNumber == 2) {
                menu.add(0, 25, 0, "Previous");
                if(inboxCount > 200) {
                    menu.add(0, 24, 0, "Next");
                }

                menu.add(0, 26, 0, "Go to Page");
            } else if(pageNumber == 3) {
                menu.add(0, 25, 0, "Previous");
                if(inboxCount > 300) {
                    menu.add(0, 24, 0, "Next");
                }

                menu.add(0, 26, 0, "Go to Page");
            } else if(pageNumber == 4) {
                menu.add(0, 25, 0, "Previous");
                if(inboxCount > 400) {
                    menu.add(0, 24, 0, "Next");
                }

                menu.add(0, 26, 0, "Go to Page");
            } else if(pageNumber == 5) {
                menu.add(0, 25, 0, "Previous");
                menu.add(0, 26, 0, "Go to Page");
            }

            if(!account.getProtocolVersion().equals("2.5")) {
                menu.add(0, 27, 0, R.string.search_subfolder_dailog_label);
            }
        } else if(info.id == 1L) {
            menu.setHeaderTitle("Draft Options");
            menu.add(0, 21, 0, R.string.menu_compose_mail);
            menu.add(0, 20, 0, R.string.server_folder);
            menu.add(0, 15, 0, R.string.menu_delete_all);
        } else if(info.id == 2L) {
            menu.setHeaderTitle("Outbox Options");
            menu.add(0, 21, 0, R.string.menu_compose_mail);
            menu.add(0, 20, 0, R.string.server_folder);
            menu.add(0, 15, 0, R.string.menu_delete_all);
        } else if(info.id == 3L) {
            menu.setHeaderTitle("Deleted Items Options");
            menu.add(0, 21, 0, R.string.menu_compose_mail);
            menu.add(0, 20, 0, R.string.server_folder);
            menu.add(0, 22, 0, R.string.menu_undelete_all);
        } else if(info.id == 4L) {
            menu.setHeaderTitle("Archive Options");
            menu.add(0, 21, 0, R.string.menu_compose_mail);
            menu.add(0, 20, 0, R.string.server_folder);
            menu.add(0, 15, 0, R.string.menu_delete_all);
        }

        // Type 1 is a child row. The group items built above are cleared and replaced, but only
        // when the group has children. selectedMail is set to the child position for the chosen
        // action.
        if(ExpandableListView.getPackedPositionType(info.packedPosition) == 1) {
            this.getExpandableListView();
            long packedPos = info.packedPosition;
            int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
            int childPos = ExpandableListView.getPackedPositionChild(packedPos);
            FolderGroup groupData = (FolderGroup) adapter.getGroup(groupPos);
            if(groupData.children != null && groupData.children.size() != 0) {
                this.selectedMail = childPos;
                menu.clear();
                menu.clearHeader();
                // The inbox gets reply, reply all, forward, delete, mark unread and copy to
                // archive, plus flag unless the protocol is "2.5". Drafts get send, the outbox
                // resend, deleted items undelete, and the archive reply, forward and delete.
                if(currentFolder.equalsIgnoreCase("tab_inbox")) {
                    menu.add(0, 1, 0, R.string.menu_reply);
                    menu.add(0, 2, 0, R.string.meu_reply_all);
                    menu.add(0, 3, 0, R.string.menu_forward);
                    String message = "getAccount_Type  " + (int) account.getAccountType();
                    menu.add(0, 4, 0, R.string.menu_delete);
                    menu.add(0, 5, 0, R.string.menu_mark_unread);
                    if(!account.getProtocolVersion().equals("2.5")) {
                        menu.add(0, 16, 0, R.string.menu_flag);
                    }
                    menu.add(0, 6, 0, R.string.menu_copy_archive);
                } else if(currentFolder.equalsIgnoreCase("tab_personal_drafts")) {
                    menu.add(0, 10, 0, R.string.menu_send);
                    menu.add(0, 4, 0, R.string.menu_delete);
                } else if(currentFolder.equalsIgnoreCase("tab_personal_outbox")) {
                    menu.add(0, 12, 0, R.string.menu_resend);
                    menu.add(0, 4, 0, R.string.menu_delete);
                } else if(currentFolder.equalsIgnoreCase("tab_personal_deleted")) {
                    menu.add(0, 13, 0, R.string.menu_undelete);
                } else if(currentFolder.equalsIgnoreCase("tab_personal_archive")) {
                    menu.add(0, 1, 0, R.string.menu_reply);
                    menu.add(0, 2, 0, R.string.meu_reply_all);
                    menu.add(0, 3, 0, R.string.menu_forward);
                    menu.add(0, 4, 0, R.string.menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds dialogs by id; an exception while building returns null.
        Dialog dialog = null;

        try {
            switch(id) {
            case 0:
                // The sort choices start at EASSync.sortIndex. Choice clicks go to
                // NoopDialogListener and OK goes to SortOrderListener.
                dialog = (new AlertDialog.Builder(this.mContext)).setTitle(R.string.sort_by_dialog).setSingleChoiceItems(R.array.sort_mails, EASSync.sortIndex, new NoopDialogListener(this)).setPositiveButton(R.string.ok_button, new SortOrderListener(this)).setNegativeButton(R.string.cancel_button, new DismissDialogListener2(this)).create();
                break;
            case 4:
                dialog = this.buildHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                break;
            case 5:
                // Dialog 5 cannot be cancelled: buy, take ads, or quit through
                // ExitConfirmListener. Dialog 6 offers the same buy and ads choices but can be
                // dismissed with buy later.
                this.productId = "gapp_lic";
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_cons_billingbody)
                        .setPositiveButton(R.string.buylic_button, new ProCheckListener(this))
                        .setNeutralButton(R.string.ad_button, new AdCheckListener(this))
                        .setNegativeButton(R.string.quit_button, new ExitConfirmListener(this))
                        .setCancelable(false).create();
                break;
            case 6:
                this.productId = "gapp_lic";
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_cons_billingbody)
                        .setPositiveButton(R.string.buylic_button, new ProGuardListener(this))
                        .setNeutralButton(R.string.ad_button, new AdGuardListener(this))
                        .setNegativeButton(R.string.buylater_button, null)
                        .setCancelable(true).create();
                break;
            case 7:
                dialog = this.buildHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            default:
                break;
            }
        } catch(Exception ignored) {
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The lock is cleared only when onPause saw the activity was not finishing.
        if(!this.finishing)
            SyncSchedules.isLocked = false;

        super.onDestroy();
        BillingRegistry.unregister();
        if(this.mDatabaseHelper != null)
            this.mDatabaseHelper.close();

        if(this.mBillingService != null)
            this.mBillingService.unbind();

        // Static state is dropped so the next onCreate rebuilds it. Later static access, for
        // example toggleChecked, must cope with nulls.
        checkedMails = null;
        currentFolder = null;
        account = null;
        adapter = null;
        this.mInflater = null;
        listView = null;
        mails = null;
        serverFolders = null;
        // Leaving this screen turns EASController sync back on and stops push handling.
        EASController.syncEnabled = true;
        PingHandler.pushEnabled = false;
        // Marks the intent so a new instance created from it reopens the previously open group.
        this.getIntent().putExtra("ACTION_SLIDE", true);
        try {
            // The receiver may already be gone after the back key or a wipe, so the exception is
            // ignored.
            unregisterReceiver(this.screenReceiver);
        } catch(Exception ignored) {
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        super.onGroupCollapse(groupPosition);
        // Collapsing drops any checked mails and push handling, and marks no group open.
        clearChecked();
        PingHandler.pushEnabled = false;
        selectedGroup = -1;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        super.onGroupExpand(groupPosition);
        try {
            // Opening a group clears the return row and collapses the previous group, keeping one
            // group open. Only the inbox turns push handling on.
            this.lastSelection = -1L;
            if(selectedGroup != -1 && listView != null)
                listView.collapseGroup(selectedGroup);

            selectedGroup = groupPosition;
            if(groupPosition == 0)
                PingHandler.pushEnabled = true;

            // A loader thread starts unless the expansion came from a refresh or sort item, which
            // sets suppressExpand around its expandGroup(0) call.
            if(!suppressExpand) {
                LoaderThread loaderThread = new LoaderThread(this);
                loaderThread.start();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Every key press first turns EASController sync off; only the back path without checked
        // mails turns it on again.
        EASController.syncEnabled = false;
        switch(keyCode) {
        // Key 4 is back. With checked mails, the first press only clears the checks and returns
        // without calling super, so the screen stays. Otherwise the screen receiver is dropped
        // before the default handling.
        case 4: {
            if(checkedMails != null && checkedMails.size() > 0) {
                if(adapter != null)
                    adapter.notifyDataSetChanged();

                checkedMails.clear();
                return consumed;
            }

            EASController.syncEnabled = true;
            try {
                unregisterReceiver(this.screenReceiver);
            } catch(Exception ignored) {
            }
            break;
        }
        default:
            break;
        }
        consumed = super.onKeyDown(keyCode, event);
        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = true;
        switch(keyCode) {
        // The delete key acts when the selected view has a non-negative id and the selected item
        // id is negative, the same test the options menu uses for a selected mail. It asks to
        // delete that mail unless the folder is deleted items or empty.
        case KeyEvent.KEYCODE_DEL: {
            try {
                if(this.getExpandableListView() == null || this.getExpandableListView().getSelectedView() == null)
                    return false;

                long id = this.getExpandableListView().getSelectedView().getId();
                long selectedId = this.getExpandableListView().getSelectedItemId();
                if(selectedId < 0L && id >= 0L) {
                    if(!currentFolder.equalsIgnoreCase("tab_personal_deleted") && currentGroup.children.size() != 0) {
                        this.selectedMail = (int) id;
                        this.confirmDelete1();
                    }

                    return consumed;
                } else {
                    consumed = false;
                    return consumed;
                }
            } catch(Exception e) {
                break;
            }
        }
        default:
            break;
        }

        consumed = super.onKeyUp(keyCode, event);
        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ExpandableListView expandableListView = this.getExpandableListView();
        // selectedMail is taken from the list's selected id. Actions that need a mail first check
        // validSelection and otherwise show select_one_mail.
        this.selectedMail = expandableListView.getSelectedId();

        AccountSettingsDb accountDb = new AccountSettingsDb(this);
        boolean validSelection = expandableListView.getSelectedId() >= 0L && expandableListView.getSelectedItemId() < 0L;
        try {

            switch(item.getItemId()) {

            case 1: {
                if (!validSelection) {
                    EmailUtil.showAlert(this, this.getString(R.string.menu_reply), this.getString(R.string.select_one_mail));
                    return true;
                }

                Intent intent1 = new Intent(this, ComposeEmail.class);
                Bundle extras1 = new Bundle();
                extras1.putInt("COMPOSE_TYPE", 0);
                extras1.putString("MAILID", new StringBuilder(String.valueOf(this.selectedMail)).toString());
                intent1.putExtras(extras1);
                this.startActivityForResult(intent1, 2);
                return true;
            }
            case 2: {
                if (!validSelection) {
                    EmailUtil.showAlert(this, this.getString(R.string.meu_reply_all), this.getString(R.string.select_one_mail));
                    return true;
                }

                Intent intent2 = new Intent(this, ComposeEmail.class);
                Bundle extras2 = new Bundle();
                extras2.putInt("COMPOSE_TYPE", 1);
                extras2.putString("MAILID", new StringBuilder(String.valueOf(this.selectedMail)).toString());
                intent2.putExtras(extras2);
                this.startActivityForResult(intent2, 3);
                return true;
            }
            case 3: {
                if (!validSelection) {
                    EmailUtil.showAlert(this, this.getString(R.string.menu_forward), this.getString(R.string.select_one_mail));
                    return true;
                }

                Intent intent3 = new Intent(this, ComposeEmail.class);
                Bundle extras3 = new Bundle();
                extras3.putInt("COMPOSE_TYPE", 2);
                extras3.putString("MAILID", new StringBuilder(String.valueOf(this.selectedMail)).toString());
                intent3.putExtras(extras3);
                this.startActivityForResult(intent3, 4);
                return true;
            }
            case 4: {
                if (!validSelection) {
                    EmailUtil.showAlert(this, this.getString(R.string.menu_delete), this.getString(R.string.select_one_mail));
                    return true;
                }

                this.confirmDelete1();
                return true;
            }
            case 5: {
                if (!validSelection) {
                    EmailUtil.showAlert(this, this.getString(R.string.menu_mark_unread), this.getString(R.string.select_one_mail));
                    return true;
                }

                // Mark unread adjusts pendingCount by one, in the same way as the long-press item.
                TaskData mailData1 = mails[(int) this.selectedMail];

                EmailUtil.toggleReadStatus(this.mContext, mailData1);

                if (mails[(int) this.selectedMail].getReadStatus().trim().equals("0")) {
                    ++PingService.pendingCount;
                } else {
                    --PingService.pendingCount;
                }

                this.refreshList();
                return true;
            }
            case 6: {
                if (!validSelection) {
                    EmailUtil.showAlert(this, this.getString(R.string.menu_copy_archive), this.getString(R.string.select_one_mail));
                    return true;
                }

                if (mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Request") || mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Canceled") || mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Neg") || mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Pos") || mails[(int) this.selectedMail].getMessageClass().equals("IPM.Schedule.Meeting.Resp.Tent")) {
                    EmailUtil.showAlert(this.mContext, this.getString(R.string.menu_copy_archive), this.getString(R.string.meeting_copy_archive));
                    return true;
                }

                boolean copied = EmailUtil.insertLocalEmailIfAbsent(this.mContext, mails[(int) this.selectedMail], "tab_personal_archive", "");

                if (!copied) {
                    EmailUtil.showAlert(this.mContext, this.getString(R.string.menu_copy_archive), this.getString(R.string.warning_copy_archive));
                    return true;
                }

                this.reloadFolder();
                EmailUtil.showAlert(this.mContext, this.getString(R.string.menu_copy_archive), this.getString(R.string.success_copy_archive));
                return true;
            }
            case 10: {
                if (!validSelection) {
                    EmailUtil.showAlert(this, this.getString(R.string.title_send_mail), this.getString(R.string.select_one_mail));
                    return true;
                }

                this.selectEmail();
                return true;
            }
            case 12:
                if (!validSelection) {
                    EmailUtil.showAlert(this, this.getString(R.string.title_send_mail), this.getString(R.string.select_one_mail));
                    return true;
                }

                this.resendMail();
                return true;
            case 13: {
                // Unlike the long-press undelete, this one recounts unread mail from the store
                // after reloading the inbox cache.
                TaskData tData = mails[(int) this.selectedMail];

                EmailUtil.moveLocalEmailToFolder(this.mContext, tData.getServerId(), "tab_personal_deleted");
                PingService.accounts = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_inbox");
                PingService.pendingCount = EmailUtil.countUnreadInbox(this.mContext);
                this.refreshList();
                return true;
            }
            case 15: {
                String foldername = currentFolder;

                // Delete all from the options menu acts on currentFolder through
                // InboxConfirmListener.
                AlertDialog.Builder builder9 = new AlertDialog.Builder(this.mContext)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_delete_all)
                        .setMessage(R.string.delete_all_warning)
                        .setPositiveButton(android.R.string.ok, new InboxConfirmListener(this, foldername))
                        .setNegativeButton(R.string.cancel_button, null);
                AlertDialog deleteAllDialog = builder9.create();
                deleteAllDialog.show();
                return true;
            }
            case 16:
                this.showFlagDialog();
                return true;
            case 18: {
                if (selectedGroup == -1 || selectedGroup > 0) {
                    suppressExpand = true;
                    listView.expandGroup(0);
                    suppressExpand = false;
                }

                Cursor settingsCursor = accountDb.queryAccount("DB_EAS_SETTINGS");
                settingsCursor.moveToFirst();
                String collection = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("COLLECTION"));
                settingsCursor.close();
                String[] coll = collection.split(",");
                if(coll[0].equalsIgnoreCase("EMAIL")) {
                    this.refreshAccount();
                    return true;
                }

                this.showErrorDialog(R.string.menu_refresh, "Collection not enabled. Check the required collection from the 'What to Sync' option.");
                return true;
            }
            case 19:
                if(selectedGroup == -1 || selectedGroup > 0) {
                    suppressExpand = true;
                    listView.expandGroup(0);
                    suppressExpand = false;
                }

                this.showDialog(0);
                return true;
            case 20:
                currentFolder = "tab_server";
                serverFolders = EmailUtil.loadFolders(this);
                Intent intent4 = new Intent(this, ServerFolder.class);

                intent4.putExtra("DISPLAY_FOLDER", true);
                intent4.putExtra("DISPLAY_PARENT_SID", "0");
                this.startActivityForResult(intent4, 8);
                return true;
            case 21:
                this.startActivityForResult(new Intent(this, ComposeEmail.class), 7);
                return true;
            case 22:
                EmailUtil.clearLocalFolder(this.mContext, "tab_personal_deleted");

                PingService.accounts = EmailUtil.loadEmails(this, EASSync.sortOrder, "tab_inbox");
                PingService.pendingCount = EmailUtil.countUnreadInbox(this.mContext);
                this.refreshList();
                return true;
            case 23:
                Intent searchIntent = new Intent(this.mContext, SearchMail.class);
                this.startActivityForResult(searchIntent, 23);
                break;
            case 24: {
                ++pageNumber;
                this.refreshList();
                return true;
            }
            case 25:
                --pageNumber;
                this.refreshList();
                return true;
            case 26:
                this.showGotoPageDialog();
                return true;
            case 27: {
                currentFolder = "tab_server";
                serverFolders = EmailUtil.loadFolders(this);

                TaskLabels inboxFolder = EmailUtil.loadInboxFolder(this);
                Intent folderIntent = new Intent(this, ServerFolder.class);
                folderIntent.putExtra("DISPLAY_FOLDER", true);
                folderIntent.putExtra("DISPLAY_PARENT_SID", inboxFolder.getFirst());
                folderIntent.putExtra("DISPLAY_FOLDER_INDEX", Integer.parseInt(inboxFolder.getThird()));
                folderIntent.putExtra("FOLDER_PATH", inboxFolder.getFourth());
                this.startActivityForResult(folderIntent, 8);
                return true;
            }
            // Folder shortcuts expand their group unless it is already open: drafts 1, outbox 2,
            // archive 4, deleted items 3.
            case 31:
                if(selectedGroup != 1) {
                    listView.expandGroup(1);
                }

                return true;
            case 32:
                if(selectedGroup != 2) {
                    listView.expandGroup(2);
                }

                return true;
            case 33:
                if(selectedGroup != 4) {
                    listView.expandGroup(4);
                }

                return true;
            case 34:
                if(selectedGroup != 3) {
                    listView.expandGroup(3);
                }

                return true;
            // Item 41 deletes or undeletes the checked mails. Item 42 cancels the selection by
            // clearing the checks and redrawing.
            case 41:
                this.deleteCheckedMails();
                return true;
            case 42:
                adapter.notifyDataSetChanged();
                clearChecked();
                return true;
            default:
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            accountDb.close();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // isFinishing is captured here for onDestroy. The adapter is redrawn only while the
        // activity stays alive, after the checks are cleared.
        this.finishing = this.isFinishing();
        if(checkedMails != null) {
            checkedMails.clear();

            if(!this.finishing)
                adapter.notifyDataSetChanged();
        }

        // The paused flag and timestamp drive the PIN check in onResume. The wake lock is released
        // so no sync keeps the CPU awake in the background.
        EASSync.paused = true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendar.getTime());
        this.pauseTime = calendar.getTimeInMillis();
        this.releaseWakeLock();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        EmailDao mailDao = new EmailDao(this);

        try {
            menu.clear();
            // rows counts folders whose parent is the inbox; the subfolder item appears only when
            // it is positive.
            Cursor folderCursor = mailDao.queryRowsByColumn("DB_EAS_FOLDERS", "PARENTID", EmailUtil.loadInboxFolder(this).getFirst());
            int rows = folderCursor.getCount();
            folderCursor.close();
            String msg = "mChecked" + checkedMails;
            // While mails are checked, the menu starts with a delete item labelled with the count,
            // or undelete in deleted items, for example "Delete(3)", plus cancel.
            if(checkedMails != null && checkedMails.size() > 0) {
                if(currentFolder.equalsIgnoreCase("tab_personal_deleted")) {
                    menu.add(0, 41, 0, String.valueOf(this.getString(R.string.menu_undelete)) + "(" + checkedMails.size() + ")")
                            .setIcon(R.drawable.ic_menu_delete);
                } else {
                    menu.add(0, 41, 0, String.valueOf(this.getString(R.string.delete_action)) + "(" + checkedMails.size() + ")")
                            .setIcon(R.drawable.ic_menu_delete);
                }

                menu.add(0, 42, 0, R.string.cancel_button).setIcon(R.drawable.ic_menu_delete);
            }

            // The compose, server folder and four folder shortcuts are always present.
            menu.add(0, 21, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
            menu.add(0, 20, 0, R.string.server_folder).setIcon(R.drawable.ic_menu_sub_folder);
            menu.add(0, 31, 0, R.string.label_drafts).setIcon(R.drawable.ic_menu_sub_folder);
            menu.add(0, 32, 0, R.string.label_outbox).setIcon(R.drawable.ic_menu_sub_folder);
            menu.add(0, 34, 0, R.string.label_deleted_item).setIcon(R.drawable.ic_menu_sub_folder);
            menu.add(0, 33, 0, R.string.label_archive).setIcon(R.drawable.ic_menu_sub_folder);
            ExpandableListView elv = this.getExpandableListView();
            // With both selected ids negative, the menu keeps only the items above.
            if(elv.getSelectedId() < 0L && elv.getSelectedItemId() < 0L)
                return true;

            // With both ids non-negative and the selected id 0, the inbox group row gets refresh,
            // search, sort and the same paging items as the long-press menu. Other group rows get
            // nothing more.
            if(elv.getSelectedId() >= 0L && elv.getSelectedItemId() >= 0L) {
                if(elv.getSelectedId() == 0L) {
                    if(rows > 0) {
                        menu.add(0, 27, 0, R.string.search_subfolder_dailog_label).setIcon(R.drawable.root_folder);
                    }

                    menu.add(0, 18, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
                    if(!account.getProtocolVersion().equals("2.5")) {
                        menu.add(0, 23, 0, R.string.search_string).setIcon(android.R.drawable.ic_menu_search);
                    }

                    menu.add(0, 19, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort);
                    if(this.inboxCount > 100 && pageNumber == 1) {
                        menu.add(0, 24, 0, "Next");
                        menu.add(0, 26, 0, "Go to Page");
                        return true;
                    }
                    if(pageNumber == 2) {
                        menu.add(0, 25, 0, "Previous");
                        if(this.inboxCount > 200)
                            menu.add(0, 24, 0, "Next");

                        menu.add(0, 26, 0, "Go to Page");
                        return true;
                    }
                    if(pageNumber == 3) {
                        menu.add(0, 25, 0, "Previous");
                        if(this.inboxCount > 300)
                            menu.add(0, 24, 0, "Next");

                        menu.add(0, 26, 0, "Go to Page");
                        return true;
                    }
                    if(pageNumber == 4) {
                        menu.add(0, 25, 0, "Previous");
                        if(this.inboxCount > 400)
                            menu.add(0, 24, 0, "Next");

                        menu.add(0, 26, 0, "Go to Page");
                        return true;
                    }
                    if(pageNumber == 5) {
                        menu.add(0, 25, 0, "Previous");
                        menu.add(0, 26, 0, "Go to Page");
                    }
                }

                return true;
            }

            // Any other selection gets the mail actions of currentFolder. Drafts, outbox, deleted
            // items and archive add them only when currentGroup has children.
            if(currentFolder.equalsIgnoreCase("tab_inbox")) {
                if(rows > 0) {
                    menu.add(0, 27, 0, R.string.search_subfolder_dailog_label).setIcon(android.R.drawable.ic_menu_delete);
                }

                menu.add(0, 18, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
                menu.add(0, 19, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort);
                menu.add(0, 1, 0, R.string.menu_reply).setIcon(R.drawable.ic_menu_reply);
                menu.add(0, 2, 0, R.string.meu_reply_all).setIcon(R.drawable.ic_menu_replyall);
                menu.add(0, 3, 0, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward);
                menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
                menu.add(0, 5, 0, R.string.menu_mark_unread).setIcon(R.drawable.ic_menu_unmark);
                if(!account.getProtocolVersion().equals("2.5")) {
                    menu.add(0, 16, 0, R.string.menu_flag).setIcon(R.drawable.ic_menu_set_flag);
                }

                menu.add(0, 6, 0, R.string.menu_copy_archive).setIcon(R.drawable.ic_menu_copy_to_archives);
            } else if(currentFolder.equalsIgnoreCase("tab_personal_drafts")) {
                if(currentGroup.children.size() > 0) {
                    menu.add(0, 10, 0, R.string.menu_send).setIcon(android.R.drawable.ic_menu_send);
                    menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
                    menu.add(0, 15, 0, R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all);
                }
            } else if(currentFolder.equalsIgnoreCase("tab_personal_outbox")) {
                if(currentGroup.children.size() > 0) {
                    menu.add(0, 12, 0, R.string.menu_resend).setIcon(R.drawable.ic_menu_resend);
                    menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
                    menu.add(0, 15, 0, R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all);
                }
            } else if(currentFolder.equalsIgnoreCase("tab_personal_deleted")) {
                if(currentGroup.children.size() > 0) {
                    menu.add(0, 13, 0, R.string.menu_undelete).setIcon(R.drawable.ic_menu_undelete);
                    menu.add(0, 22, 0, R.string.menu_undelete_all).setIcon(R.drawable.ic_menu_undelete_all);
                }
            } else if(currentFolder.equalsIgnoreCase("tab_personal_archive") && currentGroup.children.size() > 0) {
                menu.add(0, 1, 0, R.string.menu_reply).setIcon(R.drawable.ic_menu_reply);
                menu.add(0, 2, 0, R.string.meu_reply_all).setIcon(R.drawable.ic_menu_replyall);
                menu.add(0, 3, 0, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward);
                menu.add(0, 4, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
                menu.add(0, 15, 0, R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            mailDao.close();
        }

        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back with the inbox open turns push handling on again.
        if(selectedGroup == 0)
            PingHandler.pushEnabled = true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen receiver is registered on every resume and dropped on back, on a wipe and in
        // onDestroy.
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        this.registerReceiver(this.screenReceiver, filter);
        IntentFilter filter1 = new IntentFilter("android.intent.action.SCREEN_OFF");
        this.registerReceiver(this.screenReceiver, filter1);

        // The PIN check runs only after onPause set the paused flag, and the flag is cleared
        // first.
        if(EASSync.paused) {
            EASSync.paused = false;
            AccountSettingsDb accountDb = new AccountSettingsDb(this);

            try {
                Cursor e = accountDb.queryAccount("DB_EAS_ACCOUNT");
                e.moveToFirst();
                String lastLogin = e.getString(e.getColumnIndexOrThrow("LAST_LOGIN"));
                int n = e.getInt(e.getColumnIndexOrThrow("REMEMBER_PIN"));
                int inActiveTime = e.getInt(e.getColumnIndexOrThrow("INACTIVE_TIME"));
                String strServerType = e.getString(e.getColumnIndexOrThrow("SERVER_TYPE"));
                long inactiveTimeout = 0L;
                // The idle limit comes from INACTIVE_TIME, read as minutes for server type "2.5"
                // and as seconds otherwise. Failing that, it comes from REMEMBER_PIN values 1, 3
                // or 5 as minutes. INACTIVE_TIME 5 on "2.5" gives 300000 ms, and REMEMBER_PIN 3
                // gives 180000 ms; any other case leaves 0.
                if(inActiveTime > 0) {
                    if(strServerType.equals("2.5"))
                        inactiveTimeout = inActiveTime * 60 * 1000;
                    else
                        inactiveTimeout = inActiveTime * 1000;
                } else if(n == 1 || n == 3 || n == 5)
                    inactiveTimeout = n * 60 * 1000;

                e.close();
                Calendar calendar = Calendar.getInstance();
                long elapsed = calendar.getTimeInMillis() - this.pauseTime;
                // With checkInactivity set, the PIN is asked only when the idle span reaches the
                // limit. That happens through a positive INACTIVE_TIME, or through INACTIVE_TIME
                // -1 with REMEMBER_PIN 1, 3 or 5.
                if(this.checkInactivity) {
                    this.checkInactivity = false;
                    if(inActiveTime > 0 && elapsed >= inactiveTimeout || inActiveTime == -1 && elapsed >= inactiveTimeout && (n == 1 || n == 3 || n == 5)) {
                        EASSync.pinRequired = true;
                        // An unset wipe threshold (-1) becomes 3 before the PIN screen opens under
                        // request 25.
                        if(EASSync.deviceWipeThreshold == -1) {
                            EASSync.deviceWipeThreshold = 3;
                        }

                        EASSync.pinEntryMode = 1;
                        Intent pinIntent = new Intent(this, PausePinEntry.class);
                        this.startActivityForResult(pinIntent, 25);
                    }
                } else if(n == 0 || n == 24 && !lastLogin.equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))) || elapsed >= inactiveTimeout && (n == 1 || n == 3 || n == 5)) {
                    EASSync.pinRequired = true;
                    if(EASSync.deviceWipeThreshold == -1) {
                        EASSync.deviceWipeThreshold = 3;
                    }

                    EASSync.pinEntryMode = 1;
                    Intent pinIntent = new Intent(this, PausePinEntry.class);
                    this.startActivityForResult(pinIntent, 25);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                accountDb.close();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only a PING start from outside the app registers the purchase listener again and runs a
        // refresh on a new thread.
        if(!EASSync.flgFromInsideApp && fromPing) {
            BillingRegistry.register(this.purchaseListener);
            RefreshRunnable refreshThread = new RefreshRunnable(this);
            Thread t = new Thread(refreshThread);
            t.start();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Push handling is off whenever the screen is not visible; onRestart turns it back on for
        // the inbox.
        PingHandler.pushEnabled = false;
    }
}
