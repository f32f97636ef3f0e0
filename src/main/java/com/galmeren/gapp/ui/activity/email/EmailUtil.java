/*
 * Static helpers behind the email screens: they move email rows between the EmailDao tables
 * (server email, local email, deleted items, read status), load emails and folders into TaskData
 * and TaskLabels arrays, save downloaded attachments as files, and supply small utilities such as
 * a MIME lookup, an address check, a timestamp parser and an alert dialog. Every database method
 * opens its own EmailDao or AccountSettingsDb and closes it in a finally block, so nothing is held
 * open between calls. Methods that insert or load full email rows call SyncSchedules.initCipher
 * first and releaseCipher in their finally block. loadEmails puts a local row's ID into the
 * TaskData channel, and updateLocalEmailById and removeFolderEmails later use that ID as the row
 * key. The code also reads and writes shared static state: WebViewDisplay.appContext and
 * downloadedBytes, EASSync.syncCancelled and EmailExpList.currentFolder.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Message;
import android.util.Log;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.prefs.InsertionSorter;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync.TaskDataComparator;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.NoSuchPaddingException;

/**
 * Handles the Email.
 *
 */

public final class EmailUtil {

	public static ProgressDialog progressDialog = null;

	/** Writes the time a draft was saved to the debug log. */
	static void logTime(String time) {
		Log.d("EmailUtil", "draft saved at " + time);
	}

	/**
	 * The server refused the answer to a meeting request (its MeetingResponse status was not 1):
	 * no calendar entry is made and the request stays in the inbox; the refusal is logged.
	 */
	public static void handleMeetingResponseFailure(Context context, TaskData email) {
		Log.w("EmailUtil", "meeting response refused for " + email.getServerId());
	}

	/**
	 * Reads the SAVE_SENT_MESSAGES setting from the first row of DB_EAS_SETTINGS as an int, and
	 * falls back to 1 if any step throws.
	 */
	public static int getSaveSentMessages(Context context){
		int val = 1; // 1 is the default value.
		AccountSettingsDb accountSettings = new AccountSettingsDb(context);
		try {
			Cursor c = accountSettings
					.queryAccount("DB_EAS_SETTINGS");
			// The result of moveToFirst is not checked, so an empty cursor makes getString throw;
			// the catch below turns that into the default 1.
			c.moveToFirst();
			String saveSentMessage = c.getString(c
					.getColumnIndexOrThrow("SAVE_SENT_MESSAGES"));
			c.close();
			// The string is parsed after the cursor is closed; a null or non-numeric value throws
			// NumberFormatException, which also leaves val at 1.
			val = Integer.parseInt(saveSentMessage);
		} catch (Exception fle) {
			fle.printStackTrace();
		} finally {
			accountSettings.close();
		}
		return val;
	}
	
	// Creates a copy of the given email
	public static TaskData copyEmail(TaskData sEmail) {

		// Builds a new TaskData and sets each listed field from the source through its
		// getter/setter pair; the source object itself is never changed.
		TaskData cEmail = new TaskData();

		cEmail.setServerId(sEmail.getServerId());
		cEmail.setModifiedTime(sEmail.getModifiedTime());
		cEmail.setReplyTo(sEmail.getReplyTo());
		cEmail.setFrom(sEmail.getFrom());
		cEmail.setTo(sEmail.getTo());
		cEmail.setCc(sEmail.getCc());
		cEmail.setBody(sEmail.getBody());
		cEmail.setThreadTopic(sEmail.getThreadTopic());
		cEmail.setReadStatus(sEmail.getReadStatus());
		cEmail.setSubject(sEmail.getSubject());
		cEmail.setAttachmentDetails(sEmail.getAttachmentDetails());
		cEmail.setSourceUri(sEmail.getSourceUri());
		cEmail.setMessageClass(sEmail.getMessageClass());
		cEmail.setTruncated(sEmail.getTruncated());
		cEmail.setMeetingRequest(sEmail.getMeetingRequest());
		cEmail.setAllDayEvent(sEmail.getAllDayEvent());
		cEmail.setStartTime(sEmail.getStartTime());
		cEmail.setEndTime(sEmail.getEndTime());
		cEmail.setImportance(sEmail.getImportance());
		cEmail.setInstanceType(sEmail.getInstanceType());
		cEmail.setLocation(sEmail.getLocation());
		cEmail.setOrganizer(sEmail.getOrganizer());
		cEmail.setResponseRequested(sEmail.getResponseRequested());
		cEmail.setSensitivity(sEmail.getSensitivity());
		cEmail.setIntendedBusyStatus(sEmail.getIntendedBusyStatus());
		cEmail.setTzName(sEmail.getTzName());
		cEmail.setGlobalObjectId(sEmail.getGlobalObjectId());
		cEmail.setReminderTime(sEmail.getReminderTime());
		cEmail.setBcc(sEmail.getBcc());
		cEmail.setTypeOfSend(sEmail.getTypeOfSend());
		cEmail.setFolderId(sEmail.getFolderId());
		cEmail.setDsKey(sEmail.getDsKey());
		cEmail.setFromSearch(sEmail.getFromSearch());
		cEmail.setChannel(sEmail.getChannel());
		cEmail.setRecurType(sEmail.getRecurType());
		cEmail.setRecurInterval(sEmail.getRecurInterval());
		cEmail.setRecurOccurrence(sEmail.getRecurOccurrence());
		cEmail.setRecurDayOfWeek(sEmail.getRecurDayOfWeek());
		cEmail.setRecurDayInMonth(sEmail.getRecurDayInMonth());
		cEmail.setRecurInstance(sEmail.getRecurInstance());
		cEmail.setRecurMonth(sEmail.getRecurMonth());
		cEmail.setRecurUntil(sEmail.getRecurUntil());
		cEmail.setSignature(sEmail.getSignature());
		// getPlainText must not be null here, because trim() is called on it and the exception is
		// not caught. Blank plain text falls back to the body: "  " becomes getBody().
		if (sEmail.getPlainText().trim().length() > 0)
			cEmail.setPlainText(sEmail.getPlainText());
		else
			cEmail.setPlainText(sEmail.getBody());
		cEmail.setPlainCheck(sEmail.getPlainCheck());
		cEmail.setFolderName(sEmail.getFolderName());
		cEmail.setFlag(sEmail.getFlag());
		cEmail.setCommand(sEmail.getCommand());

		return cEmail;
	}

