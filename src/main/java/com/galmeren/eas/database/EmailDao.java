/*
 * Manages the EAS mail tables: it creates the schema for synced mail, read status, deleted items,
 * folders, locally kept mail and quick messages, and seeds the quick messages from app resources.
 * It also turns a TaskData into matching column-name and column-value arrays. Those arrays go to
 * EasDatabase's insertRow for a new row, or to updateRows for rows picked by a where clause. The
 * three mapping methods share the static columnNames and columnValues arrays, so each one fills
 * and passes them while holding the lock on EmailDao.class. The other public methods forward their
 * arguments unchanged to inherited helpers, and createTables has to run before any of these tables
 * can be written.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.sync.TaskData;
import com.galmeren.gapp.ui.activity.R;

/**
 * This file is contains the data which are used for EAS protocol.
 * 
 * @category eas
 */
public final class EmailDao extends EasDatabase {

	/**
	 * Both arrays are static and rebuilt by every insert method, so all instances share them; the
	 * insert methods fill them and pass them to insertRow or updateRows while holding the
	 * EmailDao class lock.
	 */
	static String[] columnNames = null;
	/**
	 * Filled at the same indices as columnNames: entry i is the value for column i, and numeric
	 * TaskData fields are stored as their String.valueOf text.
	 */
	static String[] columnValues = null;
	/**
	 * Holds the string array read from R.array.quick_messages during createTables; its entries
	 * become the QUICK_MESSAGES_NAME values of the seeded rows.
	 */
	private static String[] quickMessages = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            to refer present activity
	 */
	public EmailDao(Context context) {
		// All database access goes through the EasDatabase helpers that this constructor sets up
		// with the given context.
		super(context);
	}

	/**
	 * get records from DB.
	 * 
	 * @param strTableName
	 *            refer table name
	 * 
	 * @return integer
	 */
	public final int countEmails(String strTableName) {
		// Returns whatever countAll gives for the table, with no filtering by folder or column.
		return countAll(strTableName);
	}

	/**
	 * get records from DB.
	 * 
	 * @param strTableName
	 *            refer table name
	 * @param columnName
	 *            refer column name
	 * 
	 * @return cursor
	 */
	
	public final Cursor queryEmails(String strTableName, String columnName) {
		// Both arguments are handed to queryEmailsInFolder as they are, and the caller owns the
		// returned cursor and must close it.
		return queryEmailsInFolder(strTableName, columnName);
	}

	/**
	 * @see clearTables method is used to clear all tables in database
	 */
	public final void clearTables() {
		// Empties six tables in a fixed order; the sync key table that SyncKeyDao creates is not
		// cleared here.
		clearTable("DB_EAS_EMAIL");
		clearTable("DB_EAS_READSTATUS");
		clearTable("DB_EAS_DELETEDITEMS");
		clearTable("DB_EAS_FOLDERS");
		clearTable("DB_EAS_LOCAL_EMAIL");
		clearTable("DB_EAS_QUICK_MESSAGES");
	}

