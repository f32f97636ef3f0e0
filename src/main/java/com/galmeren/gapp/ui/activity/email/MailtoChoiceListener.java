/*
 * Acts on the option picked in the mailto dialog shown by MailtoLinkViewClient; address holds the
 * full "mailto:" URL.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;

final class MailtoChoiceListener implements DialogInterface.OnClickListener {
	final MailtoLinkViewClient parent;
	private final String address;

	MailtoChoiceListener(MailtoLinkViewClient parent, String address) {
		this.parent = parent;
		this.address = address;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		SparseBooleanArray checkedItems = ((AlertDialog) dialog).getListView()
				.getCheckedItemPositions();
		// Only the first checked row among 0, 1 and 2 is acted on: row 0 composes to the address,
		// row 1 adds it as a contact, and with nothing checked the click does nothing.
		if (checkedItems.get(0)) {
			parent.mail.composeTo(address);
		} else if (checkedItems.get(1)) {
			parent.mail.addContact(address);
		} else if (checkedItems.get(2)) {
			Intent intent = new Intent(parent.mail, ComposeEmail.class);
			Bundle extras = new Bundle();
			extras.putInt("COMPOSE_TYPE", 3);
			// Unlike rows 0 and 1, this branch strips the seven-character "mailto:" prefix before
			// passing the address, with COMPOSE_TYPE 3 as in LinkWebViewClient.
			extras.putString("GAL_ADDRESS", address.substring(7));
			intent.putExtras(extras);
			parent.mail.startActivityForResult(intent, 4);
		}
	}
}
