/*
 * Builds the grid's selection arrays from the loaded contact records, then writes the records into
 * the platform's legacy Contacts provider. Each one becomes a new person in a group named
 * RemoSync, with its phones, e-mail addresses and postal addresses as child rows. The grid
 * supplies the context, the content resolver, the selection arrays and the handler that gets one
 * progress message per contact. Static fields in ContactReferenceLoader, ContactList,
 * SyncSchedules, ContactImporter and EASSync carry the contact array, the progress totals and the
 * cancel flag between this thread and the rest of the app. Whether it finishes or throws, the run
 * ends by calling finishActivity(9) on the grid.
 */
package com.galmeren.gapp.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.galmeren.eas.contact.ContactImporter;
import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.contact.ContactList;

/**
 * Copies the loaded contacts into the device contacts, in the RemoSync group.
 */
final class ContactExportThread extends Thread {

    /**
     * Owning screen: run reads its context, content resolver and handler, and replaces its
     * savedselection and chkboolarr arrays.
     */
    final MenuGrid grid;

    ContactExportThread(MenuGrid grid) {
        this.grid = grid;

    }

    /**
     * Works in three steps on this thread: fill the selection arrays, find or create the RemoSync
     * group, then insert one person per entry of chkboolarr. Any exception from a provider call
     * stops the export at that point, leaves rows already inserted in place and falls through to
     * the catch.
     */
    @Override
    public void run() {
        try {
            int i;
            int j;
            String[] phoneNumbers = null;
            String[] domesticAddress = null;
            String displayName;
            ContentResolver cr = null;
            Uri newContact = null;
            ContentValues cv = null;
            Uri people;
            Uri email;
            Uri number;
            Cursor personCursor;
            int id;
            // Column order matters here, because the group id is later read as column 0, which is
            // _ID in this projection.
            String[] proj = {Contacts.Groups._ID,
                    Contacts.Groups.NAME,
                    Contacts.Groups.SYSTEM_ID};
            ContactRecord[] mCollection;
            int count;

            // Contacts are loaded only when the static array has not been filled yet, so a later
            // export reuses the same records.
            if (ContactReferenceLoader.contacts == null) ContactReferenceLoader.loadContacts(grid.cntx);
            count = ContactReferenceLoader.contacts.length;

            String msg = "ContactUtils count"+count;
            MenuGrid.logCall();
            // The records are published in the shared static ContactList.allContacts, and the rest
            // of this method reads them from there.
            ContactList.allContacts = ContactReferenceLoader.contacts;

            // get an array of contact Names
            if (count == 0)
            {
                // With no records, both selection arrays still get one element, and the single
                // label is the no_contacts text.
                grid.savedselection= new String[1];
                grid.chkboolarr= new boolean[1];
                grid.savedselection[0] = grid.getString(R.string.no_contacts);
            }
            else
            {
                grid.savedselection= new String[count];
                grid.chkboolarr= new boolean[count];
            }
            // Each savedselection entry holds the string ContactList.formatPrimaryPhone builds for
            // the record, and each check mark starts as ContactList.suppressMenuActions: all
            // ticked when that flag is set, all clear otherwise.
            for (i=0; i < count; i++)
            {
                // Each name part is trimmed and only its first space-separated word is kept, so
                // "Mary Ann" gives "Mary" and a blank part gives an empty word.
                String[] firstNameCol = ContactList.allContacts[i]
                        .getFirstName().trim().split(" ");
                String[] middleNameCol = ContactList.allContacts[i]
                        .getMiddleName().trim().split(" ");
                String[] lastNameCol = ContactList.allContacts[i]
                        .getLastName().trim().split(" ");

                String fileLabel = firstNameCol[0] + " "
                        + middleNameCol[0]
                        + " "
                        + lastNameCol[0];
                grid.savedselection[i] = ContactList.formatPrimaryPhone(ContactList.allContacts[i]);
                if (ContactList.suppressMenuActions)
                    grid.chkboolarr[i] = true;
                else
                    grid.chkboolarr[i] = false;

            }

            // The query matches groups whose NAME is exactly RemoSync and sorts by name, so when
            // there are several matches the first one's id is taken.
            cr = grid.getContentResolver();
            Cursor groups = cr.query(Contacts.Groups.CONTENT_URI,
                    proj,
                    Contacts.Groups.NAME + "='RemoSync'",
                    null,
                    Contacts.Groups.NAME);
            // When no group exists yet, one named RemoSync is inserted and the same query is run
            // again, so the id is read from column 0 exactly as in the other branch.
            if (groups.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put(Contacts.Groups.NAME, "RemoSync");
                Uri newGroup = grid.getContentResolver().insert(Contacts.Groups.CONTENT_URI, values);
                values.clear();
                groups = cr.query(Contacts.Groups.CONTENT_URI, proj, Contacts.Groups.NAME + "='RemoSync'", null, Contacts.Groups.NAME);
                groups.moveToFirst();
                id = groups.getInt(0);
            } else {
                groups.moveToFirst();
                id = groups.getInt(0);
            }
            groups.close();
            groups = null;
            proj = null;
            people = Contacts.People.CONTENT_URI;
            cv = new ContentValues();
            // These are starting values only, because inside the loop both are rebuilt from each
            // new person's Uri before use. Going by the code, email points at the phones directory
            // and number at the contact-methods directory, whatever their names suggest.
            email = Uri.withAppendedPath(people,
                    Contacts.People.Phones.CONTENT_DIRECTORY);
            number = Uri.withAppendedPath(people,
                    Contacts.People.ContactMethods.CONTENT_DIRECTORY);

            // Total number of loop passes is the length of chkboolarr, which equals the record
            // count whenever there are records.
            i = grid.chkboolarr.length;
            mCollection = ContactList.allContacts;

            // The total count is for the progress display.
            SyncSchedules.totalCount = i;

            // Reset here so it counts from zero for this export; it rises by one as each contact
            // is started, next to message 31 sent to the grid's handler.
            ContactImporter.importedCount = 0;
            // now perform the actual export
            for (j = 0; j < i; j++) {

                // The cancel flag is checked on every pass. Once it is set, the remaining passes
                // write no contacts and send no progress messages, but the loop still runs to its
                // end before finishActivity.
                if (!EASSync.syncCancelled) {
                    grid.mHandler1.sendEmptyMessage(31);

                    ContactImporter.importedCount++;

                    // A fresh ContentValues is made per contact, and it is cleared after every
                    // insert below so columns from one row cannot leak into the next, for example
                    // NAME into a phone row.
                    cv = new ContentValues();
                    ContactRecord contact = mCollection[j];
                    // getPhones must return at least five entries and getAddresses at least
                    // fifteen, since fixed indexes read them below; a shorter array throws and
                    // ends the export.
                    phoneNumbers = contact.getPhones();
                    domesticAddress = contact.getAddresses();
                    // The display name joins the non-blank trimmed parts with single spaces, so
                    // first Ann, middle blank and last Lee give "Ann Lee". A blank first name
                    // leaves a leading space that the trim on the put removes, so middle B and
                    // last Lee give "B Lee".
                    displayName = "";

                    if (contact.getFirstName().trim().length()>0)
                        displayName = contact.getFirstName().trim();
                    if (contact.getMiddleName().trim().length()>0)
                        displayName = displayName + " " + contact.getMiddleName().trim();
                    if (contact.getLastName().trim().length()>0)
                        displayName = displayName + " " + contact.getLastName().trim();
                    cv.put(
                            Contacts.People.NAME,
                            displayName.trim());

                    // The person row must exist first, because its returned Uri is the parent of
                    // the phones and contact-methods directories built next.
                    newContact = cr.insert(
                            Contacts.People.CONTENT_URI, cv);
                    cv.clear();
                    email = Uri
                            .withAppendedPath(
                                    newContact,
                                    Contacts.People.Phones.CONTENT_DIRECTORY);
                    number = Uri
                            .withAppendedPath(
                                    newContact,
                                    Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    // The new person's _ID is read back from its row and used to add it to the
                    // RemoSync group by name.
                    personCursor = cr.query(newContact, null, null, null, null);

                    personCursor.moveToLast();
                    int id4 = personCursor.getInt(personCursor
                            .getColumnIndex(Contacts.People._ID));



                    personCursor.close();
                    personCursor = null;
                    Contacts.People.addToGroup(cr, id4,
                            "RemoSync");

                    // add phone numbers
                    if (phoneNumbers[2].trim()
                            .length() > 0) {

                        // Phone slots map as follows: index 2 is mobile, 1 is home, 4 is work, 0
                        // is work fax and 3 is other. Each blank slot is skipped and each stored
                        // number is trimmed.
                        cv.put(Contacts.Phones.TYPE,
                                Contacts.PhonesColumns.TYPE_MOBILE);
                        cv.put(Contacts.Phones.NUMBER,
                                phoneNumbers[2].trim());
                        cr.insert(email, cv);
                        cv.clear();
                    }
                    if (phoneNumbers[1].trim()
                            .trim().length() > 0) {

                        cv.put(Contacts.Phones.TYPE,
                                Contacts.PhonesColumns.TYPE_HOME);
                        cv.put(Contacts.Phones.NUMBER,
                                phoneNumbers[1].trim());
                        cr.insert(email, cv);
                        cv.clear();
                    }
                    if (phoneNumbers[4].trim()
                            .length() > 0) {

                        cv.put(Contacts.Phones.TYPE,
                                Contacts.PhonesColumns.TYPE_WORK);
                        cv.put(Contacts.Phones.NUMBER,
                                phoneNumbers[4]
                                        .trim());
                        cr.insert(email, cv);
                        cv.clear();
                    }
                    if (phoneNumbers[0].trim()
                            .length() > 0) {

                        cv.put(Contacts.Phones.TYPE,
                                Contacts.PhonesColumns.TYPE_FAX_WORK);
                        cv.put(Contacts.Phones.NUMBER,
                                phoneNumbers[0]
                                        .trim());
                        cr.insert(email, cv);
                        cv.clear();
                    }
                    if (phoneNumbers[3].trim()
                            .length() > 0) {

                        cv.put(Contacts.Phones.TYPE,
                                Contacts.PhonesColumns.TYPE_OTHER);
                        cv.put(Contacts.Phones.NUMBER,
                                phoneNumbers[3].trim());
                        cr.insert(email, cv);
                        cv.clear();
                    }

                    // add email addresses
                    if (contact.getEmail1().trim().length() > 0) {

                        // E-mail slots 1, 2 and 3 become home, work and other e-mail rows under
                        // the contact-methods directory. Blank ones are skipped, and the value
                        // stored is the untrimmed getter result.
                        cv.put(Contacts.ContactMethods.KIND,
                                Contacts.KIND_EMAIL);
                        cv.put(Contacts.ContactMethods.DATA,
                                contact.getEmail1());
                        cv.put(Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethodsColumns.TYPE_HOME);

                        cr.insert(number, cv);
                        cv.clear();
                    }
                    if (contact.getEmail2().trim().length() > 0) {

                        cv.put(Contacts.ContactMethods.KIND,
                                Contacts.KIND_EMAIL);
                        cv.put(Contacts.ContactMethods.DATA,
                                contact.getEmail2());
                        cv.put(Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethodsColumns.TYPE_WORK);

                        cr.insert(number, cv);
                        cv.clear();
                    }
                    if (contact.getEmail3().trim().length() > 0) {

                        cv.put(Contacts.ContactMethods.KIND,
                                Contacts.KIND_EMAIL);
                        cv.put(Contacts.ContactMethods.DATA,
                                contact.getEmail3());
                        cv.put(Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethodsColumns.TYPE_OTHER);

                        cr.insert(number, cv);
                        cv.clear();
                    }

                    // add postal addresses
                    String domesticHomeAddress = "";
                    String domesticWorkAddress = "";
                    String domesticOtherAddress = "";

                    // Address slots 0 to 4 form the home block, 5 to 9 the work block and 10 to 14
                    // the other block, and each non-blank slot is appended untrimmed with a
                    // newline after it. For example, slot 0 "1 Main St", slot 1 blank and slot 2
                    // "Springfield" give "1 Main St", newline, "Springfield", newline.
                    if (domesticAddress[0].trim().length() > 0)
                        domesticHomeAddress = domesticAddress[0]
                                + "\n";
                    if (domesticAddress[1].trim()
                            .length() > 0)
                        domesticHomeAddress = domesticHomeAddress
                                +
                                domesticAddress[1]
                                + "\n";
                    if (domesticAddress[2].trim()
                            .length() > 0)
                        domesticHomeAddress = domesticHomeAddress
                                +
                                domesticAddress[2]
                                + "\n";
                    if (domesticAddress[3].trim()
                            .length() > 0)
                        domesticHomeAddress = domesticHomeAddress
                                +
                                domesticAddress[3]
                                + "\n";
                    if (domesticAddress[4].trim()
                            .length() > 0)
                        domesticHomeAddress = domesticHomeAddress
                                +
                                domesticAddress[4]
                                + "\n";

                    // The first slot of each later block assigns rather than appends, so each
                    // block's string holds only its own five slots.
                    if (domesticAddress[5].trim()
                            .length() > 0)
                        domesticWorkAddress = domesticAddress[5]
                                + "\n";
                    if (domesticAddress[6].trim()
                            .length() > 0)
                        domesticWorkAddress = domesticWorkAddress
                                +
                                domesticAddress[6]
                                + "\n";
                    if (domesticAddress[7].trim()
                            .length() > 0)
                        domesticWorkAddress = domesticWorkAddress
                                +
                                domesticAddress[7]
                                + "\n";
                    if (domesticAddress[8].trim()
                            .length() > 0)
                        domesticWorkAddress = domesticWorkAddress
                                +
                                domesticAddress[8]
                                + "\n";
                    if (domesticAddress[9].trim()
                            .length() > 0)
                        domesticWorkAddress = domesticWorkAddress
                                +
                                domesticAddress[9]
                                + "\n";

                    if (domesticAddress[10].trim().length() > 0)
                        domesticOtherAddress = domesticAddress[10]
                                + "\n";
                    if (domesticAddress[11].trim()
                            .length() > 0)
                        domesticOtherAddress = domesticOtherAddress
                                +
                                domesticAddress[11]
                                + "\n";
                    if (domesticAddress[12].trim()
                            .length() > 0)
                        domesticOtherAddress = domesticOtherAddress
                                +
                                domesticAddress[12]
                                + "\n";
                    if (domesticAddress[13].trim()
                            .length() > 0)
                        domesticOtherAddress = domesticOtherAddress
                                +
                                domesticAddress[13]
                                + "\n";
                    if (domesticAddress[14].trim()
                            .length() > 0)
                        domesticOtherAddress = domesticOtherAddress
                                +
                                domesticAddress[14]
                                + "\n";

                    // A block is written as one postal row only if at least one of its slots was
                    // non-blank, and the trailing newlines stay in the stored DATA.
                    if (domesticHomeAddress.trim().length() > 0) {
                        cv.put(
                                Contacts.ContactMethods.KIND,
                                Contacts.KIND_POSTAL);
                        cv.put(
                                Contacts.ContactMethods.DATA,
                                domesticHomeAddress);
                        cv.put(
                                Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethodsColumns.TYPE_HOME);

                        cr.insert(number, cv);
                        cv.clear();
                    }
                    if (domesticWorkAddress.trim().length() > 0) {
                        cv.put(
                                Contacts.ContactMethods.KIND,
                                Contacts.KIND_POSTAL);
                        cv.put(
                                Contacts.ContactMethods.DATA,
                                domesticWorkAddress);
                        cv.put(
                                Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethodsColumns.TYPE_WORK);

                        cr.insert(number, cv);
                        cv.clear();
                    }
                    if (domesticOtherAddress.trim().length() > 0) {
                        cv.put(
                                Contacts.ContactMethods.KIND,
                                Contacts.KIND_POSTAL);
                        cv.put(
                                Contacts.ContactMethods.DATA,
                                domesticOtherAddress);
                        cv.put(
                                Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethodsColumns.TYPE_OTHER);

                        cr.insert(number, cv);
                        cv.clear();
                    }
                }

            } // end for j=0 j < i
            // Reached after the loop whether or not the export was cancelled, and request code 9
            // is the same one finished from the catch below.
            grid.finishActivity(9);

        } catch(Exception e) {
            // Any failure is swallowed here, so the outcome looks the same to the grid as a normal
            // finish.
            grid.finishActivity(9);
        }

    }

}
