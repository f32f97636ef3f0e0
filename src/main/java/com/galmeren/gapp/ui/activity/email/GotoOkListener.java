/*
 * OK handler for the page-count dialog that MainMessageHandler shows on message 1. It sends
 * message 2 to the list's mainHandler; MainMessageHandler maps 2 to showGotoPageDialog.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class GotoOkListener implements DialogInterface.OnClickListener {
	GotoOkListener(final MainMessageHandler parentView) {
		handler = parentView;
	}

	final MainMessageHandler handler;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		handler.list.mainHandler.sendEmptyMessage(2);
	}
}
