/*
 * Dialog button handler whose click does nothing, not even dismissing the dialog; the stored list
 * is not used.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class NoopDialogListener implements DialogInterface.OnClickListener {
	NoopDialogListener(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

	}
}
