/*
 * List dialog handler for the week view: it cancels the dialog, then passes the chosen item text,
 * item[i], together with the dialog title to CalendarWeekView.handleMenuSelection.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class SelectedItemDialogListener implements DialogInterface.OnClickListener {

	SelectedItemDialogListener(CalendarWeekView s,
			CharSequence[] item, String title) {
		weekView = s;
		this.item = item;
		this.title = title;
	}

	final CalendarWeekView weekView;

	private final CharSequence[] item;

	private final String title;

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		dialog.cancel();
		CalendarWeekView.handleMenuSelection(weekView,
				item[i], title);
	}

}
