package com.galmeren.gapp.ui.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The cells of the menu grid, an icon over a label each, in the order MenuGrid.openMenuItem maps
 * positions for the account type: account types 14 and 16 have no Tasks, 15 neither Tasks nor GAL
 * search, 17 no GAL search.
 */
final class ScreenReceiver extends BaseAdapter {

	/**
	 * LABELS and ICONS are parallel: the same index gives a cell's label and icon, so both need
	 * the same length and order.
	 */
	private static final int[] LABELS = { R.string.email_title, R.string.contact_title,
			R.string.menu_calendar_label, R.string.menu_tasks_label, R.string.sync_now,
			R.string.menu_gal_label, R.string.quick_msgs, R.string.menu_alerts_label,
			R.string.menu_settings_label, R.string.menu_help_label };
	private static final int[] ICONS = { R.drawable.unread, R.drawable.contacts,
			R.drawable.calendar, R.drawable.icon_task, R.drawable.ic_menu_refresh,
			R.drawable.ic_menu_search, R.drawable.ic_menu_add_quick_msg, R.drawable.bell,
			R.drawable.ic_menu_sort, R.drawable.flag };

	private final Context context;
	/** Entry of the full menu shown in each cell. */
	private final int[] entries;

	ScreenReceiver(Context context) {
		this.context = context;
		// The context must be a MenuGrid, or the cast fails.
		short type = ((MenuGrid) context).syncAccount.getAccountType();
		// entries index LABELS and ICONS. Example: type 15 skips 3 (Tasks) and 5 (GAL search), so
		// it has 8 cells.
		if (type == 14 || type == 16)
			entries = new int[] { 0, 1, 2, 4, 5, 6, 7, 8, 9 };
		else if (type == 15)
			entries = new int[] { 0, 1, 2, 4, 6, 7, 8, 9 };
		else if (type == 17)
			entries = new int[] { 0, 1, 2, 3, 4, 6, 7, 8, 9 };
		else
			entries = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	}

	public int getCount() {
		return entries.length;
	}

	public Object getItem(int position) {
		return context.getString(LABELS[entries[position]]);
	}

	public long getItemId(int position) {
		// The id is the position, not the menu entry.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setText(LABELS[entries[position]]);
		// The icon goes above the label.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[entries[position]], 0, 0);
		return cell;
	}
}
