/*
 * Reads the checked row of a list dialog and stores a priority on ComposeEmail: row 0 gives 1, row
 * 1 gives 3, row 2 gives 5.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class ComposeTypeChoiceListener implements DialogInterface.OnClickListener {
	final ComposeEmail composeEmail;

	ComposeTypeChoiceListener(ComposeEmail email) {
		composeEmail = email;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SparseBooleanArray checkedItems = ((AlertDialog) dialog).getListView()
				.getCheckedItemPositions();

		// Rows are tested in order, so the first checked row wins; with none checked, priority
		// keeps its earlier value.
		if (checkedItems.get(0) == true) {
			composeEmail.priority = 1;
		} else if (checkedItems.get(1) == true) {
			composeEmail.priority = 3;
		} else if (checkedItems.get(2) == true) {
			composeEmail.priority = 5;
		}

		dialog.dismiss();
		return;
	}
}
