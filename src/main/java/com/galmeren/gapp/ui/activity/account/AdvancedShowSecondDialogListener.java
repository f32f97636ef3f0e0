/*
 * Button handler that asks the Advanced activity to show its managed dialog with id 1, which that
 * activity builds and shows.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class AdvancedShowSecondDialogListener implements View.OnClickListener {
    final Advanced advanced;

    AdvancedShowSecondDialogListener(Advanced advanced) {
		this.advanced = advanced;
	}

	// On-click handler; opens the activity's dialog 1.
    public final void onClick(View v) {
    	advanced.showDialog(1);
    }
}
