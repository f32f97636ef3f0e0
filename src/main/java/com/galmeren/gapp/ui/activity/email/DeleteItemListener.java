/*
 * Dialog click handler bound to one mail item: it passes that item, with the list's context, to
 * EmailUtil.updateReadFlag and then refreshes the list.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.sync.TaskData;

final class DeleteItemListener implements DialogInterface.OnClickListener {
	DeleteItemListener(final EmailExpList parentView, final TaskData data) {
		list = parentView;
		item = data;
	}

	final EmailExpList list;
	private final TaskData item;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		EmailUtil.updateReadFlag(list.mContext, item);
		list.refreshList();
	}
}
