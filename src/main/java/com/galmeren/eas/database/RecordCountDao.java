package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * This file is contains the data which are used for EAS protocol.
 */
public final class RecordCountDao extends EasDatabase {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            to refer present activity
	 */
	public RecordCountDao(Context context) {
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
	public final int countRecords(String strTableName) {
		// This returns -1 both when the cursor is null and when an exception is thrown, so callers
		// can tell a failure apart from an empty table, which returns 0.
		try {
			Cursor c = queryAll(strTableName);
			if (c != null) {
				int reccount = c.getCount();
				// The cursor is closed only on the success path. If getCount throws, this method
				// does not close the cursor.
				c.close();
				return reccount;
			}
		} catch (Exception exception) {
			return -1;
		}
		return -1;
	}

	/**
	 * release the memory
	 */
	@Override
	public final int releaseMemory() {
		// This delegates to the process-wide SQLiteDatabase.releaseMemory, so the effect is not
		// limited to this DAO's database.
		return SQLiteDatabase.releaseMemory();

	}

}
