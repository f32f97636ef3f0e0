/*
 * Applies the recurrence the user picks from a list dialog. It writes the option's text into the
 * recurrence field and shows the start and end date and time fields only for the literal text
 * "Once". For any row after the first, it also opens the recurrence settings screen, passing the
 * choice, the current start and end strings and any earlier details. The dialog is cancelled last.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class RecurrenceDialogClickListener implements
		DialogInterface.OnClickListener {
	RecurrenceDialogClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		activity.recurrenceEdit.setText(activity.recurrenceOptions[item]);

		// Visibility depends on the option text, not on the index, so the option list must contain
		// exactly "Once" for the fields to reappear; every other text hides all six views.
		if (activity.recurrenceEdit.getText().toString().equals("Once")) {
			activity.startDateEdit.setVisibility(View.VISIBLE);
			activity.startHourEdit.setVisibility(View.VISIBLE);
			activity.endDateEdit.setVisibility(View.VISIBLE);
			activity.endHourEdit.setVisibility(View.VISIBLE);
			activity.startTimeLabel.setVisibility(View.VISIBLE);
			activity.endTimeLabel.setVisibility(View.VISIBLE);
		} else {
			activity.startDateEdit.setVisibility(View.GONE);
			activity.startHourEdit.setVisibility(View.GONE);
			activity.endDateEdit.setVisibility(View.GONE);
			activity.endHourEdit.setVisibility(View.GONE);
			activity.startTimeLabel.setVisibility(View.GONE);
			activity.endTimeLabel.setVisibility(View.GONE);
		}

		// Row 0 never opens the settings screen; any other row does, whatever its text.
		if (item > 0) {
			final Intent recurrenceIntent = new Intent(activity.activity,
					com.galmeren.gapp.ui.activity.calendar.CalendarRecurrenceTypes.class);
			recurrenceIntent.putExtra("REC_TYPE",
					activity.recurrenceOptions[item]);
			recurrenceIntent.putExtra("REC_SDATE", activity.startDate);
			recurrenceIntent.putExtra("REC_EDATE", activity.endDate);
			// Details are passed only once their first entry is set, so a first-time choice
			// reaches the settings screen without REC_DETAILS.
			if (activity.recurrenceDetails[0] != null) {
				recurrenceIntent.putExtra("REC_DETAILS",
						activity.recurrenceDetails);
			}
			// The chosen settings come back to the activity under request code 12.
			activity.startActivityForResult(recurrenceIntent, 12);

		}

		dialog.cancel();
	}
}