	/**
	 * @see createTables method is used to create all tables in database
	 */
	public final void createTables(Context context) {
		try {
			// Synced mail table; DB_EAS_LOCAL_EMAIL below repeats its columns and adds a leading
			// ID and a trailing COMMAND.
			execSql("create table DB_EAS_EMAIL(MAILID TEXT,DATE INTEGER(5),"
					+ "sFROM TEXT,sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT,"
					+ " sBODY TEXT, READ_STATUS TEXT, MAIL_CLASS TEXT, ATT_DETAILS"
					+ " TEXT, TRUNCATED TEXT, MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT,"
					+ " START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT, LOCATION"
					+ " TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY "
					+ "TEXT, INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT,"
					+ " REMINDER TEXT, COLLECTIONID TEXT, TYPEOFSEND INTEGER(1), DSKEY TEXT,"
					+ " PRIORITY INTEGER(1), FROM_SEARCH TEXT, RECURSIVE_TYPE TEXT,"
					+ " RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, "
					+ "RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, "
					+ "RECURSIVE_UNTIL TEXT, SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), " +
							"FOLDER_NAME TEXT, FLAG INTEGER(2))");
			// Read state and flag are stored per MAILID here, in a table separate from the mail
			// rows themselves.
			execSql("create table DB_EAS_READSTATUS(MAILID TEXT, READ_STATUS TEXT, FLAG INTEGER(2))");
			execSql("create table DB_EAS_DELETEDITEMS(MAILID TEXT)");
			execSql("create table DB_EAS_FOLDERS(PARENTID TEXT,SERVERID TEXT,"
					+ "FOLDER_NAME TEXT,TYPE TEXT)");

			// This table has the same columns as DB_EAS_EMAIL plus ID and COMMAND, which
			// insertEmailWithCommand fills; a column added to one mail table must be added to the
			// matching name arrays as well.
			execSql("create table DB_EAS_LOCAL_EMAIL" +
					"(ID INTEGER,"
					+ "MAILID TEXT,DATE INTEGER(5),"
					+ "sFROM TEXT,sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT,"
					+ " sBODY TEXT, READ_STATUS TEXT, MAIL_CLASS TEXT, ATT_DETAILS"
					+ " TEXT, TRUNCATED TEXT, MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT,"
					+ " START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT, LOCATION"
					+ " TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY "
					+ "TEXT, INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT,"
					+ " REMINDER TEXT, COLLECTIONID TEXT, TYPEOFSEND INTEGER(1), DSKEY TEXT,"
					+ " PRIORITY INTEGER(1), FROM_SEARCH TEXT, RECURSIVE_TYPE TEXT,"
					+ " RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, "
					+ "RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, "
					+ "RECURSIVE_UNTIL TEXT, SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), " +
					"FOLDER_NAME TEXT, FLAG INTEGER(2), COMMAND TEXT)");
			// Each quick message row stores an ID and a name; the ID is the message's index in the
			// resource array, written as text.
			execSql("create table DB_EAS_QUICK_MESSAGES(ID INTEGER(2), QUICK_MESSAGES_NAME TEXT)");

		} catch (Exception e) {
			// If any create statement throws, the method returns at once, so the later tables are
			// not created and no quick messages are seeded.
			e.printStackTrace();
			return;
		}
		try {
			// Each row pairs ID with QUICK_MESSAGES_NAME, in the same order as the two slots of
			// value.
			String[] columnName = { "ID", "QUICK_MESSAGES_NAME" };
			// One value array is reused across iterations, so insertRow must read it before the
			// next pass overwrites it.
			String[] value = new String[2];
			// A failure here, or in any insert of the loop, ends seeding silently because the
			// catch below is empty, and rows already written stay in the table.
			quickMessages = context.getResources().getStringArray(R.array.quick_messages);
			for (int i = 0; i < quickMessages.length; i++) {
				// The loop index becomes the ID, so three resource strings a, b, c become the rows
				// (0,a), (1,b) and (2,c).
				value[0] = new StringBuilder().append(i).toString();
				value[1] = quickMessages[i];
				insertRow("DB_EAS_QUICK_MESSAGES", columnName, value);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Writes one TaskData as a new row; 42 columns are set, sBCC and ID are not, so those columns
	 * stay unset in the new row.
	 */
	public final void insertEmail(String strTableName, TaskData rowSet) {
		// The lock is on the class, not on this instance, because columnNames and columnValues are
		// static and every EmailDao shares them; an instance lock would let two DAOs overwrite
		// each other's arrays before insertRow reads them.
		synchronized (EmailDao.class) {
		
		// Fresh arrays are made on every call, and their size has to equal the number of names set
		// below; insertRow receives both arrays as they are.
		columnNames = new String[42];
		columnValues = new String[42];
		// The order of names here does not follow the table's column order, because each value is
		// matched to its name only by sharing the same index.
		columnNames[0] = "MAILID";
		columnNames[1] = "DATE";
		columnNames[2] = "sFROM";
		columnNames[3] = "sTO";
		columnNames[4] = "sCC";
		columnNames[5] = "sSUBJECT";
		columnNames[6] = "sBODY";
		columnNames[7] = "READ_STATUS";
		columnNames[8] = "MAIL_CLASS";
		columnNames[9] = "ATT_DETAILS";
		columnNames[10] = "TRUNCATED";
		columnNames[11] = "ALLDAY_EVENT";
		columnNames[12] = "START_TIME";
		columnNames[13] = "END_TIME";
		columnNames[14] = "INSTANCE_TYPE";
		columnNames[15] = "LOCATION";
		columnNames[16] = "ORGANIZER";
		columnNames[17] = "RESPONSE_REQUESTED";
		columnNames[18] = "SENSITIVITY";
		columnNames[19] = "INTD_BUSY_STATUS";
		columnNames[20] = "TIMEZONE";
		columnNames[21] = "REMINDER";
		columnNames[22] = "COLLECTIONID";
		columnNames[23] = "TYPEOFSEND";
		columnNames[24] = "DSKEY";
		columnNames[25] = "PRIORITY";
		columnNames[26] = "FROM_SEARCH";
		columnNames[27] = "RECURSIVE_TYPE";
		columnNames[28] = "RECURSIVE_INTERVAL";
		columnNames[29] = "RECURSIVE_OCCUR";
		columnNames[30] = "RECURSIVE_DAYWEEK";
		columnNames[31] = "RECURSIVE_DAYMONTH";
		columnNames[32] = "RECURSIVE_WEEKMONTH";
		columnNames[33] = "RECURSIVE_MONTHYEAR";
		columnNames[34] = "RECURSIVE_UNTIL";
		columnNames[35] = "SIGNATURE";
		columnNames[36] = "PLAIN_TEXT";
		columnNames[37] = "PLAIN_CHECK";
		columnNames[38] = "FOLDER_NAME";
		columnNames[39] = "GLOBAL_OBJ_ID";
		columnNames[40] = "MAIL_SIZE";
		columnNames[41] = "FLAG";
		columnValues[0] = rowSet.getServerId();
		// The modification time is stored as the decimal text of its number, which fits the
		// INTEGER DATE column.
		columnValues[1] = String.valueOf(rowSet.getModifiedTime());
		columnValues[2] = rowSet.getFrom();
		columnValues[3] = rowSet.getTo();
		columnValues[4] = rowSet.getCc();
		columnValues[5] = rowSet.getSubject();
		columnValues[6] = rowSet.getBody();
		columnValues[7] = rowSet.getReadStatus();
		columnValues[8] = rowSet.getMessageClass();
		columnValues[9] = rowSet.getAttachmentDetails();
		columnValues[10] = rowSet.getTruncated();
		columnValues[11] = rowSet.getAllDayEvent();
		columnValues[12] = rowSet.getStartTime();
		columnValues[13] = rowSet.getEndTime();
		columnValues[14] = rowSet.getInstanceType();
		columnValues[15] = rowSet.getLocation();
		columnValues[16] = rowSet.getOrganizer();
		columnValues[17] = rowSet.getResponseRequested();
		columnValues[18] = rowSet.getSensitivity();
		columnValues[19] = rowSet.getIntendedBusyStatus();
		columnValues[20] = rowSet.getTzName();
		columnValues[21] = rowSet.getReminderTime();
		// COLLECTIONID is filled from the TaskData folder id, while FOLDER_NAME at index 38 holds
		// the folder's name.
		columnValues[22] = rowSet.getFolderId();
		columnValues[23] = String.valueOf(rowSet.getTypeOfSend());
		columnValues[24] = rowSet.getDsKey();
		columnValues[25] = String.valueOf(rowSet.getImportance());
		columnValues[26] = String.valueOf(rowSet.getFromSearch());
		columnValues[27] = rowSet.getRecurType();
		columnValues[28] = rowSet.getRecurInterval();
		columnValues[29] = rowSet.getRecurOccurrence();
		columnValues[30] = rowSet.getRecurDayOfWeek();
		columnValues[31] = rowSet.getRecurDayInMonth();
		columnValues[32] = rowSet.getRecurInstance();
		columnValues[33] = rowSet.getRecurMonth();
		columnValues[34] = rowSet.getRecurUntil();
		columnValues[35] = rowSet.getSignature();
		columnValues[36] = rowSet.getPlainText();
		columnValues[37] = String.valueOf(rowSet.getPlainCheck());
		columnValues[38] = rowSet.getFolderName();
		columnValues[39] = rowSet.getGlobalObjectId();
		columnValues[40] = String.valueOf(rowSet.getDataSize());
		columnValues[41] = String.valueOf(rowSet.getFlag());
		// insertRow takes the table name from the caller, so the same mapping can be written to
		// either mail table.
		insertRow(strTableName, columnNames, columnValues);
		}
	}

	/**
	 * Same mapping as insertEmail, but it adds sBCC, a computed ID and the caller's COMMAND, and
	 * leaves FLAG out; the target table has to contain ID and COMMAND columns, as
	 * DB_EAS_LOCAL_EMAIL does.
	 */
	public final void insertEmailWithCommand(String strTableName, TaskData rowSet, String sCommand) {
		synchronized (EmailDao.class) {
		
		// Sized 44 for the 40 shared fields plus sBCC, ID, MAIL_SIZE and COMMAND, with indices 40
		// to 43 kept in step with the values set further down.
		columnNames = new String[44];
		columnValues = new String[44];
		columnNames[0] = "MAILID";
		columnNames[1] = "DATE";
		columnNames[2] = "sFROM";
		columnNames[3] = "sTO";
		columnNames[4] = "sCC";
		columnNames[5] = "sSUBJECT";
		columnNames[6] = "sBODY";
		columnNames[7] = "READ_STATUS";
		columnNames[8] = "MAIL_CLASS";
		columnNames[9] = "ATT_DETAILS";
		columnNames[10] = "TRUNCATED";
		columnNames[11] = "ALLDAY_EVENT";
		columnNames[12] = "START_TIME";
		columnNames[13] = "END_TIME";
		columnNames[14] = "INSTANCE_TYPE";
		columnNames[15] = "LOCATION";
		columnNames[16] = "ORGANIZER";
		columnNames[17] = "RESPONSE_REQUESTED";
		columnNames[18] = "SENSITIVITY";
		columnNames[19] = "INTD_BUSY_STATUS";
		columnNames[20] = "TIMEZONE";
		columnNames[21] = "REMINDER";
		columnNames[22] = "COLLECTIONID";
		columnNames[23] = "TYPEOFSEND";
		columnNames[24] = "DSKEY";
		columnNames[25] = "PRIORITY";
		columnNames[26] = "FROM_SEARCH";
		columnNames[27] = "RECURSIVE_TYPE";
		columnNames[28] = "RECURSIVE_INTERVAL";
		columnNames[29] = "RECURSIVE_OCCUR";
		columnNames[30] = "RECURSIVE_DAYWEEK";
		columnNames[31] = "RECURSIVE_DAYMONTH";
		columnNames[32] = "RECURSIVE_WEEKMONTH";
		columnNames[33] = "RECURSIVE_MONTHYEAR";
		columnNames[34] = "RECURSIVE_UNTIL";
		columnNames[35] = "SIGNATURE";
		columnNames[36] = "PLAIN_TEXT";
		columnNames[37] = "PLAIN_CHECK";
		columnNames[38] = "FOLDER_NAME";
		columnNames[39] = "GLOBAL_OBJ_ID";
		columnNames[40] = "sBCC";
		columnNames[41] = "ID";
		columnNames[42] = "MAIL_SIZE";
		columnNames[43] = "COMMAND";
		columnValues[0] = rowSet.getServerId();
		columnValues[1] = String.valueOf(rowSet.getModifiedTime());
		columnValues[2] = rowSet.getFrom();
		columnValues[3] = rowSet.getTo();
		columnValues[4] = rowSet.getCc();
		columnValues[5] = rowSet.getSubject();
		columnValues[6] = rowSet.getBody();
		columnValues[7] = rowSet.getReadStatus();
		columnValues[8] = rowSet.getMessageClass();
		columnValues[9] = rowSet.getAttachmentDetails();
		columnValues[10] = rowSet.getTruncated();
		columnValues[11] = rowSet.getAllDayEvent();
		columnValues[12] = rowSet.getStartTime();
		columnValues[13] = rowSet.getEndTime();
		columnValues[14] = rowSet.getInstanceType();
		columnValues[15] = rowSet.getLocation();
		columnValues[16] = rowSet.getOrganizer();
		columnValues[17] = rowSet.getResponseRequested();
		columnValues[18] = rowSet.getSensitivity();
		columnValues[19] = rowSet.getIntendedBusyStatus();
		columnValues[20] = rowSet.getTzName();
		columnValues[21] = rowSet.getReminderTime();
		columnValues[22] = rowSet.getFolderId();
		columnValues[23] = String.valueOf(rowSet.getTypeOfSend());
		columnValues[24] = rowSet.getDsKey();
		columnValues[25] = String.valueOf(rowSet.getImportance());
		columnValues[26] = String.valueOf(rowSet.getFromSearch());
		columnValues[27] = rowSet.getRecurType();
		columnValues[28] = rowSet.getRecurInterval();
		columnValues[29] = rowSet.getRecurOccurrence();
		columnValues[30] = rowSet.getRecurDayOfWeek();
		columnValues[31] = rowSet.getRecurDayInMonth();
		columnValues[32] = rowSet.getRecurInstance();
		columnValues[33] = rowSet.getRecurMonth();
		columnValues[34] = rowSet.getRecurUntil();
		columnValues[35] = rowSet.getSignature();
		columnValues[36] = rowSet.getPlainText();
		columnValues[37] = String.valueOf(rowSet.getPlainCheck());
		columnValues[38] = rowSet.getFolderName();
		columnValues[39] = rowSet.getGlobalObjectId();
		columnValues[40] = rowSet.getBcc();
		// drafts and outbox rows get the next local ID of their folder
		int length = 0;
		// The folder name must not be null here, because equalsIgnoreCase is called on it; only
		// the two named folders, matched without regard to case, get a computed ID.
		if (rowSet.getFolderName().equalsIgnoreCase("tab_personal_drafts") || rowSet.getFolderName().equalsIgnoreCase("tab_personal_outbox")) {
			// The next ID is one more than what maxEmailId returns for this folder; for example, a
			// result of 4 gives this row an ID of 5.
			length = maxEmailId(rowSet.getFolderName());
			length++;
		}
		// Rows in any other folder are stored with ID 0, so IDs are numbered only inside the
		// drafts and outbox folders.
		columnValues[41] = new StringBuilder().append(length).toString();
		columnValues[42] = String.valueOf(rowSet.getDataSize());
		// The command string is stored exactly as given, with no check of its value.
		columnValues[43] = sCommand;
		insertRow(strTableName, columnNames, columnValues);
		}
	}

	/**
	 * @see updateRow method deletes the rows whose column equals the value
	 * @param strTableName
	 *            refer table name
	 * @param strColname
	 *            refer column name
	 * @param strValue
	 *            refer value
	 */
	public final void updateRow(String strTableName, String strColname, String strValue) {
		// Despite the name, this deletes rows: deleteByField removes every row in which the column
		// equals the value, and nothing is updated.
		deleteByField(strTableName, strColname, strValue);
	}
	/**
	 * Counts the rows matching the given arguments.
	 * 
	 * @return integer
	 */
	public final int countRows(String adId, String strTableName, String collectionId) {
		// The arguments are passed to the inherited countRows unchanged and in the same order.
		return super.countRows(adId, strTableName, collectionId);
	}

	/**
	 * @see insertRow method updates the rows that match the where clause
	 * @param strTableName
	 *            refer table name
	 * @param columnNames
	 *            refer column name
	 * @param columnValues
	 *            refer column values
	 * @param whereClause
	 *            refer where clause
	 */
	public final void insertRow(String strTableName, String[] columnNames, String[] columnValues, String whereClause) {
		// This four-argument overload writes through updateRows, so only rows matching the where
		// clause change and no new row is added.
		updateRows(strTableName, columnNames, columnValues, whereClause);
	}

	/**
	 * Deletes the rows that match both column/value pairs.
	 * 
	 * @param strTableName
	 *            refer table name
	 * @param columnName
	 *            refer column name
	 * @param columnValue
	 *            refer column value
	 * @param strColName1
	 *            refer column name
	 * @param columnValue1
	 *            refer column value
	 */
	
	public final void replaceRow(String strTableName, String columnName, String columnValue, String strColName1,
			String columnValue1) {
		// Rows are removed only when both column/value pairs match, and nothing is inserted
		// afterwards.
		deleteByFields(strTableName, columnName, columnValue, strColName1, columnValue1);
	}

	
	public final int countMatchingRows(String strTableName, String columnName, String columnValue, String strColName1,
			String columnValue1) {
		// Counts the rows in which both column/value pairs match, using the inherited helper.
		return super.countMatchingRows(strTableName, columnName, columnValue, strColName1, columnValue1);
	}

	/**
	 * Unlike insertEmail, this writes through updateRows with the given clause. MAIL_SIZE is not
	 * written.
	 */
	public final void insertEmailRecord(String strTableName, TaskData rowSet, String commant) {
		// The class lock keeps other mapping methods from replacing the shared arrays before
		// updateRows reads them; the third argument is passed on as the where clause.
		synchronized (EmailDao.class) {
		
		// There are 42 slots: the 40 shared fields plus FLAG and sBCC, placed at indices 40 and
		// 41, which is a different order from insertEmail.
		columnNames = new String[42];
		columnValues = new String[42];
		columnNames[0] = "MAILID";
		columnNames[1] = "DATE";
		columnNames[2] = "sFROM";
		columnNames[3] = "sTO";
		columnNames[4] = "sCC";
		columnNames[5] = "sSUBJECT";
		columnNames[6] = "sBODY";
		columnNames[7] = "READ_STATUS";
		columnNames[8] = "MAIL_CLASS";
		columnNames[9] = "ATT_DETAILS";
		columnNames[10] = "TRUNCATED";
		columnNames[11] = "ALLDAY_EVENT";
		columnNames[12] = "START_TIME";
		columnNames[13] = "END_TIME";
		columnNames[14] = "INSTANCE_TYPE";
		columnNames[15] = "LOCATION";
		columnNames[16] = "ORGANIZER";
		columnNames[17] = "RESPONSE_REQUESTED";
		columnNames[18] = "SENSITIVITY";
		columnNames[19] = "INTD_BUSY_STATUS";
		columnNames[20] = "TIMEZONE";
		columnNames[21] = "REMINDER";
		columnNames[22] = "COLLECTIONID";
		columnNames[23] = "TYPEOFSEND";
		columnNames[24] = "DSKEY";
		columnNames[25] = "PRIORITY";
		columnNames[26] = "FROM_SEARCH";
		columnNames[27] = "RECURSIVE_TYPE";
		columnNames[28] = "RECURSIVE_INTERVAL";
		columnNames[29] = "RECURSIVE_OCCUR";
		columnNames[30] = "RECURSIVE_DAYWEEK";
		columnNames[31] = "RECURSIVE_DAYMONTH";
		columnNames[32] = "RECURSIVE_WEEKMONTH";
		columnNames[33] = "RECURSIVE_MONTHYEAR";
		columnNames[34] = "RECURSIVE_UNTIL";
		columnNames[35] = "SIGNATURE";
		columnNames[36] = "PLAIN_TEXT";
		columnNames[37] = "PLAIN_CHECK";
		columnNames[38] = "FOLDER_NAME";
		columnNames[39] = "GLOBAL_OBJ_ID";
		columnNames[40] = "FLAG";
		columnNames[41] = "sBCC";
		columnValues[0] = rowSet.getServerId();
		columnValues[1] = String.valueOf(rowSet.getModifiedTime());
		columnValues[2] = rowSet.getFrom();
		columnValues[3] = rowSet.getTo();
		columnValues[4] = rowSet.getCc();
		columnValues[5] = rowSet.getSubject();
		columnValues[6] = rowSet.getBody();
		columnValues[7] = rowSet.getReadStatus();
		columnValues[8] = rowSet.getMessageClass();
		columnValues[9] = rowSet.getAttachmentDetails();
		columnValues[10] = rowSet.getTruncated();
		columnValues[11] = rowSet.getAllDayEvent();
		columnValues[12] = rowSet.getStartTime();
		columnValues[13] = rowSet.getEndTime();
		columnValues[14] = rowSet.getInstanceType();
		columnValues[15] = rowSet.getLocation();
		columnValues[16] = rowSet.getOrganizer();
		columnValues[17] = rowSet.getResponseRequested();
		columnValues[18] = rowSet.getSensitivity();
		columnValues[19] = rowSet.getIntendedBusyStatus();
		columnValues[20] = rowSet.getTzName();
		columnValues[21] = rowSet.getReminderTime();
		columnValues[22] = rowSet.getFolderId();
		columnValues[23] = String.valueOf(rowSet.getTypeOfSend());
		columnValues[24] = rowSet.getDsKey();
		columnValues[25] = String.valueOf(rowSet.getImportance());
		columnValues[26] = String.valueOf(rowSet.getFromSearch());
		columnValues[27] = rowSet.getRecurType();
		columnValues[28] = rowSet.getRecurInterval();
		columnValues[29] = rowSet.getRecurOccurrence();
		columnValues[30] = rowSet.getRecurDayOfWeek();
		columnValues[31] = rowSet.getRecurDayInMonth();
		columnValues[32] = rowSet.getRecurInstance();
		columnValues[33] = rowSet.getRecurMonth();
		columnValues[34] = rowSet.getRecurUntil();
		columnValues[35] = rowSet.getSignature();
		columnValues[36] = rowSet.getPlainText();
		columnValues[37] = String.valueOf(rowSet.getPlainCheck());
		columnValues[38] = rowSet.getFolderName();
		columnValues[39] = rowSet.getGlobalObjectId();
		columnValues[40] = String.valueOf(rowSet.getFlag());
		columnValues[41] = rowSet.getBcc();
		// Every row matching the clause in commant gets all 42 columns overwritten; a clause that
		// matches no row changes nothing, since this path goes through updateRows and adds no row.
		updateRows(strTableName, columnNames, columnValues, commant);
		}
 
	}

}
