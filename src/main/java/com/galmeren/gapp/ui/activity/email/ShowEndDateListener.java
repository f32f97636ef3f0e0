/*
 * Click listener that marks the end date as the one being picked and clears the start flag, so
 * DateSetListener writes the end fields. It then shows dialog 2 and focuses the end date field.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;

final class ShowEndDateListener implements android.view.View.OnClickListener {

final SearchMail searchMail;

ShowEndDateListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(View view) {
	searchMail.endDatePending = true;
	searchMail.startDatePending = false;
	searchMail.showDialog(2);
	searchMail.endDateField.requestFocus();
	searchMail.endDateField.requestFocusFromTouch();
}
}
