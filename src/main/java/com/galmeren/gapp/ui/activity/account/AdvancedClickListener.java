/*
 * Handles the Advanced button once the activity's field validation passes. When server, SSL flag,
 * username, domain and email all match the stored old values, it shows a warning dialog and
 * returns without moving focus. When any of them differs, it opens the Advanced screen with
 * request code 0. Server names are compared after trimming; the other fields are compared exactly.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.galmeren.gapp.ui.activity.R;

final class AdvancedClickListener implements Button.OnClickListener {
	private final AccountSettings activity;
	private final Button button;
	
	AdvancedClickListener(final AccountSettings activity, final Button btnAdvanced) {
		this.activity = activity;
		this.button = btnAdvanced;
	}
	
	@Override
	public final void onClick(final View view) {
		
		if (this.activity.validateFields()) {
			if (this.activity.oldServer.trim().equals(this.activity.account.getServerName().trim()) 
					&& this.activity.oldSsl == this.activity.account.getSsl() 
					&& this.activity.oldUsername.equals(this.activity.account.getUsername()) 
					&& this.activity.oldDomain.equals(this.activity.account.getDomain()) 
					&& this.activity.oldEmail.equals(this.activity.account.getEmail())) {
				new AlertDialog.Builder(this.activity)
					.setTitle(R.string.title_account_setup)
					.setMessage(R.string.warning_advanced)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null)
					.create().show();
				return;
			} else {
				Intent intent = new Intent(this.activity.appContext, Advanced.class);
				this.activity.startActivityForResult(intent, 0);
			}
		}

		// Reached when validation fails or after the Advanced screen has been started.
		this.button.requestFocusFromTouch();
	}
}
