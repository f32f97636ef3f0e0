/*
 * Turns a flat vector of string tokens from a sync response into ContactRecord objects.
 * importContacts strips header and wrapper tokens, walks records split by a marker token, and
 * applies adds, changes and deletes to ContactDatabase. Depending on the account's sync mode, it
 * also copies added contacts into the platform Contacts provider, then stores the batch's new sync
 * key. loadGalLevels and loadGalContacts parse global address list results into
 * GALContactList.contactEntries, and loadGalLevels also derives a page level in steps of 25
 * entries. Parse state lives in instance fields that every method writes, so calls on the shared
 * getInstance object must not overlap.
 */
package com.galmeren.eas.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Contacts;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.contact.ContactList;
import com.galmeren.gapp.ui.activity.contact.GALContactList;

import java.util.Vector;

/**
 * Keeps per-record parse state in fields rather than locals, so one instance can serve only one
 * parse at a time.
 */
public final class ContactImporter
{

	/**
	 * Starts every counter at zero and every string and record field at null; importContacts and
	 * the GAL loaders assign them again before they read them.
	 */
	public ContactImporter()
	    {
	        firstStart = 0;
	        firstEnd = 0;
	        secondStart = 0;
	        secondEnd = 0;
	        pendingIndex = 0;
	        rowCounter = 0;
	        flagCounter = 0;
	        recordKind = null;
	        sectionKey = null;
	        fieldKey = null;
	        fieldValue = null;
	        currentRecord = null;
	        titleField = null;
	        nameField = null;
	        phoneField = null;
	        faxField = null;
	        pagerField = null;
	        mobileField = null;
	        carField = null;
	        homeAddressField = null;
	        workAddressField = null;
	        otherAddressField = null;
	        emailField = null;
	        urlField = null;
	        noteField = null;
	        birthdayField = null;
	        anniversaryField = null;
	        lastField = null;
	    }

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ContactImporter getInstance()
	{
		if(instance == null)
			instance = new ContactImporter();
		return instance;
	}

