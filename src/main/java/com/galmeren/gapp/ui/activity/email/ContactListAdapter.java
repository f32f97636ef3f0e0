/*
 * List adapter over contact views built elsewhere: addContact makes each one clickable and appends
 * it, and getView returns the stored view itself without using convertView, so each row keeps its
 * own view object.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class ContactListAdapter extends BaseAdapter {
    private ArrayList contacts;
    final HandleSearch search;

    public ContactListAdapter(HandleSearch search) {
        super();
        this.contacts = new ArrayList();
        this.search = search;
    }

    public final void addContact(ContactView contact) {
        contact.setClickable(true);
        this.contacts.add(contact);
    }

    public final int getCount() {
        return this.contacts.size();
    }

    public final Object getItem(int position) {
        Object item = this.contacts.get(position);
        return item;
    }

    public final long getItemId(int position) {
        // Ids equal positions, and contacts are only ever appended, so an id stays with its
        // contact.
        return ((long)position);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Object item = this.contacts.get(position);
        return ((View)item);
    }
}
