/*
 * Handles the confirm button of the event editor: an existing event (non-empty serverId) whose
 * original has notes flag "T" and whose notes are not fetched yet opens the notes dialog;
 * otherwise the event is saved and any failure is printed.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final CalendarEventAddEdit editor;

	ConfirmClickListener(CalendarEventAddEdit editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View view) {

		CalendarEventAddEdit.logTag();
		if ((this.editor.serverId != null)
				&& (!this.editor.serverId.equals(""))
				&& (this.editor.originalEvent != null)
				&& (this.editor.originalEvent.getNotesFlag().equals("T"))
				&& (this.editor.fetchedNotes == null)) {
			this.editor.showNotesDialog();
		} else
			try {
				CalendarEventAddEdit.handleSaveAction(this.editor);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
