/*
 * On confirm, saves the event and closes with RESULT_OK (-1) when menuAction is 0. For any other
 * action it shows the choice dialog.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class SaveDialogListener implements DialogInterface.OnClickListener {

	final CalendarDayEventView owner;

	SaveDialogListener(CalendarDayEventView event) {
		owner = event;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if(owner.menuAction == 0){
			owner.saveEvent();
			owner.setResult(-1);
			owner.finish();
		}else{
			owner.showChoiceDialog();
		}
	}
}