	/**
	 * Toggles the read status.
	 * @param _context - application context.
	 * @param mail - the TaskData object.
	 */
	public static void toggleReadStatus(Context _context,TaskData mail) {
		// Toggle the read status of the mail
			EmailDao db = new EmailDao(_context);
			try {
				String sReadStatus = mail.getReadStatus();
				String logMsg2 = "sReadStatus: " + sReadStatus;
				// Only "0" (ignoring surrounding spaces) becomes "1"; any other value, such as "1"
				// or "", becomes "0". A null status throws here, the catch below swallows it, and
				// nothing is written.
				if (sReadStatus.trim().equals("0"))
					sReadStatus = "1";
				else
					sReadStatus = "0";

				// An existing read-status row is updated; otherwise one is created. In both cases
				// the main email table gets the same values, so the two tables agree.
				if (db.countRows("DB_EAS_READSTATUS",
						"MAILID", mail.getServerId()) > 0) {

					String colVal[] = { "READ_STATUS",
							"FLAG"};
					String val[] = {sReadStatus,
							String.valueOf(mail.getFlag()) };
					db.updateInTransaction("MAILID",
							mail.getServerId(),
							"DB_EAS_READSTATUS", colVal, val);
					// The same READ_STATUS and FLAG pair is written to DB_EAS_EMAIL under the same
					// MAILID key.
					db.updateInTransaction("MAILID",
							mail.getServerId(), "DB_EAS_EMAIL",
								colVal, val);
				} else {
					String colVal[] = { "MAILID",
							"READ_STATUS",
							"FLAG" };
					String val[] = { mail.getServerId(),
							sReadStatus, String.valueOf(mail.getFlag()) };
					// Here the column list also includes MAILID, so the email table update below
					// also rewrites MAILID with its own value.
					db.insertRow("DB_EAS_READSTATUS", colVal, val);
					db.updateInTransaction("MAILID",
							mail.getServerId(), "DB_EAS_EMAIL",
								colVal, val);
				}
				// The in-memory status is changed only after both tables are written; if a write
				// throws, the caller's object keeps its old status.
				mail.setReadStatus(sReadStatus);

			}catch (Exception fle) {
				fle.printStackTrace();
			}finally {
			  db.close(); //close the database
		}
	}
	
	/**
	 * Clears the deleted items and all the emails of the given local folder.
	 * @param _context - application context.
	 * @param localFolder - the local folder name.
	 */
	public static void clearLocalFolder(Context _context, String localFolder)
	{
		EmailDao db = new EmailDao(_context);
		  try {
			  // Every row of the deleted-items table is cleared, not only rows from localFolder.
			  db.clearTable(
					"DB_EAS_DELETEDITEMS");
			  // The folder is selected by matching FOLDER_NAME against localFolder; updateRow on
			  // EmailDao does the actual work.
			  db.updateRow(
					"DB_EAS_LOCAL_EMAIL",
					"FOLDER_NAME", localFolder);
		  }catch(Exception e)
		  {
			  e.printStackTrace();
		  }finally{
			  db.close(); //close the database
		  }
	}

