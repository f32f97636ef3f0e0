/*
 * Cancel button handler for AddEditQuickMessages: it reports RESULT_CANCELED to the caller and
 * finishes the activity.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class QuickMessagesCancelListener implements View.OnClickListener {
    final AddEditQuickMessages messages;

    QuickMessagesCancelListener(AddEditQuickMessages messages) {
		this.messages = messages;
	}

	// Cancel
    public final void onClick(View v) {
        // The result is set before finish() so the caller sees the cancellation.
        messages.setResult(Activity.RESULT_CANCELED);
        messages.finish();
    }
}
