/*
 * Static routines that talk to the sync server during account setup and that rebuild, reset or
 * erase the app's local account data. provision sends Provision requests: each body is built as
 * XML by SyncXmlBuilder, encoded to WBXML by WbxmlEncoder and sent by a new CommandSender. The
 * response goes to PolicyManager, and the routine then either stores the policy or calls wipeAll.
 * checkProtocolVersion picks the protocol version stored on AccountSettings. createTables,
 * resetDatabase and clearMailData each remove a set of tables and then recreate them from the same
 * schema strings. These routines share static flags held by other classes (EASSync, PingHandler,
 * PingService, SyncScheduler): the reset routines write them back to start values, and provision
 * and checkProtocolVersion read them.
 */
package com.galmeren.eas.account;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import com.galmeren.eas.calendar.AccountCache;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SelectionDatabase;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.net.CommandSender;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.eas.sync.SyncResponseParser;
import com.galmeren.eas.sync2.SyncXmlBuilder;
import com.galmeren.eas.wbxml.WbxmlEncoder;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

/**
 * Every routine is static, so the instance handed out by getInstance carries no state of its own.
 */
public final class EasSetup {

	/**
	 * Created on the first getInstance call and then kept in this static field; with no instance
	 * fields, the object itself holds nothing.
	 */
	static EasSetup instance = null;

	public static EasSetup getInstance() {
		if (instance == null) {
			instance = new EasSetup();
		}
		return instance;
	}

	/**
	 * Runs the provisioning exchange. It sends a Provision request, applies the returned policy,
	 * and then either performs a remote wipe or sends a second Provision request whose response is
	 * stored. It returns early whenever EASSync.syncCancelled is set, and it returns silently if the
	 * first request gets no response.
	 */
	public static void provision(Application app, AccountSettings as, Handler mHandler) throws NoSuchAlgorithmException, NoSuchPaddingException {
		
		// Checked before any request is built, so a cancelled sync sends nothing to the server.
		if(EASSync.syncCancelled)
			return;
		
		CommandSender cs = null;
		Vector response = null;
		WbxmlEncoder we = null;
		SyncXmlBuilder sxb = null;
		PolicyManager pm = null;

		// WbxmlEncoder and SyncXmlBuilder come from their getInstance methods, while a fresh
		// CommandSender is made for each request.
		cs = new CommandSender();
		we = WbxmlEncoder.getInstance();
		sxb = SyncXmlBuilder.getInstance();
		
		// send a provision request and apply the returned policy
		Vector data = we.encode(sxb.buildOptionsXml(as));
		// A null result ends the method before any policy is applied, so neither the wipe branch
		// nor the second request runs.
		response = cs.sendCommand2(as,"Provision",data);

		if (response != null) {
			// The PolicyManager is created only here, and the else branch below reuses it for
			// storePolicy; that is sound because a null response has already returned.
			pm = new PolicyManager();
			pm.applyPolicy(app, as, response);
		} else
			return;

		if(EASSync.syncCancelled)
			return;
		
		// A static flag on PolicyManager, read right after applyPolicy has handled the first
		// response. When it is set, the routine sends a request with a different body and wipes
		// local data instead of storing the policy.
		if (PolicyManager.deviceWipePending) {
			if(EASSync.syncCancelled)
				return;
			
			cs = new CommandSender();
			we = WbxmlEncoder.getInstance();
			sxb = SyncXmlBuilder.getInstance();
			// This request uses buildOptionsWithValueXml, whereas the first and the second request
			// in the else branch both use buildOptionsXml.
			data = we.encode(sxb.buildOptionsWithValueXml(as));
			
			response = cs.sendCommand2(as, "Provision", data);

			// wipeAll runs only if this request gets a response; with null, nothing local is
			// erased and the method just ends.
			if (response != null) {
				wipeAll(app);
			}
		} else {
			// Message code 10 is posted only when no ping has completed and no scheduled sync is
			// pending; what the code means is up to the handler's owner.
			if (!PingHandler.pingDone && !SyncScheduler.syncPending) {
				if (mHandler!=null) {
					try {
						// Any exception from the handler is swallowed, so a failing UI handler
						// cannot stop provisioning partway.
						mHandler.sendEmptyMessage(10);
					} catch (NullPointerException e) {
					} catch (Exception e) {
					}
				}
			}

			// send a second provision request
			cs = new CommandSender();
			we = WbxmlEncoder.getInstance();
			sxb = SyncXmlBuilder.getInstance();

			// Same request body as the first call. Only this second response is passed to
			// storePolicy.
			Vector data2 = we.encode(sxb.buildOptionsXml(as));
			Vector response2 = cs.sendCommand2(as, "Provision", data2);

			// With a null response the stored policy is left as it was, and no error is raised.
			if (response2 != null)
				pm.storePolicy(app, as, response2);
		}
	}

