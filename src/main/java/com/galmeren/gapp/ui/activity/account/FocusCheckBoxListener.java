/*
 * Click listener that only moves focus to the check box it was built with, whichever view was
 * clicked; the stored activity is never read.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class FocusCheckBoxListener implements View.OnClickListener {
	private final AccountSettings activity;
	private final CheckBox checkBox;
	
	FocusCheckBoxListener(final AccountSettings activity, final CheckBox chk) {
		this.activity = activity;
		this.checkBox = chk;
	}
	
	@Override
	public final void onClick(final View view) {
		this.checkBox.requestFocusFromTouch();
	}
}
