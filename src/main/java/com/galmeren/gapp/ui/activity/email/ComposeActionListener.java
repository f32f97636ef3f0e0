/*
 * View click handler that asks the compose screen to confirm discarding the message through
 * confirmDiscard.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;

final class ComposeActionListener implements View.OnClickListener {
	final ComposeEmail email;
	
	ComposeActionListener(ComposeEmail email) {
		this.email = email;
	}
	
	public void onClick(View view) {
		email.confirmDiscard();
	}
}