	/**
	 * Removes the account, sync key, contact, calendar, email and task tables and then creates
	 * them all again. The first exception is only printed, and it skips every step after it. The
	 * finally block closes all six helpers whether or not a step failed.
	 */
	public static void createTables(Context _ctx) {
		AccountSettingsDb asDb = new AccountSettingsDb(_ctx);
		SyncKeyDao skDao = new SyncKeyDao(_ctx);
		EmailDao edao = new EmailDao(_ctx);
		CalendarDb calbDb = new CalendarDb(_ctx);
		ContactDatabase conDb = new ContactDatabase(_ctx);

		TaskDatabase taskDb = new TaskDatabase(_ctx);

		try {
			asDb.clearAllTables();
			// The sync key table is dropped by name, and skDao.createTable below brings it back.
			skDao.dropTable("DB_EAS_SYNCKEY");
			conDb.dropContactTable();
			calbDb.clearCalendarTables();
			// Dropped, not emptied: on a new install these tables do not exist yet, and emptying
			// a missing table throws before anything is created.
			for (String table : new String[] { "DB_EAS_EMAIL", "DB_EAS_READSTATUS", "DB_EAS_DELETEDITEMS",
					"DB_EAS_FOLDERS", "DB_EAS_LOCAL_EMAIL", "DB_EAS_QUICK_MESSAGES", "DB_EAS_TASK_MAIN",
					"DB_EAS_TASK_TEMP", "DB_EAS_TASK_REM" }) {
				edao.dropTable(table);
			}

			asDb.createAllTables();
			skDao.createTable();
			// This contact schema string also appears in resetDatabase and clearMailData. A column
			// change must go into all three, or the table's layout will depend on which routine
			// built it last.
			conDb.runSql("create table DB_EAS_CONTACT_REFERENCE("
					+ "_id INTEGER PRIMARY KEY autoincrement," + "SERVERID TEXT,"
					+ "FNAME TEXT,"
					+ "MNAME TEXT,"
					+ "LNAME TEXT,"
					+ "JOBTITLE TEXT,"
					+ "OFFICELOCATION TEXT,"
					+ "COMPANYNAME TEXT,"
					+ "MOBILE TEXT,"
					+ "HOME TEXT,"
					+ "WORK TEXT,"
					+ "FAX TEXT,"
					+ "OTHER TEXT,"
					+ "EMAIL1 TEXT,"
					+ "EMAIL2 TEXT,"
					+ "EMAIL3 TEXT, "
					+ "IM_ADDRESS TEXT,"
					+ "HOMEADD_STREET TEXT,"
					+ "HOMEADD_CITY TEXT,"
					+ "HOMEADD_STATE TEXT,"
					+ "HOMEADD_COUNTRY TEXT,"
					+ "HOMEADD_POSTALCODE TEXT, "
					+ "WORKADD_STREET TEXT,"
					+ "WORKADD_CITY TEXT,"
					+ "WORKADD_STATE TEXT,"
					+ "WORKADD_COUNTRY TEXT,"
					+ "WORKADD_POSTALCODE TEXT, "
					+ "OTHERADD_STREET TEXT,"
					+ "OTHERADD_CITY TEXT,"
					+ "OTHERADD_STATE TEXT,"
					+ "OTHERADD_COUNTRY TEXT,"
					+ "OTHERADD_POSTALCODE TEXT, " + "NOTES TEXT,"
					+ "STATUS INTEGER(1), DELETED_ITEMS TEXT )");

			// EmailDao builds its own tables from the Context it is given; the schemas are not
			// shown here.
			edao.createTables(_ctx);

			// Compared with DB_EAS_CALENDAR_TEMP below, this main table has no CLIENTID key,
			// OFF_TYPE or MAIL_STATUS, but it does have EVENT_TONE and EVENT_VIB.
			calbDb.runStatement("create table DB_EAS_CALENDAR_MAIN("
					+ "TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,"
					+ "STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,"
					+ "ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,"
					+ "RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,"
					+ "RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,"
					+ "RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,"
					+ "MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,"
					+ "SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,"
					+ "EVENT_TONE TEXT," + "EVENT_VIB TEXT)");

			// CLIENTID is an autoincrement primary key, so rows added here get a local id before
			// any SERVERID is known.
			calbDb.runStatement("create table DB_EAS_CALENDAR_TEMP("
					+ "CLIENTID INTEGER PRIMARY KEY autoincrement,TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,"
					+ "STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,"
					+ "ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,"
					+ "RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,"
					+ "RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,"
					+ "RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,"
					+ "MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,"
					+ "SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,OFF_TYPE TEXT,"
					+ "MAIL_STATUS INTEGER(1))");

			// REM_MINS is declared NUMBER while the other columns are TEXT, the same in all three
			// routines.
			calbDb.runStatement("create table DB_EAS_REMINDER(SERVERID TEXT,"
					+ "TITLE TEXT,LOCATION TEXT,STARTTIME TEXT,ENDTIME TEXT,REM_MINS NUMBER,"
					+ "REM_STATUS TEXT," + "EVENT_TONE TEXT," + "EVENT_VIB TEXT)");

			calbDb.runStatement("create table DB_EAS_CALENDAR_EXCEPTION("
					+ "UID TEXT, SERVERID TEXT, "
					+ "EXCEP_DELETED TEXT, EXCEP_DEL_SD TEXT, EXCEP_DTSTAMP TEXT, EXCEP_STIME TEXT, EXCEP_SUB TEXT, "
					+ "EXCEP_LOC TEXT, EXCEP_ETIME TEXT, EXCEP_BODY TEXT, EXCEP_ALLDAY TEXT, EXCEP_BUSY TEXT, "
					+ "EXCEP_REMINDER TEXT, EXCEP_SENSITIVITY TEXT)");

			// A two-column table holding a start and an end value.
			calbDb.runStatement("create table DB_EAS_CALENDAR_REMINDER_RANGE(REMINDER_START TEXT, REMINDER_END TEXT)");

			// task
			taskDb.deleteTaskSafely("create table DB_EAS_TASK_MAIN ("
					+ "SERVERID TEXT, " + "DATASIZE TEXT, " + "NOTES TEXT, "
					+ "SUBJECT TEXT, " + "PRIORITY INTEGER(1), "
					+ "UTC_START_DATE TEXT, " + "START_DATE TEXT, "
					+ "UTC_DUE_DATE TEXT, " + "DUE_DATE TEXT, "
					+ "COMPLETE INTEGER(1), " + "DATE_COMPLETED TEXT, "
					+ "SENSITIVITY INTEGER(1), " + "REMINDER_TIME TEXT, "
					+ "REMINDER_SET INTEGER(1), " + "TASK_STATUS INTEGER(1), "
					+ "REGENERATE INTEGER(1), " + "DEAD_OCCUR INTEGER(1), "
					+ "RECUR_TYPE TEXT, " + "RECUR_INTERVAL TEXT, "
					+ "RECUR_OCCURRENCE TEXT, " + "RECUR_DAY_OF_WEEK TEXT, "
					+ "RECUR_DAY_IN_MONTH TEXT, " + "RECUR_INSTANCE TEXT, "
					+ "RECUR_MONTH TEXT, " + "RECUR_UNTIL TEXT, "
					+ "TASK_TONE TEXT, " + "TASK_VIB TEXT, "
					+ "RECUR_START TEXT)");

			// deleteTaskSafely is handed create statements, so despite its name it is what
			// rebuilds the task tables dropped in the loop above. The temp table adds CLIENTID and
			// OFF_TYPE and leaves out TASK_TONE and TASK_VIB.
			taskDb.deleteTaskSafely("create table DB_EAS_TASK_TEMP ("
					+ "CLIENTID INTEGER PRIMARY KEY autoincrement, " + "SERVERID TEXT, "
					+ "DATASIZE TEXT, " + "NOTES TEXT, " + "SUBJECT TEXT, "
					+ "PRIORITY INTEGER(1), " + "UTC_START_DATE TEXT, "
					+ "START_DATE TEXT, " + "UTC_DUE_DATE TEXT, "
					+ "DUE_DATE TEXT, " + "COMPLETE INTEGER(1), "
					+ "DATE_COMPLETED TEXT, " + "SENSITIVITY INTEGER(1), "
					+ "REMINDER_TIME TEXT, " + "REMINDER_SET INTEGER(1), "
					+ "TASK_STATUS INTEGER(1), " + "OFF_TYPE TEXT, "
					+ "REGENERATE INTEGER(1), " + "DEAD_OCCUR INTEGER(1), "
					+ "RECUR_TYPE TEXT, " + "RECUR_INTERVAL TEXT, "
					+ "RECUR_OCCURRENCE TEXT, " + "RECUR_DAY_OF_WEEK TEXT, "
					+ "RECUR_DAY_IN_MONTH TEXT, " + "RECUR_INSTANCE TEXT, "
					+ "RECUR_MONTH TEXT, " + "RECUR_UNTIL TEXT, "
					+ "RECUR_START TEXT)");

			taskDb.deleteTaskSafely("create table DB_EAS_TASK_REM("
					+ "SERVERID TEXT," + "SUBJECT TEXT,STARTDATE TEXT,"
					+ "DUEDATE TEXT,REM_MINS NUMBER,REM_STATUS TEXT,"
					+ "TASK_TONE TEXT," + "TASK_VIB TEXT)");
		} catch (Exception e) {
			// The exception is only printed, so the caller cannot tell whether the tables exist
			// afterwards.
			e.printStackTrace();
		} finally {
			// Closing every helper here releases its database handle on both the normal path and
			// the failure path.
			asDb.close();
			skDao.close();
			edao.close();
			calbDb.close();
			conDb.close();
			taskDb.close();
		}
	}

