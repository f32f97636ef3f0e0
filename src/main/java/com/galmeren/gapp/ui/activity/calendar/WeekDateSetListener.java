/*
 * Date picker callback for the week view. It stores the picked year, month and day and points
 * currentCalendar at that date. It then opens a progress screen with request code 17 and starts a
 * WeekDataReloadThread, which loads the data and closes that screen.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

final class WeekDateSetListener implements DatePickerDialog.OnDateSetListener {

    WeekDateSetListener(CalendarWeekView s) {
        weekView = s;
    }

    final CalendarWeekView weekView;

    @Override
    public final void onDateSet(DatePicker datePicker,
                                int year, int monthOfYear, int dayOfMonth) {
        weekView.pickerYear = year;
        weekView.pickerMonth = monthOfYear;
        weekView.pickerDay = dayOfMonth;
        weekView.currentCalendar.set(weekView.pickerYear,
                weekView.pickerMonth, weekView.pickerDay);

        Intent intent = new Intent(weekView.appContext,
                ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL",
                weekView.getString(R.string.fetching_calendar_dayview_data));
        intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        weekView.startActivityForResult(
                intent, 17);

        // The progress screen is started first, so the thread's finishActivity(17) has a screen to
        // close once loading ends.
        new WeekDataReloadThread(this).start();
    }

}
