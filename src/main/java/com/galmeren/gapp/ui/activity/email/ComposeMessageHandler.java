package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class ComposeMessageHandler extends Handler {
	
	final ComposeEmail email;
	
	ComposeMessageHandler(ComposeEmail email) {
		this.email = email;
	}	
	
	/**
	 * Forwards only the progress code to the shared progress view; after a cancel progress is
	 * dropped.
	 */
	public void handleMessage(Message msg){
		
		if (!EASSync.syncCancelled) {//Normal mode
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
		}
	}

}
