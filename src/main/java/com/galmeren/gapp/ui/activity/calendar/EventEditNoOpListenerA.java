/*
 * Click listener for the event edit screen; onClick ignores the click and does not use owner.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class EventEditNoOpListenerA implements View.OnClickListener {
	
	final CalendarEventEdit owner;

	EventEditNoOpListenerA(CalendarEventEdit owner) {
		this.owner = owner;
	}
	
	public final void onClick(View v) {
	}

}
