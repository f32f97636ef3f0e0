/*
 * Background thread that stores contacts to the phone with the given reload flag, finishes request
 * code 9 and sends code 4 to the owner's uiHandler.
 */
package com.galmeren.gapp.ui.activity.contact;

final class ContactListRefreshThread extends Thread {
	final ContactList owner;
	private final boolean reload;
	
	ContactListRefreshThread(ContactList ContactList, boolean reload) {
	  owner = ContactList;
	  this.reload = reload;
	}
	
	@Override
	public final void run() {
		ContactList.storeContactsToPhone(owner, reload);
		owner.finishActivity(9);
		owner.uiHandler.sendEmptyMessage(4);
	}
}
