/*
 * Opens the purchase database, creating the purchased table with a quantity per product on first
 * use, and hands out a cursor over all its rows.
 */
package com.galmeren.gapp.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of purchased products: one row per product id (column _id).
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "purchase.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table purchased (_id TEXT PRIMARY KEY, quantity INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor queryPurchasedItems() {
		// Null columns, selection and order: every column of every row, in no set order; the
		// caller closes the cursor.
		return getReadableDatabase().query("purchased", null, null, null, null, null, null);
	}
}
