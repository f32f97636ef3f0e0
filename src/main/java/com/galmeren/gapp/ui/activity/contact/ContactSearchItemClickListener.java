/*
 * Suggestion click handler for the ContactList search box. It copies the box text, trimmed, into
 * the shared static searchQuery, shows an error when that is empty, and otherwise opens search
 * results. It uses the box text, not the clicked position.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.galmeren.gapp.ui.activity.R;

final class ContactSearchItemClickListener implements AdapterView.OnItemClickListener {
		final ContactListSetupThread owner;
		
        ContactSearchItemClickListener(ContactListSetupThread contactListSetupThread) {
			owner = contactListSetupThread;
		}

		/**
         * Performs a search when the user clicks on a suggestion in the drop-down
         * menu.
         */
        @Override
		public final void onItemClick(AdapterView parent, View view, int position, long id) {
        	// Menu actions are re-enabled before validation, so even an empty query clears
        	// suppressMenuActions.
        	ContactList.suppressMenuActions = false;
            AutoCompleteTextView txtSrch;

            txtSrch = (AutoCompleteTextView) owner.owner.findViewById(R.id.txtContact);
            ContactList.searchQuery = txtSrch.getText().toString().trim();

            if (ContactList.searchQuery.length() == 0) {
            	owner.owner.showSearchError("Enter the search string");
                return;
            }

            owner.owner.openSearchResults();
        }
    }
