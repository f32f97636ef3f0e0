/*
 * Stores the edit scope the user picks from a list dialog, closes the dialog and applies the
 * choice to the activity.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class ItemSelectClickListener implements DialogInterface.OnClickListener {
	ItemSelectClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(DialogInterface dialog, int item) {

		String message = "item ::" + item;
		CalendarEventAddEdit.logEvent();

		// editScope is the zero-based row index; it must be set before applyEditScope, which reads
		// it.
		activity.editScope = item;
		dialog.cancel();
		activity.applyEditScope();

	}
}
