/*
 * Creates, drops and forwards reads and writes for the DB_EAS_ACCOUNT, DB_EAS_SETTINGS and
 * DB_EAS_PERIODIC_SYNC tables on top of the EasDatabase helpers. The create methods run fixed
 * CREATE TABLE statements; any exception from execSql is printed and swallowed, so callers get no
 * failure signal. Apart from those, the clear methods, which drop whole tables, and the empty
 * reset, each method forwards its arguments unchanged to a single inherited helper. After a clear,
 * the matching create method must run again before rows can be written to that table.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

public final class AccountSettingsDb extends EasDatabase {

    static String[] tableColumns = null;
    static String[] columnValues = null;

    public AccountSettingsDb(Context context) {
        super(context);
    }

    public static void reset() {
    }

    /**
     * Creates only the account table. The same statement is the first one in createAllTables, so
     * the column lists in the two methods must be kept in step.
     */
    public final void createAccountTable() {
        try {
            execSql("create table DB_EAS_ACCOUNT(ID INTEGER PRIMARY KEY autoincrement, SERVER_NAME TEXT not null, SSL INTEGER(1), USERNAME TEXT not null, PASSWORD TEXT not null, DOMAIN TEXT not null, EMAIL TEXT, PIN TEXT, CONFIRM_PIN TEXT, SERVER_TYPE TEXT, SIGNATURE TEXT, POLICY_AEFrqType INTEGER(1), POLICY_AEFrqValue INTEGER(1), MIN_PASS_LENGTH INTEGER(2), PASS_COMPLEXCITY INTEGER(1), DEVICE_WIPE INTEGER(1), POLICY TEXT, LAST_LOGIN INTEGER(10), HAS_NEW_POLICY INTEGER(1), REMEMBER_PIN INTEGER(1), DEV_PASS_ENABLED INTEGER(1), DEV_ENCRYPT INTEGER(1), ATT_ENABLED INTEGER(1), INACTIVE_TIME INTEGER(1), MAX_ATT_SIZE INTEGER(10), ALLOW_SIMPLE_PASS INTEGER(1), DEVICE_PASSWORD_EXPIRATION INTEGER(2), IGNORE_SSL INTEGER(1), ACCOUNT_TYPE INTEGER(2), CONTACT_NATIVE INTEGER(1))");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three statements share one try block. If the first one throws, for example because
     * DB_EAS_ACCOUNT already exists, the settings and periodic-sync tables are not created.
     */
    public final void createAllTables() {
        try {
            execSql("create table DB_EAS_ACCOUNT(ID INTEGER PRIMARY KEY autoincrement, SERVER_NAME TEXT not null, SSL INTEGER(1), USERNAME TEXT not null, PASSWORD TEXT not null, DOMAIN TEXT not null, EMAIL TEXT, PIN TEXT, CONFIRM_PIN TEXT, SERVER_TYPE TEXT, SIGNATURE TEXT, POLICY_AEFrqType INTEGER(1), POLICY_AEFrqValue INTEGER(1), MIN_PASS_LENGTH INTEGER(2), PASS_COMPLEXCITY INTEGER(1), DEVICE_WIPE INTEGER(1), POLICY TEXT, LAST_LOGIN INTEGER(10), HAS_NEW_POLICY INTEGER(1), REMEMBER_PIN INTEGER(1), DEV_PASS_ENABLED INTEGER(1), DEV_ENCRYPT INTEGER(1), ATT_ENABLED INTEGER(1), INACTIVE_TIME INTEGER(1), MAX_ATT_SIZE INTEGER(10), ALLOW_SIMPLE_PASS INTEGER(1), DEVICE_PASSWORD_EXPIRATION INTEGER(2), IGNORE_SSL INTEGER(1), ACCOUNT_TYPE INTEGER(2), CONTACT_NATIVE INTEGER(1))");
            // Same definition as in createSettingsTable.
            execSql("create table DB_EAS_SETTINGS(COLLECTION TEXT, DIRECT_PUSH INTEGER(1), PERIODIC_SYNC INTEGER(1), EMAIL_FILTERS INTEGER(1), SAVE_SENT_MESSAGES INTEGER(1),CONTACT_FILTERS INTEGER(1), MAIL_ALERT_VIBRATE INTEGER(1), MAIL_ALERT_TONE TEXT, EMAIL_ALERT_FILTERS TEXT, REMINDERS INTEGER(1),EMAIL_THEME INTEGER(1), ENCRYPTION INTEGER(1))");
            // DB_EAS_PERIODIC_SYNC is created only here; it has no separate create method.
            execSql("create table DB_EAS_PERIODIC_SYNC(KEY INTEGER PRIMARY KEY autoincrement, SYNC_TYPE TEXT, START_TIME INTEGER(2), END_TIME INTEGER(2), SYNC_DAYS INTEGER(3), FREQUENCY INTEGER(3), ISACTIVE INTEGER(1) ,DAY_SELECTION TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the settings table on its own, for use after clearSettingsTable, which drops only
     * that table.
     */
    public final void createSettingsTable() {
        try {
            execSql("create table DB_EAS_SETTINGS(COLLECTION TEXT, DIRECT_PUSH INTEGER(1), PERIODIC_SYNC INTEGER(1), EMAIL_FILTERS INTEGER(1), SAVE_SENT_MESSAGES INTEGER(1),CONTACT_FILTERS INTEGER(1), MAIL_ALERT_VIBRATE INTEGER(1), MAIL_ALERT_TONE TEXT, EMAIL_ALERT_FILTERS TEXT, REMINDERS INTEGER(1),EMAIL_THEME INTEGER(1), ENCRYPTION INTEGER(1))");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument is passed to insertRow as the table name, despite its parameter name.
     * tabCol and colVal are the column names and values, paired by index.
     */
    public final void insertAccount(String colValues, String[] tabCol, String[] colVal) {
        insertRow(colValues, tabCol, colVal);
    }

    /**
     * Calls updateAll with no key column, which differs from updateAccount, which passes a key
     * column and value.
     */
    public final void writeAccount(String tableName, String[] columns, String[] values) {
        updateAll(tableName, columns, values);
    }

    /**
     * The account and settings tables hold one row each, so every row of the table is updated.
     */
    public final void upsertAccount(String tableName, String[] columns, String[] values) {
        writeAccount(tableName, columns, values);
    }

    /**
     * Argument order changes here: updateInTransaction takes the key column and key value before
     * the table name.
     */
    public final void updateAccount(String tabValue, String keyColumn, String keyValue, String[] colVals, String[] colData) {
        updateInTransaction(keyColumn, keyValue, tabValue, colVals, colData);
    }

    /**
     * The argument is the table to read; the cursor covers all of its rows.
     */
    public final Cursor queryAccount(String _db_eas_account_) {
        return queryAll(_db_eas_account_);
    }

    /**
     * The three arguments reach queryRowsByColumn in the same order. The second and third
     * therefore carry whatever meaning that helper gives its column arguments.
     */
    public final Cursor queryAccountByField(String _db_eas_account_, String orderBy, String column) {
        return queryRowsByColumn(_db_eas_account_, orderBy, column);
    }

    /**
     * Identical to queryAccount: all rows of the named table.
     */
    public final Cursor queryAccountRows(String _tablename) {
        return queryAll(_tablename);
    }

    public final void deleteAccountRows(String collection) {
        deleteRows(collection);
    }

    /**
     * The argument is passed straight to countAll, and the returned count is passed back
     * unchanged.
     */
    public final int countAccountRows(String columnName) {
        return countAll(columnName);
    }

    /**
     * Drops all three tables that createAllTables builds, so createAllTables is needed again
     * before any of them can be used.
     */
    public final void clearAllTables() {
        dropTable("DB_EAS_ACCOUNT");
        dropTable("DB_EAS_SETTINGS");
        dropTable("DB_EAS_PERIODIC_SYNC");
    }

    /**
     * Drops only DB_EAS_ACCOUNT; createAccountTable rebuilds it.
     */
    public final void clearAccountTable() {
        dropTable("DB_EAS_ACCOUNT");
    }

    /**
     * Drops only DB_EAS_SETTINGS; createSettingsTable rebuilds it.
     */
    public final void clearSettingsTable() {
        dropTable("DB_EAS_SETTINGS");
    }

}
