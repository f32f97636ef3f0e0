package com.galmeren.gapp.ui.activity.account;

import android.database.Cursor;

import com.galmeren.eas.database.AccountSettingsDb;

/**
 * Asynchronously initializes the account-settings for display and update.
 */
final class AccountLoadThread extends Thread
{
    /** The enclosing instance. */
    final Settings settings;

    /**
     * Creates a thread that loads the account settings.
     * @param parent the enclosing activity.
     */
    AccountLoadThread(final Settings parent)
    {
        super();
        settings = parent;
    }

    /**
     * When the thread runs, the settings.account object is initialized, and
     * the current settings-values are applied to the views. 
     */
    @Override
    public void run()
    {
    	// Runs on a background thread and always closes the database in the finally block.
    	AccountSettingsDb dataAccess = new AccountSettingsDb(settings.context);
    	try {
    	final Cursor account = dataAccess
        .queryAccount("DB_EAS_ACCOUNT");
            // Only the first account row is read; if the table is empty, the getString calls throw
            // and are caught below.
            account.moveToFirst();
            settings.account
                .setServerName(account.getString(account
                    .getColumnIndexOrThrow("SERVER_NAME")));
            settings.account.setSsl(account.getInt(account
                    .getColumnIndexOrThrow("SSL")));
            settings.account.setUsername(account.getString(account
                    .getColumnIndexOrThrow("USERNAME")));
            settings.account.setPassword(account.getString(account
                    .getColumnIndexOrThrow("PASSWORD")));
            settings.account.setDomain(account.getString(account
                    .getColumnIndexOrThrow("DOMAIN")));
            settings.account.setProtocolVersion(account.getString(account
                    .getColumnIndexOrThrow("SERVER_TYPE")));
            settings.account.setPolicyKey(account.getString(account
                    .getColumnIndexOrThrow("POLICY")));
            settings.account.setIgnoreSsl(account.getInt(account
                    .getColumnIndexOrThrow("IGNORE_SSL")));

            // The CONTACT_NATIVE column won't necessarily be available.
            try {
                // On a database without this column the error is ignored and the contact-native
                // value is left unchanged.
                settings.account.setContactNative(account.getInt(account
                        .getColumnIndexOrThrow("CONTACT_NATIVE")));
            } catch (IllegalArgumentException ex) {
            }

            settings.account.setAccountType(account.getShort(account
                    .getColumnIndexOrThrow("ACCOUNT_TYPE")));

            // The cursor is closed only on success; if a read fails it stays open.
            account.close();

            // refreshFolders is called from this background thread rather than the UI thread.
            settings.refreshFolders();
        } catch (Exception ee) {
            // Any failure leaves the account partly filled and the views not refreshed.
            ee.printStackTrace();
        } finally {
        	dataAccess.close();
        }
    }
}
