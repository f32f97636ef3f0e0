/*
 * Confirms the day-selection dialog. When at least one day is selected, it cancels the dialog and
 * then applies the selection. Otherwise it shows an alert asking for at least one day, whose OK
 * button, through RecurrenceSelectDayOkListener, cancels the alert and refreshes the recurrence
 * screen.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.gapp.ui.activity.R;

final class RecurrenceDoneClickListener implements android.content.DialogInterface.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceDoneClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (recurrenceTypes.isAnyDaySelected())
        {
            dialog.cancel();
            recurrenceTypes.applyDaySelection();
        } else
        {
            AlertDialog alertdialog = (new android.app.AlertDialog.Builder(recurrenceTypes.context)).create();
            alertdialog.setMessage(recurrenceTypes.getString(R.string.select_one_day));
            alertdialog.setButton("OK", new RecurrenceSelectDayOkListener(this));
            alertdialog.show();
        }
	}
	
}
