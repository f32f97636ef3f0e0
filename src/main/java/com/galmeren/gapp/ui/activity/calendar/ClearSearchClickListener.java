package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.EditText;

final class ClearSearchClickListener implements View.OnClickListener {
	
	final CalendarEventSearch owner;
	private final EditText searchText;

	ClearSearchClickListener(CalendarEventSearch owner, EditText searchText) {
		this.owner = owner;
		this.searchText = searchText;
	}
	
	/**
	 * When the 'clear' button is clicked, this method clears the 
	 * search query field.
	 */
	public final void onClick(View v) {
		// Only the text is cleared; no search is run again.
		searchText.setText("");
	}
}
