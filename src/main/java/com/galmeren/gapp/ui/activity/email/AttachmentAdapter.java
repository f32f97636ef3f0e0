/*
 * Serves a list of prebuilt LinearLayout rows to an AdapterView: rows are appended with addLayout,
 * and every adapter callback reads the same list by position.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class AttachmentAdapter extends
        BaseAdapter {
    /**
     * The layout list.
     */
    private ArrayList layouts = new ArrayList();

    final EmailAttachments attachments;

    /**
     * Class constructor.
     */
    public AttachmentAdapter(EmailAttachments emailAttachments) {
        super();
        this.attachments = emailAttachments;
    }

    /**
     * Add a button layout to the adapter.
     * @param layout - the layout to add
     */
    public final void addLayout(final LinearLayout layout) {
        layouts.add(layout);
    }

    @Override
    public final int getCount() {
        return layouts.size();
    }

    @Override
    public final Object getItem(final int position) {
        return layouts.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The row id is the layout's view id, so a row without an assigned id reports View.NO_ID.
        return ((LinearLayout) layouts.get(position)).getId();
    }

    @Override
    public final View getView(final int position,
            final View convertView, final ViewGroup parent) {
        // convertView is ignored and the stored layout itself is returned, so each position always
        // shows the same view instance.
        return (View) layouts.get(position);
    }
}
