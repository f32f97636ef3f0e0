package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The below extension of the BaseAdapter class holds the calendar
 * event rows shown in the list view.
 */
public final class CalendarEventListAdapter extends BaseAdapter {
	
	/**
	 * Each item is a prebuilt row view that is returned as it is.
	 */
	private ArrayList items = new ArrayList();

	public final void addItem(CalendarEventListView item) {
		// Rows are made clickable as they are added.
		item.setClickable(true);
		items.add(item);
	}
    
	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		// The id is the position, so ids change if items are reordered.
		return position; 
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; every row keeps its own view.
		View listItem = (View) items.get(position);
		return listItem;
	}
}