	/**
	 * Store a local email with a given server id.
	 * @param _context - application context.
	 * @param tEmail - the TaskData object
	 * @param folderLocalName - the folder
	 * @param ci - the command stored with the email.
	 * @return true if the email was added.
	 */
	public static boolean insertLocalEmailIfAbsent(Context _context, TaskData tEmail,
			String folderLocalName, String ci) {
		boolean added = false;
		EmailDao db = new EmailDao(_context);
		try {
			// insertLocalEmailIfAbsent starts here. If initCipher throws, the catch returns false,
			// and the finally block still calls releaseCipher.
			SyncSchedules.initCipher();
			// The caller's object gets the folder name even when no row is inserted.
			tEmail.setFolderName(folderLocalName);
			// A duplicate is a row with the same MAILID in the same folder, so one server email
			// can be stored in several local folders. A duplicate returns false without writing.
			if (db.countMatchingRows("DB_EAS_LOCAL_EMAIL",
					"MAILID", tEmail.getServerId(),
					"FOLDER_NAME", folderLocalName) == 0) {
				db.insertEmailWithCommand("DB_EAS_LOCAL_EMAIL",
						tEmail, ci);
				added = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close(); // close the database
			SyncSchedules.releaseCipher();
		}
		return added;
	}

	/* Display a alert dialog */
	public static void showAlert(Context _context, String alertTitle, String alertMessage) {
		// The OK button has no listener, so a click only dismisses the dialog. The context must be
		// able to host a dialog window, such as an Activity, and the call must run on the UI
		// thread.
		new AlertDialog.Builder(_context)
				.setTitle(alertTitle)
				.setMessage(alertMessage)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok_button,
						null).create().show();
	}

	/**
	 * Move the given email to the deleted folder.
	 * 
	 * @param _context
	 *            - application context.
	 * @param mail
	 *            - the current email.
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static void moveEmailToDeleted(Context _context, TaskData mail) throws NoSuchAlgorithmException, NoSuchPaddingException {
		// moveEmailToDeleted starts here. It catches nothing: cipher and database exceptions reach
		// the caller, and the finally block still closes the database and releases the cipher.
		EmailDao db = new EmailDao(_context);
		try {
			SyncSchedules.initCipher();
			String[] whereClauses = { "MAILID" };
			String[] whereVals = { mail.getServerId() };
			// The deleted-items row is written first. If the insert below fails, the MAILID stays
			// marked as deleted without a local copy.
			db.insertRow(
					"DB_EAS_DELETEDITEMS", whereClauses, whereVals);

			// The caller's TaskData is retagged, so later saves of this object target the deleted
			// folder.
			mail.setFolderName("tab_personal_deleted");
			db.insertEmail("DB_EAS_LOCAL_EMAIL",
					mail);
		}  finally {
			db.close(); // close the database
			SyncSchedules.releaseCipher();
		}

	}

	/**
	 * Removes the given email from the deleted items and the local email table.
	 * @param _context - application context.
	 * @param mailId - the mailId value.
	 * @param fldrName - the folder name.
	 */
	public static void moveLocalEmailToFolder(Context _context, String mailId, String fldrName)
	{
		EmailDao db = new EmailDao(_context);
		try {
			// The deleted-items row for this MAILID is handled first. The local copy is then
			// removed only from fldrName, so copies in other folders remain.
			db.updateRow(
					"DB_EAS_DELETEDITEMS",
					"MAILID", mailId);
			// The two-field match removes only rows where both MAILID and FOLDER_NAME match;
			// exceptions are printed and swallowed.
			db.deleteByFields(
					"DB_EAS_LOCAL_EMAIL", "MAILID",
					mailId,"FOLDER_NAME", fldrName);
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			db.close(); //close the database
		}
	}
	
