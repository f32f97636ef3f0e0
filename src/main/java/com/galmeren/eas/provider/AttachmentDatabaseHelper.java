/*
 * Creates and versions the SQLite database that holds one attachment table, where each row gets an
 * autoincrement ID and is tied to a mail through its MAILID text column; the attachment provider
 * gets its readable and writable handles through this helper.
 */
package com.galmeren.eas.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AttachmentDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Attachment.db";
    private static final int dbVersion = 1;

    AttachmentDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, dbVersion);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("Create table DB_EAS_ATTACHMENTS(ID INTEGER PRIMARY KEY AUTOINCREMENT, MAILID TEXT, CONTENT_URI TEXT, ATT_SIZE INTEGER, ATT_NAME TEXT,MIME_TYPE TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every stored row, and then rebuilds the same
        // schema that onCreate uses.
        db.execSQL("DROP TABLE IF EXISTS DB_EAS_ATTACHMENTS");
    	db.execSQL("Create table DB_EAS_ATTACHMENTS(ID INTEGER PRIMARY KEY AUTOINCREMENT, MAILID TEXT, CONTENT_URI TEXT, ATT_SIZE INTEGER, ATT_NAME TEXT,MIME_TYPE TEXT)");
    }
}
