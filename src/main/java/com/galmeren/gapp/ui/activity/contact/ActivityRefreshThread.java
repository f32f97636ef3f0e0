/*
 * Runs the native-contact save on a background thread, then clears the owner's busy flag and
 * closes the activity that was started with request code 9.
 */
package com.galmeren.gapp.ui.activity.contact;

final class ActivityRefreshThread extends Thread
{
	final ContactSearchResults owner;
	
	private final boolean confirm;
	
	ActivityRefreshThread(ContactSearchResults owner, final boolean confirm)
	{
		super();
		this.owner = owner;
		this.confirm = confirm;
	}

	public final void run()
	{
		ContactSearchResults.saveContactsToNative(this.owner, this.confirm);
		
		this.owner.busy = false;
		
		this.owner.finishActivity(9);
	}
}
