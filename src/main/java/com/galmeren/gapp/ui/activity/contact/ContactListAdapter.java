package com.galmeren.gapp.ui.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of the contact list: a check box bound to the row's selection flag and the display name.
 * The arrays are read from the list each time, so the adapter may be made before they are filled.
 * The single row of an empty list shows the "no contacts" text and has no check box.
 */
final class ContactListAdapter extends BaseAdapter {
	final ContactList owner;
	private final Context context;

	ContactListAdapter(ContactList owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final int getCount() {
		// A null array means the contacts are not loaded yet. That gives zero rows, so getItem and
		// getView are not called.
		return owner.displayNames == null ? 0 : owner.displayNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return owner.displayNames[position];
	}

	@Override
	public final long getItemId(int position) {
		// The row id is just the position. Ids do not stay with a contact when the arrays are
		// refilled.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is built on every call and convertView is never reused. So a check box
		// listener from an old row cannot write into another position's flag.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView name = new TextView(context);
		name.setTextSize(18);
		// An empty list still holds one entry, and its text comes from displaySubtitles[0].
		if (owner.listEmpty) {
			name.setText(owner.displaySubtitles[0]);
		} else {
			CheckBox check = new CheckBox(context);
			// Not focusable, so a tap on the row still reaches the list's item listeners.
			check.setFocusable(false);
			check.setChecked(owner.selectedFlags[position]);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// position is final and captured per row, so a toggle always writes this row's
					// own flag.
					owner.selectedFlags[position] = isChecked;
				}
			});
			row.addView(check);
			name.setText(owner.displayNames[position]);
		}
		row.addView(name);
		return row;
	}
}
