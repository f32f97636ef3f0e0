/*
 * Drives the Exchange direct-push cycle for one account through a single shared instance. ping
 * loads which folder kinds are enabled and whether any has a sync key, arms a 10-minute fallback
 * alarm, and sends a Ping through a new CommandSender. It then reads the status that follows the
 * first marker in the reply. Status 2 goes to runSync, which maps the changed collection ids to
 * folder names and enqueues one SyncCommand on CommandWorker, trying email first, then contacts,
 * calendar and tasks. Other statuses start a full sync, re-ping, or reset the schedule through
 * runPingSync. Static flags and the fields folderFlags and folderIds carry state between these
 * steps.
 */
package com.galmeren.eas.notify;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.net.CommandSender;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.Schedulereceiver;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.eas.sync2.SyncXmlBuilder;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.eas.wbxml.WbxmlEncoder;
import com.galmeren.gapp.ui.activity.EASSync;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * Sends ping requests and handles their responses
 */
public final class PingHandler {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	static PingHandler instance = null;

    /**
     * Assigned on pingThread once its Looper is ready, so it stays null until that thread has run;
     * each SyncCommand built here takes it as replyHandler.
     */
    public Handler handler;
	public AccountSettings account;
	/**
	 * Set true after the first Ping returns. The sync paths enqueue commands only when it is true,
	 * and nothing in this class sets it back to false.
	 */
	public static boolean pingDone = false;
	public static boolean pushEnabled = false;

    /**
     * Set around the contacts enqueue and cleared in its finally block, so it is true only while
     * that enqueue call runs.
     */
    public static boolean contactSyncing = false;

    /**
     * Set before the email SyncCommand is enqueued; this class clears it only when that enqueue
     * throws.
     */
    public static boolean emailSyncing = false;
    /**
     * Set by ping and read by the sync methods and runPingSync, which falls back to
     * EASSync.application when it is null.
     */
    public static Application appContext;
	/**
	 * Replaced with an empty list before an email sync and set to null when runSync finds nothing
	 * to sync.
	 */
	public ArrayList syncQueue = new ArrayList();
	/**
	 * Created with the instance and started in the constructor; its run method creates handler.
	 */
	public PingLooperThread pingThread = new PingLooperThread(this);
	TaskData taskData = null;

    /**
     * Set by loadSyncSettings when an enabled folder has a sync key other than "0". ping sends
     * only while it is true, and this class never clears it, so once set it stays set for the
     * shared instance.
     */
    boolean needsSync = false;
    /**
     * These four flags record sync key mismatches per folder kind and go into the Ping request
     * built by buildDefaultsXml. When all four are set, runSync skips runPingSync.
     */
    boolean keyMismatch = false;
    boolean contactsFailed = false;
    boolean calendarFailed = false;
    boolean tasksFailed = false;

    /**
     * Tokens of PingService.collection, rebuilt by runSync; the sync methods test it for EMAIL,
     * CONTACT, CALENDAR and TASKS.
     */
    Vector folderIds;
    /**
     * Index 0 is email or Inbox, 1 contacts, 2 calendar and 3 tasks; runSync clears it and refills
     * it from the folders the server reported as changed.
     */
    boolean folderFlags[] = new boolean[4];

    /**
     * Makes ping return at once while a Ping is outstanding; it is set just before sending and
     * cleared after sendCommand2 returns.
     */
    public static boolean isPinging = false;
	/**
	 * Wall-clock time in milliseconds at which the last Ping was started.
	 */
	public static long lastPingTime = 0;
	
	private boolean paused = false;
	private boolean stopping = false;
	private boolean connected = false;
	private boolean registered = false;
	private boolean scheduled = false;
	
	private String lastError = "";
	private String lastMessage = "";

    /**
     * A new CommandSender is made for each Ping and kept here.
     */
    static CommandSender activeSender;
    /**
     * Decoded Ping reply. ping reads the status from the element after the first marker, and
     * runSync reads the changed collection ids from it.
     */
    Vector pingResult;

	PingHandler() {
		// The looper thread starts here, so handler is filled in by that thread some time after
		// construction.
		pingThread.start();
	}

