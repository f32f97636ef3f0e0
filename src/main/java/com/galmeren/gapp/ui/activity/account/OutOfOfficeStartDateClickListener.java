/*
 * A click listener that opens a date picker dialog for the out of office start date.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.DatePickerDialog;
import android.view.View;

import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

final class OutOfOfficeStartDateClickListener implements View.OnClickListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeStartDateClickListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    public final void onClick(View v) {
        /*
         *  Launch a date picker dialog to change the OOF start date.
         */ 
        host.startDateField.requestFocusFromTouch();
        // The dialog starts at startCalendar's date, and the choice goes to
        // host.startDateListener. Calendar.MONTH and the dialog both count months from 0, so no
        // offset is needed.
        DatePickerDialog d = new DatePickerDialog(host, host.startDateListener, host.startCalendar.get(Calendar.YEAR), host.startCalendar.get(Calendar.MONTH), host.startCalendar.get(Calendar.DAY_OF_MONTH));
        d.setTitle(R.string.label_date);
        d.show();
    }
}