	/**
	 * Sends a "Version" request, splits the reply on commas and uses only the last entry. For
	 * example, "2.0,2.1,2.5,12.0,12.1" ends in "12.1" and stores 12.1; "2.5" stores 2.5; "14.0"
	 * falls through every test to the final else and stores 12.1; "2.0,2.1" gives 2.1, below 2.5,
	 * and throws EasException with the full list appended. A last entry that is not a number makes
	 * parseDouble throw NumberFormatException.
	 */
	public static void checkProtocolVersion(Context ctx, AccountSettings as) throws EasException {
		if(EASSync.syncCancelled)
			return;
		CommandSender sender = new CommandSender();
		Vector response = sender.fetchProtocolVersion(as, "Version");
		if(EASSync.syncCancelled)
			return;
		// With no response the stored protocol version is left unchanged.
		if (response == null)
			return;
		// Only the first element of the response vector is read.
		String str = response.elementAt(0).toString();
		if (str != null) {
			String[] versions = str.split(",");
			// String.split drops trailing empty strings, so a reply of just "," yields zero
			// entries and lands here; an empty reply yields one empty entry and fails in
			// parseDouble instead.
			if(versions.length <= 0) {
				// fall back to 2.5
				as.setProtocolVersion("2.5");
				return;
			}

			// Trimmed so that a list written with spaces, such as "2.5, 12.0", still parses.
			String version = versions[versions.length-1].trim();
			double dbl_version = Double.parseDouble(version);
			if(dbl_version>=2.5) {
				if(!version.equals("2.5")) {
					if(version.equals("12.0")) {
						as.setProtocolVersion("12.0");
					} else if(version.equals("12.1")) {
						as.setProtocolVersion("12.1");
					} else if(version.indexOf("12") >= 0) {
						as.setProtocolVersion("12.1");
					} else if(version.startsWith("12")) {
						as.setProtocolVersion("12.0");
					} else if(version.startsWith("2.5")) {
						as.setProtocolVersion("2.5");
					} else if(version.startsWith("12.1")) {
						as.setProtocolVersion("12.1");
					} else {
						as.setProtocolVersion("12.1");
					}
					return;
				}
			} else {
				throw new EasException(ctx.getString(R.string.exc_unsupported_prot_version) + str);
			}
		}
		// Reached when the last entry is exactly "2.5".
		as.setProtocolVersion("2.5");
	}

