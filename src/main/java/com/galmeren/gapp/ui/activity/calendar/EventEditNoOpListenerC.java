/*
 * Click listener for the event edit screen; onClick ignores the click and does not use owner.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class EventEditNoOpListenerC implements View.OnClickListener {
	
	final CalendarEventEdit owner;

	EventEditNoOpListenerC(CalendarEventEdit owner) {
		this.owner = owner;
	}
	
	public final void onClick(View v) {
	}

}
