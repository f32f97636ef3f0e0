/*
 * List adapter over mail header views built elsewhere: getView returns the stored view at each
 * position and ignores convertView, so every row keeps its own view.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class MailHeaderAdapter extends BaseAdapter {
    private ArrayList headers;

    public MailHeaderAdapter() {
        super();
        this.headers = new ArrayList();
    }

    public final void addHeader(MailHeaderView header) {
        this.headers.add(header);
    }

    public final int getCount() {
        return this.headers.size();
    }

    public final Object getItem(int position) {
        Object item = this.headers.get(position);
        return item;
    }

    public final long getItemId(int position) {
        // Ids equal positions, and headers are only ever appended, so an id stays with its header.
        return ((long)position);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Object item = this.headers.get(position);
        return ((View)item);
    }
}
