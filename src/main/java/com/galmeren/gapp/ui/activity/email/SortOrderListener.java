/*
 * Applies the row checked in a single-choice dialog. Rows 0 and 3 both sort by DATE but keep
 * different sortIndex values, row 1 sorts by sSUBJECT and row 2 by sFROM. The inbox is marked
 * stale only when the chosen key differs from the current one, so moving between rows 0 and 3
 * never marks it. With no row checked, the sort settings stay, but pendingRefresh is still cleared
 * and the list is refreshed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.gapp.ui.activity.EASSync;

final class SortOrderListener implements DialogInterface.OnClickListener {
	SortOrderListener(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		EmailExpList.pendingRefresh = false;
		switch (((AlertDialog) dialog).getListView()
				.getCheckedItemPosition()) {
		case 0:
			if (!EASSync.sortOrder.equals("DATE")) {
				EmailExpList.markInboxStale(list);
			}
			EASSync.sortOrder = "DATE";
			EASSync.sortIndex = 0;
			break;
		case 1:
			if (!EASSync.sortOrder.equals("sSUBJECT")) {
				EmailExpList.markInboxStale(list);
			}
			EASSync.sortOrder = "sSUBJECT";
			EASSync.sortIndex = 1;
			break;
		case 2:
			if (!EASSync.sortOrder.equals("sFROM")) {
				EmailExpList.markInboxStale(list);
			}
			EASSync.sortOrder = "sFROM";
			EASSync.sortIndex = 2;
			break;
		case 3:
			if (!EASSync.sortOrder.equals("DATE")) {
				EmailExpList.markInboxStale(list);
			}
			EASSync.sortOrder = "DATE";
			EASSync.sortIndex = 3;
			break;
		default:
			break;
		}
		dialog.dismiss();
		list.refreshList();
	}
}
