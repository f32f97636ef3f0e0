/*
 * Acts on the phone-options dialog that LinkWebViewClient shows for a "tel:" URL held in phone.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.galmeren.gapp.ui.activity.contact.SendSMS;

final class PhoneChoiceListener implements DialogInterface.OnClickListener {
	final LinkWebViewClient parent;
	private final String phone;

	PhoneChoiceListener(LinkWebViewClient parent, String phone) {
		this.parent = parent;
		this.phone = phone;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		SparseBooleanArray checkedItems = ((AlertDialog) dialog).getListView()
				.getCheckedItemPositions();
		// Row 0 starts a direct call with the full tel: URI, which needs the CALL_PHONE
		// permission; row 1 opens SendSMS; with no row checked nothing happens.
		if (checkedItems.get(0)) {
			parent.mail.startActivity(new Intent("android.intent.action.CALL", Uri
					.parse(phone)));
		} else if (checkedItems.get(1)) {
			Intent launchSendSMS = new Intent(parent.mail.context, SendSMS.class);
			Bundle args = new Bundle();
			// substring(4) removes the four-character "tel:" prefix, so "tel:5551234" passes
			// "5551234" as PHONE.
			args.putString("PHONE", phone.substring(4, phone.length()));
			launchSendSMS.putExtras(args);
			parent.mail.startActivityForResult(launchSendSMS, 0);
		}
	}
}
