/*
 * Handles a tap on reminderBox by setting reminderLabel and opening the reminder confirmation
 * dialog with an ON or OFF message.
 */
package com.galmeren.gapp.ui.activity;

import android.view.View;
import com.galmeren.gapp.R;

final class ReminderClickListener implements android.view.View.OnClickListener {

    ReminderClickListener(AlertStatus alertstatus) {
        super();
        status = alertstatus;
    }

    public final void onClick(View view) {
        status.reminderLabel = status.getString(R.string.label_reminder);
        String notMsg;
        // The box already shows its new state when onClick runs, so checked means reminders are
        // being turned on.
        if(status.reminderBox.isChecked())
            notMsg = status.getString(R.string.alerts_reminders_alert_message_ON);
        else
            notMsg = status.getString(R.string.alerts_reminders_alert_message_OFF);
        status.showReminderAlert(notMsg);
    }

    final AlertStatus status;
}
