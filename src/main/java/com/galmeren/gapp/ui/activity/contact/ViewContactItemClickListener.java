/*
 * Row click handler for ViewContact: clears the previous selection, stores the clicked position in
 * selectedPosition, then selects that row.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ViewContactItemClickListener implements AdapterView.OnItemClickListener {
	final ViewContact owner;

	ViewContactItemClickListener(ViewContact viewContact) {
		owner = viewContact;
	}

	@Override
	public final void onItemClick(AdapterView arg0, View arg1, int arg2,
		long arg3) {
		owner.clearSelection();
		owner.selectedPosition = arg2;
		owner.selectItem(arg2);
	}
}
