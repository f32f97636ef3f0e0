/*
 * Click listener for the event search screen; onClick ignores the click and does not use owner.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class SearchNoOpListenerA implements View.OnClickListener {
	
	final CalendarEventSearch owner;

	SearchNoOpListenerA(CalendarEventSearch owner) {
		this.owner = owner;
	}
	
	public final void onClick(View v) {
	}

}
