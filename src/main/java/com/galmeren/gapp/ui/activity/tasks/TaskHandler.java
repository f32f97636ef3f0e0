/*
 * Handler that forwards each message's what code to ProgressView.progressHandler as an empty
 * message, unless EASSync.syncCancelled is set.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class TaskHandler extends Handler {

	final TaskView owner;
	
	TaskHandler(TaskView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Just relay message states directly to progress
		if(!EASSync.syncCancelled) {
			// Only what is passed on; the arg and obj fields of msg are dropped.
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
		}
	}
}