    public static PingHandler getInstance() {
        if (instance == null)
        {
            instance = new PingHandler();
        }
        return instance;
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm for Schedulereceiver at now plus delayMinutes; for example,
     * 10 gives now plus 600000 ms. Only a 10-minute delay gets the CALL_PING action, which makes
     * it the same PendingIntent that runPingSync cancels. The 5-minute alarm has no action and is
     * a separate PendingIntent, so each kind replaces only an earlier alarm of its own kind.
     */
    private static void scheduleAlarm(Application app, int delayMinutes) {
        long alarmTime = Calendar.getInstance().getTimeInMillis() + delayMinutes * 60 * 1000;

        Intent intent = new Intent(app, Schedulereceiver.class);
        if(delayMinutes == 10)
        	intent.setAction("CALL_PING");
        PendingIntent sender  = PendingIntent.getBroadcast(app, 0, intent, 0);
        AlarmManager am       = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
    }

    /**
     * Reads the comma-separated COLLECTION value of the account settings row and marks which
     * folder kinds are enabled. It then loads the sync key of Inbox, Contacts, Calendar and Tasks
     * in turn, and sets needsSync when an enabled folder's key is not "0". Any exception is
     * printed and swallowed, leaving needsSync as it was.
     */
    private void loadSyncSettings(Application app, AccountSettings account) {
        String folderName = "";
        AccountSettingsDb asDao = new AccountSettingsDb(app);
        SyncKeyDao skDao = new SyncKeyDao(app);
        try {
            String pingData = "";
            Cursor cursor = asDao.queryAccount("DB_EAS_SETTINGS");
            // The moveToFirst result is not checked; with no row, getString throws and the catch
            // below ends the method.
            cursor.moveToFirst();
            pingData = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
            cursor.close();

            String[] folderIds = pingData.split(",");
            // This local array shadows the folderFlags field, so the flags set here are used only
            // within this method.
            boolean[] folderFlags = new boolean[4];
            // For example, "EMAIL,CALENDAR" sets indexes 0 and 2; TASKS counts only when the
            // account type is neither 14 nor 15.
            int i = 0, count = folderIds.length;
            while (i < count) {
                if (folderIds[i].equalsIgnoreCase("EMAIL")) {
                    folderFlags[0] = true;
                } else if (folderIds[i].equalsIgnoreCase("CONTACT")) {
                    folderFlags[1] = true;
                } else if (folderIds[i].equalsIgnoreCase("CALENDAR")) {
                    folderFlags[2] = true;
                } else if (folderIds[i].equalsIgnoreCase("TASKS")) {
                    if ((account.getAccountType() != 14) &&
                            (account.getAccountType() != 15)) {
                        folderFlags[3] = true;
                    }
                }
                i++;
            }

            folderName = "Inbox";
            // Each check reads SyncState right after loadSyncKey for the same folder, so each load
            // stays paired with the check that follows it.
            skDao.loadSyncKey(folderName);

            if ((!SyncState.getInstance().getSyncKey().equals("0")) && (folderFlags[0]))
                needsSync = true;
            folderName = "Contacts";
            skDao.loadSyncKey(folderName);

            if ((!SyncState.getInstance().getSyncKey().equals("0")) && (folderFlags[1]))
                needsSync = true;
            folderName = "Calendar";
            skDao.loadSyncKey(folderName);
            if ((!SyncState.getInstance().getSyncKey().equals("0")) && (folderFlags[2]))
                needsSync = true;
            // Account types 14 and 15 skip the Tasks key entirely, matching the TASKS rule above.
            if((account.getAccountType() != 14) &&
                    (account.getAccountType() != 15)){
                folderName = "Tasks";
                skDao.loadSyncKey(folderName);
                if ((!SyncState.getInstance().getSyncKey().equals("0")) && (folderFlags[3]))
                    needsSync = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            asDao.close();
            skDao.close();
        }
    }

    /**
     * Runs sync command
     * @param app The application context object
     * @param accountSettings User account settings
     * @param data Response of ping request
     */
    private void runSync(Application app, AccountSettings accountSettings, Vector data) throws EasException {
        // folderIds and folderFlags set here are read again by syncContacts, syncCalendar and
        // syncTasks, which are called from this method.
        SyncKeyDao skDao = new SyncKeyDao(app);
        EmailDao eDao = new EmailDao(app);
        try {
            String attribValue[] = new String[1];
            String fieldValues[] = new String[1];
            String changedFolderIds = "";
            changedFolderIds = PingService.collection;
            // folderIds keeps each token of PingService.collection; for example, "EMAIL,TASKS"
            // gives EMAIL and TASKS.
            String[] changedIds = changedFolderIds.split(",");
            int i = 0, count = changedIds.length;
            String changedId = "";
            folderIds = new Vector();
            while (i < count) {
                changedId = changedIds[i];
                folderIds.addElement(changedId);
                i++;
            }
            TaskLabels changedCollection = new TaskLabels();
            int pos = 0;
            String folderId;
            // Collects the element after each marker element in data. For example, for [a, M, 5,
            // M, 7] with marker M, ids gets 5 and 7. The loop stops when indexOf returns -1, and a
            // marker at index 0 also ends it because pos must be above 0.
            pos = data.indexOf("");
            Vector ids = new Vector();
            while (pos > 0) {
                folderId = data.elementAt(pos + 1).toString();
                ids.addElement(folderId);
                pos++;
                pos = data.indexOf("", pos);
            }
            changedCollection.setFourth("Inbox");
            String collection = "Inbox";
            // Cleared so that only collections named in this reply raise a flag.
            folderFlags[0] = false;
            folderFlags[1] = false;
            folderFlags[2] = false;
            folderFlags[3] = false;
            i = 0;
            count = ids.size();
            while (i < count) {
                changedId = ((String) ids.elementAt(i)).toString();
                String where = "";
                String columns = "COLLECTION_ID";
                String values = changedId;
                // Looks up the name of the collection with this id; an unknown id yields an empty
                // name that matches no branch.
                Cursor cursor = eDao.queryRowsByColumn(where, columns, values);
                collection = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("COLLECTION_NAME")) : "";
                cursor.close();
                if (collection.trim().equalsIgnoreCase("Inbox")) {
                    folderFlags[0] = true;
                } else if (collection.trim().equalsIgnoreCase("Contacts")) {
                    folderFlags[1] = true;
                } else if (collection.trim().equalsIgnoreCase("Calendar")) {
                    folderFlags[2] = true;
                } else if (collection.trim().equalsIgnoreCase("Tasks")) {
                    if ((account.getAccountType() != 14) &&
                            (account.getAccountType() != 15)) {
                        folderFlags[3] = true;
                    }
                }
                i++;

            }
            // At most one kind is enqueued per call. Email is chosen when Inbox changed and EMAIL
            // is enabled; otherwise contacts, calendar and tasks are tried in that order. Every
            // path enqueues only when pingDone is set.
            if (folderFlags[0] && folderIds.contains("EMAIL")) {
                syncQueue = new ArrayList();
                // Marks a sync as running and clears any earlier cancel before the email command
                // is queued.
                EASSync.syncInProgress = true;
                emailSyncing = true;
                EASSync.syncCancelled = false;
                log("Sync Email"+pingDone);
                if (pingDone) {
                    try {
                        SyncCommand syncCommand = new SyncCommand();
                        syncCommand.account = accountSettings;
                        syncCommand.replyHandler = handler;
                        syncCommand.context = app.getApplicationContext();
                        syncCommand.application = app;
                        syncCommand.type = 151;
                        // folderId is the "Inbox" value stored with setFourth above.
                        syncCommand.folderId = changedCollection.getFourth();
                        syncCommand.collectionId =  changedCollection.getFirst();

                        CommandWorker.getInstance().enqueue(syncCommand);
                    }
                    catch(Exception ex)
                    {
                        emailSyncing = false;
                        // A key mismatch also sets keyMismatch and writes ERROR with the message
                        // into the Inbox sync key record; in either case the failure is rethrown
                        // as an EasException.
                        if (ex.getMessage().equals("Synchronization key mismatch or invalid synchronization key"))
                        {
                            keyMismatch = true;
                            attribValue[0] = "ERROR";
                            fieldValues[0] = ex.getMessage();
                            String attrib = "Inbox";
                            skDao.updateSyncKey(attrib, attribValue, fieldValues);
                        }
                        throw new EasException(ex.getMessage());
                    }
                }
            } else {
                log("Sync Contacts"+pingDone);
                if ((pingDone) && (folderFlags[1]) && folderIds.contains("CONTACT")) {
                    syncContacts();
                } else {

                    log(""+pingDone);
                    if (pingDone && (folderFlags[2]) && folderIds.contains("CALENDAR")) {
                        log("Calling calendar Sync");
                        syncCalendar();
                    } else {
                        log("Sync tasks"+pingDone);
                        if (pingDone && (folderFlags[3]) && folderIds.contains("TASKS")) {
                            log("Calling task Sync");
                            syncTasks();
                        } else {
                            // Nothing matched, so the queue and tokens are dropped, and unless all
                            // four failure flags are set, runPingSync resets the ping schedule.
                            syncQueue = null;
                            folderIds = null;
                            if (pingDone) {

                                if (keyMismatch && contactsFailed && calendarFailed && tasksFailed) {
                                } else {

                                    log("asdsadsad");
                                    log(":........afterFinish...... ");
                                    runPingSync();
                                }
                            }
                        }
                    }
                }
            }

        } finally {
            skDao.close();
            eDao.close();
        }
    }

    /**
     * Cancels the pending 10-minute CALL_PING alarm, whose intent matches the one built here. It
     * then clears SyncScheduler.syncPending, cancels the scheduler's alarm and resets its
     * schedule.
     */
    public static void runPingSync(){
        log("syncronization in ping service......");
        // Falls back to EASSync.application when ping has not yet stored a context.
        if(PingHandler.appContext == null)
            PingHandler.appContext = EASSync.application;

        Intent oIntent = new Intent(PingHandler.appContext, Schedulereceiver.class);
        oIntent.setAction("CALL_PING");
        PendingIntent sender = PendingIntent.getBroadcast(PingHandler.appContext, 0, oIntent, 0);
        AlarmManager alarmManager = (AlarmManager) PingHandler.appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        // getInstance is called with the application context before each use of the scheduler's
        // static members.
        SyncScheduler.getInstance(PingHandler.appContext.getApplicationContext(), PingHandler.appContext);
        SyncScheduler.syncPending = false;

        SyncScheduler.getInstance(PingHandler.appContext.getApplicationContext(), PingHandler.appContext);
        SyncScheduler.cancelAlarm();
        SyncScheduler.getInstance(PingHandler.appContext.getApplicationContext(), PingHandler.appContext).resetSyncSchedule();

        log("syncronization in ping service after@@@@@@@......");

    }
    static void log(String s) {
        Log.d("PingHandler", s);
    }
	
	
	/**
	 * Enqueues a contacts SyncCommand of type 154 when runSync flagged contacts and CONTACT is
	 * enabled; it relies on folderFlags and folderIds as runSync left them. A key mismatch marks
	 * contactsFailed and writes ERROR into the Contacts sync key record without rethrowing, while
	 * other failures are rethrown. syncInProgress is cleared right after the enqueue call returns.
	 */
	final void syncContacts() throws EasException {
        SyncKeyDao skDao = new SyncKeyDao(appContext);
        EmailDao eDao = new EmailDao(appContext);
        try {
            String attribValue[] = new String[1];
            String fieldValues[] = new String[1];
            if ((folderFlags[1]) && folderIds.contains("CONTACT")) {
                EASSync.syncInProgress = true;
                EASSync.syncCancelled = false;
                if (pingDone) {
                    contactSyncing = true;
                    try {
                        SyncCommand syncCommand = new SyncCommand();
                        syncCommand.account = account;
                        syncCommand.replyHandler = handler;
                        syncCommand.context = appContext.getApplicationContext();
                        syncCommand.application = appContext;
                        syncCommand.type = 154;

                        CommandWorker.getInstance().enqueue(syncCommand);
                    }
                    catch(Exception ex)
                    {
                        contactSyncing = false;
                        if (ex.getMessage().equals("Synchronization key mismatch or invalid synchronization key"))
                        {
                            contactsFailed = true;
                            attribValue[0] = "ERROR";
                            fieldValues[0] = ex.getMessage();
                            String attrib = "Contacts";
                            skDao.updateSyncKey(attrib, attribValue, fieldValues);
                        }
                        else throw new EasException(ex.getMessage());
                    }
                    finally {
                        contactSyncing = false;
                    }
                }
                contactSyncing = false;
                EASSync.syncInProgress = false;
            }
        } finally {
            skDao.close();
            eDao.close();
        }
    }

    /**
     * Same pattern as syncContacts for the calendar with type 156. A key mismatch sets
     * calendarFailed and writes ERROR into the Calendar record; other failures are rethrown.
     */
    final void syncCalendar() throws EasException {
        SyncKeyDao skDao = new SyncKeyDao(appContext);
        EmailDao eDao = new EmailDao(appContext);
        try {
            String attribValue[] = new String[1];
            String fieldValues[] = new String[1];
            if ((folderFlags[2]) && folderIds.contains("CALENDAR")) {
                EASSync.syncInProgress = true;
                EASSync.syncCancelled = false;
                if (pingDone) {
                    try {
                        SyncCommand syncCommand = new SyncCommand();
                        syncCommand.account = account;
                        syncCommand.replyHandler = handler;
                        syncCommand.context = appContext.getApplicationContext();
                        syncCommand.application = appContext;
                        syncCommand.type = 156;

                        CommandWorker.getInstance().enqueue(syncCommand);
                    }
                    catch(Exception ex)
                    {
                        if (ex.getMessage().equals("Synchronization key mismatch or invalid synchronization key"))
                        {
                            calendarFailed = true;
                            attribValue[0] = "ERROR";
                            fieldValues[0] = ex.getMessage();
                            String attrib = "Calendar";
                            skDao.updateSyncKey(attrib, attribValue, fieldValues);
                        }
                        else
                        {
                            log("THrowing EAS Exception");
                            throw new EasException(ex.getMessage());
                        }
                    }
                }
                EASSync.syncInProgress = false;
            }

        } finally {
            skDao.close();
            eDao.close();
        }
    }

    /**
     * Same pattern for tasks with type 158, recording a key mismatch in tasksFailed and in the
     * Tasks record.
     */
    final void syncTasks() throws EasException {
        SyncKeyDao skDao = new SyncKeyDao(appContext);
        EmailDao eDao = new EmailDao(appContext);
        try {
            String attribValue[] = new String[1];
            String fieldValues[] = new String[1];
            if ((folderFlags[3]) && folderIds.contains("TASKS")) {
                EASSync.syncInProgress = true;
                EASSync.syncCancelled = false;
                if (pingDone) {
                    try {
                        SyncCommand syncCommand = new SyncCommand();
                        syncCommand.account = account;
                        syncCommand.replyHandler = handler;
                        syncCommand.context = appContext.getApplicationContext();
                        syncCommand.application = appContext;
                        syncCommand.type = 158;

                        CommandWorker.getInstance().enqueue(syncCommand);
                    }
                    catch(Exception ex)
                    {
                        if (ex.getMessage().equals("Synchronization key mismatch or invalid synchronization key"))
                        {
                            tasksFailed = true;
                            attribValue[0] = "ERROR";
                            fieldValues[0] = ex.getMessage();
                            String attrib = "Tasks";
                            skDao.updateSyncKey(attrib, attribValue, fieldValues);
                        }
                        else
                        {
                            throw new EasException(ex.getMessage());
                        }
                    }
                }
                EASSync.syncInProgress = false;
            }
        }
        finally {
            skDao.close();
            eDao.close();
        }
    }

	/**
	 * Runs one push cycle for the account. It returns at once while another Ping is outstanding;
	 * otherwise it stores the context and account and refreshes needsSync. It sends a Ping only
	 * when direct push is 1, needsSync is set and PingService.hasSyncKey is true. The reply status
	 * picks the next step, and an unlisted status does nothing further, leaving the 10-minute
	 * alarm to fire.
	 */
	public final void ping(AccountSettings account, Application app) throws EasException {
        log("handlePing: isPinging: "+isPinging+"Account type: "+EASSync.syncInProgress);
        if (isPinging) return;

        PingHandler.appContext = app;
        this.account = account;

        loadSyncSettings(app, account);

        // Without a network, lastPingCompleted is set to true and the call fails with an
        // EasException before anything is sent.
        if (!EASController.isNetworkAvailable())
        {
            EASSync.lastPingCompleted = true;
            throw new EasException("Network not available, Try again later");
        }
        if ((PingService.directPush == 1) && needsSync && PingService.hasSyncKey) {
            TaskLabels changedCollection = new TaskLabels();
            changedCollection.setFourth("Inbox");

            isPinging = true;

            // The 10-minute CALL_PING alarm is armed before the request, so a Ping that never
            // returns still wakes Schedulereceiver; runPingSync cancels it when a cycle ends
            // there.
            scheduleAlarm(app, 10);
            lastPingTime = System.currentTimeMillis();
            pingResult = null;
            log("EASSync.lastPingCompleted: "+EASSync.lastPingCompleted);
            // Stays false while the Ping is in flight and is set back to true once sendCommand2
            // returns.
            EASSync.lastPingCompleted = false;

            activeSender = new CommandSender();
            WbxmlEncoder.getInstance();
            // The request body is the defaults XML, built with the four failure flags and encoded
            // to WBXML; sendCommand2 retries it on its Ping path when the server gives no answer.
            pingResult = activeSender.sendCommand2(account, "Ping", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().buildDefaultsXml(app, keyMismatch, contactsFailed, calendarFailed, tasksFailed, account)));

            isPinging = false;
            pingDone = true;
            EASSync.lastPingCompleted = true;

            log("DIRECT_PUSH://////////.... "+pingDone);
            if (PingService.directPush == 1) {
                if (pingDone) {
                    if(pingResult != null) {
                        String s = "";
                        int iPingStatus = 1;
                        try {
                            // The status is the element after the first marker; if it is missing
                            // or not a number, iPingStatus stays 1 and the reply is handled like a
                            // timeout.
                            int pos = pingResult.indexOf("");
                            s = pingResult.elementAt(pos + 1).toString();
                            iPingStatus = Integer.parseInt(s);
                        } catch (Exception ex) {

                        }

                        log("iPingStatus11111111:.......,,....... "+iPingStatus);
                        log("iPingStatus12:.......,,....... "+iPingStatus);

                        // Every handled status resets PingService.failureCount. Status 2 goes to
                        // runSync; 3, 4, 6, 7 and 8 start a full sync through EASController and
                        // arm a 5-minute alarm; 5 re-pings; 1 resets the schedule unless pings are
                        // paused.
                        switch (iPingStatus) {
                            case 2: // Changes available
                                    PingService.failureCount = 0;
                                    runSync(app, account, pingResult);
                                    break;
                            case 4: // Syntax error
                            case 3: // Missing parameters
                                    PingService.failureCount = 0;
                                    EASController.getInstance(app);
                                    EASController.sendSync(account);

                                    scheduleAlarm(app, 5);
                                    break;
                            case 5: // Invalid Ping interval
                                    PingService.failureCount = 0;
                                    // This reads the element after the first marker, the same one
                                    // just parsed as the status, so the stored interval becomes 5.
                                    // The recursive ping then proceeds because isPinging was
                                    // cleared above.
                                    PingService.pingInterval = Integer.parseInt(pingResult.elementAt(pingResult.indexOf("") + 1).toString());
                                    this.ping(account, app);
                                    break;
                            case 1: // Timed out
                                    PingService.failureCount = 0;
                                    if (!EASSync.pingPaused) {

                                        log("asdsadsad in case 1");
                                        runPingSync();
                                    }
                                    break;
                            case 6: // Too many folders
                            case 7: // Folder hierarchy out of date
                                    PingService.failureCount = 0;
                                    EASController.getInstance(app);
                                    EASController.sendSync(account);

                                    scheduleAlarm(app, 5);
                                    break;
                            case 8: // Error
                                    PingService.failureCount = 0;
                                    EASController.getInstance(app);
                                    EASController.sendSync(account);
                                    scheduleAlarm(app, 5);
                                    break;
                        }
                    }
                }
            }
        }
	}

