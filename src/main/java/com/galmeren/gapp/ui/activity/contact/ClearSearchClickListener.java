/*
 * Empties the search field and puts the focus back on it, so a new query can be typed straight
 * away.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.EditText;

final class ClearSearchClickListener implements View.OnClickListener
{
	final SearchGAL owner;	
	
	private final EditText search;	
	
	ClearSearchClickListener(SearchGAL owner, final EditText search)
	{
		this.owner = owner;
		this.search = search;
	}

	public final void onClick(View v)
	{
		this.search.setText("");
		this.search.requestFocus();
	}
}
