/*
 * Applies the date picked in the dialog to endCalendar and shows it in the end date field.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class OutOfOfficeEndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeEndDateSetListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    /*
     * Set the date chosen using the picker.
     */
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    	// Only the year, month and day change. The hour and minute already in endCalendar are
    	// kept, for example a 17:30 end time stays 17:30.
    	host.endCalendar.set(Calendar.YEAR, year);
    	host.endCalendar.set(Calendar.MONTH, monthOfYear);
    	host.endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        
        // The field uses the device's locale date format, which is separate from the host's
        // dateFormat used for the returned value.
        host.endDateField.setText(android.text.format.DateFormat.getDateFormat(host).format(host.endCalendar.getTime()));
    }
}