	/**
	 * Records a Ping failure for one collection and then always calls runPingSync. A key mismatch
	 * sets keyMismatch and writes ERROR with the message into that collection's sync key record. A
	 * provisioning request enqueues a SyncCommand of type 101, and if that enqueue fails with any
	 * other message, the ERROR record is written instead. Any other message only leads to the
	 * schedule reset.
	 */
	public final void handlePingException(SyncKeyDao skDao, String collection, String errMessage) {

        log("handlePingException");
        String attribValue[] = new String[1];
        String fieldValues[] = new String[1];
        attribValue[0] = "ERROR";
        fieldValues[0] = errMessage;
        if (errMessage.equals("Synchronization key mismatch or invalid synchronization key")) {
            keyMismatch = true;
            skDao.updateSyncKey(collection, attribValue, fieldValues);
        } else if (errMessage.equals("Device Provisioning required")) {
            try {
                String attribValue2[] = new String[1];
                String fieldValues2[] = new String[1];

                try {
                    SyncCommand syncCommand = new SyncCommand();
                    syncCommand.account = account;
                    syncCommand.replyHandler = handler;
                    syncCommand.context = appContext.getApplicationContext();
                    syncCommand.application = appContext;
                    syncCommand.type = 101;

                    CommandWorker.getInstance().enqueue(syncCommand);
                }
                catch (Exception ex) {
                    if (ex.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                        // A mismatch here sets tasksFailed but writes nothing to the sync key
                        // record.
                        tasksFailed = true;
                        attribValue2[0] = "ERROR";
                        fieldValues2[0] = ex.getMessage();
                    } else {
                        throw new EasException(ex.getMessage());
                    }
                }
            }
            catch (EasException ex) {
                ex.printStackTrace();
                skDao.updateSyncKey(collection, attribValue, fieldValues);
            }

        }

        log("handlePingException" + fieldValues[0]);
        runPingSync();
    }

}
