/*
 * Saves the edited event on click without the notes check the confirm button makes, printing any
 * exception instead of passing it on.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final CalendarEventAddEdit editor;

	SaveClickListener(CalendarEventAddEdit editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View view) {
		try {
			CalendarEventAddEdit.handleSaveAction(this.editor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
