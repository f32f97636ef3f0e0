package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.ToggleButton;

final class AllDayToggleClickListener implements View.OnClickListener {
	
	final CalendarEventEdit owner;
	private final ToggleButton toggle;

	AllDayToggleClickListener(CalendarEventEdit owner, ToggleButton toggle) {
		this.owner = owner;
		this.toggle = toggle;
	}
	
	/**
	* When the toggle button is clicked this method only reads its
	* checked state.
	*/
	public final void onClick(View v) {
		// The checked state is read and then discarded, so a click changes nothing here.
		toggle.isChecked();
	}

}
