/*
 * Applies the time picked in the dialog to endCalendar and shows it in the end time field.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

final class OutOfOfficeEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeEndTimeSetListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    /*
     * Set the time chosen using the picker.
     */
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    	host.endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    	host.endCalendar.set(Calendar.MINUTE, minute);
    	// Seconds are reset to 0 so a leftover value does not carry over. For example, 17:30:45
    	// becomes 17:30:00 before the done button compares start and end.
    	host.endCalendar.set(Calendar.SECOND, 0);
        
        // The field shows the 12-hour format, while the done button returns the time formatted
        // with timeFormat.
        host.endTimeField.setText(host.timeFormat12.format(host.endCalendar.getTime()));
    }
}
