/*
 * The done button for the out of office date picker. It checks that all four date and time fields
 * are filled in and that the end falls after the start. When both checks pass, it returns the
 * range as formatted strings with RESULT_OK. Otherwise it shows a warning and keeps the picker
 * open.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.galmeren.gapp.ui.activity.R;

final class OutOfOfficeDatePickerDoneListener implements View.OnClickListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeDatePickerDoneListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    public final void onClick(View v) {
        // Unregister the screen receiver.
        try {
            // The receiver is unregistered before the checks run, so it is gone even when a
            // warning keeps this screen open.
            host.unregisterReceiver(host.screenReceiver);
        } catch(Exception e) {}
        
        // Each field must be non-null and non-empty. If any one is empty, for example a blank end
        // time, the user gets the enter-values warning.
        if (host.startDateField.getText() != null && host.startDateField.getText().toString().length() != 0 &&
        	host.startTimeField.getText() != null && host.startTimeField.getText().toString().length() != 0 && 
        	host.endDateField.getText() != null && host.endDateField.getText().toString().length() != 0 &&
        	host.endTimeField.getText() != null && host.endTimeField.getText().toString().length() != 0) {
    	    // The end must be strictly after the start. A start and end of 09:00 on the same day
    	    // are equal, so they get the duration warning.
    	    if(host.endCalendar.after(host.startCalendar)) {
    	        Intent intent = new Intent();
                String startText = " startDate.getText().toString(): " + host.startDateField.getText().toString();
                String endText = " endDate.getText().toString(): " + host.endDateField.getText().toString();
                // The returned values come from the calendars, not from the field text. Dates use
                // dateFormat, and times use timeFormat rather than the timeFormat12 used for the
                // fields.
                intent.putExtra("START_DATE", host.dateFormat.format(host.startCalendar.getTime()));
                intent.putExtra("END_DATE",   host.dateFormat.format(host.endCalendar.getTime()));
                intent.putExtra("START_TIME", host.timeFormat.format(host.startCalendar.getTime()));
                intent.putExtra("END_TIME",   host.timeFormat.format(host.endCalendar.getTime()));
                host.setResult(Activity.RESULT_OK, intent);
                host.finish();
    	    } else {
                // The OK button has a null listener, so it only closes the dialog and the user can
                // fix the range.
                new AlertDialog.Builder(host).setTitle(R.string.titleOutOfOffice).setIcon(
                        android.R.drawable.ic_dialog_alert).setMessage(R.string.oof_duration_warning).setPositiveButton(
                                android.R.string.ok, null).create().show();
    	    }
    	} else {
    	    new AlertDialog.Builder(host).setTitle(R.string.titleOutOfOffice).setIcon(
                    android.R.drawable.ic_dialog_alert).setMessage(R.string.oof_enter_values_warning).setPositiveButton(
                            android.R.string.ok, null).create().show();
    	}
    }
}
