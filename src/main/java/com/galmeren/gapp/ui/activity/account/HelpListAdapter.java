/*
 * Holds Help$HelpListItemView items in the order they were added. Each item is returned directly
 * as its own row view.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter whose items are the help screen's item views.
 */
public final class HelpListAdapter extends BaseAdapter {
    final Help host;
    /**
     * This is a raw list. Because getView casts each entry to View, every item added must be a
     * View at runtime.
     */
    private ArrayList items = new ArrayList();

    public HelpListAdapter(Help host) {
        this.host=host;
    }
    
    public final void addItem(final Help$HelpListItemView it) {
        items.add(it);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        // The row id is simply the position, so the third item added has id 2.
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // The convertView argument is ignored, so rows are never recycled and each position always
        // shows the same stored view.
        return (View) items.get(position);
    }
}
