/*
 * Dialog button handler that checks the list's current productId with the billing service and
 * opens dialog 4 on the list only when that product is not licensed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ProCheckListener implements DialogInterface.OnClickListener {
	ProCheckListener(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final boolean checkLicense = list.mBillingService
				.isLicensed(list.productId);
		if (!checkLicense) {
			list.showDialog(4);
		}
		// The dialog is dismissed whether or not the licence check passed.
		dialog.dismiss();
	}
}
