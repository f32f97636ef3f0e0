/*
 * View click handler that saves the composed message as a draft through ComposeLoadTask, then
 * restores the original sender and unregisters the screen receiver.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Context;
import android.view.View;

final class ComposeSaveClickListener implements View.OnClickListener {
	final ComposeEmail email;
	
	ComposeSaveClickListener(ComposeEmail email) {
		this.email = email;
	}
	
	public void onClick(View v){
		try {
			// Must come before execute, because onPreExecute reads backPressed at once to choose
			// saving over loading contacts.
			ComposeEmail.markBackPressed(email);
			ComposeLoadTask loadTask = new ComposeLoadTask(email);
			loadTask.execute(new Context[] {ComposeEmail.appContext});
			
			if(email.originalFrom != null && email.mailBean != null) {
				email.mailBean.setFrom(email.originalFrom);
			}
			
			email.unregisterReceiver(email.screenReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
