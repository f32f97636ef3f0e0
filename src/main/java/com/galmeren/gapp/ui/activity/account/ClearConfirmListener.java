/*
 * Yes button of the clear-account dialog: it reaches the activity through the owning
 * ClearAccountClickListener, has the activity clear its fields, and then puts focus back on the
 * server field.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

final class ClearConfirmListener implements DialogInterface.OnClickListener {
	private final ClearAccountClickListener clearAccountClickListener;
	
	ClearConfirmListener(final ClearAccountClickListener clearAccountClickListener) {
		this.clearAccountClickListener = clearAccountClickListener;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AccountSettings.clearFields(this.clearAccountClickListener.activity);
		((EditText)this.clearAccountClickListener.activity.findViewById(R.id.txtAccSetServer)).requestFocus();
	}
}
