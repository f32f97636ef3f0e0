package com.galmeren.gapp.ui.activity.account;

import android.view.View;

/**
 * Sync-now button handler. The last sync failure is cleared before a new sync starts.
 */
final class AccountSaveClickListener implements View.OnClickListener {
    final AccountSaveSuccess saveSuccess;

    AccountSaveClickListener(AccountSaveSuccess saveSuccess) {
		this.saveSuccess = saveSuccess;
	}

	@Override
    public final void onClick(View v) {
        saveSuccess.clearSyncState();
        AccountSaveSuccess.startSync(saveSuccess);
    }
}
