/*
 * Button handler that asks the Advanced activity to show its managed dialog with id 0, which that
 * activity builds and shows.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class AdvancedShowFirstDialogListener implements View.OnClickListener {
    final Advanced advanced;

    AdvancedShowFirstDialogListener(Advanced advanced) {
		this.advanced = advanced;
	}

	// On-click handler; opens the activity's dialog 0.
    public final void onClick(View v) {
    	advanced.showDialog(0);
    }
}
