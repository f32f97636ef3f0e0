/*
 * Long-press handler that always returns false, so the press is not consumed and the list may go
 * on with its own long-press handling.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ViewContactItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final ViewContact owner;
	
	ViewContactItemLongClickListener(ViewContact viewContact) {
		owner = viewContact;
	}
	
    @Override
    public final boolean onItemLongClick(AdapterView arg0, View arg1, int arg2,
        long arg3) {
      return false;
    }
}
