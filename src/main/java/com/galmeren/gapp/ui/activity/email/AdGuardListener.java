/*
 * Dialog button handler that asks the list's billing service whether "ad_gapp" is licensed and
 * opens dialog 4 on the list only when that check fails.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class AdGuardListener implements DialogInterface.OnClickListener {
	AdGuardListener(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final boolean checkLicense = list.mBillingService
				.isLicensed("ad_gapp");
		if (!checkLicense) {
			list.showDialog(4);
		}
		// The dialog is dismissed whether or not the licence check passed.
		dialog.dismiss();
	}
}
