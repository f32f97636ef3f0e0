/*
 * Handles a pick from the recurrence list. It shows the chosen label, and for any choice after the
 * first it opens TaskRecurrenceTypes with request code 9 to collect the recurrence details. The
 * list dialog is cancelled afterwards in every case.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;

final class TaskAddEditRecurrenceClick implements DialogInterface.OnClickListener {
	final TaskAddEdit owner;

	TaskAddEditRecurrenceClick(TaskAddEdit taskAddEdit) {
		owner = taskAddEdit;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.recurrenceField.setText(owner.recurrenceOptions[which]);

		// Runs first so reminderDateValue is current before it is sent as both the start and the
		// end date.
		owner.resolveReminderDate();

		// Index 0 is the first option and opens no detail screen.
		if (which > 0) {
			Intent intent = new Intent(owner.context, TaskRecurrenceTypes.class);

			intent.putExtra("REC_TYPE", owner.recurrenceOptions[which]);
			intent.putExtra("REC_SDATE", owner.reminderDateValue);
			intent.putExtra("REC_EDATE", owner.reminderDateValue);

			// Details are passed only when the first slot has been filled, so a later edit starts
			// from the earlier answers.
			if (owner.recurrenceDetails[0] != null) {
				intent.putExtra("REC_DETAILS", owner.recurrenceDetails);
			}

			owner.startActivityForResult(intent, 9);
		}

		dialog.cancel();
	}
}
