/*
 * No button of the clear-account dialog; onClick does nothing, so the fields keep their values and
 * the dialog simply closes.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class ClearCancelListener implements DialogInterface.OnClickListener {
	private final ClearAccountClickListener clearAccountClickListener;
	
	ClearCancelListener(final ClearAccountClickListener clearAccountClickListener) {
		this.clearAccountClickListener = clearAccountClickListener;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
	}
}
