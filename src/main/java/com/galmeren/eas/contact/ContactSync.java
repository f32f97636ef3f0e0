/*
 * Synchronises contacts between a local reference table and a remote server over the Sync, Search
 * and FolderSync commands, sending every request through CommandSender as WBXML. syncContacts
 * first pulls server changes: it loads the stored Contacts key, sends an initial request if that
 * key is blank, and then lets runContactLoop hand server data to ContactImporter until a pass
 * stops. It then reads pending local rows into the static newContacts, modifiedContacts and
 * deletedIds collections and pushes them in batches of 25 through sendContactBatch, in the order
 * add, update, delete. The static batchStart and batchEnd hold the current batch range, and the
 * post-send helpers read it, so they must be set before each send and left untouched during it.
 * EASSync.syncCancelled is checked between network steps so that a cancellation stops further
 * requests.
 */
package com.galmeren.eas.contact;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.net.CommandSender;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync2.SyncXmlBuilder;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.eas.wbxml.WbxmlEncoder;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProviderList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * Most members are static and hold state for one sync run; an instance is needed only for
 * syncFolders, which is reached through getInstance.
 */
public final class ContactSync {
   /**
    * Created lazily by getInstance and then reused for every later call.
    */
   static ContactSync instance = null;
   /**
    * Filled by syncContacts with one record per selected reference-table row, then read by
    * sendAddBatches through the shared batch range.
    */
   public static ContactRecord[] newContacts = null;
   /**
    * Filled by syncContacts and set back to null by sendUpdateBatches after its last batch;
    * sendContactBatch uses its null state to choose a fallback step.
    */
   public static ContactRecord[] modifiedContacts = null;
   /**
    * Raw list of SERVERID strings from the reference table; created fresh in syncContacts and set
    * to null once sendDeleteBatches finishes.
    */
   public static ArrayList deletedIds = null;
   /**
    * Inclusive start of the current batch; with batchEnd it forms the half-open range that
    * updateBatchesStatus and removeDeletedReferences process after a send.
    */
   public static int batchStart = 0;
   /**
    * Exclusive end of the current batch, never beyond the length of the collection being sent.
    */
   public static int batchEnd = 0;

   // Number of batches of 25 needed for the given item count
   private static int batchCount(int pendingCount) {
      // Integer division plus one extra batch for any remainder: 60 items give 60 / 25 = 2 with 10
      // left over, so 3 batches; 50 gives exactly 2; 0 gives 0, so no request is sent.
      int count = pendingCount / 25;
      if(pendingCount % 25 > 0) {
         ++count;
      }

      return count;
   }

   /**
    * Creates the shared instance on first use and returns the same object afterwards.
    */
   public static ContactSync getInstance() {
      if(instance == null) {
         instance = new ContactSync();
      }

      return instance;
   }

