/*
 * Date picker callback that writes the chosen date into SearchMail's start or end fields and then
 * calls updateDateRange. Which fields it writes depends on the pending flag set by the show-date
 * listeners, and start wins if both are set.
 */
package com.galmeren.gapp.ui.activity.email;

import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class DateSetListener implements android.app.DatePickerDialog.OnDateSetListener {
	
	final SearchMail searchMail;

	DateSetListener(SearchMail mail) {
		searchMail = mail;
	}

	public void onDateSet(DatePicker datepicker, int i, int j, int k) {
		GregorianCalendar gregoriancalendar = new GregorianCalendar();
		gregoriancalendar.set(Calendar.YEAR, i);
		gregoriancalendar.set(Calendar.MONTH, j);
		gregoriancalendar.set(Calendar.DAY_OF_MONTH, k);
		// Reading the values back through the lenient calendar normalizes them, so month 1 with
		// day 30 comes back as a date in early March.
		i = gregoriancalendar.get(Calendar.YEAR);
		j = gregoriancalendar.get(Calendar.MONTH);
		k = gregoriancalendar.get(Calendar.DAY_OF_MONTH);
		if (searchMail.startDatePending) {
			searchMail.startYear = i;
			searchMail.startMonth = j;
			searchMail.startDay = k;
		} else if (searchMail.endDatePending) {
			searchMail.endYear = i;
			searchMail.endMonth = j;
			searchMail.endDay = k;
		}
		searchMail.updateDateRange();
	}
}
