/*
 * Multi-choice item handler that ignores every check change, so the list's own checked state is
 * the only record kept.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AdvancedNoopChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final Advanced advanced;

	AdvancedNoopChoiceListener(Advanced advanced) {
		this.advanced = advanced;
	}

	public final void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {}
}