   /**
    * Concatenates one entry for each record in indexes start up to but excluding end, so start ==
    * end returns an empty string and the callers skip the send. Every getter used here must return
    * a non-null string, because each value is trimmed, and getPhones and getAddresses must return
    * at least 5 and 15 entries.
    */
   private static String buildRequestXml(int start, int end, ContactRecord[] contacts, AccountSettings accountSettings, String mode) {
      StringBuffer buildReq = new StringBuffer();

      // The try sits inside the loop, so a failing record does not stop the records after it.
      for(int z = start; z < end; ++z) {
         ContactRecord values = contacts[z];

         try {
            String[] phone = values.getPhones();
            String[] address = values.getAddresses();
            // Only the exact mode "Add" identifies the entry by the local id; any other mode, such
            // as "Update", uses the server id instead.
            if(mode.equals("Add")) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append(values.getId());
               buildReq.append("");
            } else {
               buildReq.append("");
               buildReq.append("");
               buildReq.append(values.getServerId());
               buildReq.append("");
            }

            buildReq.append("");
            buildReq.append("");
            buildReq.append(values.getFirstName());
            buildReq.append("");
            // Each field follows one pattern: a non-blank value is written between its markers,
            // and a blank one writes a fixed three-part form. The two conditions are complements,
            // so exactly one branch runs for a non-null value.
            if(values.getEmail1().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getEmail1());
               buildReq.append("");
            } else if(values.getEmail1().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(values.getEmail2().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getEmail2());
               buildReq.append("");
            } else if(values.getEmail2().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(values.getEmail3().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getEmail3());
               buildReq.append("");
            } else if(values.getEmail3().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(values.getFirstName().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getFirstName());
               buildReq.append("");
            } else if(values.getFirstName().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(values.getLastName().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getLastName());
               buildReq.append("");
            } else if(values.getLastName().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(values.getMiddleName().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getMiddleName());
               buildReq.append("");
            } else if(values.getMiddleName().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(values.getJobTitle().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getJobTitle());
               buildReq.append("");
            } else if(values.getJobTitle().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(values.getOfficeLocation().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getOfficeLocation());
               buildReq.append("");
            } else if(values.getOfficeLocation().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(values.getCompanyName().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getCompanyName());
               buildReq.append("");
            } else if(values.getCompanyName().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            // Notes are the only field with no blank form; an empty note adds nothing to the
            // entry.
            if(values.getNotes().trim().length() > 0) {
               // The protocol version string decides between the plain notes form and the longer
               // form that carries a length ahead of the text.
               if(accountSettings.getProtocolVersion().trim().equals("")) {
                  buildReq.append("");
                  buildReq.append(values.getNotes());
                  buildReq.append("");
               } else {
                  buildReq.append("");
                  buildReq.append("");
                  buildReq.append("");
                  buildReq.append("");
                  buildReq.append("");
                  // The length is the character count of the untrimmed notes, so for "ab " it is
                  // 3, although the blank checks elsewhere use trimmed values.
                  buildReq.append(values.getNotes().length());
                  buildReq.append("");
                  buildReq.append("");
                  buildReq.append(values.getNotes());
                  buildReq.append("");
                  buildReq.append("");
               }
            }

            // Phone slots 0 to 4 are written in array order, each with its own value or blank
            // form.
            if(phone[0].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(phone[0]);
               buildReq.append("");
            } else if(phone[0].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(phone[1].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(phone[1]);
               buildReq.append("");
            } else if(phone[1].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(phone[2].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(phone[2]);
               buildReq.append("");
            } else if(phone[2].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(phone[3].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(phone[3]);
               buildReq.append("");
            } else if(phone[3].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(phone[4].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(phone[4]);
               buildReq.append("");
            } else if(phone[4].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            // Address slots 0 to 14 follow the same value-or-blank pattern, one after another.
            if(address[0].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[0]);
               buildReq.append("");
            } else if(address[0].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[1].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[1]);
               buildReq.append("");
            } else if(address[1].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[2].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[2]);
               buildReq.append("");
            } else if(address[2].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[3].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[3]);
               buildReq.append("");
            } else if(address[3].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[4].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[4]);
               buildReq.append("");
            } else if(address[4].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[5].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[5]);
               buildReq.append("");
            } else if(address[5].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[6].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[6]);
               buildReq.append("");
            } else if(address[6].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[7].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[7]);
               buildReq.append("");
            } else if(address[7].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[8].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[8]);
               buildReq.append("");
            } else if(address[8].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[9].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[9]);
               buildReq.append("");
            } else if(address[9].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[10].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[10]);
               buildReq.append("");
            } else if(address[10].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[11].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[11]);
               buildReq.append("");
            } else if(address[11].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[12].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[12]);
               buildReq.append("");
            } else if(address[12].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[13].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[13]);
               buildReq.append("");
            } else if(address[13].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            if(address[14].trim().length() > 0) {
               buildReq.append("");
               buildReq.append(address[14]);
               buildReq.append("");
            } else if(address[14].trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            // The deleted-items field is written in both modes, so records built without
            // setDeletedItems still need a non-null value from the getter.
            if(values.getDeletedItems().trim().length() > 0) {
               buildReq.append("");
               buildReq.append(values.getDeletedItems());
               buildReq.append("");
            } else if(values.getDeletedItems().trim().length() == 0) {
               buildReq.append("");
               buildReq.append("");
               buildReq.append("");
            }

            // The IM address has no blank check, so its value is appended exactly as stored.
            buildReq.append("");
            buildReq.append(values.getImAddress());
            buildReq.append("");
            buildReq.append("");
            // The closing sequence again depends on the mode, matching the opening chosen at the
            // top of the loop.
            if(mode.equals("Add")) {
               buildReq.append("");
            } else {
               buildReq.append("");
            }
         } catch (Exception ignored) {
         }
      }

      String debugText = "***** buildReq.toString() **** " + buildReq.toString();
      // Returns the buffer with nothing extra added; an empty range returns an empty string.
      return buildReq.toString();
   }

   /**
    * Deletes the reference rows whose SERVERID matches the ids in deletedIds from batchStart to
    * batchEnd. It depends on sendDeleteBatches having set that range for the batch just sent and
    * on deletedIds being non-null.
    */
   private static void removeDeletedReferences(Context context) {
      ContactDatabase database = new ContactDatabase(context);

      try {
         // A failed delete ends the rest of the batch's deletes, but the finally block still
         // closes the database.
         for (int i = batchStart; i < batchEnd; i++) {
            database.removeByField("DB_EAS_CONTACT_REFERENCE", "SERVERID", deletedIds.get(i).toString());
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         database.close();
      }
   }

   /**
    * Repeats Sync requests until one pass reaches the break at the end of the body. Import passes
    * and table-reset passes continue the loop, while key-only or unrecognised responses end it; a
    * cancellation or a null or empty response returns straight away.
    */
   private static void runContactLoop(Context context, AccountSettings accountSettings, int filterLevel, Handler uiHandler) {
      while (!EASSync.syncCancelled) {
         CommandSender command = new CommandSender();
         Vector response;
         // Provider 15 uses a different request builder; every other provider sends the
         // settings-based request.
         if (ProviderList.selectedProvider == 15) {
            WbxmlEncoder.getInstance();
            response = command.sendCommand2(accountSettings, "Sync", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().buildSyncKeyRequestXml(context)));
         } else {
            WbxmlEncoder.getInstance();
            response = command.sendCommand2(accountSettings, "Sync", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().buildSettingsRequestXml(context, accountSettings)));
         }

         // Returning here has the same effect as the break below, because nothing follows the
         // loop.
         if (EASSync.syncCancelled || response == null || response.size() <= 0) {
            return;
         }

         // The response is a flat Vector of strings, and the value after a fixed marker picks the
         // branch: one value leads to processing the data, any other to the reset-or-key handling
         // further down.
         if (((String) response.elementAt(response.indexOf("") + 1)).toString().equals("")) {
            int size = response.size();
            // The size > 11 guard keeps the reads of elements 8 and 10 here, and of 9 and 11
            // below, inside the Vector.
            if ((size > 11 && ((String) response.elementAt(10)).equals("")) || (size > 11 && ((String) response.elementAt(8)).equals(""))) {
               // When the response holds this marker, the batch is imported and the loop asks the
               // server for more.
               if (response.contains("")) {
                  ContactImporter.getInstance().importContacts(context, response, filterLevel, accountSettings, uiHandler);
                  response.removeAllElements();
                  continue;
               }
               // Only when both positions differ from their tokens is the response treated as
               // key-only; otherwise it is imported once and the loop ends.
               if (!((String) response.elementAt(11)).equals("") && !((String) response.elementAt(9)).equals("")) {
                  if (response.indexOf("") > 0) {
                     // The key is the element after the key marker; the indexOf check above makes
                     // sure the marker is present before it is read.
                     String key = ((String) response.elementAt(response.indexOf("") + 1)).toString();
                     if (!key.startsWith("")) {
                        FolderSync.getInstance().updateKey(context, "Contacts", key);
                     }
                  }

                  // After storing the key this pass ends, because control falls through to the
                  // break.
                  response.removeAllElements();
               } else {
                  // This import ends the loop, unlike the import above, which continues it.
                  ContactImporter.getInstance().importContacts(context, response, filterLevel, accountSettings, uiHandler);
                  response.removeAllElements();
               }
            } else {
               // Reached when the size or position checks fail; a matching value here stores the
               // key and asks again instead of ending.
               if (((String) response.elementAt(response.indexOf("") + 1)).toString().equals("")) {
                  String key = ((String) response.elementAt(response.indexOf("") + 1)).toString();
                  if (!key.startsWith("")) {
                     FolderSync.getInstance().updateKey(context, "Contacts", key);
                  }

                  response.removeAllElements();
                  continue;
               }

               // Stores a key only when the marker appears after position 0; either way the pass
               // ends at the break.
               if (response.indexOf("") > 0) {
                  String key = ((String) response.elementAt(response.indexOf("") + 1)).toString();
                  if (!key.startsWith("")) {
                     FolderSync.getInstance().updateKey(context, "Contacts", key);
                  }

                  response.removeAllElements();
               } else {
                  response.removeAllElements();
               }
            }
         } else {
            // A matching value here notifies the UI, clears the cached contacts and the import
            // count, rebuilds the reference table, clears the stored key and then starts a fresh
            // pass.
            if (((String) response.elementAt(response.indexOf("") + 1)).toString().equals("")) {
               if (uiHandler != null) {
                  uiHandler.sendEmptyMessage(28);
               }
               ContactDatabase database = new ContactDatabase(context);

               // Server rejected the sync key: rebuild the local reference table and start over
               try {
                  ContactReferenceLoader.contacts = null;
                  ContactImporter.importedCount = 0;
                  database.dropContactTable();
                  // The new table must keep every column that syncContacts and
                  // removeDeletedReferences read by name; getColumnIndex returns -1 for a missing
                  // column, and the read that follows then fails.
                  database.execSql("create table DB_EAS_CONTACT_REFERENCE(_id INTEGER PRIMARY KEY autoincrement,SERVERID TEXT,FNAME TEXT,MNAME TEXT,LNAME TEXT,JOBTITLE TEXT,OFFICELOCATION TEXT,COMPANYNAME TEXT,MOBILE TEXT,HOME TEXT,WORK TEXT,FAX TEXT,OTHER TEXT,EMAIL1 TEXT,EMAIL2 TEXT,EMAIL3 TEXT, IM_ADDRESS TEXT,HOMEADD_STREET TEXT,HOMEADD_CITY TEXT,HOMEADD_STATE TEXT,HOMEADD_COUNTRY TEXT,HOMEADD_POSTALCODE TEXT, WORKADD_STREET TEXT,WORKADD_CITY TEXT,WORKADD_STATE TEXT,WORKADD_COUNTRY TEXT,WORKADD_POSTALCODE TEXT, OTHERADD_STREET TEXT,OTHERADD_CITY TEXT,OTHERADD_STATE TEXT,OTHERADD_COUNTRY TEXT,OTHERADD_POSTALCODE TEXT, NOTES TEXT,STATUS INTEGER(1), DELETED_ITEMS TEXT )");
                  // Clearing the stored Contacts key here is what makes the next pass start over,
                  // after the table has been rebuilt.
                  FolderSync.getInstance().updateKey(context, "Contacts", "");
               } catch (Exception e) {
                  e.printStackTrace();
               } finally {
                  database.close();
               }
               continue;
            }

            // For any other value the key is stored when present, and the pass ends.
            if (response.indexOf("") > 0) {
               String key = ((String) response.elementAt(response.indexOf("") + 1)).toString();
               if (!key.startsWith("")) {
                  FolderSync.getInstance().updateKey(context, "Contacts", key);
               }
            }
         }
         // Any pass that reaches this point ends the loop.
         break;
      }
   }

   /**
    * Runs one full contact sync: read the filter level, pull server changes, push local adds,
    * updates and deletes, then record the result. Every database helper is closed in the finally
    * block, and any exception is printed and ends the rest of the run.
    */
   public static void syncContacts(Context context, AccountSettings accountSettings, Handler uiHandler) {
      AccountSettingsDb accountSettingsDb = new AccountSettingsDb(context);
      SyncKeyDao syncKeyDao = new SyncKeyDao(context);

      try {
         if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1);
         }

         // Only the first settings row is read; if the table is empty, getInt throws and the outer
         // handler ends the sync before any request is sent.
         Cursor cursor = accountSettingsDb.queryTable("DB_EAS_SETTINGS");
         cursor.moveToFirst();
         int filterLevel = cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_FILTERS"));
         cursor.close();
         context.getContentResolver();
         syncKeyDao.loadSyncKey("Contacts");
         if (!EASSync.syncCancelled) {
            if (uiHandler != null) {
               uiHandler.sendEmptyMessage(1);
            }

            // A blank stored key needs an initial Sync request to obtain one before changes can be
            // pulled; with a key in place, the loop starts directly.
            if (SyncState.getInstance().getSyncKey().trim().equals("")) {
               if (!EASSync.syncCancelled) {
                  CommandSender command = new CommandSender();
                  Vector response;
                  if (ProviderList.selectedProvider == 15) {
                     WbxmlEncoder.getInstance();
                     response = command.sendCommand2(accountSettings, "Sync", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().buildServerIdRequestXml(context)));
                  } else {
                     WbxmlEncoder.getInstance();
                     response = command.sendCommand2(accountSettings, "Sync", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().buildSyncRequestXml(context, accountSettings)));
                  }

                  if (!EASSync.syncCancelled && response != null) {
                     // If the marker is missing, indexOf returns -1 and this reads element 0; the
                     // check on the next line then stops that value from being stored or used.
                     String key = ((String) response.elementAt(response.indexOf("") + 1)).toString();
                     if (response.indexOf("") > 0) {
                        if (!key.startsWith("")) {
                           FolderSync.getInstance().updateKey(context, "Contacts", key);
                        }

                        // Changes are pulled only after the initial response carried a key;
                        // otherwise the push phase below runs without a pull.
                        runContactLoop(context, accountSettings, filterLevel, uiHandler);
                     }
                  }
               }
            } else {
               runContactLoop(context, accountSettings, filterLevel, uiHandler);
            }

            // The importer is reset after the pull phase whether or not the sync was cancelled.
            ContactImporter.getInstance().reset();
            if (!EASSync.syncCancelled) {
               if (uiHandler != null) {
                  uiHandler.sendEmptyMessage(19);
               }

               if (uiHandler != null) {
                  uiHandler.sendEmptyMessage(20);
               }

               ContactDatabase contactDatabase = new ContactDatabase(context);

               try {
                  // initCipher is paired with releaseCipher in the finally block below, so the
                  // release runs even when reading the rows fails.
                  SyncSchedules.initCipher();
                  // A new list is created before the queries, so the delete phase gets a list even
                  // if reading rows fails partway.
                  deletedIds = new ArrayList();
                  // Each array is sized from the cursor count, so every returned row gets its own
                  // slot.
                  Cursor contactCursor = contactDatabase.queryByField("DB_EAS_CONTACT_REFERENCE", "STATUS", "");
                  newContacts = new ContactRecord[contactCursor.getCount()];
                  int createIndex = 0;
                  if (contactCursor.moveToFirst()) {
                     do {
                        newContacts[createIndex] = new ContactRecord();
                        newContacts[createIndex].setId(contactCursor.getString(contactCursor.getColumnIndex("")).trim());
                        newContacts[createIndex].setFirstName(contactCursor.getString(contactCursor.getColumnIndex("FNAME")).trim());
                        newContacts[createIndex].setMiddleName(contactCursor.getString(contactCursor.getColumnIndex("MNAME")).trim());
                        newContacts[createIndex].setLastName(contactCursor.getString(contactCursor.getColumnIndex("LNAME")).trim());
                        newContacts[createIndex].setJobTitle(contactCursor.getString(contactCursor.getColumnIndex("JOBTITLE")).trim());
                        newContacts[createIndex].setOfficeLocation(contactCursor.getString(contactCursor.getColumnIndex("OFFICELOCATION")).trim());
                        newContacts[createIndex].setCompanyName(contactCursor.getString(contactCursor.getColumnIndex("COMPANYNAME")).trim());
                        // Phone slots 1 to 5 are filled from their columns in the order given
                        // here; buildRequestXml later writes them back by array position.
                        newContacts[createIndex].setPhone(1, contactCursor.getString(contactCursor.getColumnIndex("")).trim());
                        newContacts[createIndex].setPhone(2, contactCursor.getString(contactCursor.getColumnIndex("HOME")).trim());
                        newContacts[createIndex].setPhone(3, contactCursor.getString(contactCursor.getColumnIndex("MOBILE")).trim());
                        newContacts[createIndex].setPhone(4, contactCursor.getString(contactCursor.getColumnIndex("OTHER")).trim());
                        newContacts[createIndex].setPhone(5, contactCursor.getString(contactCursor.getColumnIndex("WORK")).trim());
                        newContacts[createIndex].setEmail1(contactCursor.getString(contactCursor.getColumnIndex("EMAIL1")).trim());
                        newContacts[createIndex].setEmail2(contactCursor.getString(contactCursor.getColumnIndex("EMAIL2")).trim());
                        newContacts[createIndex].setEmail3(contactCursor.getString(contactCursor.getColumnIndex("EMAIL3")).trim());
                        newContacts[createIndex].setImAddress(contactCursor.getString(contactCursor.getColumnIndex("IM_ADDRESS")).trim());
                        // Each address is set from five columns, and the three calls fill address
                        // groups 1 to 3.
                        newContacts[createIndex].setAddress(1, contactCursor.getString(contactCursor.getColumnIndex("HOMEADD_STREET")).trim(), contactCursor.getString(contactCursor.getColumnIndex("HOMEADD_CITY")).trim(), contactCursor.getString(contactCursor.getColumnIndex("HOMEADD_STATE")).trim(), contactCursor.getString(contactCursor.getColumnIndex("HOMEADD_COUNTRY")).trim(), contactCursor.getString(contactCursor.getColumnIndex("HOMEADD_POSTALCODE")).trim());
                        newContacts[createIndex].setAddress(2, contactCursor.getString(contactCursor.getColumnIndex("WORKADD_STREET")).trim(), contactCursor.getString(contactCursor.getColumnIndex("WORKADD_CITY")).trim(), contactCursor.getString(contactCursor.getColumnIndex("WORKADD_STATE")).trim(), contactCursor.getString(contactCursor.getColumnIndex("WORKADD_COUNTRY")).trim(), contactCursor.getString(contactCursor.getColumnIndex("WORKADD_POSTALCODE")).trim());
                        newContacts[createIndex].setAddress(3, contactCursor.getString(contactCursor.getColumnIndex("OTHERADD_STREET")).trim(), contactCursor.getString(contactCursor.getColumnIndex("OTHERADD_CITY")).trim(), contactCursor.getString(contactCursor.getColumnIndex("OTHERADD_STATE")).trim(), contactCursor.getString(contactCursor.getColumnIndex("OTHERADD_COUNTRY")).trim(), contactCursor.getString(contactCursor.getColumnIndex("OTHERADD_POSTALCODE")).trim());
                        newContacts[createIndex].setNotes(contactCursor.getString(contactCursor.getColumnIndex("NOTES")).trim());
                        newContacts[createIndex].setStatus(contactCursor.getInt(contactCursor.getColumnIndex("STATUS")));
                        ++createIndex;
                     } while (contactCursor.moveToNext());
                  }

                  contactCursor.close();
                  // Modified records also carry SERVERID, because Update mode identifies each
                  // entry by server id rather than local id.
                  Cursor modifiedCursor = contactDatabase.queryByField("DB_EAS_CONTACT_REFERENCE", "STATUS", "");
                  modifiedContacts = new ContactRecord[modifiedCursor.getCount()];
                  int modifyIndex = 0;
                  if (modifiedCursor.moveToFirst()) {
                     do {
                        modifiedContacts[modifyIndex] = new ContactRecord();
                        modifiedContacts[modifyIndex].setId(modifiedCursor.getString(modifiedCursor.getColumnIndex("")).trim());
                        modifiedContacts[modifyIndex].setServerId(modifiedCursor.getString(modifiedCursor.getColumnIndex("SERVERID")).trim());
                        modifiedContacts[modifyIndex].setFirstName(modifiedCursor.getString(modifiedCursor.getColumnIndex("FNAME")).trim());
                        modifiedContacts[modifyIndex].setMiddleName(modifiedCursor.getString(modifiedCursor.getColumnIndex("MNAME")).trim());
                        modifiedContacts[modifyIndex].setLastName(modifiedCursor.getString(modifiedCursor.getColumnIndex("LNAME")).trim());
                        modifiedContacts[modifyIndex].setJobTitle(modifiedCursor.getString(modifiedCursor.getColumnIndex("JOBTITLE")).trim());
                        modifiedContacts[modifyIndex].setOfficeLocation(modifiedCursor.getString(modifiedCursor.getColumnIndex("OFFICELOCATION")).trim());
                        modifiedContacts[modifyIndex].setCompanyName(modifiedCursor.getString(modifiedCursor.getColumnIndex("COMPANYNAME")).trim());
                        modifiedContacts[modifyIndex].setPhone(1, modifiedCursor.getString(modifiedCursor.getColumnIndex("")).trim());
                        modifiedContacts[modifyIndex].setPhone(2, modifiedCursor.getString(modifiedCursor.getColumnIndex("HOME")).trim());
                        modifiedContacts[modifyIndex].setPhone(3, modifiedCursor.getString(modifiedCursor.getColumnIndex("MOBILE")).trim());
                        modifiedContacts[modifyIndex].setPhone(4, modifiedCursor.getString(modifiedCursor.getColumnIndex("OTHER")).trim());
                        modifiedContacts[modifyIndex].setPhone(5, modifiedCursor.getString(modifiedCursor.getColumnIndex("WORK")).trim());
                        modifiedContacts[modifyIndex].setEmail1(modifiedCursor.getString(modifiedCursor.getColumnIndex("EMAIL1")).trim());
                        modifiedContacts[modifyIndex].setEmail2(modifiedCursor.getString(modifiedCursor.getColumnIndex("EMAIL2")).trim());
                        modifiedContacts[modifyIndex].setEmail3(modifiedCursor.getString(modifiedCursor.getColumnIndex("EMAIL3")).trim());
                        modifiedContacts[modifyIndex].setImAddress(modifiedCursor.getString(modifiedCursor.getColumnIndex("IM_ADDRESS")).trim());
                        modifiedContacts[modifyIndex].setAddress(1, modifiedCursor.getString(modifiedCursor.getColumnIndex("HOMEADD_STREET")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("HOMEADD_CITY")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("HOMEADD_STATE")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("HOMEADD_COUNTRY")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("HOMEADD_POSTALCODE")).trim());
                        modifiedContacts[modifyIndex].setAddress(2, modifiedCursor.getString(modifiedCursor.getColumnIndex("WORKADD_STREET")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("WORKADD_CITY")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("WORKADD_STATE")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("WORKADD_COUNTRY")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("WORKADD_POSTALCODE")).trim());
                        modifiedContacts[modifyIndex].setAddress(3, modifiedCursor.getString(modifiedCursor.getColumnIndex("OTHERADD_STREET")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("OTHERADD_CITY")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("OTHERADD_STATE")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("OTHERADD_COUNTRY")).trim(), modifiedCursor.getString(modifiedCursor.getColumnIndex("OTHERADD_POSTALCODE")).trim());
                        modifiedContacts[modifyIndex].setNotes(modifiedCursor.getString(modifiedCursor.getColumnIndex("NOTES")).trim());
                        modifiedContacts[modifyIndex].setStatus(modifiedCursor.getInt(modifiedCursor.getColumnIndex("STATUS")));
                        // DELETED_ITEMS is stored without trimming, unlike the other columns.
                        modifiedContacts[modifyIndex].setDeletedItems(modifiedCursor.getString(modifiedCursor.getColumnIndex("DELETED_ITEMS")));
                        ++modifyIndex;
                     } while (modifiedCursor.moveToNext());
                  }

                  modifiedCursor.close();
                  // Deleted rows only need their SERVERID, which sendDeleteBatches writes into the
                  // delete entries.
                  Cursor deletedCursor = contactDatabase.queryByField("DB_EAS_CONTACT_REFERENCE", "STATUS", "");
                  if (deletedCursor.moveToFirst()) {
                     do {
                        deletedIds.add(deletedCursor.getString(deletedCursor.getColumnIndex("SERVERID")).trim());
                     } while (deletedCursor.moveToNext());
                  }

                  deletedCursor.close();
               } catch (Exception e) {
                  e.printStackTrace();
               } finally {
                  contactDatabase.close();
                  SyncSchedules.releaseCipher();
               }

               // The arrays are sent in the order add, update, delete, and each sender resets
               // batchStart and batchEnd before its own batches.
               if (newContacts != null) {
                  sendAddBatches(context, accountSettings);
               }

               if (modifiedContacts != null) {
                  sendUpdateBatches(context, accountSettings);
               }

               if (deletedIds != null) {
                  sendDeleteBatches(context, accountSettings);
               }
            }
         }

         // On success, LAST_SYNC is set to the current time formatted with its zone, ERROR is
         // cleared, and the contact cache is reloaded from the table.
         if (!EASSync.syncCancelled) {
            Calendar calendar = Calendar.getInstance();
            java.util.Date date = calendar.getTime();
            calendar.setTime(date);
            long timeInMillis = calendar.getTimeInMillis();
            String timestamp = EasTimeZoneHelper.getInstance(context).formatWithZone(timeInMillis, true);
            String[] columns = new String[]{"LAST_SYNC", "ERROR"};
            String[] values = new String[]{timestamp, ""};
            syncKeyDao.updateSyncKey("Contacts", columns, values);
            ContactReferenceLoader.loadContacts(context);
         } else {
            // A cancellation records only the error text and leaves LAST_SYNC unchanged.
            String error1 = "Contact Sync Cancelled";
            String[] columns = new String[]{"ERROR"};
            String[] values = new String[]{error1};
            syncKeyDao.updateSyncKey("Contacts", columns, values);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         accountSettingsDb.close();
         syncKeyDao.close();
      }
   }

   /**
    * Sends a Search request built from the term and passes a non-null response to loadGalContacts;
    * cancellation is checked only after the request returns.
    */
   public static void searchContacts(Context context, AccountSettings accountSettings, String searchTerm) {
		CommandSender command = new CommandSender();
		WbxmlEncoder.getInstance();
		Vector response = command.sendCommand2(accountSettings, "Search", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().buildRawXml(context, searchTerm)));
		if(!EASSync.syncCancelled && response != null) {
			ContactImporter.getInstance().loadGalContacts(response);
		}
	}

   /**
    * Sends one batch of entries inside a Sync request and, if the response passes the checks,
    * updates local state and stores the new sync key. The batch range must still describe this
    * batch while the method runs.
    */
   private static void sendContactBatch(Context context, String requestXml, AccountSettings accountSettings) {
      if (!EASSync.syncCancelled) {
         CommandSender command = new CommandSender();
         WbxmlEncoder.getInstance();
         Vector results = command.sendCommand2(accountSettings, "Sync", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().buildUpdateXml(context, requestXml, accountSettings)));
         // Reading elements 8 and 10 needs at least 11 entries; a shorter response throws out of
         // this method to the batch sender.
         if (!EASSync.syncCancelled && results != null && (((String) results.elementAt(8)).equals("") || ((String) results.elementAt(10)).equals(""))) {
            // The new key is read before processing, so it is stored even if the status updates
            // below fail.
            String syncKey = ((String) results.elementAt(results.indexOf("") + 1)).toString();
            if (results.contains("")) {
               // The response data is flattened by removing everything up to and including the
               // first marker (first = 3 removes four elements), removing single marker elements,
               // and removing every pair that starts with another marker.
               int first = results.indexOf("");
               Vector<String> statusPairs = new Vector<>();
               ContactDatabase database = new ContactDatabase(context);

               try {
                  for (int removed = 0; removed <= first; removed++) {
                     results.removeElementAt(0);
                  }

                  while (results.contains("")) {
                     results.removeElementAt(results.indexOf(""));
                  }

                  // Each match removes the marker and then the element that moved into its place,
                  // so two elements go per match.
                  while (results.contains("")) {
                     int index = results.indexOf("");
                     results.removeElementAt(index);
                     results.removeElementAt(index);
                  }

                  // The values that follow either of two markers are collected in response order,
                  // giving a flat list read two at a time below.
                  for (int counter = 0; counter < results.size(); counter++) {
                     if (((String) results.elementAt(counter)).toString().equals("")) {
                        statusPairs.addElement(((String) results.elementAt(counter + 1)).toString().trim());
                     } else if (((String) results.elementAt(counter)).toString().equals("")) {
                        statusPairs.addElement(((String) results.elementAt(counter + 1)).toString().trim());
                     }
                  }

                  // Each pair from statusPairs is passed to updateStatus together with a fixed
                  // status value.
                  for (int pair = 0; pair < results.size(); pair += 2) {
                     database.updateStatus(((String) statusPairs.elementAt(pair)).toString().trim(), ((String) statusPairs.elementAt(pair + 1)).toString().trim(), "");
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               } finally {
                  database.close();
               }
            } else if (modifiedContacts != null) {
               updateBatchesStatus(context);
            } else if (deletedIds != null) {
               removeDeletedReferences(context);
            }

            // The key is stored after whichever branch ran, including when the status processing
            // threw and was caught.
            FolderSync.getInstance().updateKey(context, "Contacts", syncKey);
         }
      }
   }

   /**
    * Sends a Search request built from the filter and passes a non-null response to loadGalLevels.
    */
   public static void searchRemote(AccountSettings accountSettings, String filter) {
	   CommandSender command = new CommandSender();
		WbxmlEncoder.getInstance();
		Vector response = command.sendCommand2(accountSettings, "Search", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().buildValueXml(filter)));
		if(!EASSync.syncCancelled && response != null) {
			ContactImporter.getInstance().loadGalLevels(response);
		}
	}

   /**
    * Updates the reference row of each modified record in the current range, using its local id
    * and server id. batchEnd must not exceed modifiedContacts.length.
    */
   private static void updateBatchesStatus(Context context) {
      ContactDatabase contactDatabase = new ContactDatabase(context);

      try {
         for(int index = batchStart; index < batchEnd; ++index) {
            contactDatabase.updateStatus(modifiedContacts[index].getId(), modifiedContacts[index].getServerId(), "");
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         contactDatabase.close();
      }

   }

   /**
    * Splits newContacts into batches of up to 25. For 60 records, batchEnd becomes 25, then 50,
    * then 75 limited to 60, so the ranges are 0-25, 25-50 and 50-60.
    */
   private static void sendAddBatches(Context context, AccountSettings accountSettings) {
      int size = newContacts.length;
      batchStart = 0;
      batchEnd = 0;
      int total = batchCount(size);

      for(int index = 0; index < total; ++index) {
         if(batchEnd < size) {
            batchEnd += 25;
         }

         if(batchEnd > size) {
            batchEnd = size;
         }

         String xmlData = buildRequestXml(batchStart, batchEnd, newContacts, accountSettings, "Add");
         // An empty request, such as one where every record failed, is not sent.
         if(xmlData.trim().length() > 0) {
            try {
               // A failing batch is ignored so that the following batches are still sent.
               sendContactBatch(context, xmlData, accountSettings);
            } catch (Exception ignored) {
            }
         }

         // batchStart is moved forward only after the send, because sendContactBatch and its
         // helpers read the current range.
         batchStart = batchEnd;
      }

   }

   /**
    * Sends modifiedContacts in update batches using the same range arithmetic as sendAddBatches.
    */
   private static void sendUpdateBatches(Context context, AccountSettings accountSettings) {
      int size = modifiedContacts.length;
      batchStart = 0;
      batchEnd = 0;
      int totalBatches = batchCount(size);

      for(int batch = 0; batch < totalBatches; ++batch) {
         if(batchEnd < size) {
            batchEnd += 25;
         }

         if(batchEnd > size) {
            batchEnd = size;
         }

         String xmlData = buildRequestXml(batchStart, batchEnd, modifiedContacts, accountSettings, "Update");

         if(xmlData.trim().length() > 0) {
            try {
               sendContactBatch(context, xmlData, accountSettings);
            } catch (Exception ignored) {
            }
         }

         batchStart = batchEnd;
      }

      // Clearing the array here lets sendContactBatch's fallback reach the delete step during the
      // delete phase.
      modifiedContacts = null;
   }

   /**
    * Builds delete entries straight from the server ids, 25 to a batch; there is no catch here, so
    * a failing batch stops the remaining ones and the exception reaches syncContacts.
    */
   private static void sendDeleteBatches(Context context, AccountSettings accountSettings) {
      int size = deletedIds.size();
      batchStart = 0;
      batchEnd = 0;
      int total = batchCount(size);

      for(int batch = 0; batch < total; ++batch) {
         if(batchEnd < size) {
            batchEnd += 25;
         }

         if(batchEnd > size) {
            batchEnd = size;
         }

         // Local copies move through the batch so that the shared range stays fixed for
         // removeDeletedReferences during the send.
         int batchStart2 = batchStart;
         int batchEnd2 = batchEnd;
         StringBuffer buff = new StringBuffer();

         while (batchStart2 < batchEnd2) {
            buff.append("");
            buff.append("");
            buff.append(deletedIds.get(batchStart2).toString());
            buff.append("");
            buff.append("");
            ++batchStart2;
         }

         String strBatchEntry = buff.toString();
         if(strBatchEntry.trim().length() > 0) {
            sendContactBatch(context, strBatchEntry, accountSettings);
         }

         batchStart = batchEnd;
      }

      // The range and the list are reset once all delete batches have been sent.
      batchStart = 0;
      batchEnd = 0;
      deletedIds = null;
   }
   
   /**
    * Sends a FolderSync request and reads the status element after a marker; if the marker is
    * missing, indexOf gives -1, so element 0 is read. The three status checks run in order and the
    * first match wins: one applies the folder changes, and the other two clear the Folders key and
    * an email table and then retry with a recursive call, which opens its own EmailDao. Repeated
    * reset statuses keep nesting calls until another status or a cancellation ends them, and
    * exceptions reach the caller because there is no catch block.
    */
   public final void syncFolders(Context context, AccountSettings accountSettings) {
		EmailDao emailDao = new EmailDao(context);
		try {
			if(!EASSync.syncCancelled) {
				CommandSender command = new CommandSender();
				WbxmlEncoder.getInstance();
				Vector response = command.sendCommand2(accountSettings, "FolderSync", WbxmlEncoder.encode(SyncXmlBuilder.getInstance().getPendingSyncKey(context)));
				if(!EASSync.syncCancelled && response != null && response.size() > 0) {
					String status = ((String)response.elementAt(response.indexOf("") + 1)).toString().trim();
					if(status.equals("")) {
						FolderSync.getInstance().applyChanges(context, response);
						response.removeAllElements();
					} else if(status.toString().equals("")) {
						FolderSync.getInstance().updateKey(context, "Folders", "");
						emailDao.clearTable("");
						response.removeAllElements();
						// The response is cleared before the retry in this branch only; the next
						// branch retries without clearing it.
						this.syncFolders(context, accountSettings);
					} else if(status.equals("")) {
						FolderSync.getInstance().updateKey(context, "Folders", "");
						emailDao.clearTable("");
						this.syncFolders(context, accountSettings);
					}
				}
			}
		} finally {
			emailDao.close();
		}

	}
}
