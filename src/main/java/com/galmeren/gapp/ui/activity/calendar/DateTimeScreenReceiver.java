package com.galmeren.gapp.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Screen on/off receiver of CalendarEventDateTimeSettings: when the screen goes off it records the time and
 * asks for the PIN check on the next resume.
 */
final class DateTimeScreenReceiver extends BroadcastReceiver {

	final CalendarEventDateTimeSettings owner;

	DateTimeScreenReceiver(CalendarEventDateTimeSettings owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Screen-on broadcasts also reach this receiver and change nothing. Only screen-off stamps
		// the time that the resume check measures from.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			owner.pausedAt = Calendar.getInstance().getTimeInMillis();
			owner.pinCheckPending = true;
		}
	}
}
