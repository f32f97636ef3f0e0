/*
 * Clears the event name search field and puts focus back on it so a new term can be typed.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class ClearSearchClickListener2 implements View.OnClickListener {

	final SearchEvent owner;

	ClearSearchClickListener2(SearchEvent event) {
		owner = event;
	}

	public final void onClick(View v) {
		owner.eventNameField.setText(null);
		owner.eventNameField.requestFocus();
	}
}
