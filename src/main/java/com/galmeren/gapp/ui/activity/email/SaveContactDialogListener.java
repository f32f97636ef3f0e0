/*
 * Saves an e-mail address under the name typed into the dialog's password_edit field, either as a
 * device contact through the legacy Contacts provider or as a ContactRecord in the app's
 * ContactDatabase, as createContact selects. A blank name posts code 4 to uiHandler instead of
 * saving. The database and cipher are released in finally on every path, including the early
 * return and any exception, which is only printed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.widget.EditText;

import com.galmeren.eas.contact.ContactRecord;
import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

final class SaveContactDialogListener implements DialogInterface.OnClickListener {
	final ReadMail mail;
	private final String email;
	private final boolean createContact;

	SaveContactDialogListener(ReadMail mail, boolean b, String string) {
		this.mail = mail;
		createContact = b;
		email = string;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ContactDatabase cdb = new ContactDatabase(mail.context);
		try {
			// initCipher is paired with releaseCipher in the finally block.
			SyncSchedules.initCipher();
			EditText edtv = ((EditText) ((AlertDialog) dialog)
					.findViewById(R.id.password_edit));
			String name = edtv.getText().toString();
			// trim() makes an all-space name count as blank, so "   " posts code 4 and nothing is
			// saved.
			if (name.trim().length() == 0) {
				mail.uiHandler.sendEmptyMessage(4);
				return;
			}
			if (createContact) {
				ContentValues cv = new ContentValues();
				cv.put("name", name);
				// The insert returns the new person's URI, which is then queried to read its _ID.
				Uri uri = mail.getContentResolver().insert(
						Contacts.People.CONTENT_URI, cv);
				// Reads the id from the row just inserted, queried by its own URI.
				@SuppressWarnings("deprecation")
				Cursor cursor = mail.getContentResolver().query(
						uri, null, null, null, null);
				cursor.moveToFirst();
				String strPersonId = cursor.getString(cursor
						.getColumnIndex(Contacts.People._ID));
				cursor.close();
				String logMessage = "groupId@@@@@@@@@" + mail.groupId;
				ReadMail.logDebug();
				// The _ID string is parsed to an int to add the new person to mail.groupId.
				Contacts.People.addToGroup(mail.getContentResolver(),
						Integer.parseInt(strPersonId), mail.groupId);
				// Appending "contact_methods" to the person URI targets that person's contact
				// methods for the e-mail row.
				uri = Uri.withAppendedPath(uri, "contact_methods");
				cv.clear();
				// kind 1 is an e-mail contact method
				cv.put(Contacts.ContactMethodsColumns.KIND,
						Integer.valueOf(1));
				cv.put(Contacts.ContactMethodsColumns.DATA, email);
				cv.put(Contacts.ContactMethodsColumns.TYPE,
						Integer.valueOf(1));
				mail.getContentResolver().insert(uri, cv);
			} else {
				// Clearing ContactReferenceLoader.contacts drops its cached list before the new
				// record is inserted.
				ContactReferenceLoader.contacts = null;
				ContactRecord cr = new ContactRecord();
				cr.setFirstName(name);
				cr.setEmail1(email);
				cr.setStatus(0);
				cdb.insertContact(cr);
			}
			// The success alert appears only when every step before it finished without an
			// exception.
			EmailUtil.showAlert(mail,
					mail.getString(R.string.menu_save_email_ids),
					mail.getString(R.string.email_add_added));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cdb.close();
			SyncSchedules.releaseCipher();
		}

	}
}
