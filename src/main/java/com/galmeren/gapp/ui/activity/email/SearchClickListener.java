/*
 * Click listener for the search button. It calls SearchMail.logDebug four times, then hands the
 * current SearchMail to validateAndSearch.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;

final class SearchClickListener implements android.view.View.OnClickListener {

final SearchMail searchMail;

SearchClickListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(View view) {
	StringBuilder startDateLog = (new StringBuilder("sStartDate: ")).append(searchMail.startTimestamp);
	SearchMail.logDebug();
	StringBuilder endDateLog = (new StringBuilder("sEndDate: ")).append(searchMail.endTimestamp);
	SearchMail.logDebug();
	StringBuilder startRawLog = (new StringBuilder("mStartDate: ")).append(searchMail.startDateRaw);
	SearchMail.logDebug();
	StringBuilder endRawLog = (new StringBuilder("mEndDate: ")).append(searchMail.endDateRaw);
	SearchMail.logDebug();
	SearchMail.validateAndSearch(searchMail);
}
}