	/**
	 * Expects alternating key and value tokens after a header; mode is compared with 0 when
	 * changes are applied, handler (which may be null) gets message 3 before each insert, and
	 * accountsettings picks the display-name rule and whether contacts are copied into the
	 * platform provider.
	 */
	public final void importContacts(Context context, Vector vector, int mode, AccountSettings accountsettings, Handler handler)
	{
		// The sync key is the token right after the header marker, and it is captured before the
		// header is removed.
		String syncKey = ((String)vector.elementAt(vector.indexOf("") + 1)).toString();
		// drop everything up to and including the header marker
		int headerEnd = vector.indexOf("");
		// Removes headerEnd + 1 tokens from the front; for example, a marker at index 3 removes
		// indices 0 to 3, four tokens in all.
		for(int j = 0; j <= headerEnd; j++)
			vector.removeElementAt(0);

		// Each pass removes a wrapper marker and the token after it, and both removals use the
		// same position because the second token shifts down into it; the loop runs until no such
		// marker is left.
		while(vector.contains(""))
		{
			int position = vector.indexOf("");
			vector.removeElementAt(position);
			vector.removeElementAt(position);
		}
		while(vector.contains(""))
		{
			int position = vector.indexOf("");
			vector.removeElementAt(position);
			vector.removeElementAt(position);
		}
		while(vector.contains(""))
		{
			int position = vector.indexOf("");
			vector.removeElementAt(position);
			vector.removeElementAt(position);
		}
		// Unlike the loops around it, this one removes only the marker and leaves the following
		// token in place.
		while(vector.contains(""))
		{
			vector.removeElementAt(vector.indexOf(""));
		}
		while(vector.contains(""))
		{
			int position = vector.indexOf("");
			vector.removeElementAt(position);
			vector.removeElementAt(position);
		}
		// Size is taken after stripping, and the record loop ends once a record's end reaches it.
		int size = vector.size();
		// Records begin at a marker token, and the token just before that marker gives the
		// record's kind.
		int recordStart = vector.indexOf("");
		int recordEnd = 0;
		appContext = context;
		// The database is opened here and closed in the finally block, so it is released on both
		// normal and failing paths.
		ContactDatabase contactdatabase = new ContactDatabase(context);
		try
		{
			// initCipher is paired with releaseCipher in finally, so the cipher is released even
			// when parsing throws.
			SyncSchedules.initCipher();
			// Counts the contacts already stored; the count caps inserts at 2000 and rises with
			// each insert in this batch.
			Cursor countCursor = contactdatabase.queryAll("");
			int count = countCursor.getCount();
			countCursor.close();
			// Cancellation is checked once per record, so a record that has started is still
			// finished.
			while(recordEnd < size && !EASSync.syncCancelled)
			{
				// Every per-record field is reset here, so values from the previous record cannot
				// leak into this one's addresses or display name.
				currentRecord = new ContactRecord();
				recordKind = "";
				titleField = "";
				nameField = "";
				phoneField = "";
				faxField = "";
				pagerField = "";
				mobileField = "";
				carField = "";
				homeAddressField = "";
				workAddressField = "";
				otherAddressField = "";
				emailField = "";
				urlField = "";
				noteField = "";
				birthdayField = "";
				anniversaryField = "";
				lastField = "";
				// A record runs up to the next marker after recordStart, or to the end of the
				// vector if there is none; with markers at 4 and 20, the first record spans 4 to
				// 19.
				recordEnd = vector.indexOf("", recordStart + 1);
				if(recordEnd == -1)
					recordEnd = vector.size();
				// Stopping one short of the end keeps pos + 1, the value index, inside the record.
				int fieldEnd = recordEnd - 1;
				// pos advances by one, so each token in the record is tested as a key, with the
				// token after it as its value.
				for(int pos = recordStart; pos < fieldEnd; pos++)
				{
					// The kind is read from the same token on every pass, the one before the
					// record's opening marker.
					recordKind = ((String)vector.elementAt(recordStart - 1)).toString();
					fieldKey = ((String)vector.elementAt(pos)).toString();
					fieldValue = ((String)vector.elementAt(pos + 1)).toString().trim();
					// Carriage returns are stripped after trimming, so an inner line break keeps
					// only its newline.
					fieldValue = fieldValue.replaceAll("\r", "");
					if(fieldKey.equals(""))
					{
						currentRecord.setServerId(fieldValue);
					} else
					if(fieldKey.equals(""))
					{
						// Finds two pairs of delimiter positions and keeps the text inside the
						// second pair if its opening delimiter is past position 0, otherwise
						// inside the first pair, then drops a further prefix and the last
						// character.
						firstStart = fieldValue.indexOf("");
						firstEnd = fieldValue.indexOf("");
						secondStart = fieldValue.indexOf("");
						secondEnd = fieldValue.indexOf("");
						try
						{
							if(secondStart > 0)
								fieldValue = fieldValue.substring(secondStart + 1, secondEnd);
							else
							if(firstStart > 0)
								fieldValue = fieldValue.substring(firstStart + 1, firstEnd);
							// Any substring with a missing closing delimiter (index -1) throws,
							// and the empty catch leaves this email unset while the other fields
							// still parse.
							if(fieldValue.indexOf("") > 0)
								fieldValue = fieldValue.substring(fieldValue.indexOf("") + 1, fieldValue.length() - 1);
							currentRecord.setEmail1(fieldValue);
						}
						catch(Exception exception) { }
						// Positions are cleared after each email field; each email branch
						// reassigns them before it uses them.
						firstStart = secondEnd = secondStart = firstEnd = 0;
					} else
					if(fieldKey.equals(""))
					{
						firstStart = fieldValue.indexOf("");
						firstEnd = fieldValue.indexOf("");
						secondStart = fieldValue.indexOf("");
						secondEnd = fieldValue.indexOf("");
						try
						{
							if(secondStart > 0)
								fieldValue = fieldValue.substring(secondStart + 1, secondEnd);
							else
							if(firstStart > 0)
								fieldValue = fieldValue.substring(firstStart + 1, firstEnd);
							if(fieldValue.indexOf("") > 0)
								fieldValue = fieldValue.substring(fieldValue.indexOf("") + 1, fieldValue.length() - 1);
							currentRecord.setEmail2(fieldValue);
						}
						catch(Exception exception) { }
						firstStart = secondEnd = secondStart = firstEnd = 0;
					} else
					if(fieldKey.equals(""))
					{
						firstStart = fieldValue.indexOf("");
						firstEnd = fieldValue.indexOf("");
						secondStart = fieldValue.indexOf("");
						secondEnd = fieldValue.indexOf("");
						try
						{
							if(secondStart > 0)
								fieldValue = fieldValue.substring(secondStart + 1, secondEnd);
							else
							if(firstStart > 0)
								fieldValue = fieldValue.substring(firstStart + 1, firstEnd);
							if(fieldValue.indexOf("") > 0)
								fieldValue = fieldValue.substring(fieldValue.indexOf("") + 1, fieldValue.length() - 1);
							currentRecord.setEmail3(fieldValue);
						}
						catch(Exception exception) { }
						firstStart = secondEnd = secondStart = firstEnd = 0;
					} else
					if(fieldKey.equals(""))
						currentRecord.setPhone(1, fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setPhone(2, fieldValue);
					else
					if(fieldKey.equals(""))
					{
						// this field is skipped
					} else
					if(fieldKey.equals(""))
						currentRecord.setPhone(3, fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setPhone(4, fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setPhone(5, fieldValue);
					else
					if(fieldKey.equals("") || fieldKey.equals(""))
					{
						// With a blank account username, a non-blank value from either of the two
						// keys becomes the display name; otherwise only the first key counts. A
						// blank value keeps the earlier name for this record.
						if(accountsettings.getUsername().trim().equals(""))
						{
							if(fieldValue.trim().length() > 0)
								lastField = fieldValue;
						} else
						if(fieldKey.equals("") && fieldValue.trim().length() > 0)
							lastField = fieldValue;
						currentRecord.setDisplayName(lastField);
					} else
					if(fieldKey.equals(""))
						currentRecord.setTitle(fieldValue);
					else
					if(fieldKey.equals(""))
						titleField = fieldValue;
					else
					if(fieldKey.equals(""))
						nameField = fieldValue;
					else
					if(fieldKey.equals(""))
						phoneField = fieldValue;
					else
					if(fieldKey.equals(""))
						faxField = fieldValue;
					else
					if(fieldKey.equals(""))
						pagerField = fieldValue;
					else
					if(fieldKey.equals(""))
						mobileField = fieldValue;
					else
					if(fieldKey.equals(""))
						carField = fieldValue;
					else
					if(fieldKey.equals(""))
						homeAddressField = fieldValue;
					else
					if(fieldKey.equals(""))
						workAddressField = fieldValue;
					else
					if(fieldKey.equals(""))
						otherAddressField = fieldValue;
					else
					if(fieldKey.equals(""))
						emailField = fieldValue;
					else
					if(fieldKey.equals(""))
						urlField = fieldValue;
					else
					if(fieldKey.equals(""))
						noteField = fieldValue;
					else
					if(fieldKey.equals(""))
						birthdayField = fieldValue;
					else
					if(fieldKey.equals(""))
						anniversaryField = fieldValue;
					else
					if(fieldKey.equals(""))
						currentRecord.setFirstName(fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setMiddleName(fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setLastName(fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setNickname(fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setCompanyName(fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setPhone(3, fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setDepartment(fieldValue);
					else
					if(fieldKey.equals(""))
						currentRecord.setJobTitle(fieldValue);
				}

				String fullName = "" + currentRecord.getFirstName() + " " + currentRecord.getLastName();
				// The fifteen collected parts are packed into three address groups of five,
				// trimmed; the provider copy below reads getAddresses indices 0 to 14 in this same
				// order.
				currentRecord.setAddress(1, titleField.trim(), nameField.trim(), phoneField.trim(), faxField.trim(), pagerField.trim());
				currentRecord.setAddress(2, mobileField.trim(), carField.trim(), homeAddressField.trim(), workAddressField.trim(), otherAddressField.trim());
				currentRecord.setAddress(3, emailField.trim(), urlField.trim(), noteField.trim(), birthdayField.trim(), anniversaryField.trim());
				// The record kind chooses the action: the first kind adds the contact, the second
				// changes it, the third deletes it.
				if(recordKind.equals(""))
				{
					// importedCount rises for every add record, including ones skipped by the 2000
					// cap.
					importedCount++;
					if(count < 2000)
					{
						if(handler != null)
							handler.sendEmptyMessage(3);
						try
						{
							// Any stored row with the same server id is removed first, so an add
							// that the server sends again replaces the row instead of doubling it;
							// this happens only when checkTable reports the table.
							if(contactdatabase.checkTable(""))
								contactdatabase.removeByField("", "", currentRecord.getServerId());
						}
						catch(Exception exception)
						{
							exception.printStackTrace();
						}
						contactdatabase.insertContact(currentRecord);
						count++;
						// Sync mode 1 also copies the contact into the platform Contacts provider;
						// any failure there is printed and does not stop the batch.
						if(accountsettings.getSyncMode() == 1)
						{
							ContactRecord contactrecord = currentRecord;
							String nameParts[] = new String[1];
							String phoneParts[] = new String[1];
							try
							{
								String firstNames[] = contactrecord.getFirstName().trim().split(" ");
								String middleNames[] = contactrecord.getMiddleName().trim().split(" ");
								String lastNames[] = contactrecord.getLastName().trim().split(" ");
								nameParts[0] = (new StringBuilder(String.valueOf(firstNames[0]))).append(" ").append(middleNames[0]).append(" ").append(lastNames[0]).toString();
								phoneParts[0] = ContactList.formatPrimaryPhone(contactrecord);
								ContentResolver contentresolver = appContext.getContentResolver();
								String groupProjection[] = {
									"", "", ""
								};
								// If the group query returns no rows, a group is inserted and the
								// query is run again before the cursor is read.
								Cursor groupCursor = contentresolver.query(Contacts.Groups.CONTENT_URI, groupProjection, "", null, "");
								if(groupCursor.getCount() == 0)
								{
									Uri groupsUri = Contacts.Groups.CONTENT_URI;
									ContentValues groupValues = new ContentValues();
									groupValues.put("", "");
									appContext.getContentResolver().insert(groupsUri, groupValues);
									groupValues.clear();
									groupCursor = contentresolver.query(Contacts.Groups.CONTENT_URI, groupProjection, "", null, "");
									groupCursor.moveToFirst();
									groupCursor.getInt(0);
								} else
								{
									groupCursor.moveToFirst();
									groupCursor.getInt(0);
								}
								groupCursor.close();
								Uri peopleUri = Contacts.People.CONTENT_URI;
								new ContentValues();
								Uri.withAppendedPath(peopleUri, "");
								Uri.withAppendedPath(peopleUri, "");
								// Cancellation is checked again so a cancel during the group
								// lookup adds no person.
								if(!EASSync.syncCancelled)
								{
									ContentValues values = new ContentValues();
									String phones[] = contactrecord.getPhones();
									String addresses[] = contactrecord.getAddresses();
									String displayName = "";
									// The display name joins non-blank first, middle and last
									// names with single spaces: "Ann", "", "Lee" gives "Ann Lee",
									// and a blank first name leaves a leading space that the trim
									// below removes.
									if(contactrecord.getFirstName().trim().length() > 0)
										displayName = (new StringBuilder(String.valueOf(displayName))).append(contactrecord.getFirstName().trim()).toString();
									if(contactrecord.getMiddleName().trim().length() > 0)
										displayName = (new StringBuilder(String.valueOf(displayName))).append(" ").append(contactrecord.getMiddleName().trim()).toString();
									if(contactrecord.getLastName().trim().length() > 0)
										displayName = (new StringBuilder(String.valueOf(displayName))).append(" ").append(contactrecord.getLastName().trim()).toString();
									values.put("", displayName.trim());
									// The returned person URI is the base for both the phone URI
									// and the contact-method URI.
									Uri personUri = contentresolver.insert(Contacts.People.CONTENT_URI, values);
									values.clear();
									Uri phonesUri = Uri.withAppendedPath(personUri, "");
									Uri methodsUri = Uri.withAppendedPath(personUri, "");
									// The person row is read back only to get its id for
									// addToGroup.
									Cursor personCursor = contentresolver.query(personUri, null, null, null, null);
									personCursor.moveToLast();
									int personId = personCursor.getInt(personCursor.getColumnIndex(""));
									personCursor.close();
									Contacts.People.addToGroup(contentresolver, personId, "");
									// Phone slots map to provider types as 2→2, 1→1, 4→3, 0→4 and
									// 3→7; each non-blank number becomes its own row, and values
									// is cleared after each insert so keys do not carry over.
									if(phones[2].trim().length() > 0)
									{
										values.put("", Integer.valueOf(2));
										values.put("", phones[2].trim());
										contentresolver.insert(phonesUri, values);
										values.clear();
									}
									if(phones[1].trim().trim().length() > 0)
									{
										values.put("", Integer.valueOf(1));
										values.put("", phones[1].trim());
										contentresolver.insert(phonesUri, values);
										values.clear();
									}
									if(phones[4].trim().length() > 0)
									{
										values.put("", Integer.valueOf(3));
										values.put("", phones[4].trim());
										contentresolver.insert(phonesUri, values);
										values.clear();
									}
									if(phones[0].trim().length() > 0)
									{
										values.put("", Integer.valueOf(4));
										values.put("", phones[0].trim());
										contentresolver.insert(phonesUri, values);
										values.clear();
									}
									if(phones[3].trim().length() > 0)
									{
										values.put("", Integer.valueOf(7));
										values.put("", phones[3].trim());
										contentresolver.insert(phonesUri, values);
										values.clear();
									}
									// Each non-blank email is inserted as kind 1 with type 1, 2 or
									// 3 by slot; the test trims, but the stored value is the
									// untrimmed email.
									if(contactrecord.getEmail1().trim().length() > 0)
									{
										values.put("", Integer.valueOf(1));
										values.put("", contactrecord.getEmail1());
										values.put("", Integer.valueOf(1));
										contentresolver.insert(methodsUri, values);
										values.clear();
									}
									if(contactrecord.getEmail2().trim().length() > 0)
									{
										values.put("", Integer.valueOf(1));
										values.put("", contactrecord.getEmail2());
										values.put("", Integer.valueOf(2));
										contentresolver.insert(methodsUri, values);
										values.clear();
									}
									if(contactrecord.getEmail3().trim().length() > 0)
									{
										values.put("", Integer.valueOf(1));
										values.put("", contactrecord.getEmail3());
										values.put("", Integer.valueOf(3));
										contentresolver.insert(methodsUri, values);
										values.clear();
									}
									// Each postal block joins its five parts, adding a newline
									// after each non-blank part: "1 Main St", "", "Springfield",
									// "", "" gives "1 Main St\nSpringfield\n".
									String firstAddress = "";
									if(addresses[0].trim().length() > 0)
										firstAddress = (new StringBuilder(String.valueOf(firstAddress))).append(addresses[0]).append("\n").toString();
									if(addresses[1].trim().length() > 0)
										firstAddress = (new StringBuilder(String.valueOf(firstAddress))).append(addresses[1]).append("\n").toString();
									if(addresses[2].trim().length() > 0)
										firstAddress = (new StringBuilder(String.valueOf(firstAddress))).append(addresses[2]).append("\n").toString();
									if(addresses[3].trim().length() > 0)
										firstAddress = (new StringBuilder(String.valueOf(firstAddress))).append(addresses[3]).append("\n").toString();
									if(addresses[4].trim().length() > 0)
										firstAddress = (new StringBuilder(String.valueOf(firstAddress))).append(addresses[4]).append("\n").toString();
									String secondAddress = "";
									if(addresses[5].trim().length() > 0)
										secondAddress = (new StringBuilder(String.valueOf(secondAddress))).append(addresses[5]).append("\n").toString();
									if(addresses[6].trim().length() > 0)
										secondAddress = (new StringBuilder(String.valueOf(secondAddress))).append(addresses[6]).append("\n").toString();
									if(addresses[7].trim().length() > 0)
										secondAddress = (new StringBuilder(String.valueOf(secondAddress))).append(addresses[7]).append("\n").toString();
									if(addresses[8].trim().length() > 0)
										secondAddress = (new StringBuilder(String.valueOf(secondAddress))).append(addresses[8]).append("\n").toString();
									if(addresses[9].trim().length() > 0)
										secondAddress = (new StringBuilder(String.valueOf(secondAddress))).append(addresses[9]).append("\n").toString();
									String thirdAddress = "";
									if(addresses[10].trim().length() > 0)
										thirdAddress = (new StringBuilder(String.valueOf(thirdAddress))).append(addresses[10]).append("\n").toString();
									if(addresses[11].trim().length() > 0)
										thirdAddress = (new StringBuilder(String.valueOf(thirdAddress))).append(addresses[11]).append("\n").toString();
									if(addresses[12].trim().length() > 0)
										thirdAddress = (new StringBuilder(String.valueOf(thirdAddress))).append(addresses[12]).append("\n").toString();
									if(addresses[13].trim().length() > 0)
										thirdAddress = (new StringBuilder(String.valueOf(thirdAddress))).append(addresses[13]).append("\n").toString();
									if(addresses[14].trim().length() > 0)
										thirdAddress = (new StringBuilder(String.valueOf(thirdAddress))).append(addresses[14]).append("\n").toString();
									// Each non-blank block is inserted as kind 2, and blocks one
									// to three get types 1 to 3.
									if(firstAddress.trim().length() > 0)
									{
										values.put("", Integer.valueOf(2));
										values.put("", firstAddress);
										values.put("", Integer.valueOf(1));
										contentresolver.insert(methodsUri, values);
										values.clear();
									}
									if(secondAddress.trim().length() > 0)
									{
										values.put("", Integer.valueOf(2));
										values.put("", secondAddress);
										values.put("", Integer.valueOf(2));
										contentresolver.insert(methodsUri, values);
										values.clear();
									}
									if(thirdAddress.trim().length() > 0)
									{
										values.put("", Integer.valueOf(2));
										values.put("", thirdAddress);
										values.put("", Integer.valueOf(3));
										contentresolver.insert(methodsUri, values);
										values.clear();
									}
								}
							}
							catch(Exception exception)
							{
								exception.printStackTrace();
							}
						}
					}
				} else
				if(recordKind.equals(""))
				{
					try
					{
						// If no stored row matches the server id, moveToFirst fails, getInt
						// throws, and the catch skips this change.
						Cursor stateCursor = contactdatabase.queryByField("", "", currentRecord.getServerId());
						stateCursor.moveToFirst();
						int state = stateCursor.getInt(stateCursor.getColumnIndex(""));
						stateCursor.close();
						// The update is skipped when the state is 2, or when mode is 0 and the
						// state is 1; mode 1 with state 1 updates, and mode 0 with state 1 does
						// not.
						if(!(mode == 0 && state == 1 || state == 2))
							contactdatabase.updateContact(currentRecord, false);
					}
					catch(Exception exception)
					{
						exception.printStackTrace();
					}
				} else
				if(recordKind.equals(""))
				{
					try
					{
						// A failed delete is printed and the batch carries on with the next
						// record.
						contactdatabase.removeByField("", "", currentRecord.getServerId());
					}
					catch(Exception exception)
					{
						exception.printStackTrace();
					}
				}
				// The next record begins at this record's closing marker, which is also the next
				// one's opening marker.
				recordStart = recordEnd;
			}
			currentRecord = null;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			// The batch was not read to its end, so its sync key is not stored and the server sends it again.
			return;
		}
		finally
		{
			contactdatabase.close();
			SyncSchedules.releaseCipher();
		}
		// The key is stored only if the sync was not cancelled and the key does not start with the
		// prefix tested here.
		if(!EASSync.syncCancelled && !syncKey.startsWith(""))
			FolderSync.getInstance().updateKey(context, "", syncKey);
	}

	/**
	 * Reads a count from the text after a separator in a value token, stores a 25-per-level page
	 * level in contactLevel, and fills GALContactList.contactEntries with parsed records.
	 */
	public final void loadGalLevels(Vector vector)
	{
		int pageSize = 25;
		int size = vector.size();
		int start = vector.indexOf("");
		fieldKey = "";
		fieldValue = "";
		sectionKey = "";
		int index = 0;
		if(vector.contains(""))
		{
			sectionKey = vector.elementAt(vector.indexOf("") + 1).toString();
			int separator = sectionKey.indexOf("");
			sectionKey = sectionKey.substring(separator + 1);
		}
		try
		{
			// If the fourth token from the end holds a marker, the count is read again from it; a
			// short vector throws, and the empty catch keeps the first reading.
			if(vector.elementAt(vector.size() - 4).toString().contains(""))
			{
				sectionKey = vector.elementAt(vector.indexOf("") + 1).toString();
				int separator = sectionKey.indexOf("");
				sectionKey = sectionKey.substring(separator + 1);
			}
		}
		catch(Exception exception) { }
		// The total is the parsed number plus one; parseInt throws NumberFormatException on
		// non-numeric text, and the exception leaves this method.
		int total = Integer.parseInt(sectionKey) + 1;
		// The level is the total divided by 25, rounded up, for totals 1 to 300: 60 gives 3 and 75
		// gives 3. Totals outside that range leave contactLevel unchanged.
		if(total > 275 && total <= 300)
			contactLevel = 12;
		else
		if(total > 250 && total <= 275)
			contactLevel = 11;
		else
		if(total > 225 && total <= 250)
			contactLevel = 10;
		else
		if(total > 200 && total <= 225)
			contactLevel = 9;
		else
		if(total > 175 && total <= 200)
			contactLevel = 8;
		else
		if(total > 150 && total <= 175)
			contactLevel = 7;
		else
		if(total > 125 && total <= 150)
			contactLevel = 6;
		else
		if(total > 100 && total <= 125)
			contactLevel = 5;
		else
		if(total > 75 && total <= 100)
			contactLevel = 4;
		else
		if(total > 50 && total <= 75)
			contactLevel = 3;
		else
		if(total > 25 && total <= 50)
			contactLevel = 2;
		else
		if(total > 0 && total <= 25)
			contactLevel = 1;
		// The old entries are dropped before the new array is sized.
		GALContactList.contactEntries = null;
		int recordEnd = 0;
		// Above 25, the array holds only the last page: total minus 25 for each full page before
		// it, or 25 on an exact multiple. For example, 60 gives 10, 75 gives 25, and any total
		// over 300 gives 0.
		if(total > 25)
		{
			if(total > 25)
			{
				// entries on the last page; a full page keeps the default size
				if(total > 25 && total <= 50)
				{
					if(total != 50)
						pageSize = total - 25;
				} else
				if(total > 50 && total <= 75)
				{
					if(total != 75)
						pageSize = total - 50;
				} else
				if(total > 75 && total <= 100)
				{
					if(total != 100)
						pageSize = total - 75;
				} else
				if(total > 100 && total <= 125)
				{
					if(total != 125)
						pageSize = total - 100;
				} else
				if(total > 125 && total <= 150)
				{
					if(total != 150)
						pageSize = total - 125;
				} else
				if(total > 150 && total <= 175)
				{
					if(total != 175)
						pageSize = total - 150;
				} else
				if(total > 175 && total <= 200)
				{
					if(total != 200)
						pageSize = total - 175;
				} else
				if(total > 200 && total <= 225)
				{
					if(total != 225)
						pageSize = total - 200;
				} else
				if(total > 225 && total <= 250)
				{
					if(total != 250)
						pageSize = total - 225;
				} else
				if(total > 250 && total <= 275)
				{
					if(total != 275)
						pageSize = total - 250;
				} else
				if(total > 275 && total <= 300)
				{
					if(total != 300)
						pageSize = total - 275;
				} else
				{
					pageSize = 0;
				}
			} else
			{
				pageSize = 0;
			}
			GALContactList.contactEntries = new ContactRecord[pageSize];
		} else
		{
			// With 25 or fewer, the array is the smaller of the total and the token count, and
			// never negative.
			GALContactList.contactEntries = new ContactRecord[Math.max(0, Math.min(total, size))];
		}
		while(recordEnd < size)
		{
			currentRecord = null;
			currentRecord = new ContactRecord();
			recordEnd = vector.indexOf("", start + 1);
			if(recordEnd == -1)
				recordEnd = vector.size();
			int fieldEnd = recordEnd - 1;
			// start is first moved past the opening marker and then steps by two, so keys sit at
			// the marker plus 1, 3, 5 and so on.
			for(start++; start < fieldEnd; start += 2)
			{
				fieldKey = vector.elementAt(start).toString();
				fieldValue = vector.elementAt(start + 1).toString().trim();
				fieldValue = fieldValue.replaceAll("\r", "");
				if(fieldKey.equals(""))
					currentRecord.setFirstName(fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setMiddleName(fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setLastName(fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setEmail1(fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setPhone(3, fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setNickname(fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setCompanyName(fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setPhone(5, fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setPhone(3, fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setPhone(2, fieldValue);
				else
				if(fieldKey.equals(""))
					currentRecord.setFirstName(fieldValue);
			}

			// Records beyond the array's length are parsed but not stored; index still counts
			// them.
			if(index < GALContactList.contactEntries.length)
				GALContactList.contactEntries[index] = currentRecord;
			index++;
			start = recordEnd;
		}
		// Shared fields are cleared so the parsed strings are not held after the call.
		fieldValue = null;
		currentRecord = null;
		fieldKey = null;
		sectionKey = null;
	}

	/**
	 * Nulls the string and record fields; the numeric fields and the static fields keep their
	 * values.
	 */
	public final void reset()
	{
		recordKind = null;
		sectionKey = null;
		fieldKey = null;
		fieldValue = null;
		currentRecord = null;
		titleField = null;
		nameField = null;
		phoneField = null;
		faxField = null;
		pagerField = null;
		mobileField = null;
		carField = null;
		homeAddressField = null;
		workAddressField = null;
		otherAddressField = null;
		emailField = null;
		urlField = null;
		noteField = null;
		birthdayField = null;
		anniversaryField = null;
		lastField = null;
	}

	/**
	 * Drops seven leading tokens, reads the result count, and fills GALContactList.contactEntries
	 * with full records, address groups included; fewer than seven tokens throws.
	 */
	public final void loadGalContacts(Vector vector)
	{
		for(int i = 0; i < 7; i++)
			vector.removeElementAt(0);

		int size = vector.size();
		int recordEnd = 0;
		sectionKey = "";
		int start = vector.indexOf("");
		if(vector.contains(""))
		{
			sectionKey = vector.elementAt(vector.indexOf("") + 1).toString();
			int separator = sectionKey.indexOf("");
			sectionKey = sectionKey.substring(separator + 1);
		}
		// Array size is the parsed count plus one, capped at the token count: a count of 9 with 40
		// tokens gives 10 entries. Non-numeric text throws.
		GALContactList.contactEntries = new ContactRecord[Math.max(0, Math.min(Integer.parseInt(sectionKey) + 1, size))];
		int index = 0;
		while(recordEnd < size)
		{
			titleField = "";
			nameField = "";
			phoneField = "";
			faxField = "";
			pagerField = "";
			mobileField = "";
			carField = "";
			homeAddressField = "";
			workAddressField = "";
			otherAddressField = "";
			emailField = "";
			urlField = "";
			noteField = "";
			birthdayField = "";
			anniversaryField = "";
			ContactRecord contactrecord = new ContactRecord();
			recordEnd = vector.indexOf("", start + 1);
			if(recordEnd == -1)
				recordEnd = vector.size();
			int fieldEnd = recordEnd - 1;
			for(int pos = start + 1; pos < fieldEnd; pos += 2)
			{
				fieldKey = vector.elementAt(pos).toString();
				fieldValue = vector.elementAt(pos + 1).toString().trim();
				if(fieldKey.equals(""))
					contactrecord.setFirstName(fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setMiddleName(fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setLastName(fieldValue);
				else
				if(fieldKey.equals(""))
				{
					// Same delimiter extraction as in importContacts, but with no try block, so a
					// malformed email throws out of this method.
					int firstOpen = fieldValue.indexOf("");
					int firstClose = fieldValue.indexOf("");
					int secondOpen = fieldValue.indexOf("");
					int secondClose = fieldValue.indexOf("");
					if(secondOpen > 0)
						fieldValue = fieldValue.substring(secondOpen + 1, secondClose);
					else
					if(firstOpen > 0)
						fieldValue = fieldValue.substring(firstOpen + 1, firstClose);
					contactrecord.setEmail1(fieldValue);
				} else
				if(fieldKey.equals(""))
				{
					int firstOpen = fieldValue.indexOf("");
					int firstClose = fieldValue.indexOf("");
					int secondOpen = fieldValue.indexOf("");
					int secondClose = fieldValue.indexOf("");
					if(secondOpen > 0)
						fieldValue = fieldValue.substring(secondOpen + 1, secondClose);
					else
					if(firstOpen > 0)
						fieldValue = fieldValue.substring(firstOpen + 1, firstClose);
					contactrecord.setEmail2(fieldValue);
				} else
				if(fieldKey.equals(""))
				{
					int firstOpen = fieldValue.indexOf("");
					int firstClose = fieldValue.indexOf("");
					int secondOpen = fieldValue.indexOf("");
					int secondClose = fieldValue.indexOf("");
					if(secondOpen > 0)
						fieldValue = fieldValue.substring(secondOpen + 1, secondClose);
					else
					if(firstOpen > 0)
						fieldValue = fieldValue.substring(firstOpen + 1, firstClose);
					contactrecord.setEmail3(fieldValue);
				} else
				if(fieldKey.equals(""))
					contactrecord.setPhone(1, fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setPhone(2, fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setPhone(3, fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setPhone(5, fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setPhone(4, fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setTitle(fieldValue);
				else
				if(fieldKey.equals(""))
					titleField = fieldValue;
				else
				if(fieldKey.equals(""))
					nameField = fieldValue;
				else
				if(fieldKey.equals(""))
					phoneField = fieldValue;
				else
				if(fieldKey.equals(""))
					faxField = fieldValue;
				else
				if(fieldKey.equals(""))
					pagerField = fieldValue;
				else
				if(fieldKey.equals(""))
					mobileField = fieldValue;
				else
				if(fieldKey.equals(""))
					carField = fieldValue;
				else
				if(fieldKey.equals(""))
					homeAddressField = fieldValue;
				else
				if(fieldKey.equals(""))
					workAddressField = fieldValue;
				else
				if(fieldKey.equals(""))
					otherAddressField = fieldValue;
				else
				if(fieldKey.equals(""))
					emailField = fieldValue;
				else
				if(fieldKey.equals(""))
					urlField = fieldValue;
				else
				if(fieldKey.equals(""))
					noteField = fieldValue;
				else
				if(fieldKey.equals(""))
					birthdayField = fieldValue;
				else
				if(fieldKey.equals(""))
					anniversaryField = fieldValue;
				else
				if(fieldKey.equals(""))
					contactrecord.setNickname(fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setCompanyName(fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setPhone(3, fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setDepartment(fieldValue);
				else
				if(fieldKey.equals(""))
					contactrecord.setJobTitle(fieldValue);
			}

			// Address parts are packed here without trimming; values were already trimmed when
			// read.
			contactrecord.setAddress(1, titleField, nameField, phoneField, faxField, pagerField);
			contactrecord.setAddress(2, mobileField, carField, homeAddressField, workAddressField, otherAddressField);
			contactrecord.setAddress(3, emailField, urlField, noteField, birthdayField, anniversaryField);
			// As in loadGalLevels, records beyond the array are dropped while index keeps
			// counting.
			if(index < GALContactList.contactEntries.length)
				GALContactList.contactEntries[index] = contactrecord;
			index++;
			start = recordEnd;
		}

		// Clears the field and address strings; sectionKey and currentRecord are not cleared here.
		fieldKey = null;
		titleField = null;
		fieldValue = null;
		nameField = null;
		phoneField = null;
		faxField = null;
		pagerField = null;
		mobileField = null;
		carField = null;
		homeAddressField = null;
		workAddressField = null;
		otherAddressField = null;
		anniversaryField = null;
		emailField = null;
		urlField = null;
		noteField = null;
		birthdayField = null;
	}

	/**
	 * The shared object returned by getInstance.
	 */
	static ContactImporter instance = null;
	public static int pendingGroupId = -1;
	public static int cachedLevel = -1;
	/**
	 * Set by loadGalLevels to the page level from 1 to 12; it stays -1 until a total from 1 to 300
	 * is parsed.
	 */
	public static short contactLevel = -1;
	/**
	 * Rises across calls, since importContacts adds to it and nothing in this class resets it.
	 */
	public static int importedCount = 0;
	/**
	 * Saved by importContacts and used for the content resolver when contacts are copied into the
	 * platform provider.
	 */
	private static Context appContext = null;
	/**
	 * Delimiter positions for the email extraction in importContacts, reset to zero after each
	 * email field.
	 */
	int firstStart;
	int firstEnd;
	int secondStart;
	int secondEnd;
	int pendingIndex;
	int rowCounter;
	int flagCounter;
	/**
	 * The kind token before the current record's marker, which chooses add, change or delete.
	 */
	String recordKind;
	/**
	 * The count text read by the GAL loaders before parsing.
	 */
	String sectionKey;
	String fieldKey;
	String fieldValue;
	ContactRecord currentRecord;
	/**
	 * Fifteen address parts of the current record, packed five at a time into setAddress groups 1,
	 * 2 and 3.
	 */
	String titleField;
	String nameField;
	String phoneField;
	String faxField;
	String pagerField;
	String mobileField;
	String carField;
	String homeAddressField;
	String workAddressField;
	String otherAddressField;
	String emailField;
	String urlField;
	String noteField;
	String birthdayField;
	String anniversaryField;
	/**
	 * The display name kept across fields within one record, reset for each record.
	 */
	String lastField;

	
}
