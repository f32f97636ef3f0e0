/*
 * Touch handler on the week view's event popup: it opens the day-event screen for
 * weekView.eventServerId with request code 16 and then closes the popup.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class OpenDayEventTouchListener implements View.OnTouchListener {

	OpenDayEventTouchListener(CalendarWeekView s) {
		weekView = s;
	}

	final CalendarWeekView weekView;

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		Intent intent = new Intent(weekView.appContext,
				CalendarDayEventView.class);
		intent.putExtra("SEARCH_SERVERID", weekView.eventServerId);

		weekView
				.startActivityForResult(intent, 16);
		weekView.eventPopup.dismiss();

		// Returning false leaves the touch unconsumed, so it still reaches other handlers.
		return false;
	}

}
