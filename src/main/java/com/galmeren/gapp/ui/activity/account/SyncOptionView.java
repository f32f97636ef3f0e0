/*
 * A LinearLayout row type that onKeyUp casts list and adapter items to.
 */
package com.galmeren.gapp.ui.activity.account;

import android.widget.LinearLayout;

public class SyncOptionView extends LinearLayout
{
	protected SyncOptionView() 
	{
		super(null);
	}
}
