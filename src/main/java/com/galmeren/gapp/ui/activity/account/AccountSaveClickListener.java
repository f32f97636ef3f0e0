package com.galmeren.gapp.ui.activity.account;

import android.view.View;

/**
 * Save button handler. Sync state is cleared before the account is saved.
 */
final class AccountSaveClickListener implements View.OnClickListener {
    final AccountSaveSuccess saveSuccess;

    AccountSaveClickListener(AccountSaveSuccess saveSuccess) {
		this.saveSuccess = saveSuccess;
	}

	@Override
    public final void onClick(View v) {
        saveSuccess.clearSyncState();
        saveSuccess.saveAccount();
    }
}
