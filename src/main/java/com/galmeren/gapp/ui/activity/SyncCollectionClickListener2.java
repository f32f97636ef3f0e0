/*
 * Reads the comma-separated COLLECTION value of the DB_EAS_SETTINGS account, adds the collection
 * the prompt asks about, writes the value back and starts that collection's sync through the grid.
 * The prompt is recognised only by exact comparison with four fixed message strings, once to pick
 * the new value and again to pick the sync method. New values are always spelled in the order
 * EMAIL, CONTACT, CALENDAR, TASKS.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.database.Cursor;

import com.galmeren.eas.database.AccountSettingsDb;

/**
 * Adds the collection named in the dialog message to the synchronized
 * collections and starts its synchronization.
 */
final class SyncCollectionClickListener2 implements DialogInterface.OnClickListener {

    /**
     * This is the dialog's prompt text. Any text other than the four known prompts leaves the
     * stored list unchanged, though it is still written back, and starts no sync.
     */
    private final String message;
    final MenuGrid grid;

    SyncCollectionClickListener2(MenuGrid grid, String message) {
        this.grid = grid;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // A new settings helper is made per click, and the finally block closes it even when
        // reading or writing fails.
        AccountSettingsDb db = new AccountSettingsDb(grid.cntx);
        Cursor accountCursor;
        String collection;

        try {


            // Only the first account row is used. An empty result or a missing COLLECTION column
            // throws, which skips both the update and the sync.
            accountCursor = db.queryAccount("DB_EAS_SETTINGS");
            accountCursor.moveToFirst();
            collection = accountCursor.getString(accountCursor.getColumnIndexOrThrow("COLLECTION"));

            accountCursor.close();
            accountCursor = null;

            // Matching goes by element count and position, so the order of the stored names
            // matters. For example, CALENDAR,CONTACT does not match the CONTACT-then-CALENDAR test
            // under the Email prompt and stays as it was.
            String[] catSplit = collection.split(",");
            // now update the collection
            if (message.equals("Email collection was not synchronized. Do you wish to synchronize Email now?")) {
                // Worked example for the Email prompt: stored CONTACT,TASKS splits into two
                // elements, the second test matches and the new value is EMAIL,CONTACT,TASKS. A
                // one- or two-element list that already holds EMAIL matches no test and is kept as
                // is, while any three-element list becomes all four names, whatever the three are.
                if (catSplit.length == 0) collection = "EMAIL";
                else if (catSplit.length == 1) {
                    if (catSplit[0].equals("CONTACT")) collection = "EMAIL,CONTACT";
                    else if (catSplit[0].equals("CALENDAR")) collection = "EMAIL,CALENDAR";
                    else if (catSplit[0].equals("TASKS")) collection = "EMAIL,TASKS";
                }
                else if (catSplit.length == 2) {
                    if (catSplit[0].equals("CONTACT") && catSplit[1].equals("CALENDAR")) collection = "EMAIL,CONTACT,CALENDAR";
                    else if (catSplit[0].equals("CONTACT") && catSplit[1].equals("TASKS")) collection = "EMAIL,CONTACT,TASKS";
                    else if (catSplit[0].equals("CALENDAR") && catSplit[1].equals("TASKS")) collection = "EMAIL,CALENDAR,TASKS";
                }
                else if (catSplit.length == 3)
                    collection = "EMAIL,CONTACT,CALENDAR,TASKS";
            }
            else if (message.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?")) {
                // synchronize contacts
                if (catSplit.length == 0) collection = "CONTACT";
                else if (catSplit.length == 1) {
                    if (catSplit[0].equals("EMAIL")) collection = "EMAIL,CONTACT";
                    else if (catSplit[0].equals("CALENDAR")) collection = "CONTACT,CALENDAR";
                    else if (catSplit[0].equals("TASKS")) collection = "CONTACT,TASKS";
                }
                else if (catSplit.length == 2) {
                    if (catSplit[0].equals("EMAIL") && catSplit[1].equals("CALENDAR")) collection = "EMAIL,CONTACT,CALENDAR";
                    else if (catSplit[0].equals("EMAIL") && catSplit[1].equals("TASKS")) collection = "EMAIL,CONTACT,TASKS";
                    else if (catSplit[0].equals("CALENDAR") && catSplit[1].equals("TASKS")) collection = "CONTACT,CALENDAR,TASKS";
                }
                else if (catSplit.length == 3)
                    collection = "EMAIL,CONTACT,CALENDAR,TASKS";
            }
            else if (message.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?")) {
                // synchronize calendar
                if (catSplit.length == 0) collection = "CALENDAR";
                else if (catSplit.length == 1) {
                    if (catSplit[0].equals("EMAIL")) collection = "EMAIL,CALENDAR";
                    else if (catSplit[0].equals("CONTACT")) collection = "CONTACT,CALENDAR";
                    else if (catSplit[0].equals("TASKS")) collection = "CALENDAR,TASKS";
                }
                else if (catSplit.length == 2) {
                    if (catSplit[0].equals("EMAIL") && catSplit[1].equals("CONTACT")) collection = "EMAIL,CONTACT,CALENDAR";
                    else if (catSplit[0].equals("EMAIL") && catSplit[1].equals("TASKS")) collection = "EMAIL,CALENDAR,TASKS";
                    else if (catSplit[0].equals("CONTACT") && catSplit[1].equals("TASKS")) collection = "CONTACT,CALENDAR,TASKS";
                }
                else if (catSplit.length == 3)
                    collection = "EMAIL,CONTACT,CALENDAR,TASKS";
            }
            else if (message.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?")) {
                // synchronize tasks
                if (catSplit.length == 0) collection = "TASKS";
                else if (catSplit.length == 1) {
                    if (catSplit[0].equals("EMAIL")) collection = "EMAIL,TASKS";
                    else if (catSplit[0].equals("CONTACT")) collection = "CONTACT,TASKS";
                    else if (catSplit[0].equals("CALENDAR")) collection = "CALENDAR,TASKS";
                }
                else if (catSplit.length == 2) {
                    if (catSplit[0].equals("EMAIL") && catSplit[1].equals("CONTACT")) collection = "EMAIL,CONTACT,TASKS";
                    else if (catSplit[0].equals("EMAIL") && catSplit[1].equals("CALENDAR")) collection = "EMAIL,CALENDAR,TASKS";
                    else if (catSplit[0].equals("CONTACT") && catSplit[1].equals("CALENDAR")) collection = "CONTACT,CALENDAR,TASKS";
                }
                else if (catSplit.length == 3)
                    collection = "EMAIL,CONTACT,CALENDAR,TASKS";
            }

            String[] accountsColumns = {"COLLECTION"};
            String[] accountsValues = {collection};
            // Only the COLLECTION column is written. This happens before the matching start method
            // is called, so an exception here means no sync is started.
            db.upsertAccount("DB_EAS_SETTINGS", accountsColumns, accountsValues);

            // now start synchronization of the collection
            if (message.equals("Email collection was not synchronized. Do you wish to synchronize Email now?")) {
                // synchronize emails
                grid.startEmailSync();
            }
            else if (message.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?")) {
                // synchronize calendar
                grid.startCalendarSync();
            }
            else if (message.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?")) {
                // synchronize tasks
                grid.startTasksSync();
            }
            else if (message.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?")) {
                // synchronize contacts
                grid.startContactSync();
            }

        } catch (Exception e) {
            // Errors are only printed, nothing after the failing step runs, and the dialog gets no
            // other sign of the failure.
            e.printStackTrace();
        } finally {
            db.close();
            db = null;
        }

        accountCursor = null;
    }
}
