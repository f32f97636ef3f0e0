/*
 * Asks for confirmation before the account fields are cleared. Yes runs ClearConfirmListener and
 * No runs ClearCancelListener; each receives this listener so it can reach the activity through
 * the package-visible field.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.view.View;

import com.galmeren.gapp.ui.activity.R;

final class ClearAccountClickListener implements View.OnClickListener {
	final AccountSettings activity;
	
	ClearAccountClickListener(final AccountSettings activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		final AlertDialog alert = new AlertDialog.Builder(this.activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.title_account_setup)
			.setMessage(R.string.account_clear_alert)
			.setPositiveButton("Yes", new ClearConfirmListener(this))
			.setNegativeButton("No", new ClearCancelListener(this))
			.create();
		alert.show();
	}
}