	/**
	 * Utility function which returns the mime type.
	 * @param fileName - the attachment file name.
	 * @return the mime type.
	 */
	public static String getMimeType(String fileName)
	{
		String mimeType="*/*";		
		if(fileName.toLowerCase().indexOf(".png") !=-1){
			mimeType="image/png";
		}
		else if(fileName.toLowerCase().indexOf(".jpg") !=-1 || fileName.toLowerCase().indexOf(".jpeg") !=-1)
		{
			mimeType="image/jpeg";
		}
		else if(fileName.toLowerCase().indexOf(".bmp")!=-1){			
			mimeType="image/bmp";
		}else if(fileName.toLowerCase().indexOf(".gif") !=-1)
		{
			mimeType="image/gif";
		}
		else if(fileName.toLowerCase().indexOf(".docx")!=-1){			
			mimeType="application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		}
		else if(fileName.toLowerCase().indexOf(".doc")!=-1){			
			mimeType="application/msword";
		}
		else if(fileName.toLowerCase().indexOf(".xml")!=-1){			
			mimeType="application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		}
		else if(fileName.toLowerCase().indexOf(".docm")!=-1|| fileName.toLowerCase().indexOf(".dotm")!=-1){			
			mimeType="application/vnd.ms-word.document.macroEnabled.12";
		}
		else if(fileName.toLowerCase().indexOf(".txt")!=-1){			
			mimeType="text/plain";
		}
		else if(fileName.toLowerCase().indexOf(".xlsx")!=-1){			
			mimeType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		}
		else if(fileName.toLowerCase().indexOf(".xls")!=-1){			
			mimeType="application/vnd.ms-excel";
		}
		else if(fileName.toLowerCase().indexOf(".xslm")!=-1){			
			mimeType="application/vnd.ms-excel.document.macroEnabled.12";
		}
		else if(fileName.toLowerCase().indexOf(".pdf")!=-1){			
			mimeType="application/pdf";
		}
		else if(fileName.toLowerCase().indexOf(".pdfx")!=-1){			
			mimeType="application/x-pdf";
		}
		else if(fileName.toLowerCase().indexOf(".pptx")!=-1){			
			mimeType="application/vnd.openxmlformats-officedocument.presentationml.presentation";
		}
		else if(fileName.toLowerCase().indexOf(".ppt")!=-1){			
			mimeType="application/vnd.ms-powerpoint";
		}
		else if(fileName.toLowerCase().indexOf(".pptm")!=-1){			
			mimeType="application/vnd.ms-powerpoint.document.macroEnabled.12";
		}
		return mimeType;
	}

	/**
	 * Registers an attachment with the attachment provider and copies its
	 * content into the attachment folder.
	 * @param mailId - the mail id.
	 * @param in - the attachment content.
	 * @param attName - the attachment file name.
	 * @param attSize - the attachment size.
	 * @return true if the whole content was saved.
	 */
	public static boolean saveAttachment(String mailId, InputStream in, String attName, int attSize) throws IOException {
		boolean saved = false;
		// Metadata is inserted through the content resolver before any bytes are read, because the
		// provider-generated ID becomes the final file name; on a cancel or a failed read this row
		// stays without a file.
		ContentValues values = new ContentValues();
		values.put("MAILID", mailId);
		values.put("CONTENT_URI", GappAttachmentProvider.BASE_URI.toString());
		values.put("ATT_SIZE", String.valueOf(attSize));
		values.put("ATT_NAME", attName);
		values.put("MIME_TYPE", getMimeType(attName));
		WebViewDisplay.appContext.getContentResolver().insert(GappAttachmentProvider.BASE_URI, values);
		// The new row is found again by mail ID and file name, and moveToFirst picks the first
		// match. The ID column must be present, or getString fails.
		Cursor attCursor = GappAttachmentProvider.queryByMailAndName(mailId, attName);
		attCursor.moveToFirst();
		String attId = attCursor.getString(attCursor.getColumnIndex("ID"));
		attCursor.close();
		// getDatabasePath resolves Attachment.db inside the app's database directory, and
		// attachment files go into a sibling directory named after it plus "_att".
		String dbPath = "/" + WebViewDisplay.appContext.getDatabasePath("Attachment.db");
		File parentDir = new File(dbPath).getParentFile();
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}
		File attDir = new File(dbPath + "_att");
		if (!attDir.exists()) {
			attDir.mkdirs();
		}
		// Bytes go to a temp file first, so an interrupted download never leaves a file under the
		// attachment's ID.
		File tempFile = File.createTempFile("att", null, attDir);
		FileOutputStream out = new FileOutputStream(tempFile);
		byte[] buffer = new byte[4096];
		// Shared progress counter: it is reset for every attachment and grows by the size of each
		// chunk, so another screen can read the running total.
		WebViewDisplay.downloadedBytes = 0;
		while (true) {
			// The read returns -1 only at end of stream, which is the only path that sets saved to
			// true. The input stream is not closed here; the caller owns it.
			int read = in.read(buffer);
			if (-1 == read) {
				saved = true;
				break;
			}
			// Sync was stopped: drop the partial file
			if (EASSync.syncCancelled) {
				tempFile.delete();
				break;
			}
			out.write(buffer, 0, read);
			WebViewDisplay.downloadedBytes += read;
			Message message = new Message();
			message.what = 32;
			// Sends message code 32 to the progress handler once per chunk; a 10,000-byte stream
			// read in 4096-byte chunks sends three.
			ProgressView.progressHandler.sendEmptyMessage(message.what);
		}
		// The output is closed before the rename so all bytes are flushed to the temp file.
		out.close();
		if (saved) {
			// The rename gives the file the provider row's ID; the boolean that renameTo returns
			// is not checked.
			tempFile.renameTo(new File(attDir, attId));
		}
		return saved;
	}
	
	/**
	 * Remove the given email from a folder of the local email table.
	 * @param _context - application context.
	 * @param fldrName - the id of the email.
	 * @param folderName - the folder name.
	 */
	public static void removeFolderEmails(Context _context, String fldrName,String folderName)
	{
		EmailDao db = new EmailDao(_context);
		try{
				// The second argument is a key value, not a folder name: a MAILID for most folders
				// and a local row ID for drafts and outbox.
				String whereClause="MAILID";
				// Drafts and outbox are matched case-insensitively and keyed by the local ID,
				// which loadEmails stores in the TaskData channel.
				if(folderName.equalsIgnoreCase("tab_personal_drafts")|| folderName.equalsIgnoreCase("tab_personal_outbox")){				
					whereClause="ID";
				}
	    
			// Nothing is caught here, so database exceptions reach the caller after the finally
			// block closes the database.
			db.deleteByFields(
					"DB_EAS_LOCAL_EMAIL", whereClause,
					fldrName,"FOLDER_NAME", folderName);
		} finally{
				db.close(); //close the database
		}
	}
	
	
	private static final String EMAIL_PATTERN = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";  
	/**
	 * Returns true for valid e-mail id otherwise false.
	 * @param email - the email id.
	 * @return true if its valid.
	 */
	   
		public static boolean isValidEmail(String email) {  
	        // The pattern is compiled again on every call; a null email throws
	        // NullPointerException from matcher.
	        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(EMAIL_PATTERN);  
	        java.util.regex.Matcher matcher = pattern.matcher(email);  
	        // Because the pattern is anchored with ^ and $, find() accepts only a full-string
	        // match, like matches().
	        return matcher.find();  
	    }  	
		
		/**
		 * Loads the emails of the given tab or local folder.
		 * @param path - the sort column.
		 * @param ca - the tab or local folder name.
		 * @return the emails.
		 */
		public static TaskData[] loadEmails(Context _context,String path,String ca){
			// loadEmails starts here. For the inbox and server tabs it first trims the table, then
			// queries again sorted by path. Any other name reads the local email table by folder
			// name. Each row becomes one TaskData.
			EmailDao emailDao = new EmailDao(_context);
			Cursor tempCursor = null;
			TaskData[] mails = null;
			try{
				try {
					// A cipher failure is only printed, and loading continues.
					SyncSchedules.initCipher();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This first query always sorts by DATE, whatever path is, so the trim below
				// counts back from the last row in date order.
				if (ca.equals("tab_inbox")) {
					tempCursor = emailDao.queryEmails("Inbox",
							"DATE");
				} else if (ca.equals("tab_server")) {
					tempCursor = emailDao.queryEmails("SFolders",
							"DATE");		
				}

				// Keep only the newest 100 emails
				if (ca.equals("tab_inbox") || ca.equals("tab_server")) {
					// Only the two server-backed tabs reach here, so tempCursor is non-null; any
					// other ca skips the trim.
					int totalEmails = tempCursor.getCount();
					if (totalEmails > 100) {
						int range = totalEmails - 100;
						// Walks back from the last row and passes count minus 100 MAILIDs to
						// updateRow. With 130 rows, range starts at 30, is decremented before each
						// row, and the loop stops once it reaches 0, after exactly 30 rows.
						if (tempCursor.moveToLast()) {
							do {
								range--;
								emailDao
										.updateRow(
												"DB_EAS_EMAIL",
												"MAILID",
												tempCursor
														.getString(tempCursor
																.getColumnIndexOrThrow("MAILID")));
							} while (range != 0 && tempCursor.moveToPrevious());
						}

					}
					tempCursor.close();
					tempCursor = null;
				}

				// The second query uses the caller's sort column, which is why the cursor is
				// opened again after trimming.
				if (ca.equals("tab_inbox")) {
					tempCursor = emailDao.queryEmails("Inbox",
							path);

				} else if (ca.equals("tab_server")) {
					tempCursor = emailDao.queryEmails("SFolders",
							path);
				} else {
					String emailBoxPath = ca;
					// The generic "tab_personal" tab is replaced by the folder chosen in
					// EmailExpList, but only if that static value is non-empty.
					if ((ca.equals("tab_personal"))
							&& (EmailExpList.currentFolder != null)
							&& (EmailExpList.currentFolder.length() > 0))
						emailBoxPath = EmailExpList.currentFolder;
					tempCursor = emailDao
							.queryRowsByColumn(
									"DB_EAS_LOCAL_EMAIL",
									"FOLDER_NAME", emailBoxPath);
				}
				
                String logMsg = "Count "+tempCursor.getCount();
				logMsg+=ca;
			
				/**
				 * Initialize the MailTaskData array with the row count.
				 */
				mails = new TaskData[tempCursor.getCount()];
				
				// index follows the cursor position, and the array is sized to getCount(), so each
				// row fills exactly one slot.
				int index = 0;
				if (tempCursor.moveToFirst()) {
					do {
						mails[index] = new TaskData();	
						mails[index].setAllDayEvent(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("ALLDAY_EVENT")));
						mails[index].setTruncated(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("TRUNCATED")));
						mails[index].setDataSize(tempCursor.getInt(tempCursor
								.getColumnIndexOrThrow("MAIL_SIZE")));
						mails[index].setAttachmentDetails(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("ATT_DETAILS")));
						mails[index].setBody(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("sBODY")));
						mails[index].setCc(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("sCC")));
						mails[index].setFolderId(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("COLLECTIONID")));
						mails[index].setModifiedTime(tempCursor.getLong(tempCursor
								.getColumnIndexOrThrow("DATE")));
						mails[index].setDsKey(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("DSKEY")));
						mails[index].setEndTime(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("END_TIME")));
						mails[index].setFrom(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("sFROM")));
						mails[index].setFromSearch(tempCursor.getInt(tempCursor
								.getColumnIndexOrThrow("FROM_SEARCH")));
						mails[index].setIntendedBusyStatus(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("INTD_BUSY_STATUS")));
						mails[index].setLocation(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("LOCATION")));
						mails[index].setMessageClass(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("MAIL_CLASS")));
						mails[index].setServerId(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("MAILID")));
						mails[index].setImportance(tempCursor.getInt(tempCursor
								.getColumnIndexOrThrow("PRIORITY")));
						mails[index].setOrganizer(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("ORGANIZER")));
						mails[index].setPlainCheck(tempCursor.getInt(tempCursor
								.getColumnIndexOrThrow("PLAIN_CHECK")));
						mails[index].setPlainText(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("PLAIN_TEXT")));
						mails[index].setReadStatus(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("READ_STATUS")));
						mails[index].setGlobalObjectId(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("GLOBAL_OBJ_ID")));
						mails[index].setRecurDayInMonth(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RECURSIVE_DAYMONTH")));
						mails[index].setRecurDayOfWeek(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RECURSIVE_DAYWEEK")));
						mails[index].setRecurInterval(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RECURSIVE_INTERVAL")));
						mails[index].setRecurMonth(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RECURSIVE_MONTHYEAR")));
						mails[index].setRecurOccurrence(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RECURSIVE_OCCUR")));
						mails[index].setRecurType(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RECURSIVE_TYPE")));
						mails[index].setRecurUntil(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RECURSIVE_UNTIL")));
						mails[index].setRecurInstance(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RECURSIVE_WEEKMONTH")));
						mails[index].setReminderTime(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("REMINDER")));
						mails[index].setResponseRequested(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("RESPONSE_REQUESTED")));
						mails[index].setSensitivity(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("SENSITIVITY")));
						mails[index].setSignature(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("SIGNATURE")));
						mails[index].setStartTime(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("START_TIME")));
						mails[index].setSubject(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("sSUBJECT")));
						mails[index].setTzName(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("TIMEZONE")));
						mails[index].setTo(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("sTO")));
						mails[index].setTypeOfSend(tempCursor.getShort(tempCursor
								.getColumnIndexOrThrow("TYPEOFSEND")));
						mails[index].setBcc(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("sBCC")));
						mails[index].setFolderName(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("FOLDER_NAME")));
						
						mails[index].setFlag(tempCursor.getInt(tempCursor
								.getColumnIndexOrThrow("FLAG")));
						
						// Only local-table rows have an ID column; it is kept in the channel field
						// so later updates and deletes can target that exact local row.
						if(!(ca.equalsIgnoreCase("tab_inbox")|| ca.equalsIgnoreCase("tab_server")))
						{
						    logMsg+= "mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow(ID)) "+tempCursor.getString(tempCursor.getColumnIndexOrThrow("ID"));
							mails[index].setChannel(tempCursor.getString(tempCursor
								.getColumnIndexOrThrow("ID")));
						}
						// Only outbox rows get their stored COMMAND; for every other folder the
						// command stays unset.
						if(ca.trim().equals("tab_personal_outbox")){
							mails[index].setCommand(tempCursor.getString(tempCursor
									.getColumnIndexOrThrow("COMMAND")));
						}
						index++;
					} while (tempCursor.moveToNext());
				}
				tempCursor.close();
				tempCursor = null;
				
				// When sorting by subject, the database order is replaced by an in-memory
				// insertion sort using TaskDataComparator.
				if(path.equalsIgnoreCase("sSUBJECT")){	
					//Sorting the array based on subject
					InsertionSorter.sort(mails,new TaskDataComparator());
				}
				
		   						
			} catch (IllegalArgumentException e) {
				// Missing column: return what was loaded so far
			} finally {
				// The database is closed and the cipher released whether loading finished or
				// stopped on a missing column.
				emailDao.close(); // close the database
				try {
					SyncSchedules.releaseCipher();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mails;
		}
		
		/**
		 * Utility function to parse a yyyyMMdd'T'HHmmss string to a long value.
		 * @param date - the given date string.
		 * @return - the value.
		 */
	    public static long parseTimestamp(String date){
			
			// Calendar.getInstance uses the device's default time zone, so the same string gives
			// different millis on devices set to different zones.
			Calendar cal = Calendar.getInstance();
	        cal.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
	        // Positions: 0-3 year, 4-5 month, 6-7 day, index 8 is the literal T and is skipped,
	        // 9-10 hour, 11-12 minute, 13-14 second. Calendar months start at 0, hence the minus
	        // one.
	        cal.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
	        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
	        // A string shorter than 15 characters throws StringIndexOutOfBoundsException, and
	        // non-digits throw NumberFormatException; neither is caught.
	        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(9, 11)));
	        cal.set(Calendar.MINUTE, Integer.parseInt(date.substring(11, 13)));
	        cal.set(Calendar.SECOND, Integer.parseInt(date.substring(13, 15))); 
	        cal.set(Calendar.MILLISECOND, Integer.parseInt(date.substring(13, 15)));
	        
			return cal.getTimeInMillis();
			
				    
		}
	    
	    /**
	     * Adds the email to the deleted items and removes its read status row.
	     */
	    public static void deleteEmail(Context _context, TaskData email) {
	    	EmailDao db = new EmailDao(_context);
	    	try {
	    		String[] whereClauses = { "MAILID" };
	    		String[] whereVals = { email.getServerId() };
	    		// The server ID is recorded in deleted items even if no read-status row exists.
	    		db.insertRow(
	    				"DB_EAS_DELETEDITEMS", whereClauses,
	    				whereVals);
	    		// The read-status row is passed to updateRow only if countRows finds at least one
	    		// row for this MAILID.
	    		if (db.countRows("DB_EAS_READSTATUS", "MAILID", email.getServerId())>0) db.updateRow("DB_EAS_READSTATUS", "MAILID", email.getServerId());
	    	}	 catch(Exception e) {
	    		e.printStackTrace();
	    	} 	finally {
	    		db.close(); // close the database
	    	}
	    }
		public static void storeLocalEmail(Context _context,TaskData mail,
				String folderLocalName, String ci) throws NoSuchAlgorithmException, NoSuchPaddingException{
			// Unlike insertLocalEmailIfAbsent, there is no duplicate check, so repeated calls add
			// repeated rows. Exceptions reach the caller after cleanup.
			EmailDao db = new EmailDao(_context);
			try {
				SyncSchedules.initCipher();
				mail.setFolderName(folderLocalName); // Setting the folder name
				db.insertEmailWithCommand("DB_EAS_LOCAL_EMAIL", mail, ci);
			} finally {
				db.close(); // close the database
				SyncSchedules.releaseCipher();
			}
		}
		
		public static void clearLocalEmails(Context context, String fldrName){
			EmailDao db = new EmailDao(context);
			try{
				// Same folder-wide call on DB_EAS_LOCAL_EMAIL as clearLocalFolder, but the
				// deleted-items table is left alone.
				db.updateRow("DB_EAS_LOCAL_EMAIL", "FOLDER_NAME", fldrName);
			} catch(Exception e) {
				e.printStackTrace();
			} finally{
				db.close(); // close the database
			}
		}
		public static TaskLabels[] loadFolders(Context _context) {
			EmailDao db = new EmailDao(_context);
			TaskLabels []userFolders = null;
			try {
				int tempPos=0;
				try {
				Cursor folderLabelCursor = db.queryTable("DB_EAS_FOLDERS");
				
				int fldrCount = folderLabelCursor.getCount();
				// One slot is kept back for the root Inbox, which the loop skips. With 5 rows
				// including the root Inbox, 4 folders are returned. With 0 or 1 rows, the array
				// equals the row count.
				if(fldrCount>1)
				{
				 userFolders = new TaskLabels[folderLabelCursor.getCount()-1];
				}
				else
				{
					userFolders = new TaskLabels[folderLabelCursor.getCount()];
				}
				
				if (folderLabelCursor.moveToFirst()) {
					do {
						// The root Inbox is left out
						if((folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("PARENTID")).trim().equals("0"))&&folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("FOLDER_NAME")).trim().equals("Inbox"))
						{
							// In a do-while, continue jumps to the moveToNext() condition, so the
							// cursor still advances past the skipped Inbox.
							continue;
						}
						// Fields: first is SERVERID, second PARENTID, third TYPE, fourth
						// FOLDER_NAME. A query failure is printed and returns null, or a partly
						// filled array.
						userFolders[tempPos] = new TaskLabels();
						userFolders[tempPos].setFourth(folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("FOLDER_NAME")));
						userFolders[tempPos].setSecond(folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("PARENTID")));
						userFolders[tempPos].setFirst(folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("SERVERID")));						
						userFolders[tempPos].setThird(folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("TYPE")));

						tempPos++;
					} while (folderLabelCursor.moveToNext());
				}				
				folderLabelCursor.close();
				folderLabelCursor = null;
				} catch (Exception emEx) {
					emEx.printStackTrace();
				}				
	
			} finally {
				db.close(); //close the database
				
			}
			return userFolders;
		}
		public static TaskLabels loadInboxFolder(Context _context) {
			EmailDao db = new EmailDao(_context);
			TaskLabels inboxFolder = null;
			inboxFolder = new TaskLabels();
			try {
				int tempPos=0;
				try {
					// A TaskLabels is always returned. Its fields stay unset when no row has
					// PARENTID "0" and name "Inbox". If several rows match, the last one wins.
					Cursor folderLabelCursor = db.queryTable("DB_EAS_FOLDERS");				
					if (folderLabelCursor.moveToFirst()) {
						do {
							if((folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("PARENTID")).trim().equals("0"))&&folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("FOLDER_NAME")).trim().equals("Inbox"))
							{
								
								inboxFolder.setFourth(folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("FOLDER_NAME")));
								inboxFolder.setSecond(folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("PARENTID")));
								inboxFolder.setFirst(folderLabelCursor.getString(folderLabelCursor.getColumnIndexOrThrow("SERVERID")));						
								// The type holds the row position of the Inbox
								inboxFolder.setThird(tempPos+"");
							}
	
	
							// Counts every row, matched or not, so the stored position is the
							// Inbox's zero-based cursor index. As the third of 5 rows, it gets
							// "2".
							tempPos++;
						} while (folderLabelCursor.moveToNext());
					}



				folderLabelCursor.close();
				folderLabelCursor = null;
				} catch (Exception emEx) {
					emEx.printStackTrace();
				}

			} finally {
				db.close(); //close the database

			}
			return inboxFolder;
		}
		
		public static int countUnreadInbox(Context _context){
			int count = 0;
			EmailDao db = new EmailDao(_context);
			Cursor unread = null;
			try {
				// Unread selection is done by queryUnreadInbox; this method returns only the row
				// count, or 0 if the query throws.
				unread = db.queryUnreadInbox();
				count = unread.getCount();
			} catch(Exception e) {
				e.printStackTrace();
			} finally{
				if(unread != null)
					unread.close();
				db.close();
			}
			return count;
		}
		public static void updateLocalEmailById(Context context, TaskData trashedEmail)
		{
			EmailDao db = new EmailDao(context);
			try {
				SyncSchedules.initCipher();
				// The local row is chosen by the ID kept in the channel, escaped and quoted as a
				// SQL literal. A null channel becomes the text 'null' and matches no numeric ID.
				db
				.insertEmailRecord(
						"DB_EAS_LOCAL_EMAIL",
						trashedEmail, "ID = "
								+ DatabaseUtils.sqlEscapeString(String.valueOf(trashedEmail.getChannel())));
			} catch(Exception e)
			{
				e.printStackTrace();
			}finally{
				  db.close(); //close the database
				 SyncSchedules.releaseCipher();
			 	}
		}
		public static int countInFolder(Context _context, String folderName, String searchvalue){
			EmailDao db = new EmailDao(_context);
			try
			{
				// The first argument is used as the table name and searchvalue as the FOLDER_NAME.
				// The finally block closes the database after the count is computed, and any
				// failure returns 0.
				return db.countRows(folderName, "FOLDER_NAME", searchvalue );
			}catch(Exception e)
			{
				e.printStackTrace();
				return 0;
			}finally{
				 db.close(); //close the database
			}
		}
		public static void updateReadFlag(Context context, TaskData email)
		{
			EmailDao db = new EmailDao(context);
			try {
				// FLAG mirrors the read-status logic of toggleReadStatus: update the read-status
				// row if one exists, otherwise insert one, and copy the same values to
				// DB_EAS_EMAIL.
				if(db.countRows(
						"DB_EAS_READSTATUS", "MAILID",
						email.getServerId() )>0)
				{
					String[] columns = {"FLAG"};
					String[] values = {String.valueOf(email.getFlag())};
					// The read-status table and the email table get the same FLAG value under the
					// same MAILID.
					db.updateInTransaction("MAILID", email.getServerId(), "DB_EAS_READSTATUS", columns, values);
					if (email.getFlag() == 0) {
						values[0] = String.valueOf(0);
					}
					db.updateInTransaction("MAILID", email.getServerId(), "DB_EAS_EMAIL", columns, values);
				}				
				else
				{
					String colVal[] = { "MAILID","FLAG" };
					String val[] = { email.getServerId(),
							String.valueOf(email.getFlag()) };
					if (email.getFlag() == 0) {
						val[1] = String.valueOf(0);
					}
					// A new read-status row holds only MAILID and FLAG, so its READ_STATUS column
					// is left for the database default.
					db.insertRow("DB_EAS_READSTATUS", colVal, val);
					db.updateInTransaction("MAILID",
							email.getServerId(), "DB_EAS_EMAIL",
								colVal, val);
				}
			} catch(Exception ex)
			{
				ex.printStackTrace();
				
			}finally{
			 	 db.close(); //close the database
		}
		}
	
	
}