	/**
	 * Puts the app back to a state with no account: it resets shared sync flags, empties or drops
	 * every data table, recreates them, and deletes account.txt. It differs from createTables in
	 * using clearAccountTable, edao.clearTables and taskDb.clearAllTables. Like createTables, it
	 * only prints a failure and always closes the helpers.
	 */
	public static void resetDatabase(Context _ctx) {
		AccountSettingsDb asDb = new AccountSettingsDb(_ctx);
		SyncKeyDao skDao = new SyncKeyDao(_ctx);
		EmailDao edao = new EmailDao(_ctx);
		CalendarDb calbDb = new CalendarDb(_ctx);
		ContactDatabase conDb = new ContactDatabase(_ctx);
		TaskDatabase taskDb = new TaskDatabase(_ctx);
		try {
			// The static flags are reset before any table work, so they hold their start values
			// even if a later database step throws.
			PingHandler.pingDone = false;
			// 900 is the same start value that clearMailData and wipeAll assign.
			PingService.pingInterval = 900;
			SyncScheduler.syncPending = false;
			EASSync.syncMode = "DATE";
			EASSync.syncCount = 0;

			// Only the account table is cleared here, and only that one is recreated with
			// createAccountTable below.
			asDb.clearAccountTable();
			skDao.dropTable("DB_EAS_SYNCKEY");
			conDb.dropContactTable();
			calbDb.clearCalendarTables();
			edao.clearTables();

			taskDb.clearAllTables();

			asDb.createAccountTable();
			skDao.createTable();
			conDb.runSql("create table DB_EAS_CONTACT_REFERENCE("
					+ "_id INTEGER PRIMARY KEY autoincrement," + "SERVERID TEXT,"
					+ "FNAME TEXT,"
					+ "MNAME TEXT,"
					+ "LNAME TEXT,"
					+ "JOBTITLE TEXT,"
					+ "OFFICELOCATION TEXT,"
					+ "COMPANYNAME TEXT,"
					+ "MOBILE TEXT,"
					+ "HOME TEXT,"
					+ "WORK TEXT,"
					+ "FAX TEXT,"
					+ "OTHER TEXT,"
					+ "EMAIL1 TEXT,"
					+ "EMAIL2 TEXT,"
					+ "EMAIL3 TEXT, "
					+ "IM_ADDRESS TEXT,"
					+ "HOMEADD_STREET TEXT,"
					+ "HOMEADD_CITY TEXT,"
					+ "HOMEADD_STATE TEXT,"
					+ "HOMEADD_COUNTRY TEXT,"
					+ "HOMEADD_POSTALCODE TEXT, "
					+ "WORKADD_STREET TEXT,"
					+ "WORKADD_CITY TEXT,"
					+ "WORKADD_STATE TEXT,"
					+ "WORKADD_COUNTRY TEXT,"
					+ "WORKADD_POSTALCODE TEXT, "
					+ "OTHERADD_STREET TEXT,"
					+ "OTHERADD_CITY TEXT,"
					+ "OTHERADD_STATE TEXT,"
					+ "OTHERADD_COUNTRY TEXT,"
					+ "OTHERADD_POSTALCODE TEXT, " + "NOTES TEXT,"
					+ "STATUS INTEGER(1), DELETED_ITEMS TEXT )");

			edao.createTables(_ctx);

			calbDb.runStatement("create table DB_EAS_CALENDAR_MAIN("
					+ "TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,"
					+ "STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,"
					+ "ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,"
					+ "RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,"
					+ "RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,"
					+ "RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,"
					+ "MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,"
					+ "SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,"
					+ "EVENT_TONE TEXT," + "EVENT_VIB TEXT)");

			calbDb.runStatement("create table DB_EAS_CALENDAR_TEMP("
					+ "CLIENTID INTEGER PRIMARY KEY autoincrement,TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,"
					+ "STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,"
					+ "ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,"
					+ "RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,"
					+ "RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,"
					+ "RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,"
					+ "MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,"
					+ "SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,OFF_TYPE TEXT,"
					+ "MAIL_STATUS INTEGER(1))");

			calbDb.runStatement("create table DB_EAS_REMINDER(SERVERID TEXT,"
					+ "TITLE TEXT,LOCATION TEXT,STARTTIME TEXT,"
					+ "ENDTIME TEXT,REM_MINS NUMBER,REM_STATUS TEXT,"
					+ "EVENT_TONE TEXT," + "EVENT_VIB TEXT)");

			calbDb.runStatement("create table DB_EAS_CALENDAR_EXCEPTION("
					+ "UID TEXT, SERVERID TEXT, "
					+ "EXCEP_DELETED TEXT, EXCEP_DEL_SD TEXT, EXCEP_DTSTAMP TEXT, EXCEP_STIME TEXT, EXCEP_SUB TEXT, "
					+ "EXCEP_LOC TEXT, EXCEP_ETIME TEXT, EXCEP_BODY TEXT, EXCEP_ALLDAY TEXT, EXCEP_BUSY TEXT, "
					+ "EXCEP_REMINDER TEXT, EXCEP_SENSITIVITY TEXT)");

			calbDb.runStatement("create table DB_EAS_CALENDAR_REMINDER_RANGE(REMINDER_START TEXT, REMINDER_END TEXT)");

			// task
			taskDb.deleteTaskSafely("create table DB_EAS_TASK_MAIN ("
					+ "SERVERID TEXT, " + "DATASIZE TEXT, " + "NOTES TEXT, "
					+ "SUBJECT TEXT, " + "PRIORITY INTEGER(1), "
					+ "UTC_START_DATE TEXT, " + "START_DATE TEXT, "
					+ "UTC_DUE_DATE TEXT, " + "DUE_DATE TEXT, "
					+ "COMPLETE INTEGER(1), " + "DATE_COMPLETED TEXT, "
					+ "SENSITIVITY INTEGER(1), " + "REMINDER_TIME TEXT, "
					+ "REMINDER_SET INTEGER(1), " + "TASK_STATUS INTEGER(1), "
					+ "REGENERATE INTEGER(1), " + "DEAD_OCCUR INTEGER(1), "
					+ "RECUR_TYPE TEXT, " + "RECUR_INTERVAL TEXT, "
					+ "RECUR_OCCURRENCE TEXT, " + "RECUR_DAY_OF_WEEK TEXT, "
					+ "RECUR_DAY_IN_MONTH TEXT, " + "RECUR_INSTANCE TEXT, "
					+ "RECUR_MONTH TEXT, " + "RECUR_UNTIL TEXT, "
					+ "TASK_TONE TEXT, " + "TASK_VIB TEXT, "
					+ "RECUR_START TEXT)");

			taskDb.deleteTaskSafely("create table DB_EAS_TASK_TEMP ("
					+ "CLIENTID INTEGER PRIMARY KEY autoincrement, SERVERID TEXT, "
					+ "DATASIZE TEXT, " + "NOTES TEXT, " + "SUBJECT TEXT, "
					+ "PRIORITY INTEGER(1), " + "UTC_START_DATE TEXT, "
					+ "START_DATE TEXT, " + "UTC_DUE_DATE TEXT, "
					+ "DUE_DATE TEXT, " + "COMPLETE INTEGER(1), "
					+ "DATE_COMPLETED TEXT, " + "SENSITIVITY INTEGER(1), "
					+ "REMINDER_TIME TEXT, " + "REMINDER_SET INTEGER(1), "
					+ "TASK_STATUS INTEGER(1), " + "OFF_TYPE TEXT, "
					+ "REGENERATE INTEGER(1), " + "DEAD_OCCUR INTEGER(1), "
					+ "RECUR_TYPE TEXT, " + "RECUR_INTERVAL TEXT, "
					+ "RECUR_OCCURRENCE TEXT, " + "RECUR_DAY_OF_WEEK TEXT, "
					+ "RECUR_DAY_IN_MONTH TEXT, " + "RECUR_INSTANCE TEXT, "
					+ "RECUR_MONTH TEXT, " + "RECUR_UNTIL TEXT, "
					+ "RECUR_START TEXT)");

			taskDb.deleteTaskSafely("create table DB_EAS_TASK_REM("
					+ "SERVERID TEXT," + "SUBJECT TEXT,STARTDATE TEXT,"
					+ "DUEDATE TEXT,REM_MINS NUMBER,REM_STATUS TEXT,"
					+ "TASK_TONE TEXT," + "TASK_VIB TEXT)");

			// Wrapped in its own try so that an exception while deleting the file is ignored
			// rather than printed. File.delete itself just returns false when the file is missing.
			try {
				File f = new File(
						"/data/data/com.galmeren.gapp.ui.activity/account.txt");
				f.delete();
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			asDb.close();
			skDao.close();
			edao.close();
			calbDb.close();
			conDb.close();
			taskDb.close();
		}
	}

	/**
	 * Removes mail, contact, calendar and task data and attachment files, then recreates those
	 * tables. Account settings and sync keys are untouched, and EASSync.syncMode and syncCount
	 * keep their values. Failures are handled as in createTables.
	 */
	public static void clearMailData(Context _ctx) {
		EmailDao edao = new EmailDao(_ctx);
		CalendarDb calbDb = new CalendarDb(_ctx);
		ContactDatabase conDb = new ContactDatabase(_ctx);
		TaskDatabase taskDb = new TaskDatabase(_ctx);
		try {
			PingHandler.pingDone = false;
			PingService.pingInterval = 900;
			SyncScheduler.syncPending = false;

			conDb.dropContactTable();
			calbDb.clearCalendarTables();
			taskDb.clearAllTables();

			// The parser's counter is zeroed together with the email tables it counts for.
			SyncResponseParser.processedCount = 0;
			// Only three email tables are dropped here; edao.createTables at the end is what
			// brings them back.
			edao.dropTable("DB_EAS_EMAIL");
			edao.dropTable("DB_EAS_READSTATUS");
			edao.dropTable("DB_EAS_DELETEDITEMS");

			File[] attachments = null;
			// getDatabasePath only builds a path. listFiles returns null if nothing is there or
			// the path is not a directory, hence the null check.
			attachments = _ctx.getDatabasePath("Attachment.db_att")
					.listFiles();
			if (attachments != null) {
				for (File file : attachments) {
					// Only direct children are removed; File.delete leaves a non-empty
					// subdirectory in place.
					file.delete();
				}
			}

			// Clears the attachment provider's static state as well as the files on disk.
			GappAttachmentProvider.clearAll();

			conDb.runSql("create table DB_EAS_CONTACT_REFERENCE("
					+ "_id INTEGER PRIMARY KEY autoincrement," + "SERVERID TEXT,"
					+ "FNAME TEXT,"
					+ "MNAME TEXT,"
					+ "LNAME TEXT,"
					+ "JOBTITLE TEXT,"
					+ "OFFICELOCATION TEXT,"
					+ "COMPANYNAME TEXT,"
					+ "MOBILE TEXT,"
					+ "HOME TEXT,"
					+ "WORK TEXT,"
					+ "FAX TEXT,"
					+ "OTHER TEXT,"
					+ "EMAIL1 TEXT,"
					+ "EMAIL2 TEXT,"
					+ "EMAIL3 TEXT, "
					+ "IM_ADDRESS TEXT,"
					+ "HOMEADD_STREET TEXT,"
					+ "HOMEADD_CITY TEXT,"
					+ "HOMEADD_STATE TEXT,"
					+ "HOMEADD_COUNTRY TEXT,"
					+ "HOMEADD_POSTALCODE TEXT, "
					+ "WORKADD_STREET TEXT,"
					+ "WORKADD_CITY TEXT,"
					+ "WORKADD_STATE TEXT,"
					+ "WORKADD_COUNTRY TEXT,"
					+ "WORKADD_POSTALCODE TEXT, "
					+ "OTHERADD_STREET TEXT,"
					+ "OTHERADD_CITY TEXT,"
					+ "OTHERADD_STATE TEXT,"
					+ "OTHERADD_COUNTRY TEXT,"
					+ "OTHERADD_POSTALCODE TEXT, " + "NOTES TEXT,"
					+ "STATUS INTEGER(1), DELETED_ITEMS TEXT )");

			calbDb.runStatement("create table DB_EAS_CALENDAR_MAIN("
					+ "TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,"
					+ "STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,"
					+ "ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,"
					+ "RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,"
					+ "RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,"
					+ "RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,"
					+ "MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,"
					+ "SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,"
					+ "EVENT_TONE TEXT," + "EVENT_VIB TEXT)");

			calbDb.runStatement("create table DB_EAS_CALENDAR_TEMP("
					+ "CLIENTID INTEGER PRIMARY KEY autoincrement,TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,"
					+ "STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,"
					+ "ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,"
					+ "RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,"
					+ "RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,"
					+ "RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,"
					+ "MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,"
					+ "SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,OFF_TYPE TEXT,"
					+ "MAIL_STATUS INTEGER(1))");

			calbDb.runStatement("create table DB_EAS_REMINDER(SERVERID TEXT,"
					+ "TITLE TEXT,LOCATION TEXT,STARTTIME TEXT,"
					+ "ENDTIME TEXT,REM_MINS NUMBER,REM_STATUS TEXT,"
					+ "EVENT_TONE TEXT," + "EVENT_VIB TEXT)");

			calbDb.runStatement("create table DB_EAS_CALENDAR_EXCEPTION("
					+ "UID TEXT, SERVERID TEXT, "
					+ "EXCEP_DELETED TEXT, EXCEP_DEL_SD TEXT, EXCEP_DTSTAMP TEXT, EXCEP_STIME TEXT, EXCEP_SUB TEXT, "
					+ "EXCEP_LOC TEXT, EXCEP_ETIME TEXT, EXCEP_BODY TEXT, EXCEP_ALLDAY TEXT, EXCEP_BUSY TEXT, "
					+ "EXCEP_REMINDER TEXT, EXCEP_SENSITIVITY TEXT)");

			calbDb.runStatement("create table DB_EAS_CALENDAR_REMINDER_RANGE(REMINDER_START TEXT, REMINDER_END TEXT)");

			// task
			taskDb.deleteTaskSafely("create table DB_EAS_TASK_MAIN ("
					+ "SERVERID TEXT, " + "DATASIZE TEXT, " + "NOTES TEXT, "
					+ "SUBJECT TEXT, " + "PRIORITY INTEGER(1), "
					+ "UTC_START_DATE TEXT, " + "START_DATE TEXT, "
					+ "UTC_DUE_DATE TEXT, " + "DUE_DATE TEXT, "
					+ "COMPLETE INTEGER(1), " + "DATE_COMPLETED TEXT, "
					+ "SENSITIVITY INTEGER(1), " + "REMINDER_TIME TEXT, "
					+ "REMINDER_SET INTEGER(1), " + "TASK_STATUS INTEGER(1), "
					+ "REGENERATE INTEGER(1), " + "DEAD_OCCUR INTEGER(1), "
					+ "RECUR_TYPE TEXT, " + "RECUR_INTERVAL TEXT, "
					+ "RECUR_OCCURRENCE TEXT, " + "RECUR_DAY_OF_WEEK TEXT, "
					+ "RECUR_DAY_IN_MONTH TEXT, " + "RECUR_INSTANCE TEXT, "
					+ "RECUR_MONTH TEXT, " + "RECUR_UNTIL TEXT, "
					+ "TASK_TONE TEXT, " + "TASK_VIB TEXT, "
					+ "RECUR_START TEXT)");

			taskDb.deleteTaskSafely("create table DB_EAS_TASK_TEMP ("
					+ "CLIENTID INTEGER PRIMARY KEY autoincrement, " + "SERVERID TEXT, "
					+ "DATASIZE TEXT, " + "NOTES TEXT, " + "SUBJECT TEXT, "
					+ "PRIORITY INTEGER(1), " + "UTC_START_DATE TEXT, "
					+ "START_DATE TEXT, " + "UTC_DUE_DATE TEXT, "
					+ "DUE_DATE TEXT, " + "COMPLETE INTEGER(1), "
					+ "DATE_COMPLETED TEXT, " + "SENSITIVITY INTEGER(1), "
					+ "REMINDER_TIME TEXT, " + "REMINDER_SET INTEGER(1), "
					+ "TASK_STATUS INTEGER(1), " + "OFF_TYPE TEXT, "
					+ "REGENERATE INTEGER(1), " + "DEAD_OCCUR INTEGER(1), "
					+ "RECUR_TYPE TEXT, " + "RECUR_INTERVAL TEXT, "
					+ "RECUR_OCCURRENCE TEXT, " + "RECUR_DAY_OF_WEEK TEXT, "
					+ "RECUR_DAY_IN_MONTH TEXT, " + "RECUR_INSTANCE TEXT, "
					+ "RECUR_MONTH TEXT, " + "RECUR_UNTIL TEXT, "
					+ "RECUR_START TEXT)");

			taskDb.deleteTaskSafely("create table DB_EAS_TASK_REM("
					+ "SERVERID TEXT," + "SUBJECT TEXT,STARTDATE TEXT,"
					+ "DUEDATE TEXT,REM_MINS NUMBER,REM_STATUS TEXT,"
					+ "TASK_TONE TEXT," + "TASK_VIB TEXT)");

			// Unlike createTables and resetDatabase, the email tables are recreated here after the
			// calendar and task tables.
			edao.createTables(_ctx);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			edao.close();
			calbDb.close();
			conDb.close();
			taskDb.close();
		}
	}

	/**
	 * Erases local account data without recreating anything. The sync key, contact and timezone
	 * tables are dropped and stay gone until createTables or resetDatabase runs. There is no catch
	 * block, so an exception reaches the caller (provision on a remote wipe), while finally still
	 * closes all seven helpers.
	 */
	public static void wipeAll(Context _ctx) {
		AccountSettingsDb asDb = new AccountSettingsDb(_ctx);
		SyncKeyDao skDao = new SyncKeyDao(_ctx);
		EmailDao edao = new EmailDao(_ctx);
		CalendarDb calbDb = new CalendarDb(_ctx);
		ContactDatabase conDb = new ContactDatabase(_ctx);
		TaskDatabase taskDb = new TaskDatabase(_ctx);
		SelectionDatabase selectionDb = new SelectionDatabase(_ctx);
		try {
			PingHandler.pingDone = false;
			PingService.pingInterval = 900;
			SyncScheduler.syncPending = false;
			EASSync.syncMode = "DATE";
			EASSync.syncCount = 0;

			// In-memory caches held in static fields are cleared so that no code in this process
			// keeps reading the wiped account's data.
			PingService.accounts = null;
			ContactReferenceLoader.contacts = null;
			SyncResponseParser.processedCount = 0;

			PingService.accounts = null;
			ContactReferenceLoader.contacts = null;
			CalendarCache.allEvents = null;

			// Retry and poll counters restart from zero for any account set up afterwards.
			SyncSchedules.retryCount = 0;
			SyncSchedules.pollInterval = 0;

			((NotificationManager)_ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			// Cancels the alarm held by AccountCache, so no scheduled work fires against data that
			// is about to be removed.
			AccountCache.getInstance(_ctx).cancelAlarm();

			asDb.clearAllTables();
			skDao.dropTable("DB_EAS_SYNCKEY");
			conDb.dropContactTable();
			calbDb.clearCalendarTables();
			edao.clearTables();
			taskDb.clearAllTables();
			// The timezone table lives in SelectionDatabase, which the other three routines never
			// open.
			selectionDb.dropTable("DB_TIMEZONE");

			File[] attachments = null;
			attachments = _ctx.getDatabasePath("Attachment.db_att")
					.listFiles();
			if (attachments != null) {
				for (File file : attachments) {
					file.delete();
				}
			}

			GappAttachmentProvider.clearAll();

			// As in resetDatabase, an exception while deleting account.txt is ignored so that it
			// does not cut the wipe short.
			try {
				File f = new File(
						"/data/data/com.galmeren.gapp.ui.activity/account.txt");
				f.delete();
			} catch (Exception e) {
			}
		} finally {
			asDb.close();
			skDao.close();
			edao.close();
			calbDb.close();
			conDb.close();
			taskDb.close();
			selectionDb.close();
		}
	}
}
