/*
 * Reads from the base database with a caller's selection string, either taking the SELECTEDID
 * integer from the first row or counting the rows returned.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

public final class SelectionDatabase extends EasDatabase {

	
	public SelectionDatabase(Context context) {
		super(context);
	}

	public final int getSelectedId(String selection) {
        Cursor mCursor = queryAll(selection);
	    mCursor.moveToFirst();
	    // -1 is returned when the query yields no rows; only the result of the second moveToFirst
	    // decides whether the column is read.
	    int selectedID = -1;
	    
	    if (mCursor.moveToFirst()) {
	   	    int columnIndex = mCursor.getColumnIndexOrThrow("SELECTEDID");
	        selectedID = mCursor.getInt(columnIndex);	
	    }
	    mCursor.close();
	    closeDatabase();
	    return selectedID;
	}

	public final int countMatches(String selection) {
		// -1 comes back if queryAll throws or returns null, which a caller can tell apart from a
		// real count of 0.
		int rowCount = -1;
		
		try {
			Cursor mCursor = queryAll(selection);
			 if (mCursor != null) {
	            rowCount = mCursor.getCount();
	            mCursor.close();
			}
		}
		catch (Exception e) {
			//ignore
		}
		return rowCount;
	}
}
