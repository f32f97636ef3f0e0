/*
 * Dialog button handler whose click does nothing and does not dismiss the dialog; the stored list
 * is not used by the click.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	CancelDialogListener(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

	}
}
