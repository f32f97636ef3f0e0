/*
 * Runs the Exchange ActiveSync traffic for one account. Each operation builds an XML request with
 * SyncXmlBuilder, encodes it with WbxmlEncoder, sends it through CommandSender, and hands the flat
 * Vector response to SyncResponseParser. syncAccount is the main entry point: it loads the stored
 * sync key, runs syncFolder first when that key is "0", pushes pending Inbox read and delete
 * changes, then pulls items with syncFolderWithEstimate or syncFolderPages and stores each new key
 * through FolderSync. A Sync status "3" or a GetItemEstimate status "4" wipes local mail data and
 * starts over. Most steps check the static EASSync.syncCancelled flag before and after sending.
 */
package com.galmeren.eas.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.net.CommandSender;
import com.galmeren.eas.prefs.Base64Codec;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync2.SyncXmlBuilder;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.eas.wbxml.WbxmlEncoder;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.ProviderList;
import com.galmeren.gapp.ui.activity.email.EmailAttachment;
import com.galmeren.gapp.ui.activity.email.EmailUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public final class EasSyncEngine {
	/**
	 * Single shared engine, created on the first getInstance call; the synchronized instance
	 * methods lock on it, and Java monitors are reentrant, so the recursive calls between them do
	 * not block.
	 */
	static EasSyncEngine instance = null;
	
	private String syncKey = "";

	/**
	 * Set only by syncAccount: it is true when the stored sync key is "0", and it makes that sync
	 * pull through GetItemEstimate instead of paging directly.
	 */
	boolean useEstimate = false;

	public static boolean enabled = false;

	private EmailAttachment currentAttachment = null;

	/**
	 * Shared retry budget for non-Inbox estimate retries, spent by canRetry. Starting at 3 it
	 * allows two retries (3→2, 2→1); at 1 canRetry refuses, and nothing in this class resets it.
	 */
	public static short retryCount = 3;

	public static TaskData fetchMessage(Context context, AccountSettings account,
			String collectionId, int fileSize, String itemId,
			String bodyPartNumber, String bodyType) throws EasException 
	{

		String command = null;

		// Protocol "2.5" fetches through a Sync request; every other version string uses
		// ItemOperations.
		if (account.getProtocolVersion().equals("2.5")) {
			command = "Sync";
		} else {
			command = "ItemOperations";
		}

		CommandSender sender = new CommandSender();
		Vector response = sender.sendCommand2(account, command,
				WbxmlEncoder.getInstance().encode(
						SyncXmlBuilder.getInstance().buildFetchXml(context,
								account, collectionId, fileSize, itemId,
								bodyPartNumber, bodyType)));

		TaskData mb = null;
		// Returns null when the user cancelled during the request or nothing came back, so callers
		// must handle a null TaskData.
		if (!EASSync.syncCancelled && response != null) {
			mb = SyncResponseParser.getInstance().parseBodyPart(account,
					response, fileSize);
		}

		System.gc();

		return mb;
	}

	public static TaskData fetchMessageBody(Context context, AccountSettings account,
			String collectionId, String itemId, String bodyType) throws EasException {

		String command = null;

		// Same command choice as fetchMessage, but this request carries no file size and the reply
		// is parsed as a whole MIME body.
		if (account.getProtocolVersion().equals("2.5")) {
			command = "Sync";
		} else {
			command = "ItemOperations";
		}

		CommandSender sender = new CommandSender();
		Vector response = sender.sendCommand2(account, command,
				WbxmlEncoder.getInstance().encode(
						SyncXmlBuilder.getInstance().buildAccountXml(context,
								collectionId, itemId, bodyType)));


		TaskData mb = null;
		if (!EASSync.syncCancelled && response != null) {
			mb = SyncResponseParser.getInstance().parseMimeBody(response);
		}

		System.gc();

		return mb;
	}

	public static EasSyncEngine getInstance() {
		if (instance == null) {
			instance = new EasSyncEngine();
		}
		return instance;
	}

	/**
	 * Builds the outgoing message as CRLF-separated header lines, a blank line, then the body. A
	 * non-empty attachList switches to multipart/mixed and appends each attachment as a Base64
	 * part. Precondition: getTo, getCc, getBcc and getBody must not return null, since each one is
	 * trimmed.
	 */
	private static String buildMimeMessage(TaskData message, ArrayList attachList) throws EasException {
		boolean mixedContent = false;
		StringBuffer mb = new StringBuffer();

		mb.append("X-Priority: ").append(message.getImportance());
		// mixedContent decides both the multipart header here and the attachment loop below, so
		// those two parts always appear together.
		if (attachList != null && attachList.size() > 0) {
			mixedContent = true;
			mb.append("\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; ");
			mb.append("boundary=\"" + "--=_REMOBAINC_000_000F_01C28FF2.C6CD5C00"
					+ "\"");
		}
		mb.append("\r\n");

		mb.append("Subject: ").append(message.getSubject()).append("\r\n");

		String to = message.getTo();
		String cc = message.getCc();
		String bcc = message.getBcc();
		String body = message.getBody();

		if (!to.trim().equals("")) {
			mb.append("");
			mb.append(to + "\r\n");
		}
		if (!cc.trim().equals("")) {
			mb.append("");
			mb.append(cc + "\r\n");
		}
		if (!bcc.trim().equals("")) {
			mb.append("");
			mb.append(bcc + "\r\n");
		}
		if (mixedContent) {
			mb.append("");
			mb.append("Content-Type: text/plain;\r\n").append(
			"charset=\"iso-8859-1\"\r\n");
			mb.append("Content-Transfer-Encoding: 7bit\r\n");
			mb.append("X-MimeOLE: Produced By Microsoft MimeOLE V6.00.2800.1106\r\n");
		}
		mb.append("\r\n");

		if (!body.trim().equals("")) {
			mb.append(body);
		}

		// Body type "5" adds the message's plain-text content after the regular body.
		if (message.getBodyType().equals("5")) {
			String mime = message.getPlainText();
			mb.append(mime);
		}

		mb.append("\r\n");

		if (mixedContent) {
			byte[] fb;
			int size = attachList.size();
			if (size > 0) {
				try{
					// With two attachments the loop runs for x = 0 and 1, and each pass writes the
					// headers, then the Base64 data. The caller's list then holds nulls in place
					// of the attachments.
					for (int x = 0; x < size; x++) {

						mb.append("");
						mb.append("\r\nContent-Type: ").append("  ").append("\r\n");
						mb.append("\tname=\"").append(((EmailAttachment) attachList.get(x)).name).append("\"\r\n").append("Content-Transfer-Encoding: BASE64\r\n");
						mb.append("Content-Disposition: attachment;\r\n");
						mb.append("\tfilename=\"").append(((EmailAttachment) attachList.get(x)).name);
						mb.append("\"\r\n").append("\r\n");
						fb = ((EmailAttachment) attachList.get(x)).data;
						mb.append(Base64Codec.encode(fb, fb.length));
						// Release each attachment once encoded to save memory
						attachList.set(x, null);

					}
				}catch(OutOfMemoryError err){
					throw new EasException("Device is running Out of Memory, remove some of the attachments and try again");
				}finally{
					mb.append("");
				}
			}
		}

		return mb.toString();
	}

	/**
	 * Returns an empty Vector rather than null when the request is cancelled or gets no response.
	 */
	public static Vector loadSettings(AccountSettings account) throws EasException {

		Vector vecList = new Vector();
		Vector response = new CommandSender().sendCommand2(account,
				"Settings", WbxmlEncoder.getInstance().encode(SyncXmlBuilder
						.getInstance().buildDelimitedXml()));

		if (!EASSync.syncCancelled && response != null) {
			vecList = SyncResponseParser.getInstance().buildOofSettings(response);
		}

		return vecList;
	}

	/**
	 * Resets everything kept locally for the mailbox: the PingService cache, the parser's
	 * processed count, notification 1, the three mail tables, the files under the
	 * "Attachment.db_att" database path and the attachment provider. It then stores Inbox key "0".
	 * The DAO is closed even if one of these steps throws.
	 */
	private static void clearLocalData(Context context) {

		EmailDao dao = new EmailDao(context);
		try{
			PingService.accounts = null;
			SyncResponseParser.processedCount = 0;
			
			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(1);

			dao.clearTable("");
			dao.clearTable("DB_EAS_READSTATUS");
			dao.clearTable("DB_EAS_DELETEDITEMS");

			File file = context.getDatabasePath("Attachment.db_att");
			// listFiles returns null when the path is not a directory or cannot be read, hence the
			// null check.
			File[] uris = file.listFiles();
			if (uris != null) {
				for (File uri : uris) {
					uri.delete();
				}
			}
			GappAttachmentProvider.clearAll();

			FolderSync.getInstance().updateKey(context, "Inbox", "0");
		}finally{
			dao.close();
		}
	}

	/**
	 * Uploads the queued read/unread changes as a Sync request. Only a reply with status "1" that
	 * also contains the marker is passed on to notifyFolderSync for the Inbox.
	 */
	private static void syncReadStatus(Context context, AccountSettings account) throws EasException {
		if (!EASSync.syncCancelled) {
			CommandSender sender = new CommandSender();

			Vector response = sender.sendCommand2(account, "Sync", WbxmlEncoder
					.getInstance().encode(
							SyncXmlBuilder.getInstance().buildChangesXml(
									context, account)));

			if (!EASSync.syncCancelled && response != null) {
				// If the marker is absent, indexOf gives -1, so element 0 is compared with "1".
				if (response.elementAt(response.indexOf("") + 1)
						.toString().equals("1")) {
					if (response.indexOf("") > 0) {
						SyncResponseParser.getInstance().notifyFolderSync(context,
								response, "Inbox", account);
					}
				}
			}
		}
	}

	/**
	 * Sends a MeetingResponse. If the parser returns a calendar event, it mails the organizer a
	 * reply built with code status + 3 (status 1 gives 4), then deletes the local invitation once
	 * SendMail gets any response.
	 */
	public static void sendMeetingResponse(Context context, AccountSettings account,
			int status, TaskData message, int fileSize) throws EasException {

		CommandSender sender = new CommandSender();

		Vector vResponse = sender.sendCommand2(
				account,
				"MeetingResponse",
				WbxmlEncoder.getInstance().encode(
						SyncXmlBuilder.getInstance().buildItemRequestXml(context,
								status, message.getServerId())));

		if (!EASSync.syncCancelled && vResponse != null) {
			CalendarEvent event = null;

			try {
				event = SyncResponseParser.getInstance()
						.processMeetingResponse(context, vResponse, message, status);
			} catch (IOException e) {
			}

			if (event != null) {

				ProgressView.progressHandler
						.sendEmptyMessage(15);

				String mime = SyncXmlBuilder.getInstance().buildMailItemXml(
						context, account, event, status + 3, event.getUserId());

				// SendMail takes its parameters as a list: the MIME text, an empty item-id
				// fragment and the file size as a string.
				Vector lstCommandParam = new Vector();
				lstCommandParam.add(mime);
				lstCommandParam.add("");
				lstCommandParam.add(fileSize + "");

				if (!EASSync.syncCancelled) {
					vResponse = new CommandSender().sendCommand2(account,
							"SendMail", lstCommandParam);
				}

				if (!EASSync.syncCancelled && vResponse != null) {
					EmailUtil.deleteEmail(context, message);
				}
			}
		}
	}

	/**
	 * Pushes queued Inbox changes without a full sync; any other folder name does nothing.
	 * syncAccount repeats this logic inline.
	 */
	public static void flushPendingChanges(Context context, AccountSettings account,
			String folder) throws EasException {

		EmailDao dao=new EmailDao(context);
		try{
			if (!EASSync.syncCancelled && folder.trim().equals("Inbox")) {

				if (dao.countEmails("DB_EAS_READSTATUS") > 0) { 

					// When selectedProvider is 15 the read changes are not sent, but the queue
					// table is cleared anyway.
					if(ProviderList.selectedProvider != 15)
						syncReadStatus(context, account);
					dao.clearTable("DB_EAS_READSTATUS");
				}
				if (dao.countEmails("DB_EAS_DELETEDITEMS") > 0) {

					// After the deletes are sent to the server, each queued MAILID is updated and
					// moved locally to the "tab_personal_deleted" folder, and only then is the
					// queue cleared.
					syncMailboxStatus(context, account); 

					Cursor cs = dao.queryTable("DB_EAS_DELETEDITEMS");

					cs.moveToFirst();

					if (cs.moveToFirst()) {
						do {

							dao.updateRow("","MAILID", cs.getString(cs.getColumnIndexOrThrow("MAILID")));
							dao.replaceRow("DB_EAS_LOCAL_EMAIL","MAILID",cs.getString(cs.getColumnIndexOrThrow("MAILID")),"FOLDER_NAME","tab_personal_deleted");

						} while (cs.moveToNext());
					}
					cs.close();
					dao.clearTable("DB_EAS_DELETEDITEMS");
				}
			}
		}finally{
			dao.close();
		}

	}

	/**
	 * The server's reply is not read; the call either returns or throws. An OutOfMemoryError while
	 * building or sending becomes an EasException.
	 */
	public static void sendMail(AccountSettings account, TaskData message, String command, int fileSize,ArrayList attachList)
	throws EasException {
		try {
			CommandSender sender = new CommandSender();
			String mime = buildMimeMessage(message, attachList);
			Vector lstCommandParam = new Vector();
			lstCommandParam.add(mime);

			String itemId = "";

			// Builds the query fragment that names the source item. With getFromSearch 0, folder
			// id "5" and server id "5:12", it gives "&CollectionId=5&ItemId=5:12". Otherwise it
			// gives "&LongId=5:12".
			if (message.getFromSearch() == 0) {
				itemId += "&CollectionId=";
				itemId += message.getFolderId();
				itemId += "&ItemId=";
			} else {
				itemId += "&LongId=";
			}

			itemId += message.getServerId();
			lstCommandParam.add(itemId);
			lstCommandParam.add(fileSize + "");

			sender.sendCommand2(account, command, lstCommandParam);
		} catch (OutOfMemoryError err) {
			throw new EasException("Device is running Out of Memory, remove some of the attachments and try again");
		}
	}
	/**
	 * Narrows the stored EMAIL_FILTERS setting by one step when the estimate exceeds 100. It
	 * returns true only when the value actually changed, which makes syncFolderWithEstimate ask
	 * for a new estimate.
	 */
	private static boolean updateEmailFilters(Context context, int estimate){
		AccountSettingsDb dao=new AccountSettingsDb(context);

		boolean updated =false;

		try{
			if (estimate > 100) { 
				try{
					Cursor _cursor=dao.queryAccount("DB_EAS_SETTINGS");
					_cursor.moveToFirst();

					int effect = _cursor.getInt(_cursor.getColumnIndexOrThrow("EMAIL_FILTERS"));
					_cursor.close();

					String[] cols = {"EMAIL_FILTERS"};
					String[] colValues = {effect+""};
					String effectText = colValues[0];

					// Step the filter down one level to reduce the number of items
					switch (effect) {

					case 1: 
						colValues[0] = "" + 1;
						break;
					case 2: 
						colValues[0] = "" + 1;
						updated = true;
						break;
					case 3: 
						colValues[0] = "" + 2;
						updated = true;
						break;
					case 4: 
						colValues[0] = "" + 3;
						updated = true;
						break;
					case 5: 
						colValues[0] = "" + 4;
						updated = true;
						break;
					}

					effectText += colValues[0]; 

					dao.upsertAccount("DB_EAS_SETTINGS", cols, colValues);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}finally{
			dao.close();
		}
		return updated;
	}
	/**
	 * Allows another estimate round for non-Inbox folders only while the estimate exceeds 100 and
	 * retryCount is above 1, spending one unit of the budget each time.
	 */
	private static boolean canRetry(int estimate ){
		if (estimate > 100) { 
			try{
				if(retryCount > 1 )
				{
					retryCount--;
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Sends the out-of-office and related settings, and returns true only when the status read
	 * from the reply equals "1".
	 */
	public static boolean updateSettings(AccountSettings account, String startDate, String endDate,
			String newsWindow, int[] autoreply, String internalText,
			String externalText) throws EasException {
		boolean success = false;
		CommandSender sender = new CommandSender();

		Vector response = sender.sendCommand2(account, "Settings", WbxmlEncoder
				.getInstance().encode(
						SyncXmlBuilder.getInstance().buildIndexedXml(startDate,
								endDate, newsWindow, autoreply, internalText,
								externalText)));

		if (!EASSync.syncCancelled && response != null) {
			// The status is the element after the second occurrence of the marker: the inner
			// indexOf finds the first one, and the search resumes one position later.
			String status = (String) response.elementAt(response.indexOf("", response.indexOf("") + 1) + 1).toString();

			success = status.equals("1");

		}

		return success;
	}

	/**
	 * Same flow as syncReadStatus, but the request carries the queued deletions.
	 */
	private static void syncMailboxStatus(Context context, AccountSettings account) throws EasException {
		if (!EASSync.syncCancelled) {
			CommandSender sender = new CommandSender();
			Vector response = sender.sendCommand2(account, "Sync", WbxmlEncoder
					.getInstance().encode(
							SyncXmlBuilder.getInstance().buildDeleteXml(
									context, account)));

			if (!EASSync.syncCancelled && response != null) {
				if (response.elementAt(response.indexOf("") + 1).toString().equals("1")) {
					if (response.indexOf("") > 0) {
						SyncResponseParser.getInstance().notifyFolderSync(context,
								response, "Inbox", account);
					}
				}
			}
		}
	}

	/**
	 * Syncs EAS folder
	 * 
	 * @param account
	 *            - the account
	 * @param folderId
	 *            the folderId to sync
	 * @param handler
	 *            - the handler to display messages
	 */
	private synchronized void syncFolder(Context context, AccountSettings account,
			String folderId, String collectionId, Handler handler) throws EasException {
		// Sends a Sync request for the folder. Status "1" with the marker present hands the reply
		// to notifyFolderSync; status "3" posts message 27, wipes local data and reruns
		// syncAccount.
		if (!EASSync.syncCancelled) { 
			CommandSender sender = new CommandSender();
			Vector response = sender.sendCommand2(account, "Sync", WbxmlEncoder
					.getInstance().encode(
							SyncXmlBuilder.getInstance().buildServerIdXml(context,
									folderId, collectionId, account)));

			if (!EASSync.syncCancelled && response != null) {

				boolean bool = false;

				if ((response.elementAt(response.indexOf("") + 1).toString().equals("1")) && (response.indexOf("") > 0)) {
					bool = true;
				}

				if (bool) {
					SyncResponseParser.getInstance().notifyFolderSync(context, response,
							folderId, account);
				} else if (response.elementAt(response.indexOf("") + 1).toString().equals("3") && (response.indexOf("") > 0)) {

					if (handler != null) {
						handler.sendEmptyMessage(27);
					}
					clearLocalData(context); 

					// syncAccount can call syncFolder again, so repeated "3" replies recurse, and
					// each round wipes the local data again.
					syncAccount(context, account, folderId, collectionId, handler);
				}
			}
		}
	}
	private synchronized void syncFolderWithEstimate(Context context, AccountSettings account,
			String folderId, String collectionId, Handler handler) throws EasException {


		// Asks the server for an item estimate before downloading. Example: an Inbox estimate of
		// 250 with filter 3 narrows the filter to 2 and estimates again; if that gives 80, no
		// narrowing follows and the items are paged in.
		if (!EASSync.syncCancelled) { 
			CommandSender sender = new CommandSender();
			Vector vecResp = sender.sendCommand2(
					account,
					"GetItemEstimate",
					WbxmlEncoder.getInstance().encode(
							SyncXmlBuilder.getInstance().buildFolderSyncKeyXml(context,
									folderId, collectionId, account)));

			int estimate = 0;

			if (!EASSync.syncCancelled && vecResp != null) {
				// Status "1" is read before the response is emptied; the else-if branches run only
				// when it is not "1", so they still see the full response.
				if (vecResp.elementAt(vecResp.indexOf("") + 1).toString().equals("1")) {

					if ( vecResp.contains("")) {
						estimate = Integer.parseInt(vecResp.elementAt(vecResp.indexOf("") + 1).toString());
					}

					vecResp.removeAllElements();

					// An estimate of 0 means nothing is downloaded.
					if (estimate > 0) { 
						if(folderId.equalsIgnoreCase("Inbox")){
							if (updateEmailFilters(context, estimate))
								syncFolderWithEstimate(context, account,
										folderId, collectionId, handler);
							else
								syncFolderPages(context, account, folderId,
										collectionId, handler);

						}else{
							// Other folders keep their filter and simply estimate again while
							// canRetry allows it.
							if (canRetry(estimate))
								syncFolderWithEstimate(context, account,
										folderId, collectionId, handler);
							else{
								syncFolderPages(context, account, folderId,
										collectionId, handler);
							}
						}
					}

				}else if (vecResp.elementAt(vecResp.indexOf("") + 1).toString().equals("4")) {
					vecResp.removeAllElements();
					if(handler !=null){
						handler.sendEmptyMessage(27);
					}
					clearLocalData(context); 
					syncFolder(context, account,
							folderId, collectionId, handler);
				} else if ((vecResp.indexOf("Email") >= 0) ||
						Double.parseDouble(account.getProtocolVersion()) > Double.parseDouble("12.0")) {

					String _syncKey = vecResp.elementAt(vecResp.indexOf("") + 1).toString();
					vecResp.removeAllElements();

					if (!_syncKey.startsWith("")) {

						// Inbox keeps its own key; all other folders share the single "SFolders"
						// key.
						if (folderId.equals("Inbox")) {
							FolderSync.getInstance().updateKey(context,
									"Inbox", _syncKey);
						} else {
							FolderSync.getInstance().updateKey(context,
									"SFolders", _syncKey);
						}
					}
				}
			}
		}
	}
	private void syncFolderPages(Context context, AccountSettings account,
			String folderId, String collectionId, Handler handler) throws EasException {
		// Downloads one Sync page per pass and posts message 7 each time. The loop stops on
		// cancel, on an empty or null reply, on a non-"1" status, or when no further page is
		// indicated.
		while (!EASSync.syncCancelled) { 
			if(handler!=null){
				handler.sendEmptyMessage(7);
			}

			CommandSender sender = new CommandSender();
			Vector vecResp = sender.sendCommand2(account, "Sync", WbxmlEncoder
					.getInstance()
					.encode(
							SyncXmlBuilder.getInstance().buildCommandXml(
									context, account, folderId, collectionId)));

			if (EASSync.syncCancelled || vecResp == null || vecResp.size() <= 0) {
				break;
			}

			if (!vecResp.elementAt(vecResp.indexOf("") + 1)
					.toString().equals("1")) {
				// Status "3" wipes local data and restarts through syncFolder; any other non-"1"
				// status just ends paging.
				if (vecResp.elementAt(vecResp.indexOf("") + 1).toString().equals("3")) {
					if(handler !=null){
						handler.sendEmptyMessage(27);
					}
					clearLocalData(context); 

					syncFolder(context, account,
							folderId, collectionId, handler);
				}
				break;
			}

			int colSize = vecResp.size();

			// Reads fixed positions: a reply counts as carrying items only with more than 11
			// elements and "1" at index 10 or index 8. Otherwise only the new key is stored.
			if (!((colSize > 11 && ((String) vecResp.elementAt(10))
					.equals("1"))
					|| (colSize > 11 && ((String) vecResp.elementAt(8))
							.equals("1")))) {

				if ((vecResp.indexOf("Email") >= 0) ||
						Double.parseDouble(account.getProtocolVersion()) > Double.parseDouble("12.0")) {
					String key = vecResp.elementAt(vecResp.indexOf("") + 1).toString();

					if (!key.startsWith("")) {
						if (folderId.equals("Inbox")) {
							FolderSync.getInstance().updateKey(context,
									"Inbox", key);
						} else {
							FolderSync.getInstance().updateKey(context,
									"SFolders", key);
						}
					}
				}
				break;
			}

			syncKey = vecResp.elementAt(vecResp.indexOf("") + 1).toString();
			String key = vecResp.elementAt(vecResp.indexOf("") + 1).toString();

			// When the marker is absent, this page is the last: either just the new key is stored,
			// or the page is parsed and then its key is stored, and the loop ends.
			if (!vecResp.contains("")) {
				if (!((String) vecResp.elementAt(11)).equals("")
						&& !((String) vecResp.elementAt(9)).equals("")) {
					if ((vecResp.indexOf("Email") >= 0) ||
							Double.parseDouble(account.getProtocolVersion()) > Double.parseDouble("12.0")) {
						String newKey = vecResp.elementAt(vecResp.indexOf("") + 1).toString();
						vecResp.removeAllElements();

						if (!newKey.startsWith("")) {
							if (folderId.equals("Inbox")) {
								FolderSync.getInstance().updateKey(context,
										"Inbox", newKey);
							} else {
								FolderSync.getInstance().updateKey(context,
										"SFolders", newKey);
							}
						}
					}
				} else {
					syncKey = vecResp.elementAt(vecResp.indexOf("") + 1).toString();
					String newKey = vecResp.elementAt(vecResp.indexOf("") + 1).toString();
					SyncResponseParser.getInstance().parseSyncResponse(context,
							account, vecResp, folderId, handler);
					vecResp.removeAllElements();

					if (!EASSync.syncCancelled && !newKey.startsWith("")) {
						if (folderId.equals("Inbox")) {
							FolderSync.getInstance().updateKey(context,
									"Inbox", newKey);
						} else {
							FolderSync.getInstance().updateKey(context,
									"SFolders", newKey);
						}
					}
				}
				break;
			}

			// indexOf returns -1 when the marker is missing, so this also treats a marker at index
			// 0 as absent.
			boolean moreAvailable = (vecResp.indexOf("") > 0);

			if (moreAvailable) {
				SyncResponseParser.getInstance().parseSyncResponse(context,
						account, vecResp, folderId, handler);
			}
			vecResp.removeAllElements();

			// The key is stored after the page has been parsed, and not after a cancel, so an
			// interrupted page is requested again next time.
			if (!EASSync.syncCancelled && !key.startsWith("")) {
				if (folderId.equals("Inbox")) {
					FolderSync.getInstance().updateKey(context,
							"Inbox", key);
				} else {
					FolderSync.getInstance().updateKey(context,
							"SFolders", key);
				}
			}

			if (!moreAvailable) {
				break;
			}
		}
	}
	/**
	 * Runs a Search and collects results in pages of 24 by calling itself recursively. Returns
	 * null on cancel or a null reply, and an empty list for a non-"1" status.
	 */
	public final Vector searchMailbox(AccountSettings account, String searchText, String folderId, String level, String origin, boolean getFull, int start ) throws EasException{
		Vector lstMail=new Vector();

		if(!EASSync.syncCancelled){
			CommandSender sender = new CommandSender();
			Vector vecResp = sender.sendCommand2(account, "Search", WbxmlEncoder
					.getInstance().encode(
							SyncXmlBuilder.getInstance().buildTimeRangeXml(
									searchText, folderId, level, origin, getFull, start, account)));
			if(!EASSync.syncCancelled && vecResp !=null){
				String status = (String) vecResp.elementAt(vecResp.indexOf("" ,vecResp.indexOf("")+ 1)+1).toString();

				if (status.equals("1")) {
					TaskData[] beans = SyncResponseParser.getInstance().parseEmailBeans(vecResp);

					if (beans != null) {
						int size = beans.length;
						for (int i = 0; (i < size) && !EASSync.syncCancelled; i++) {
							lstMail.addElement(beans[i]);
						}
					}

					// Request the next page of results, up to 100 items
					if ((((String) vecResp.lastElement()).equals("")) == false) {

						int total = Integer.parseInt(((String) vecResp.elementAt(vecResp.indexOf("") + 1)).trim());

						// Example: with total 60, pages start at 0, 24 and 48; at 48, 72 exceeds
						// 60 and paging stops. With total 500 the pages start at 0, 24, 48, 72 and
						// 96, because 120 fails the < 100 test.
						if ((total > (start + 24)) &&
								((start + 24) < 100)) { 
							Vector nextPage = searchMailbox(account, searchText, folderId, level, origin, getFull,
									start + 24);
							// A nested call that was cancelled returns null, and then its page is
							// skipped rather than added.
							if (nextPage != null) {
								lstMail.addAll(nextPage);
							}
						}

					}
				}
			}else{
				lstMail = null;
			}
		}else{
			lstMail = null;
		}
		return lstMail;
	}

	public synchronized final void syncAccount(Context context, AccountSettings account,
			String folderId, String collectionId, Handler handler) throws EasException {

		// Both DAOs are opened for the whole sync and closed in the finally block, whether the
		// sync ends normally, early or with an exception.
		SyncKeyDao syncDao=new SyncKeyDao(context);
		EmailDao emailDao=new EmailDao(context);
		try{
			if (!EASSync.syncCancelled) {
				if(handler !=null)
					handler.sendEmptyMessage(11); 

				// Loads the key into shared sync state: the Inbox uses its own row, and every
				// other folder uses the "SFolders" row.
				if(folderId.trim().equals("Inbox")){
					syncDao.loadSyncKey("Inbox");
				}else{
					syncDao.loadSyncKey("SFolders");
				}

				useEstimate = false;

				// A key of "0" means the folder is not set up yet: syncFolder runs first, and the
				// pull below then goes through GetItemEstimate.
				if (null != SyncState.getInstance().getSyncKey() && SyncState.getInstance().getSyncKey().equals("0")) { 
					useEstimate = true;

					syncFolder(context, account, folderId, collectionId, handler);
				}

				if(handler !=null)
					handler.sendEmptyMessage(12); 
				if(folderId.trim().equals("Inbox")){

					// Unlike flushPendingChanges, read changes here are sent for every provider.
					if (emailDao.countEmails("DB_EAS_READSTATUS") > 0) {
						syncReadStatus(context, account);
						emailDao.clearTable("DB_EAS_READSTATUS");

					}
					if (emailDao.countEmails("DB_EAS_DELETEDITEMS") > 0) {
						syncMailboxStatus(context, account); 

						Cursor cs = emailDao.queryTable("DB_EAS_DELETEDITEMS");
						cs.moveToFirst();

						if (cs.moveToFirst()) {
							do {
								emailDao.updateRow(
										"",
										"MAILID",
										cs.getString(cs.getColumnIndexOrThrow("MAILID"))
								);
								emailDao.replaceRow(
										"DB_EAS_LOCAL_EMAIL",
										"MAILID",
										cs.getString(cs.getColumnIndexOrThrow("MAILID")),
										"FOLDER_NAME",
										"tab_personal_deleted"
								);
							} while (cs.moveToNext());
						}
						cs.close();
						emailDao.clearTable("DB_EAS_DELETEDITEMS");
					}
				}

				if (useEstimate) {
					syncFolderWithEstimate(context, account, folderId, collectionId, handler);
				} else {
					syncFolderPages(context, account, folderId, collectionId, handler);
				}

				// Records the Inbox sync time, clearing ERROR, or records the cancel message
				// instead.
				if(folderId.trim().equals("Inbox")){

					if (!EASSync.syncCancelled) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(cal.getTime());

						String formattedDate = EasTimeZoneHelper.getInstance(context).formatWithZone(cal.getTimeInMillis(), true);

						syncDao.updateSyncKey("Inbox",new String[]{"LAST_SYNC","ERROR"}, new String[]{formattedDate,""});
					} else {
						syncDao.updateSyncKey("Inbox",new String[]{"ERROR"}, new String[]{"Email Sync Cancelled"});
					}
				}

				// The cached inbox list and unread count for PingService are refreshed only when a
				// handler was passed.
				if ((handler != null)) {
					System.gc();

					PingService.accounts = EmailUtil.loadEmails(context,EASSync.sortOrder , "tab_inbox");

					PingService.pendingCount = EmailUtil.countUnreadInbox(context);
				}

			}
		}finally{
			syncDao.close();
			emailDao.close();
		}
	}

	/**
	 * Sends a command whose parameters are itemId, collectionId, file size and longId, in that
	 * order. It succeeds only if the sync was not cancelled and the first response element is
	 * exactly "Success".
	 */
	public final synchronized boolean sendCommand(AccountSettings account, String collectionId, String itemId, int fileSize, String longId, String command) throws EasException{		

		CommandSender sender = new CommandSender();
		Vector lstCommandParam = new Vector();
		String mime = "";

		if (!mime.trim().equals("")) {
			lstCommandParam = WbxmlEncoder.getInstance().encode(mime);
		}
		lstCommandParam.add(itemId);
		lstCommandParam.add(collectionId);
		lstCommandParam.add((fileSize + ""));
		lstCommandParam.add(longId);

		Vector vResponse = sender.sendCommand2(account, command,
				lstCommandParam);

		boolean isSuccess=false;
		if(!EASSync.syncCancelled){
			if (vResponse != null && vResponse.size() > 0) {
				String status = vResponse.elementAt(0).toString();

				if (status.equals("Success")) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

}
