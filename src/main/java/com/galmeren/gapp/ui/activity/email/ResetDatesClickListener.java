/*
 * Click listener that resets the search form. It clears the subject, unchecks the subfolder box,
 * sets both start and end dates to today from one Calendar read, and focuses the subject field. It
 * calls updateDateRange only after all six date fields are set.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;

import java.util.Calendar;

final class ResetDatesClickListener implements android.view.View.OnClickListener {

final SearchMail searchMail;

ResetDatesClickListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(View view) {
	searchMail.subjectField.setText("");
	if (searchMail.subfolderCheckBox.isChecked())
		searchMail.subfolderCheckBox.setChecked(false);
	Calendar calendar = Calendar.getInstance();
	searchMail.startYear = calendar.get(Calendar.YEAR);
	searchMail.startMonth = calendar.get(Calendar.MONTH);
	searchMail.startDay = calendar.get(Calendar.DAY_OF_MONTH);
	searchMail.endYear = calendar.get(Calendar.YEAR);
	searchMail.endMonth = calendar.get(Calendar.MONTH);
	searchMail.endDay = calendar.get(Calendar.DAY_OF_MONTH);
	searchMail.subjectField.requestFocus();
	searchMail.updateDateRange();
}
}
