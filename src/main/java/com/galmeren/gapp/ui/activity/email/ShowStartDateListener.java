/*
 * Click listener that marks the start date as the one being picked and clears the end flag, so
 * DateSetListener writes the start fields. It then shows dialog 1 and focuses the start date
 * field.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;

final class ShowStartDateListener implements android.view.View.OnClickListener {

final SearchMail searchMail;

ShowStartDateListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(View view) {
	searchMail.startDatePending = true;
	searchMail.endDatePending = false;
	searchMail.showDialog(1);
	searchMail.startDateField.requestFocus();
	searchMail.startDateField.requestFocusFromTouch();
}
}
