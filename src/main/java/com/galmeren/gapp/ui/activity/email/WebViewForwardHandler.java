/*
 * Relays each message's what code, unchanged, as an empty message to ProgressView's shared
 * handler. Messages are dropped while EASSync.syncCancelled is set, and message data is not
 * forwarded.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class WebViewForwardHandler extends Handler {

final WebViewDisplay display;

WebViewForwardHandler(WebViewDisplay webviewdisplay) {
	super();
	display = webviewdisplay;
}

@Override
public void handleMessage(Message message) {
	if (!EASSync.syncCancelled)
		ProgressView.progressHandler.sendEmptyMessage(message.what);
}
}
