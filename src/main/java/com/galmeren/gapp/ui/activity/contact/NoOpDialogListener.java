/*
 * Dialog button handler for a search-result alert; it performs no action beyond the dialog
 * closing.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
	final SearchResultHandler owner;	
	
	NoOpDialogListener(SearchResultHandler owner)
	{
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
