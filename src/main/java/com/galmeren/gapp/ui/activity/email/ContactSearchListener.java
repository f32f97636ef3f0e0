/*
 * Search button handler for ContactCompose: it stores the input as mailId, then either warns that
 * more characters are needed or starts searchContacts.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

final class ContactSearchListener implements View.OnClickListener {
	final ContactCompose compose;
	private final EditText input;
	
	ContactSearchListener(ContactCompose compose, EditText input) {
		this.compose = compose;
		this.input = input;
	}
	
	
	public void onClick(View view) {
		compose.mailId = input.getText().toString();
		// At least three characters are needed after trimming; for example " ab " trims to two and
		// shows the warning, while mailId keeps the untrimmed text.
		if ((compose.mailId.trim().length() < 3)) {
			new AlertDialog.Builder(compose)
				.setTitle(R.string.search_contact_label)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.warning_enter_min_chars)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
		}else {
			compose.searchContacts();
		}
	}
}
