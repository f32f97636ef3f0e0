/*
 * Applies the date picked in the dialog to startCalendar and shows it in the start date field.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class OutOfOfficeStartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeStartDateSetListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    /*
     * Set the date chosen using the picker.
     */
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    
    	// Only the year, month and day are replaced. The start time already set, for example
    	// 09:00, stays the same.
    	host.startCalendar.set(Calendar.YEAR, year);
    	host.startCalendar.set(Calendar.MONTH, monthOfYear);
    	host.startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        
        // The field uses the device's locale date format, which is separate from the host's
        // dateFormat used for the returned value.
        host.startDateField.setText(android.text.format.DateFormat.getDateFormat(host).format(host.startCalendar.getTime()));
    }
}
