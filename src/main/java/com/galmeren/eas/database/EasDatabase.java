/*
 * Holds one writable SQLiteDatabase, opened through EasOpenHelper in the constructor, and exposes
 * helpers that insert, update, delete and query rows in tables named by the caller. Most of these
 * helpers are synchronized on the instance. Values are bound through ContentValues or ?
 * placeholders. Table names, column names and sort keys are joined straight into the SQL text.
 * Several queries name fixed tables for contacts, email, deleted items and tasks. The sort helpers
 * put a DATE key in descending order and other keys in ascending upper() order, and some also sort
 * PRIORITY by its raw value in descending order. Callers close the cursors returned to them, and
 * closeDatabase ends use of the object.
 */
package com.galmeren.eas.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class EasDatabase
{
	/**
	 * Kept so that open() can build the helper from it.
	 */
	private Context context = null;
	/**
	 * This is the one connection that every helper uses. It stays null if open() throws in the
	 * constructor, and later calls then fail with a NullPointerException.
	 */
	private SQLiteDatabase database;
	private EasOpenHelper helper;

	/**
	 * The database is opened immediately. An exception is printed and swallowed, so construction
	 * itself never fails because of the open.
	 */
	public EasDatabase(Context paramContext)
	{
		try {
			context = paramContext;
			open();
			return;
        } catch (Exception localException) {
			localException.printStackTrace();
        }
    }

    /**
     * getWritableDatabase creates or opens the EASSYNC file through the helper. The returned this
     * is not used by the constructor.
     */
    private synchronized EasDatabase open()
	{
		helper = new EasOpenHelper(context);
		database = helper.getWritableDatabase();
		return this;

    }

    /**
     * The arguments are table, column1, value1, column2 and value2, giving the where clause
     * "column1=? and column2=?". The query is distinct, so identical whole rows count once. The
     * finally block closes the cursor, and its null check covers a query that throws before any
     * cursor exists.
     */
    public synchronized int countMatchingRows(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
	{
		Cursor localCursor = null;
		try {
			localCursor = database.query(true, paramString1, null, paramString2 + "=?" + " and " + paramString4 + "=?", new String[] { String.valueOf(paramString3), String.valueOf(paramString5) }, null, null, null, null);
			int i = localCursor.getCount();
			return i;
        } finally {
			if (localCursor != null)
			localCursor.close();
        }
    }

    /**
     * The first column is compared with the bound text value. The second column is compared with
     * the long written into the SQL, so 15 gives "REM_MINS = 15"-style text. The caller closes the
     * cursor.
     */
    public final synchronized Cursor queryRowsByFieldAndLong(String paramString1, String paramString2, String paramString3, String paramString4, long paramLong)
	{
		String str = "select * from " + paramString1 + " where " + paramString2 + " = ? and " + paramString4 + " = " + paramLong;
		return database.rawQuery(str, new String[] { String.valueOf(paramString3) });
    }

    /**
     * Marks the reminder whose SERVERID matches and whose REM_MINS equals the given minutes as
     * FIRED.
     */
    public final synchronized void markReminderFired(String paramString1, String paramString2, long paramLong)
	{
		String str = "update " + paramString1 + " set REM_STATUS='FIRED'" + " where SERVERID = ?" + " and REM_MINS = " + paramLong;
		database.execSQL(str, new Object[] { String.valueOf(paramString2) });
    }

    /**
     * The where clause arrives as finished text with no bind arguments. Returns true when at least
     * one row changed. The values array must be at least as long as the names array.
     */
    public final synchronized boolean updateRows(String paramString1, String[] paramArrayOfString1, String[] paramArrayOfString2, String paramString2)
	{
		boolean bool = false;
		ContentValues localContentValues = new ContentValues();
		int i = paramArrayOfString1.length;
		for (int j=0; j<i; ++j)
		localContentValues.put(paramArrayOfString1[j], paramArrayOfString2[j]);
		if (database.update(paramString1, localContentValues, paramString2, null) <= 0)
		return bool;
		bool = true;
		return bool;
    }

    /**
     * Puts the int straight into the SQL and returns the matching contact row.
     */
    public final synchronized Cursor queryContactById(int paramInt)
	{
		String str = "select * from DB_EAS_CONTACT_REFERENCE where _id=" + paramInt;
		return database.rawQuery(str, null);
    }

    /**
     * The arguments are table, then col1 and val1, col2 and val2, col3 and val3. All three
     * equalities must hold, and the rows are distinct.
     */
    public final synchronized Cursor queryContactByFields(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7)
	{
		return database.query(true, paramString1, null, paramString2 + "=?" + " and " + paramString4 + "=?" + " and " + paramString6 + "=?", new String[] { String.valueOf(paramString3), String.valueOf(paramString5), String.valueOf(paramString7) }, null, null, null, null);
    }

    /**
     * Deletes the rows where both column and value pairs match. No count is returned.
     */
    public final synchronized void deleteByFields(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
	{
		String str = "delete from " + paramString1 + " where " + paramString2 + "=?" + " and " + paramString4 + "=?";
		database.execSQL(str, new Object[] { String.valueOf(paramString3), String.valueOf(paramString5) });
    }

    /**
     * The arguments are key column, key value, table, names and values. The transaction is marked
     * successful whenever update returns, so a zero-row update still commits and only the result
     * is false. If update throws, setTransactionSuccessful is skipped, endTransaction rolls back
     * and the exception goes on to the caller.
     */
    public final synchronized boolean updateInTransaction(String paramString1, String paramString2, String paramString3, String[] paramArrayOfString1, String[] paramArrayOfString2)
	{
		boolean bool1 = false;
		boolean bool2 = true;
		ContentValues localContentValues = new ContentValues();
		int i = paramArrayOfString1.length;
		for (int j=0; j<i; ++j)
		localContentValues.put(paramArrayOfString1[j], paramArrayOfString2[j]);
		database.beginTransaction();
				try {
					// A key of "_id" with value "12" becomes the where clause "_id=?" with the
					// argument "12".
					if (database.update(paramString3, localContentValues, paramString1 + "=?", new String[] { String.valueOf(paramString2) }) <= 0)
						bool2 = false;
					bool1 = bool2;
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();

				}
		return bool1;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure.
	 */
	public final synchronized long insertRow(String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2)
	{
		ContentValues localContentValues = new ContentValues();
		int i = paramArrayOfString1.length;
		for (int j=0; j<i; ++j)
		localContentValues.put(paramArrayOfString1[j], paramArrayOfString2[j]);
		return database.insert(paramString, null, localContentValues);
	}

	/**
	 * A "%" is appended to both bounds. BETWEEN compares values and treats "%" as an ordinary
	 * character, not a wildcard. Only rows with an empty RECUR_TYPE are returned.
	 */
	public final synchronized Cursor queryBetweenDates(String paramString1, String paramString2, String paramString3, String paramString4)
	{
		String str = "select * from " + paramString1 + " where " + paramString2 + " between ? and ? and RECUR_TYPE=''";
		return database.rawQuery(str, new String[] { paramString3 + "%", paramString4 + "%" });
	}

	/**
	 * The arguments are table, column, value and sort key. A sort key of "SUBJECT" ends the query
	 * with "order by upper(SUBJECT) asc", while "DATE" ends it with desc.
	 */
	public final synchronized Cursor queryOrdered(String paramString1, String paramString2, String paramString3, String paramString4)
	{
		String str2;
		String str1 = "select * from " + paramString1 + " where " + paramString2 + " = ? order by upper(" + paramString4 + ") ";
		if (paramString4.equals("DATE"))
			str2 = "desc";
		else
			str2 = "asc";
			String str3 = str1 + str2;
			return database.rawQuery(str3, new String[] { String.valueOf(paramString3) });
	}

	/**
	 * Updates every row of the table, since there is no where clause. Returns true if any row
	 * changed.
	 */
	public final synchronized boolean updateAll(String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2)
	{
		boolean bool = false;
		ContentValues localContentValues = new ContentValues();
		int i = paramArrayOfString1.length;
		for (int j=0; j<i; ++j)
		localContentValues.put(paramArrayOfString1[j], paramArrayOfString2[j]);
		if (database.update(paramString, localContentValues, null, null) <= 0)
		return bool;
		bool = true;
		return bool;
	}

	/**
	 * Counts distinct rows where the column equals the value. The cursor is closed in finally.
	 */
	public synchronized int countRows(String paramString1, String paramString2, String paramString3)
	{
		Cursor localCursor = null;
		try {
			localCursor = database.query(true, paramString1, null, paramString2 + "=?", new String[] { String.valueOf(paramString3) }, null, null, null, null);
			int i = localCursor.getCount();
			return i;
		} finally {
			if (localCursor != null)
			localCursor.close();
		}
	}

	/**
	 * Selects incomplete tasks (COMPLETE=0) whose DUE_DATE lies between the two bounds, each with
	 * "%" appended.
	 */
	public final synchronized Cursor queryOpenTasksBetween(String paramString1, String paramString2, String paramString3, String paramString4)
	{
		// The default desc is kept only for DATE. Any other key switches the order to asc.
		String str = "desc";
		if (!paramString4.equals("DATE"))
			str = "asc";
		// PRIORITY is sorted by its raw value, not upper(), and always in descending order.
		if (paramString4.equals("PRIORITY"))
		{
			String str1 = "select * from " + paramString1 + " where " + "COMPLETE=0" + " and " + "DUE_DATE" + " between ? and ? order by " + paramString4;
			return database.rawQuery(str1 + " desc", new String[] { paramString2 + "%", paramString3 + "%" });
		}
		else
		{
			String str2 = "select * from " + paramString1 + " where " + "COMPLETE=0" + " and " + "DUE_DATE" + " between ? and ? order by upper(" + paramString4 + ") ";
			return database.rawQuery(str2 + str, new String[] { paramString2 + "%", paramString3 + "%" });
		}
	}

	/**
	 * Returns emails in the named folder, skipping any MAILID listed in DB_EAS_DELETEDITEMS. The
	 * sort follows the DATE-desc, otherwise-asc rule.
	 */
	public final synchronized Cursor queryEmailsInFolder(String paramString1, String paramString2)
	{

		String str1 = "select * from DB_EAS_EMAIL where MAILID not in (select MAILID from DB_EAS_DELETEDITEMS) and FOLDER_NAME=? order by upper(" + paramString2 + ") ";
		String str = "asc";
		if (paramString2.equals("DATE"))
			str = "desc";
		return database.rawQuery(str1 + str, new String[] { String.valueOf(paramString1) });
	}

	/**
	 * Returns distinct rows where the column equals the value. The caller closes the cursor.
	 */
	public final synchronized Cursor queryRowsByColumn(String paramString1, String paramString2, String paramString3)
	{
		return database.query(true, paramString1, null, paramString2 + "=?", new String[] { String.valueOf(paramString3) }, null, null, null, null);
	}

	/**
	 * The arguments are table, old server id, new server id and status. The bind order is the new
	 * id, then the status, then the old id for the where clause, so ("T","a","b","1") moves the
	 * row keyed "a" to "b" with status "1".
	 */
	public final synchronized void updateEventStatus(String paramString1, String paramString2, String paramString3, String paramString4)
	{
		String str = "update " + paramString1 + " set serverid=?" + "," + "event_status" + "=?" + " " + "where serverid" + "=?";
		database.execSQL(str, new Object[] { String.valueOf(paramString3), String.valueOf(paramString4), String.valueOf(paramString2) });
	}

	/**
	 * Incomplete tasks have no bind arguments, only the table and sort key placed in the text.
	 */
	public final synchronized Cursor queryIncompleteTasks(String paramString1, String paramString2)
	{

		String str = "asc";
		if (paramString2.equals("DATE"))
			str = "desc";
		if (paramString2.equals("PRIORITY"))
		{
			String str2 = "select * from " + paramString1 + " where " + "COMPLETE=0" + " order by " + paramString2;
			return database.rawQuery(str2 + " desc", null);
		}
		else
		{
			String str3 = "select * from " + paramString1 + " where " + "COMPLETE=0" + " order by upper(" + paramString2 + ") ";
			return database.rawQuery(str3 + str, null);
		}
	}

	/**
	 * Wraps the value in "%", so "ann" becomes "%ann%". Any "%" or "_" inside the value also acts
	 * as a LIKE wildcard.
	 */
	public final synchronized Cursor queryLike(String paramString1, String paramString2, String paramString3)
	{
		String str = "select * from " + paramString1 + " where " + paramString2 + " like ?";
		return database.rawQuery(str, new String[] { "%" + paramString3 + "%" });
	}

	/**
	 * Uses the same argument order and bind order as updateEventStatus, but writes task_status.
	 */
	public final synchronized void updateTaskStatus(String paramString1, String paramString2, String paramString3, String paramString4)
	{
		String str = "update " + paramString1 + " set serverid=?" + "," + "task_status" + "=?" + " " + "where serverid" + "=?";
		database.execSQL(str, new Object[] { String.valueOf(paramString3), String.valueOf(paramString4), String.valueOf(paramString2) });
	}

	/**
	 * The same sorting as queryIncompleteTasks, applied to COMPLETE=1 rows.
	 */
	public final synchronized Cursor queryCompletedTasks(String paramString1, String paramString2)
	{
		String str = "asc";
		if (paramString2.equals("DATE"))
			str = "desc";
		if (paramString2.equals("PRIORITY"))
		{
			String str2 = "select * from " + paramString1 + " where " + "COMPLETE=1" + " order by " + paramString2;
			return database.rawQuery(str2 + " desc", null);
		}
		else
		{
			String str3 = "select * from " + paramString1 + " where " + "COMPLETE=1" + " order by upper(" + paramString2 + ") ";
			return database.rawQuery(str3 + str, null);
		}
	}

	/**
	 * Returns incomplete tasks whose DUE_DATE is strictly less than the given value, using the
	 * same sorting rules.
	 */
	public final synchronized Cursor queryOverdueTasks(String paramString1, String paramString2, String paramString3)
	{
		String str = "asc";
		if (paramString3.equals("DATE"))
			str = "desc";
		if (paramString3.equals("PRIORITY"))
		{
			String str2 = "select * from " + paramString1 + " where COMPLETE=0 and DUE_DATE < ? order by " + paramString3;
			return database.rawQuery(str2 + " desc", new String[] { String.valueOf(paramString2) });
		}
		else
		{
			String str3 = "select * from " + paramString1 + " where COMPLETE=0 and DUE_DATE < ? order by upper(" + paramString3 + ") ";
			return database.rawQuery(str3 + str, new String[] { String.valueOf(paramString2) });
		}
	}

	/**
	 * Closes the connection first and then the helper. Errors are printed, not rethrown. Any later
	 * helper call on this object has no open database to use.
	 */
	public final synchronized void closeDatabase()
	{
		try
		{
			if (database != null)
				database.close();
			if (helper != null)
				helper.close();
            }
            catch (Exception localException)
            {
             localException.printStackTrace();
            }
	}

	/**
	 * Not synchronized itself; it locks through closeDatabase.
	 */
	public final void close()
	{
		closeDatabase();
	}

	/**
	 * Returns unread Inbox mail (READ_STATUS '0') that is not listed in DB_EAS_DELETEDITEMS.
	 */
	public final synchronized Cursor queryUnreadInbox()
	{
		String str = "select * from DB_EAS_EMAIL where MAILID not in (select MAILID from DB_EAS_DELETEDITEMS) and FOLDER_NAME='Inbox' and READ_STATUS='0'";
		return database.rawQuery(str, null);
	}

	/**
	 * The upper() query text is built first but used only when the key is not PRIORITY.
	 */
	public final synchronized Cursor queryAllSorted(String paramString1, String paramString2)
	{
		String str1 = "select * from " + paramString1 + " order by upper(" + paramString2 + ") ";
		String str = "asc";
		if (paramString2.equals("DATE"))
			str = "desc";
		if (paramString2.equals("PRIORITY"))
		{
			String str2 = "select * from " + paramString1 + " order by " + paramString2;
			return database.rawQuery(str2 + " desc", null);
		}
		else
		{
			return database.rawQuery(str1 + str, null);
		}
	}

	/**
	 * Deletes every row of the named table and leaves the table in place.
	 */
	public synchronized void clearTable(String paramString)
	{
		database.delete(paramString, null, null);
	}

	/**
	 * Goes through clearTable so that any subclass override of it applies here too.
	 */
	public void deleteRows(String paramString)
	{
		clearTable(paramString);
	}

	/**
	 * The arguments are table, server id and the new OFF_TYPE. The bind order is OFF_TYPE first,
	 * then SERVERID.
	 */
	public final synchronized void updateOffType(String paramString1, String paramString2, String paramString3)
	{
		String str = "update " + paramString1 + " set OFF_TYPE=? where SERVERID=?";
		String st = "updQuery: " + str;
		database.execSQL(str, new Object[] { String.valueOf(paramString3), String.valueOf(paramString2) });
	}

	/**
	 * This static SQLiteDatabase call works process-wide, not on this connection alone, and
	 * returns the number of bytes freed.
	 */
	public int releaseMemory()
	{
		return SQLiteDatabase.releaseMemory();
	}

	/**
	 * Every row whose serverid is the empty string gets the given id.
	 */
	public final synchronized void updateEmptyServerId(String paramString1, String paramString2)
	{
		String str = "update " + paramString1 + " set serverid=?" + " " + "where serverid" + " = ''";
		database.execSQL(str, new Object[] { String.valueOf(paramString2) });
	}

	/**
	 * Returns true when at least one row was deleted.
	 */
	public final synchronized boolean deleteByField(String paramString1, String paramString2, String paramString3)
	{
		if (database.delete(paramString1, paramString2 + "=?", new String[] { String.valueOf(paramString3) }) <= 0)
		return false;
		return true;
	}

	/**
	 * Runs one statement with no bind arguments and returns nothing.
	 */
	public final synchronized void execSql(String paramString)
	{
		database.execSQL(paramString);
	}

	/**
	 * Same body as deleteByField; the value is still bound as text.
	 */
	public final synchronized boolean deleteByFieldNumeric(String paramString1, String paramString2, String paramString3)
	{
		if (database.delete(paramString1, paramString2 + "=?", new String[] { String.valueOf(paramString3) }) <= 0)
			return false;
		return true;
	}

	/**
	 * Returns every row and column of the table, unfiltered and unsorted.
	 */
	public final synchronized Cursor queryAll(String paramString)
	{
		return database.query(paramString, null, null, null, null, null, null);
	}

	public final Cursor queryTable(String paramString)
	{
		return queryAll(paramString);
	}

	/**
	 * Rows whose RECUR_TYPE is NULL are excluded as well, because NULL <> '' is not true in SQL.
	 */
	public final synchronized Cursor queryRecurring(String paramString)
	{
		String str = "select * from " + paramString + " where RECUR_TYPE <> ''";
		return database.rawQuery(str, null);
	}

	/**
	 * The result is one row with one column, holding NULL when the table is empty.
	 */
	public final synchronized Cursor queryMaxClientId(String paramString)
	{
		String str = "select max(clientid) from " + paramString;
		return database.rawQuery(str, null);
	}

	/**
	 * Resets event_status '2' back to '0' across the whole table.
	 */
	public final synchronized void resetEventStatus(String paramString)
	{
		String str = "update " + paramString + " " + "set " + "event_status" + "=" + "'0'" + " " + "where " + "event_status" + " = '2'";
		database.execSQL(str);
	}

	/**
	 * Resets task_status '2' back to '0' across the whole table.
	 */
	public final synchronized void resetTaskStatus(String paramString)
	{
		String str = "update " + paramString + " " + "set " + "task_status" + "=" + "'0'" + " " + "where " + "task_status" + " = '2'";
		database.execSQL(str);
	}

	/**
	 * Counts rows by loading a full cursor over the table and closing it in finally.
	 */
	public final synchronized int countAll(String paramString)
	{
		Cursor localCursor = null;
		try
		{
			localCursor = database.query(paramString, null, null, null, null, null, null);
			int i = localCursor.getCount();
			return i;
		} finally {
				if (localCursor != null)
				localCursor.close();
		}
     }

    /**
     * An aggregate max() returns one row even with no matches, holding NULL, and Android's SQLite
     * cursor reads NULL through getInt as 0. So an empty folder yields 0.
     */
    public final synchronized int maxEmailId(String paramString)
	{
		Cursor localCursor = null;
		try
		{
		localCursor = database.rawQuery("select max(ID) from DB_EAS_LOCAL_EMAIL where FOLDER_NAME=?", new String[] { paramString });
		if (!localCursor.moveToFirst()) 
                return 0;
		int i = localCursor.getInt(0);
		return i;
		} finally {
			if (localCursor != null)
			localCursor.close();
		}
	}

	/**
	 * IF EXISTS makes dropping a missing table a no-op.
	 */
	public final synchronized void dropTable(String paramString)
	{
		database.execSQL("DROP TABLE IF EXISTS " + paramString);
	}

	/**
	 * Returns rows whose STATUS is not 2, ordered case-insensitively by first name.
	 */
	public final synchronized Cursor queryActiveContacts(String paramString)
	{
		String str = "select * from " + paramString + " where " + "STATUS" + "!=2 order by upper(FNAME) asc";
		return database.rawQuery(str, null);
	}

	/**
	 * Splits the name on single spaces and tries exact matches with the unused name columns
	 * required to be empty. Each later query runs only when the one before returned no rows. For
	 * "Ann Lee" the tries are FNAME=Ann, MNAME=Lee, LNAME empty; then FNAME=Ann, LNAME=Lee, MNAME
	 * empty; then MNAME=Ann, LNAME=Lee, FNAME empty. The last fallback is FNAME like 'Ann%'.
	 */
	public final synchronized Cursor queryContactsByName(String paramString)
	{
		Cursor localCursor = null;

		String str3 = "*** sName " + paramString;
		String[] arrayOfString = paramString.split(" ");
		String str1 = "";
		String str2 = "";
		String str4 = "";
		if (arrayOfString.length == 1)
		{
			str1 = arrayOfString[0].trim();
		} else if (arrayOfString.length == 2) {
			str1 = arrayOfString[0].trim();
			str2 = arrayOfString[1].trim();
		} else if (arrayOfString.length == 3) {
			str1 = arrayOfString[0].trim();
			// A double space, as in "Ann  Lee", splits into three parts with an empty middle, so
			// the middle name is matched as '' and the query looks for FNAME Ann, MNAME '', LNAME
			// Lee.
			if (arrayOfString[1].trim().length() > 0)
			str2 = arrayOfString[1].trim();
			else
			str2 = "";
			str4 = arrayOfString[2].trim();
		}
		if (arrayOfString.length == 1)
		{
			String str9 = "select * from " + "DB_EAS_CONTACT_REFERENCE" + " where " + "FNAME" + " = ?";
			String str10 = str9 + " AND " + "MNAME" + " = " + "''";
			String str11 = str10 + " AND " + "LNAME" + " = " + "''";
			String str12 = str11 + " AND " + "STATUS" + "!=2 order by upper(FNAME) " + "asc";
			localCursor = database.rawQuery(str12, new String[] { str1 });
			// A single word is tried as the first name, then the middle name, then the last name.
			if (localCursor.getCount() == 0)
			{
				String str15 = "select * from " + "DB_EAS_CONTACT_REFERENCE" + " where " + "MNAME" + " = ?";
				str15 = str15 + " AND " + "FNAME" + " = " + "''";
				str15 = str15 + " AND " + "LNAME" + " = " + "''";
				str15 = str15 + " AND " + "STATUS" + "!=2 order by upper(MNAME) " + "asc";
				localCursor = database.rawQuery(str15, new String[] { str1 });
			}
			if (localCursor.getCount() == 0)
			{
				String str13 = "select * from " + "DB_EAS_CONTACT_REFERENCE" + " where " + "LNAME" + " = ?";
				str13 = str13 + " AND " + "MNAME" + " = " + "''";
				str13 = str13 + " AND " + "FNAME" + " = " + "''";
				String str14 = str13 + " AND " + "STATUS" + "!=2 order by upper(LNAME) " + "asc";
				localCursor = database.rawQuery(str14, new String[] { str1 });
			}
		}
		else if (arrayOfString.length == 2)
		{
			String str5 = "select * from " + "DB_EAS_CONTACT_REFERENCE" + " where " + "FNAME" + " = ?";
			str5 = str5 + " AND " + "MNAME" + " = " + "?";
			str5 = str5 + " and " + "LNAME" + " = " + "''";
			String str6 = str5 + " AND " + "STATUS" + "!=2 order by upper(FNAME) " + "asc";
			localCursor = database.rawQuery(str6, new String[] { str1, str2 });
			if (localCursor.getCount() == 0)
			{
				String str7 = "select * from " + "DB_EAS_CONTACT_REFERENCE" + " where " + "FNAME" + " = ?";
				str7 = str7 + " AND " + "MNAME" + " = " + "''";
				str7 = str7 + " AND " + "LNAME" + " = " + "?";
				String str8 = str7 + " AND " + "STATUS" + "!=2 order by upper(LNAME) " + "asc";
				localCursor = database.rawQuery(str8, new String[] { str1, str2 });
			}
			if (localCursor.getCount() == 0)
			{
				String str18 = "select * from " + "DB_EAS_CONTACT_REFERENCE" + " where " + "FNAME" + " = " + "''";
				str18 = str18 + " AND " + "MNAME" + " = " + "?";
				str18 = str18 + " AND " + "LNAME" + " = " + "?";
				String str19 = str18 + " AND " + "STATUS" + "!=2 order by upper(LNAME) " + "asc";
				localCursor = database.rawQuery(str19, new String[] { str1, str2 });
			}
		}
		else if (arrayOfString.length == 3)
		{
			String str16 = "select * from " + "DB_EAS_CONTACT_REFERENCE" + " where " + "FNAME" + " = ?";
			str16 = str16 + " AND " + "MNAME" + " = " + "?";
			str16 = str16 + "  AND " + "LNAME" + " = " + "?";
			String str17 = str16 + " AND " + "STATUS" + "!=2 order by upper(FNAME) " + "asc";
			localCursor = database.rawQuery(str17, new String[] { str1, str2, str4 });
        }
        // Names of more than three words get no exact query, only the prefix search below.
        if (localCursor == null || localCursor.getCount() == 0)
        {
			// With more than three words str1 stays empty, so the pattern is just '%' and every
			// contact with a non-null FNAME and STATUS other than 2 is returned.
			String str20 = "select * from " + "DB_EAS_CONTACT_REFERENCE" + " where " + "FNAME" + " like ? " + "AND " + "STATUS" + "!=2";
			localCursor = database.rawQuery(str20, new String[] { str1 + "%" });
        }
        return localCursor;
	}

	protected final synchronized Cursor queryByEmail(String paramString)
	{
		// The same address is bound three times, once for each email column.
		String str = "select * from DB_EAS_CONTACT_REFERENCE where (" + "EMAIL1" + " = ? OR " + "EMAIL2" + " = ? OR " + "EMAIL3" + " = ?) AND " + "STATUS" + "!=2";
		String st = "exQuery: " + str;
		String value = String.valueOf(paramString);
		return database.rawQuery(str, new String[] { value, value, value });
	}

	/**
	 * Tests for the table by running a select over it. Any exception, whether from a missing table
	 * or a closed database, is printed and gives false.
	 */
	public final synchronized boolean tableExists(String paramString)
	{
		String str = "select * from " + paramString;
		try
		{
			database.rawQuery(str, null).close();
			return true;
        } catch (Exception localException) {
				localException.printStackTrace();
        }
        return false;
    }
}
