/*
 * A click listener that opens a time picker dialog for the out of office start time.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;

final class OutOfOfficeStartTimeClickListener implements View.OnClickListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeStartTimeClickListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    /*
     * Launch a time picker dialog.
     */
    public final void onClick(View v) {
        host.startTimeField.requestFocusFromTouch();
        // The dialog starts at startCalendar's HOUR_OF_DAY (0 to 23) and minute. The false
        // argument selects the 12-hour picker layout.
        TimePickerDialog d = new TimePickerDialog(host, host.startTimeListener, host.startCalendar.get(Calendar.HOUR_OF_DAY), host.startCalendar.get(Calendar.MINUTE), false);
        d.show();
    }
}
