/*
 * Opens or creates the EASSYNC SQLite file at schema version 2. Its create and upgrade hooks run
 * no SQL, so a new file gets no tables from this class.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class EasOpenHelper extends SQLiteOpenHelper
{

        
        EasOpenHelper(Context paramContext)
        {
          super(paramContext, "EASSYNC", null, 2);
        }

	@Override
	public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
        {
        }

        @Override
        public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
                              int paramInt1, int paramInt2)
        {
        }
}
