/*
 * Loads the stored EAS account record on a background thread, copies its columns into the compose
 * screen's account object and then starts the directory search for that screen. The query, the
 * cursor reads and the search call share one try block, so any failure, including an empty result,
 * is printed and ends the thread before searchDirectory is reached. The database helper is opened
 * before the try and closed in finally, so it is released on both the success and the failure
 * path.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.AccountSettingsDb;

final class AccountLoadThread extends Thread {

    /**
     * Compose screen whose context opens the database and whose account object receives the loaded
     * values.
     */
    final ContactCompose contact;
    
    /**
     * Load user account settings record from local storage.
     * 
     * @param contact the compose screen whose account is filled
     */
    AccountLoadThread(final ContactCompose contact) {
        super();
        this.contact = contact;
    }

    @Override
    public final void run() {
        final AccountSettingsDb accountDb = new AccountSettingsDb(contact.context);
        try {
            final Context context = contact.context;
            final Cursor cur = accountDb.queryAccount(
                    "DB_EAS_ACCOUNT");
            // Only the first row is read; when the query returns no rows, moveToFirst returns
            // false and the first getString throws, which the catch below handles.
            cur.moveToFirst();
            contact.account.setServerName(cur.getString(cur
                    .getColumnIndexOrThrow("SERVER_NAME")));
            contact.account.setSsl(cur.getInt(cur
                    .getColumnIndexOrThrow("SSL")));
            contact.account.setUsername(cur.getString(cur
                    .getColumnIndexOrThrow("USERNAME")));
            contact.account.setPassword(cur.getString(cur
                    .getColumnIndexOrThrow("PASSWORD")));
            contact.account.setDomain(cur.getString(cur
                    .getColumnIndexOrThrow("DOMAIN")));
            // The SERVER_TYPE column is stored as the account's protocol version.
            contact.account.setProtocolVersion(cur.getString(cur
                    .getColumnIndexOrThrow("SERVER_TYPE")));
            contact.account.setIgnoreSsl(cur.getInt(cur
            		.getColumnIndexOrThrow("IGNORE_SSL")));
            contact.account.setPin(cur.getString(cur
                    .getColumnIndexOrThrow("PIN")));
            contact.account.setConfirmPin(cur.getString(cur
            		.getColumnIndexOrThrow("CONFIRM_PIN")));
            contact.account.setAccountType(cur.getShort(cur
            		.getColumnIndexOrThrow("ACCOUNT_TYPE")));

            cur.close();

            // Runs only after every column has been copied, so the search sees the complete
            // account.
            ContactCompose.searchDirectory(contact);
            
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
        	accountDb.close();
        }
    }
}
