/*
 * Dialog click listener that ignores every click; it keeps its TaskAddEdit reference without using
 * it.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskAddEditNoopClick implements DialogInterface.OnClickListener {
	final TaskAddEdit owner;

	TaskAddEditNoopClick(TaskAddEdit taskAddEdit) {
		owner = taskAddEdit;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
