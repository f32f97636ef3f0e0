/*
 * Button handler that ends the owning screen and reports a cancelled result with no data back to
 * the activity that started it.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

/**
 * Cancels and closes the screen.
 */
final class AccountSaveCloseListener implements View.OnClickListener {
    final AccountSaveSuccess saveSuccess;

    AccountSaveCloseListener(AccountSaveSuccess saveSuccess) {
		this.saveSuccess = saveSuccess;
	}

	public final void onClick(View v) {
    	// The result is set before finish() so the caller receives RESULT_CANCELED.
    	saveSuccess.setResult(Activity.RESULT_CANCELED, null);
        saveSuccess.finish();
    }
}
