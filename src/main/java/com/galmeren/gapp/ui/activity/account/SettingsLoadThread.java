/*
 * Rebuilds the account settings table while keeping the current values. It reads the first
 * DB_EAS_SETTINGS row into twelve column-name/value pairs, clears the settings table, recreates
 * it, and inserts one row with those pairs. Afterwards it finishes the activity started under
 * request code 9. Each column is read in its own try, so a missing column leaves only that value
 * unset instead of aborting the copy.
 */
package com.galmeren.gapp.ui.activity.account;

import android.database.Cursor;

import com.galmeren.eas.database.AccountSettingsDb;

final class SettingsLoadThread extends Thread
{
    final SettingsExpList settings;

    SettingsLoadThread(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void run()
    {
    	AccountSettingsDb accountsettingsdb = new AccountSettingsDb(settings.context.getApplicationContext());
    	
        // colNames[k] and colValues[k] are parallel: index k of one always pairs with index k of
        // the other in insertAccount.
        String[] colNames = new String[12];
        String[] colValues = new String[12];
        
    	colNames[0] = "COLLECTION";
    	colNames[1] = 	"DIRECT_PUSH";
    	colNames[2] = 	"PERIODIC_SYNC";
    	colNames[3] = 	"EMAIL_FILTERS";
    	colNames[4] = 	"SAVE_SENT_MESSAGES";
    	colNames[5] = 	"CONTACT_FILTERS";
    	colNames[6] = 	"MAIL_ALERT_VIBRATE";
    	colNames[7] = 	"MAIL_ALERT_TONE";
    	colNames[8] = 	"EMAIL_ALERT_FILTERS";
    	colNames[9] = 	"REMINDERS";
    	colNames[10] = 	"EMAIL_THEME";
    	colNames[11] = 	"ENCRYPTION";
    	
        Cursor cursor = accountsettingsdb.queryAccount("DB_EAS_SETTINGS");

        // If the table has no row, every value stays null and the row is rebuilt from nulls alone.
        if (cursor.moveToFirst()) {
        	 try{colValues[0] =
        			 cursor.getString(cursor.getColumnIndexOrThrow(colNames[0]));}catch(IllegalArgumentException IAE){}

        	 // Integer columns are turned into decimal strings, so a DIRECT_PUSH of 1 is stored as
        	 // "1".
        	 try{colValues[1] = (new StringBuilder())
        	 .append(cursor.getInt(cursor.getColumnIndexOrThrow(colNames[1])))
        	 .toString();}
        	 catch(IllegalArgumentException IAE){}

        	 try{colValues[2] = (new StringBuilder())
             .append(cursor.getInt(cursor.getColumnIndexOrThrow(colNames[2])))
             .toString();}
        	 catch(IllegalArgumentException IAE){}

        	 try{colValues[3] = (new StringBuilder())
            .append(cursor.getInt(cursor.getColumnIndexOrThrow(colNames[3])))
            .toString();}
        	 catch(IllegalArgumentException IAE){}

        	 try{colValues[4] = (new StringBuilder())
            .append(cursor.getInt(cursor.getColumnIndexOrThrow(colNames[4])))
            .toString();}
        	 catch(IllegalArgumentException IAE){}

        	 try{colValues[5] = (new StringBuilder())
            .append(cursor.getInt(cursor.getColumnIndexOrThrow(colNames[5])))
            .toString();}
        	 catch(IllegalArgumentException IAE){}

        	 try{colValues[6] = (new StringBuilder())
            .append(cursor.getInt(cursor.getColumnIndexOrThrow(colNames[6])))
            .toString();}
        	 catch(IllegalArgumentException IAE){}

        	 try{colValues[7] =
        		 cursor.getString(cursor.getColumnIndexOrThrow(colNames[7]));}
        	 catch(IllegalArgumentException IAE){}

        	 try{colValues[8] =
        		 cursor.getString(cursor.getColumnIndexOrThrow(colNames[8]));}
        	 catch(IllegalArgumentException IAE){}

        	 try{colValues[9] = (new StringBuilder())
             .append(cursor.getInt(cursor.getColumnIndexOrThrow(colNames[9])))
             .toString();}
        	 catch(IllegalArgumentException IAE){}

        	 // The in-memory theme is written first as a fallback. If EMAIL_THEME is missing,
        	 // getColumnIndexOrThrow throws and colValues[10] keeps settings.emailTheme; otherwise
        	 // the stored column value replaces it.
        	 try{
        		 colValues[10] = (new StringBuilder())
            	 .append(settings.emailTheme)
            	 .toString();
        		 int emailThemeColumnIndex = cursor.getColumnIndexOrThrow(colNames[10]);
        		 colValues[10] = (new StringBuilder())
            	 .append(cursor.getInt(emailThemeColumnIndex))
            	 .toString();}
        	 catch(IllegalArgumentException IAE){}
        	 
        	 // ENCRYPTION is the only column with an explicit default: if the column is missing,
        	 // the value becomes "0" instead of null.
        	 try{
        	 colValues[11] = 
        		 (new StringBuilder())
        	 	.append(cursor.getInt(cursor.getColumnIndexOrThrow(colNames[11])))
        	 	.toString();
        	 }
        	 catch(IllegalArgumentException IAE){colValues[11]="0";}
        }

        // The cursor is closed before the table is cleared, since the values have already been
        // copied into colValues.
        cursor.close();

        // A failed clear is ignored. The first database handle is then closed and its memory
        // released before a second handle recreates the table.
        try
        {
            settings.context.getApplicationContext(); accountsettingsdb.clearSettingsTable();
        }
        catch(Exception exception)
        {
        }
        finally
        {
            accountsettingsdb.close();
            accountsettingsdb.releaseMemory();
        }

        AccountSettingsDb accountsettingsdb1 = null;
        try
        {
        	accountsettingsdb1 = new AccountSettingsDb(settings.context.getApplicationContext());
            settings.context.getApplicationContext(); accountsettingsdb1.createSettingsTable();
            accountsettingsdb1.insertAccount("DB_EAS_SETTINGS", colNames, colValues);
        }
        catch(Exception exception)
        {
            // If the second database could not even be constructed, the request-code-9 activity is
            // still finished before returning. A failure after construction falls through to the
            // same finish below.
            if(accountsettingsdb1 == null)
            {
                settings.finishActivity(9);
                return;
            }
        }
        finally
        {
            if(accountsettingsdb1 != null)
                accountsettingsdb1.close();
        }
        settings.finishActivity(9);
    }
}
