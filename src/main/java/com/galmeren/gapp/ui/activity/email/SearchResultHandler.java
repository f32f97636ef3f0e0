/*
 * Turns the mail search's results into UI actions on SearchMail. Codes 15 and 16 are passed on to
 * ProgressView's handler, and code 1 opens SearchMailList with the query when results exist. Code
 * 0 carries an "errMsg" text that either appears in a dialog or, for provisioning and
 * sync-disabled errors, leads to a relogin request and a new search.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

final class SearchResultHandler extends Handler
{

final SearchMail searchMail;

SearchResultHandler(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void handleMessage(Message message)
{
	Intent intent;
	switch(message.what)
	{
	case 15:
		ProgressView.progressHandler.sendEmptyMessage(15);
		break;
		
	case 16:
    	ProgressView.progressHandler.sendEmptyMessage(16);
		break;
		
	// Success: open the result list only if the search was not cancelled and results exist; an empty result
	// shows a no-mail error and refocuses the query field.
	case 1:
		if (!EASSync.syncCancelled)
			if (SearchMailList.mails != null)
			{
				try 
				{
					// unregisterReceiver throws if the receiver is not registered; that exception
					// is ignored so the result screen still opens.
					searchMail.unregisterReceiver(searchMail.screenReceiver);
				} catch (Exception ex) {}
				
				StringBuilder lengthLog = new StringBuilder("SearchMailList.emailBean.length: ").append(SearchMailList.mails.length);
				SearchMail.logDebug();
				intent = new Intent(SearchMail.appContext, SearchMailList.class);
				intent.putExtra("SQUERY", SearchMail.searchText);
				searchMail.startActivityForResult(intent, 4);
			} else
			{
				searchMail.showErrorDialog(searchMail.getString(R.string.no_mail));
				searchMail.subjectField.requestFocus();
			}
		break;
		
	case 0:
		if (!message.getData().getString("errMsg").equals("Device Provisioning required")
				&& !message.getData().getString("errMsg").equals("Synchronization not enabled"))
		{
			searchMail.showErrorDialog(message.getData().getString("errMsg"));
		} else
		{
			// While a device wipe is pending no relogin is requested, but the search still
			// restarts below.
			if (!PolicyManager.deviceWipePending)
				SearchMail.requestRelogin(searchMail);
			if (message.getData().getString("errMsg").equals("Device Provisioning required"))
				EmailExpList.account.setPolicyKey("");
			searchMail.startSearch();
		}
	  	break;
	}
}

}
