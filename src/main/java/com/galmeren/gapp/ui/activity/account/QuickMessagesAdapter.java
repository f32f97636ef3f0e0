/*
 * Holds prebuilt LinearLayout rows in insertion order and hands them to a list as they are, so
 * position n shows the nth layout added.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Simple adapter for quick message layouts used in QuickMessagesView.
 */
public final class QuickMessagesAdapter extends BaseAdapter {

    final QuickMessagesView activity;
    /**
     * Raw list; each element must be a LinearLayout because getItemId casts to it.
     */
    private ArrayList items = new ArrayList();

    public QuickMessagesAdapter(QuickMessagesView activity) {
        this.activity = activity;
    }

    public void addLayout(LinearLayout layout) {
        items.add(layout);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the layout's view id, which the click listeners pass back to findViewById
        // to locate the row.
        LinearLayout layout = (LinearLayout) items.get(position);
        return layout.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each position always returns the same stored view instance.
        return (View) items.get(position);
    }
}
