/*
 * OK button for the alert shown when no day is selected: it cancels the alert, then refreshes the
 * recurrence screen through the reference held by the RecurrenceDoneClickListener that created it.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceSelectDayOkListener implements DialogInterface.OnClickListener {
	
	final RecurrenceDoneClickListener parentListener;
	
	RecurrenceSelectDayOkListener(RecurrenceDoneClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
        parentListener.recurrenceTypes.refresh();
    }
	
}
