package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galmeren.eas.sync3.SyncState;

/**
 * This file is contains the data which are used for EAS protocol.
 */
public final class SyncKeyDao extends EasDatabase {

	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            to refer present activity
	 */
	public SyncKeyDao(Context context) {
		super(context);
	}

	/**
	 * get records from DB.
	 * 
	 * @param collectionName
	 *            refer collection name
	 * @return integer
	 */
	public final int countByCollectionName(String collectionName) {
		return countRows("DB_EAS_SYNCKEY", "COLLECTION_NAME", collectionName);
	}

	/**
	 * @see createTable method is used to create the sync key table in database
	 */
	public final void createTable() {
		try {
			// COLLECTION_NAME is the lookup key used by the count, update and load methods.
			// Nothing in the table definition makes it unique.
			execSql("create table DB_EAS_SYNCKEY(COLLECTION_ID INTEGER(2),"
					+ "COLLECTION_NAME TEXT,COLLECTION_KEY TEXT, INIT_SYNC TEXT, LAST_SYNC TEXT, ERROR TEXT)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Stores the given values for the row of the given collection name
	 */
	
	public final synchronized void updateSyncKey(String collectionId, String[] columnNames,
			String[] columnValues) {
		updateInTransaction("COLLECTION_NAME", collectionId, "DB_EAS_SYNCKEY", columnNames, columnValues);
	}

	/*
	 * Loads collection id and sync key of the given collection into the sync state
	 */
	
	public final void loadSyncKey(String collectionName) {		
		Log.d("SyncDAO", "sCollectionName:.......... " +  collectionName);
		Cursor syncKeyEmailCursor = queryRowsByColumn("DB_EAS_SYNCKEY",
				"COLLECTION_NAME", collectionName);
		// If several rows share the collection name, every row is applied in turn and the last one
		// wins. If no row matches, SyncState keeps its previous server id and sync key. A null
		// cursor would throw here before the null check below is reached.
		if (syncKeyEmailCursor.moveToFirst()) {
			do {				
				SyncState.getInstance().setServerId(syncKeyEmailCursor.getString(syncKeyEmailCursor 
								.getColumnIndexOrThrow("COLLECTION_ID")));
				Log.d("SyncDAO", "^^^^^^^^^^^^sCollectionID: " +  SyncState.getInstance().getServerId());
				SyncState.getInstance().setSyncKey(syncKeyEmailCursor.getString(
						syncKeyEmailCursor.getColumnIndexOrThrow("COLLECTION_KEY")));

				Log.d("SyncDAO", "^^^^^^^^^^^^^^^sCollectionyncKey: " + SyncState.getInstance().getSyncKey());
			}
			while (syncKeyEmailCursor.moveToNext());
		}
		// statement to close the cursor
		if (syncKeyEmailCursor != null && !syncKeyEmailCursor.isClosed()) {
			syncKeyEmailCursor.close();
		}
	}
}
