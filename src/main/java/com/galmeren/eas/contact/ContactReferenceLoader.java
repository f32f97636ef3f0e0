/*
 * Loads every row of the DB_EAS_CONTACT_REFERENCE table into the shared static contacts array, one
 * ContactRecord per row. loadContacts opens an EmailDao and calls SyncSchedules.initCipher before
 * querying. Its finally block closes the cursor and the database and then calls
 * SyncSchedules.releaseCipher, so these three steps run whether the load succeeds or fails. Each
 * text column is read through getColumnString, which turns any read failure into an empty string.
 * Callers read the result from contacts after loadContacts returns.
 */
package com.galmeren.eas.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.prefs.SyncSchedules;

public final class ContactReferenceLoader {

    /**
     * Null until loadContacts first reaches the array allocation, and replaced by a new array on
     * each later load that gets that far. If the query throws first, the earlier array stays. If a
     * row fails partway, the array keeps its full size, and the entries after the failing row stay
     * null.
     */
    public static ContactRecord[] contacts = null ;

    /**
     * Returns the trimmed text of the named column on the cursor's current row, or an empty string
     * when the cursor is null or the read throws. A null column value makes trim throw a
     * NullPointerException, and that case also yields an empty string.
     */
    private static String getColumnString(Cursor cur, String columnName) {
        String result = "";
        try {
            if (cur != null) {
                result = cur.getString(cur.getColumnIndex(columnName)).trim();
            }
        } catch (NullPointerException e) {
            result = "";
            e.printStackTrace();
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }


    public static void loadContacts(Context context) {
        EmailDao db = new EmailDao(context);
        Cursor cu = null;
        try {
            SyncSchedules.initCipher();
            cu = db.queryTable("DB_EAS_CONTACT_REFERENCE");
            int i = 0;
            // Sized from the cursor's row count so that i gives one slot per row. If queryTable
            // returns null, getCount throws, the catch returns, and contacts keeps its earlier
            // value.
            contacts = new ContactRecord[cu.getCount()];
            // On an empty table moveToFirst is false, so contacts becomes a zero-length array
            // rather than null.
            if (cu.moveToFirst()) {
                do {
                    contacts[i] = new ContactRecord();
                    contacts[i].setId(getColumnString(cu, "_id"));
                    contacts[i].setServerId(getColumnString(cu, "SERVERID"));
                    contacts[i].setFirstName(getColumnString(cu, "FNAME"));
                    contacts[i].setMiddleName(getColumnString(cu, "MNAME"));
                    contacts[i].setLastName(getColumnString(cu, "LNAME"));
                    contacts[i].setJobTitle(getColumnString(cu, "JOBTITLE"));
                    contacts[i].setOfficeLocation(getColumnString(cu, "OFFICELOCATION"));
                    contacts[i].setCompanyName(getColumnString(cu, "COMPANYNAME"));
                    // The five phone numbers are stored under slot keys 1 to 5, in the order FAX,
                    // HOME, MOBILE, OTHER, WORK.
                    contacts[i].setPhone(1, getColumnString(cu, "FAX"));
                    contacts[i].setPhone(2, getColumnString(cu, "HOME"));
                    contacts[i].setPhone(3, getColumnString(cu, "MOBILE"));
                    contacts[i].setPhone(4, getColumnString(cu, "OTHER"));
                    contacts[i].setPhone(5, getColumnString(cu, "WORK"));
                    contacts[i].setEmail1(getColumnString(cu, "EMAIL1"));
                    contacts[i].setEmail2(getColumnString(cu, "EMAIL2"));
                    contacts[i].setEmail3(getColumnString(cu, "EMAIL3"));
                    contacts[i].setImAddress(getColumnString(cu, "IM_ADDRESS"));
                    // Each of the three postal addresses is keyed by the platform's
                    // StructuredPostal type constant and takes street, city, state, country and
                    // postal code, in that order.
                    contacts[i].setAddress(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
                            getColumnString(cu, "HOMEADD_STREET"),
                            getColumnString(cu, "HOMEADD_CITY"),
                            getColumnString(cu, "HOMEADD_STATE"),
                            getColumnString(cu, "HOMEADD_COUNTRY"),
                            getColumnString(cu, "HOMEADD_POSTALCODE"));
                    contacts[i].setAddress(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK,
                            getColumnString(cu, "WORKADD_STREET"),
                            getColumnString(cu, "WORKADD_CITY"),
                            getColumnString(cu, "WORKADD_STATE"),
                            getColumnString(cu, "WORKADD_COUNTRY"),
                            getColumnString(cu, "WORKADD_POSTALCODE"));
                    contacts[i].setAddress(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER,
                            getColumnString(cu, "OTHERADD_STREET"),
                            getColumnString(cu, "OTHERADD_CITY"),
                            getColumnString(cu, "OTHERADD_STATE"),
                            getColumnString(cu, "OTHERADD_COUNTRY"),
                            getColumnString(cu, "OTHERADD_POSTALCODE"));
                    contacts[i].setNotes(getColumnString(cu, "NOTES"));
                    // STATUS is read directly rather than through getColumnString. A failure here
                    // is not turned into a default; it ends the whole load in the outer catch.
                    contacts[i].setStatus(cu.getInt(cu.getColumnIndex("STATUS")));
                    i++;
                }
                while (cu.moveToNext());
            }
        } catch (Exception e) {
            // The failure is dropped without logging. The finally block still releases the cursor,
            // the database and the cipher.
            return;
        } finally {
            if (cu != null) {
                cu.close();
            }
            db.close();
            // Runs after db.close and pairs with the initCipher call made at the start of the try.
            SyncSchedules.releaseCipher();
        }
    }
}
