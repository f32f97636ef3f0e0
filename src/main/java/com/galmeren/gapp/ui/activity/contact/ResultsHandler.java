package com.galmeren.gapp.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread that created it, so the adapter is attached to the list on the UI thread.
 */
final class ResultsHandler extends Handler
{
	final ContactSearchResults owner;	
	
	ResultsHandler(ContactSearchResults owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			//The results are loaded and ready to be displayed
			//in the list:
			case 0:
			{
				// Message 0 is sent by ListLoaderThread once the contacts are loaded and the
				// adapter has rows.
				owner.listView.setAdapter(owner.adapter);
				break;
			}
		}
	}
}
