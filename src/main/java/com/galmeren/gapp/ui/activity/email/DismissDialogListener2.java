/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the stored list plays no
 * part in the click.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
	DismissDialogListener2(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
