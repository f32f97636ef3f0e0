/*
 * Handles a touch on the bubble popup by opening the detail screen for the selected event and
 * closing the popup.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class EventTouchListener implements android.view.View.OnTouchListener {

	/** 
	 * Opens the touched event and dismisses the bubble popup
	 */
	
	final CalendarDayView owner;

	EventTouchListener(CalendarDayView view) {
		owner = view;
	}

	/**
	 * Returns false so the touch is not consumed. The detail screen starts under request code 3,
	 * keyed by selectedServerId.
	 */
	public final boolean onTouch(View view, MotionEvent motionevent) {
		Intent intent = new Intent(CalendarDayView.appContext, CalendarDayEventView.class);
		intent.putExtra("SEARCH_SERVERID", owner.selectedServerId);
		owner.startActivityForResult(intent, 3);
		owner.bubblePopup.dismiss();
		return false;
	}
}
