package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.galmeren.gapp.ui.activity.R;

/**
	 * Calls the search activity.
	 *
	 */
		final class ContactSearchClickListener implements View.OnClickListener {
			final ContactListSetupThread owner;
			
	        ContactSearchClickListener(ContactListSetupThread contactListSetupThread) {
				owner = contactListSetupThread;
			}

	        /**
	         * Check length of the search string and populate search result screen if
	         * it is not empty or else display a warning.
	         */
	        @Override
			public final void onClick(View view) {
	        	ContactList.suppressMenuActions = false;
	            AutoCompleteTextView txtSrch;

	            txtSrch = (AutoCompleteTextView) owner.owner.findViewById(R.id.txtContact);
	            // The query is trimmed and stored statically, so the results screen and the next
	            // setup reuse it.
	            ContactList.searchQuery = txtSrch.getText().toString().trim();

	            // A blank query only shows a warning and leaves the screen as it is.
	            if (ContactList.searchQuery.length() == 0) {
	            	owner.owner.showSearchError("Enter the search string");
	                return;
	            }

	            owner.owner.openSearchResults();
	        }
	    }
