/*
 * View click handler that passes every click, whichever view was clicked, to the owning
 * AddEditContact's confirmDiscard.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;

final class AddEditClickListener implements View.OnClickListener {
    final AddEditContact owner;
	
    AddEditClickListener(AddEditContact addEditContact) {
	  owner = addEditContact;
	}
    
	@Override
	public final void onClick(final View v) {
		owner.confirmDiscard();
	}
}
