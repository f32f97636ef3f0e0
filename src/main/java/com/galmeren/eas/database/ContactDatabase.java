/*
 * Maps a ContactRecord onto the columns of the DB_EAS_CONTACT_REFERENCE table and passes each
 * contact query, delete and table operation to the inherited EasDatabase helpers. Inserts and
 * updates build two parallel arrays, column names and values at the same index, which EasDatabase
 * folds into a ContentValues. Phones come from the record as one array that fills FAX through
 * WORK. Addresses come as a second array that fills the home, work and other address columns in
 * that order. The superclass constructor opens the database, so every method here depends on that
 * open having succeeded.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;
import com.galmeren.eas.contact.ContactRecord;

public final class ContactDatabase extends EasDatabase
{
	/**
	 * An exception thrown while opening is printed inside the EasDatabase constructor and not
	 * rethrown, so the object is still built even when no database was opened.
	 */
	public ContactDatabase(Context paramContext) {
		super(paramContext);
	}

	/**
	 * Writes one new row from the record. Index i of the names array names the column for index i
	 * of the values array, so the two must change together. The phones array needs at least 5
	 * elements and the addresses array at least 15, or an ArrayIndexOutOfBoundsException is thrown
	 * before anything is inserted.
	 */
	public final void insertContact(ContactRecord paramContactRecord)
	{
		String[] m_ColumnNames = new String[33];
		String[] m_ColumnValues = new String[33];

		// These allocations are replaced by the record's own arrays on the next two lines, so
		// their sizes limit nothing; the indexed reads below set the required lengths.
		String[] m_SpareKeys = new String[5];
		String[] m_SpareValues = new String[15];

		m_SpareKeys = paramContactRecord.getPhones();
		m_SpareValues = paramContactRecord.getAddresses();

		m_ColumnNames[0] = "SERVERID";
		m_ColumnNames[1] = "FNAME";
		m_ColumnNames[2] = "MNAME";
		m_ColumnNames[3] = "LNAME";
		m_ColumnNames[4] = "JOBTITLE";
		m_ColumnNames[5] = "COMPANYNAME";
		m_ColumnNames[6] = "FAX";
		m_ColumnNames[7] = "HOME";
		m_ColumnNames[8] = "MOBILE";
		m_ColumnNames[9] = "OTHER";
		m_ColumnNames[10] = "WORK";
		m_ColumnNames[11] = "EMAIL1";
		m_ColumnNames[12] = "EMAIL2";
		m_ColumnNames[13] = "EMAIL3";
		m_ColumnNames[14] = "IM_ADDRESS";
		m_ColumnNames[15] = "HOMEADD_STREET";
		m_ColumnNames[16] = "HOMEADD_CITY";
		m_ColumnNames[17] = "HOMEADD_STATE";
		m_ColumnNames[18] = "HOMEADD_COUNTRY";
		m_ColumnNames[19] = "HOMEADD_POSTALCODE";
		m_ColumnNames[20] = "WORKADD_STREET";
		m_ColumnNames[21] = "WORKADD_CITY";
		m_ColumnNames[22] = "WORKADD_STATE";
		m_ColumnNames[23] = "WORKADD_COUNTRY";
		m_ColumnNames[24] = "WORKADD_POSTALCODE";
		m_ColumnNames[25] = "OTHERADD_STREET";
		m_ColumnNames[26] = "OTHERADD_CITY";
		m_ColumnNames[27] = "OTHERADD_STATE";
		m_ColumnNames[28] = "OTHERADD_COUNTRY";
		m_ColumnNames[29] = "OTHERADD_POSTALCODE";
		m_ColumnNames[30] = "NOTES";
		m_ColumnNames[31] = "STATUS";
		m_ColumnNames[32] = "OFFICELOCATION";
		m_ColumnValues[0] = paramContactRecord.getServerId();
		m_ColumnValues[1] = paramContactRecord.getFirstName();
		m_ColumnValues[2] = paramContactRecord.getMiddleName();
		m_ColumnValues[3] = paramContactRecord.getLastName();
		m_ColumnValues[4] = paramContactRecord.getJobTitle();
		m_ColumnValues[5] = paramContactRecord.getCompanyName();
		// Phone slots 0 to 4 go to FAX, HOME, MOBILE, OTHER and WORK in that order.
		m_ColumnValues[6] = m_SpareKeys[0];
		m_ColumnValues[7] = m_SpareKeys[1];
		m_ColumnValues[8] = m_SpareKeys[2];
		m_ColumnValues[9] = m_SpareKeys[3];
		m_ColumnValues[10] = m_SpareKeys[4];
		m_ColumnValues[11] = paramContactRecord.getEmail1();
		m_ColumnValues[12] = paramContactRecord.getEmail2();
		m_ColumnValues[13] = paramContactRecord.getEmail3();
		m_ColumnValues[14] = paramContactRecord.getImAddress();
		// Address slots come in groups of five (street, city, state, country, postal code): 0 to 4
		// are home, 5 to 9 work, 10 to 14 other, so slot 7 lands in WORKADD_STATE.
		m_ColumnValues[15] = m_SpareValues[0];
		m_ColumnValues[16] = m_SpareValues[1];
		m_ColumnValues[17] = m_SpareValues[2];
		m_ColumnValues[18] = m_SpareValues[3];
		m_ColumnValues[19] = m_SpareValues[4];
		m_ColumnValues[20] = m_SpareValues[5];
		m_ColumnValues[21] = m_SpareValues[6];
		m_ColumnValues[22] = m_SpareValues[7];
		m_ColumnValues[23] = m_SpareValues[8];
		m_ColumnValues[24] = m_SpareValues[9];
		m_ColumnValues[25] = m_SpareValues[10];
		m_ColumnValues[26] = m_SpareValues[11];
		m_ColumnValues[27] = m_SpareValues[12];
		m_ColumnValues[28] = m_SpareValues[13];
		m_ColumnValues[29] = m_SpareValues[14];
		m_ColumnValues[30] = paramContactRecord.getNotes();
		// The numeric status is stored as its decimal text; a status of 2 becomes "2".
		m_ColumnValues[31] = String.valueOf(paramContactRecord.getStatus());
		m_ColumnValues[32] = paramContactRecord.getOfficeLocation();
		// The row id returned by insertRow is not passed back, so a caller that needs the new _id
		// must query for it.
		insertRow("DB_EAS_CONTACT_REFERENCE", m_ColumnNames, m_ColumnValues);
	}

	/**
	 * Uses the same column mapping as insertContact plus DELETED_ITEMS as a 34th column. A false
	 * flag matches rows by SERVERID using the record's server id, and a true flag matches by the
	 * local _id from getId(). Every matched row has all 34 columns overwritten, SERVERID included,
	 * inside one transaction. The success flag from updateInTransaction is dropped.
	 */
	public final void updateContact(ContactRecord paramContactRecord, boolean paramBoolean)
	{
		String[] m_ColumnNames = new String[34];
		String[] m_ColumnValues = new String[34];

		String[] m_SpareKeys = new String[5];
		String[] m_SpareValues = new String[15];

		m_SpareKeys = paramContactRecord.getPhones();
		m_SpareValues = paramContactRecord.getAddresses();

		m_ColumnNames[0] = "SERVERID";
		m_ColumnNames[1] = "FNAME";
		m_ColumnNames[2] = "MNAME";
		m_ColumnNames[3] = "LNAME";
		m_ColumnNames[4] = "JOBTITLE";
		m_ColumnNames[5] = "COMPANYNAME";
		m_ColumnNames[6] = "FAX";
		m_ColumnNames[7] = "HOME";
		m_ColumnNames[8] = "MOBILE";
		m_ColumnNames[9] = "OTHER";
		m_ColumnNames[10] = "WORK";
		m_ColumnNames[11] = "EMAIL1";
		m_ColumnNames[12] = "EMAIL2";
		m_ColumnNames[13] = "EMAIL3";
		m_ColumnNames[14] = "IM_ADDRESS";
		m_ColumnNames[15] = "HOMEADD_STREET";
		m_ColumnNames[16] = "HOMEADD_CITY";
		m_ColumnNames[17] = "HOMEADD_STATE";
		m_ColumnNames[18] = "HOMEADD_COUNTRY";
		m_ColumnNames[19] = "HOMEADD_POSTALCODE";
		m_ColumnNames[20] = "WORKADD_STREET";
		m_ColumnNames[21] = "WORKADD_CITY";
		m_ColumnNames[22] = "WORKADD_STATE";
		m_ColumnNames[23] = "WORKADD_COUNTRY";
		m_ColumnNames[24] = "WORKADD_POSTALCODE";
		m_ColumnNames[25] = "OTHERADD_STREET";
		m_ColumnNames[26] = "OTHERADD_CITY";
		m_ColumnNames[27] = "OTHERADD_STATE";
		m_ColumnNames[28] = "OTHERADD_COUNTRY";
		m_ColumnNames[29] = "OTHERADD_POSTALCODE";
		m_ColumnNames[30] = "NOTES";
		m_ColumnNames[31] = "STATUS";
		m_ColumnNames[32] = "OFFICELOCATION";
		// insertContact does not set this column; only updates write it.
		m_ColumnNames[33] = "DELETED_ITEMS";
		m_ColumnValues[0] = paramContactRecord.getServerId();
		m_ColumnValues[1] = paramContactRecord.getFirstName();
		m_ColumnValues[2] = paramContactRecord.getMiddleName();
		m_ColumnValues[3] = paramContactRecord.getLastName();
		m_ColumnValues[4] = paramContactRecord.getJobTitle();
		m_ColumnValues[5] = paramContactRecord.getCompanyName();
		m_ColumnValues[6] = m_SpareKeys[0];
		m_ColumnValues[7] = m_SpareKeys[1];
		m_ColumnValues[8] = m_SpareKeys[2];
		m_ColumnValues[9] = m_SpareKeys[3];
		m_ColumnValues[10] = m_SpareKeys[4];
		m_ColumnValues[11] = paramContactRecord.getEmail1();
		m_ColumnValues[12] = paramContactRecord.getEmail2();
		m_ColumnValues[13] = paramContactRecord.getEmail3();
		m_ColumnValues[14] = paramContactRecord.getImAddress();
		m_ColumnValues[15] = m_SpareValues[0];
		m_ColumnValues[16] = m_SpareValues[1];
		m_ColumnValues[17] = m_SpareValues[2];
		m_ColumnValues[18] = m_SpareValues[3];
		m_ColumnValues[19] = m_SpareValues[4];
		m_ColumnValues[20] = m_SpareValues[5];
		m_ColumnValues[21] = m_SpareValues[6];
		m_ColumnValues[22] = m_SpareValues[7];
		m_ColumnValues[23] = m_SpareValues[8];
		m_ColumnValues[24] = m_SpareValues[9];
		m_ColumnValues[25] = m_SpareValues[10];
		m_ColumnValues[26] = m_SpareValues[11];
		m_ColumnValues[27] = m_SpareValues[12];
		m_ColumnValues[28] = m_SpareValues[13];
		m_ColumnValues[29] = m_SpareValues[14];
		m_ColumnValues[30] = paramContactRecord.getNotes();
		m_ColumnValues[31] = String.valueOf(paramContactRecord.getStatus());
		m_ColumnValues[32] = paramContactRecord.getOfficeLocation();
		m_ColumnValues[33] = paramContactRecord.getDeletedItems();

		if(!paramBoolean)
        {
		updateInTransaction("SERVERID", paramContactRecord.getServerId(), "DB_EAS_CONTACT_REFERENCE", m_ColumnNames, m_ColumnValues);
        }
        else
        {
		updateInTransaction("_id", paramContactRecord.getId(), "DB_EAS_CONTACT_REFERENCE", m_ColumnNames, m_ColumnValues);
        }
	}

	/**
	 * Runs one SQL statement through execSql. Any exception is caught and dropped here, so the
	 * caller gets no sign of failure.
	 */
	public final void runSql(String paramString)
	{
		try
		{
			execSql(paramString);
        } catch (Exception localException) {

        }
    }

    /**
     * The arguments are the local _id of the row, then the new server id, then the new status
     * text. Only SERVERID and STATUS change.
     */
    public final void updateStatus(String paramString1, String paramString2, String paramString3)
	{
		String[] m_ColumnNames = new String[2];
		String[] m_ColumnValues = new String[2];

		m_ColumnNames[0] = "SERVERID";
		m_ColumnNames[1] = "STATUS";
		m_ColumnValues[0] = paramString2;
		m_ColumnValues[1] = paramString3;
		updateInTransaction("_id", paramString1, "DB_EAS_CONTACT_REFERENCE", m_ColumnNames, m_ColumnValues);
	}

	 /**
	  * Matches the address against EMAIL1, EMAIL2 or EMAIL3 and leaves out rows whose STATUS is 2.
	  * The caller must close the returned cursor.
	  */
	 public final Cursor findByEmail(String paramString)
	{
		return queryByEmail(paramString);
	}

	 /**
	  * The arguments are table, column and value. It returns distinct rows where that column
	  * equals the value.
	  */
	 public final Cursor queryByField(String paramString1, String paramString2, String paramString3)
	{
		return queryRowsByColumn(paramString1, paramString2, paramString3);
	}

	 /**
	  * The arguments are table, column and value. It deletes the matching rows, and the boolean
	  * from deleteByField that says whether any row went is dropped.
	  */
	 public final void removeByField(String paramString1, String paramString2, String paramString3)
	{
		deleteByField(paramString1, paramString2, paramString3);
	}

	/**
	 * Returns true when a select over the named table runs without throwing.
	 */
	public final boolean checkTable(String paramString)
	{
		return tableExists(paramString);
	}

	/**
	 * Looks up the contact row by its local _id.
	 */
	public final Cursor findById(int paramInt)
	{
		return queryContactById(paramInt);
	}

	/**
	 * The first argument is the table, followed by three column and value pairs that must all
	 * match. It returns distinct rows.
	 */
	public final Cursor findByFields(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7)
	{
		return queryContactByFields( paramString1,    paramString2,    paramString3,    paramString4,    paramString5,    paramString6,    paramString7);
	}

	/**
	 * Missing tables are ignored. EasOpenHelper creates no tables, so within these classes only
	 * SQL sent through runSql or execSql could bring the table back.
	 */
	public final void dropContactTable()
	{
		dropTable("DB_EAS_CONTACT_REFERENCE");
	}

	// Clears the table as EasDatabase does.
	@Override
	public final void clearTable(String paramString)
	{
		// Any table name is accepted, and the delete has no where clause, so every row of that
		// table is removed.
		super.clearTable(paramString);
	}
}
