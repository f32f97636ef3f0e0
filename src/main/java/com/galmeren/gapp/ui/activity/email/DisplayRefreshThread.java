/*
 * Worker thread whose only job is to run the display's downloadAttachment off the calling thread.
 */
package com.galmeren.gapp.ui.activity.email;

final class DisplayRefreshThread extends Thread {
	
	final WebViewDisplay display;

	DisplayRefreshThread(WebViewDisplay display){
		super();
		this.display = display;
	}
	
	@Override
	public void run () {
		display.downloadAttachment();	
	}
}
