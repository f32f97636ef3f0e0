/*
 * Puts the focus back on the search field, then passes the query check to
 * SearchGAL.checkSearchText.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.EditText;

final class SearchClickListener implements View.OnClickListener
{
	final SearchGAL owner;	
	
	private final EditText search;	
	
	SearchClickListener(SearchGAL owner, final EditText search)
	{
		this.owner = owner;
		this.search = search;
	}

	public final void onClick(View v)
	{
		this.search.requestFocus();
		
		SearchGAL.checkSearchText(this.owner);
	}
}
