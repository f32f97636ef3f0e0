/*
 * Applies the time picked in the dialog to startCalendar and shows it in the start time field.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

final class OutOfOfficeStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeStartTimeSetListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    /*
     * Set the time chosen using the picker.
     */
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    	host.startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    	host.startCalendar.set(Calendar.MINUTE, minute);
    	// Seconds are reset to 0. For example, 09:00:37 becomes 09:00:00, so a picked start time
    	// carries no leftover seconds into the end-after-start check.
    	host.startCalendar.set(Calendar.SECOND, 0);
        
        // The field shows timeFormat12, while the done button returns the time formatted with
        // timeFormat.
        host.startTimeField.setText(host.timeFormat12.format(host.startCalendar.getTime()));
    }
}
