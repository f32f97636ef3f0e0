package com.galmeren.eas.service;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Forwards message codes to the progress UI unless the sync was cancelled.
 */
final class ServiceHandler extends Handler {

	final PingService service;

	ServiceHandler(final PingService service) {
		super();
		this.service = service;
	}

	@Override
	public final void handleMessage(final Message msg) {
		if (!EASSync.syncCancelled)
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
	}
}
