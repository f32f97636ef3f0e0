/*
 * Keeps the search results screen's selectedPosition in step with the list selection. When nothing
 * is selected, the last stored position is left unchanged.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.AdapterView;

final class ResultItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final SearchEventResult result;

	ResultItemSelectedListener(SearchEventResult result1) {
		result = result1;
	}

	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		result.selectedPosition = position;
	}

	public final void onNothingSelected(AdapterView parent) {
	}
}
