package com.galmeren.eas.sync3;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.CalendarSync;
import com.galmeren.eas.contact.ContactSync;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.net.HttpSyncClient;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EasSyncEngine;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.tasks.TaskItem;
import com.galmeren.eas.tasks.TaskSync;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

/**
 * Entry point of the screens, services and CommandWorker into the sync engine: each method runs
 * one job (provisioning, folder sync, a collection sync, sending, ping, search, attachment) with
 * the application context given to getInstance.
 */
public final class EASController {

	/**
	 * Every getInstance call replaces context; the static methods use the latest one and need
	 * getInstance to have run once.
	 */
	private static EASController instance = null;
	private static Context context = null;

	/** Device id sent with every request (DeviceId= in the request URL). */
	public static String deviceId = null;
	public static boolean syncEnabled;

	private EASController() {
	}

	public static EASController getInstance(Context ctx) {
		if (instance == null) {
			instance = new EASController();
		}
		// The application context outlives any Activity passed in, and the casts to Application
		// below depend on it.
		context = ctx.getApplicationContext();
		// Resolved once per process and then kept, so every request carries the same id.
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null) {
				// no platform id: one made once and kept, so the server partnership stays the same
				SharedPreferences prefs = context.getSharedPreferences("EASController", Context.MODE_PRIVATE);
				deviceId = prefs.getString("DEVICE_ID", null);
				if (deviceId == null) {
					// A UUID without its four dashes is 32 hex digits; the first 16 are kept.
					deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
					// commit() writes before it returns, so the id is stored before any request
					// can use it.
					prefs.edit().putString("DEVICE_ID", deviceId).commit();
				}
			}
		}
		return instance;
	}

	public static boolean isNetworkAvailable() {
		// Before any getInstance call there is no context, and the network counts as unavailable.
		if (context == null) {
			return false;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active.
		return info != null && info.isConnected();
	}

	/** Protocol version of the server (Cmd=Version/OPTIONS), before provisioning. */
	public static void resetState(AccountSettings account) throws EasException {
		EasSetup.checkProtocolVersion(context, account);
	}

	/** Provisioning: the Provision exchange and the server's policy. */
	public static void processBatch(AccountSettings account, Handler handler) throws EasException {
		try {
			EasSetup.provision((Application) context, account, handler);
		} catch (GeneralSecurityException e) {
			// Only the message of the security exception is carried over.
			throw new EasException(e.getMessage());
		}
	}

	/** FolderSync: the server's folder hierarchy. */
	public static void sendSync(AccountSettings account) throws EasException {
		ContactSync.getInstance().syncFolders(context, account);
	}

	/** Full sync: folder hierarchy, then every collection chosen in the settings. */
	public static void syncCollections(AccountSettings account, String folderId, String collectionId, Handler handler) throws EasException {
		// A failing FolderSync throws here, before any collection is synced.
		sendSync(account);
		String collection = "";
		AccountSettingsDb db = new AccountSettingsDb(context);
		try {
			Cursor c = db.queryAccount("DB_EAS_SETTINGS");
			if (c.moveToFirst()) {
				collection = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
			}
			c.close();
		} finally {
			db.close();
		}
		// A null column is read as no collection chosen.
		if (collection == null) {
			collection = "";
		}
		// The matches are on substrings, so "CONTACTS" also selects contacts. Collections run in
		// this order on the calling thread, and an exception in one skips those after it.
		if (collection.contains("EMAIL")) {
			syncEmail(account, folderId, collectionId, handler);
		}
		if (collection.contains("CONTACT")) {
			syncContacts(account, handler);
		}
		if (collection.contains("CALENDAR")) {
			syncCalendar(account, handler);
		}
		if (collection.contains("TASKS")) {
			syncTasks(account, handler);
		}
	}

	public static void syncEmail(AccountSettings account, String folderId, String collectionId, Handler handler) throws EasException {
		EasSyncEngine.getInstance().syncAccount(context, account, folderId, collectionId, handler);
	}

	public static void syncCalendar(AccountSettings account, Handler handler) throws EasException {
		// The last argument is true exactly when a handler is given.
		CalendarSync.getInstance().startSync(context, account, handler, handler != null);
	}

	public static void syncContacts(AccountSettings account, Handler handler) throws EasException {
		ContactSync.syncContacts(context, account, handler);
	}

	public static void syncTasks(AccountSettings account, Handler handler) throws EasException {
		TaskSync.getInstance().initSync(context, account, handler);
	}

	/** The whole task item from the server (ItemOperations). */
	public static TaskItem fetchList(AccountSettings account, TaskItem task) throws EasException {
		return TaskSync.getInstance().fetchTask(context, account, task);
	}

	/** The whole event from the server (ItemOperations). */
	public static CalendarEvent syncEvents(AccountSettings account, CalendarEvent event) throws EasException {
		return CalendarSync.getInstance().fetchEventDetails(context, account, event);
	}

	/** Meeting request mail for a calendar event. */
	public static void syncItem(AccountSettings account, CalendarEvent event, int mode, String folderId) throws EasException {
		CalendarSync.getInstance().sendMeetingRequest(context, account, event, mode, folderId);
	}

	/** Answer to a meeting request received by mail. */
	public static void syncRecord(AccountSettings account, int status, TaskData message, int saveSent, Handler handler) throws EasException {
		EasSyncEngine.sendMeetingResponse(context, account, status, message, saveSent);
	}

	/** Search of the global address list. */
	public static void runSync(AccountSettings account, String query) throws EasException {
		ContactSync.searchRemote(account, query);
	}

	/** Search of the mailbox contacts. */
	public static void pushSync(Context ctx, AccountSettings account, String query) throws EasException {
		ContactSync.searchContacts(ctx, account, query);
	}

	/** Search of a mail folder between two dates; the found mails (TaskData). */
	public static Vector searchMail(AccountSettings account, String folderId, String from, String to, String text, boolean subfolders) throws EasException {
		// searchMailbox takes the text before the folder id, unlike this method.
		return EasSyncEngine.getInstance().searchMailbox(account, text, folderId, from, to, subfolders, 0);
	}

	/** SendMail, SmartReply or SmartForward (command). */
	public static void sendRecord(AccountSettings account, TaskData mail, String command, int saveSent, ArrayList attachments) throws EasException {
		EasSyncEngine.sendMail(account, mail, command, saveSent, attachments);
	}

	public static void sendPing(AccountSettings account) throws EasException {
		PingHandler.getInstance().ping(account, (Application) context);
	}

	public static boolean getAttachment(AccountSettings account, String collectionId, String itemId, int fileSize, String longId, String command) throws EasException {
		return EasSyncEngine.getInstance().sendCommand(account, collectionId, itemId, fileSize, longId, command);
	}

	/** Out-of-office and other server settings. */
	public static Vector loadSettings(AccountSettings account) throws EasException {
		return EasSyncEngine.loadSettings(account);
	}

	/** Licence state of this device from the licence server. */
	public static String getDeviceInfo(short productOrderId) throws EasException {
		String carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		return new HttpSyncClient().checkDevicePurchase(deviceId, "", carrier, productOrderId);
	}

	/** Reports this device and the app version (on a date change). */
	public static void sendRequest(String version, String userName, String password) throws EasException {
		new HttpSyncClient().reportDeviceDetails(deviceId, version, "", userName);
	}
}
