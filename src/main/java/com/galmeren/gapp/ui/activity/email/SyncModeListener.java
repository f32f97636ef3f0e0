package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.sync.TaskData;

/**
 * Maps the checked row to a flag status: row 0 gives 2, row 1 gives 1, row 2 gives 0. With no row
 * checked, nothing changes.
 */
final class SyncModeListener implements DialogInterface.OnClickListener {
	SyncModeListener(final EmailExpList parentView, final TaskData data) {
		list = parentView;
		item = data;
	}

	final EmailExpList list;
	private final TaskData item;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (((AlertDialog) dialog).getListView()
				.getCheckedItemPosition()) {
		case 0:
			item.setFlag(2);
			break;
		case 1:
			item.setFlag(1);
			break;
		case 2:
			item.setFlag(0);
			break;
		}
	}
}
