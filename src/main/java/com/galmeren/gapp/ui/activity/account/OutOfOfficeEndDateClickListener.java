/*
 * A click listener that opens a date picker dialog for the out of office end date.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.DatePickerDialog;
import android.view.View;

import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

final class OutOfOfficeEndDateClickListener implements View.OnClickListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeEndDateClickListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    /*
     * Launch a date picker dialog to change the OOF end date.
     */
    public final void onClick(View v) {
        host.endDateField.requestFocusFromTouch();
        // The dialog starts at endCalendar's current date, and the chosen date goes to
        // host.endDateListener. Calendar.MONTH and the dialog both count months from 0, so no
        // offset is needed.
        DatePickerDialog d = new DatePickerDialog(host, host.endDateListener, host.endCalendar.get(Calendar.YEAR), host.endCalendar.get(Calendar.MONTH), host.endCalendar.get(Calendar.DAY_OF_MONTH));
        d.setTitle(R.string.label_date);
        d.show();
    }
}
