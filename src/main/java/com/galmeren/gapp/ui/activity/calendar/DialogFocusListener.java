/*
 * Dialog button handler that writes a trace and returns focus to the search screen's event name
 * field.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class DialogFocusListener implements DialogInterface.OnClickListener {

	final SearchEvent owner;

	DialogFocusListener(SearchEvent event) {
		owner = event;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SearchEvent.trace();
		owner.eventNameField.requestFocus();
	}
}
