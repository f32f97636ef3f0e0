/*
 * Feeds the owner's parallel names and details arrays into a list, one ContactRowView per
 * position. The row count comes from the names array, and the position also serves as the item id.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class ContactSearchAdapter extends BaseAdapter
{
	final ContactSearchResults owner;
	
	private Context context;
    
    private ArrayList items = new ArrayList();
    
	public ContactSearchAdapter(ContactSearchResults owner, Context context)
	{
		super();
		this.owner = owner;
		this.context = context;
	}
	
	public final int getCount()
	{
		// The details array must be at least as long as names, because getView reads both arrays
		// at each position.
		return this.owner.names.length;
	}

	public final Object getItem(int position)
	{
		return items.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}
	
	public final View getView(int position, View convertView, ViewGroup parent)
	{
        ContactRowView listItem;
        //Check if an existing view is being reused, otherwise create a new row
        if(convertView == null)
        {
        	listItem = new ContactRowView(this.owner, this.context, this.owner.names[position], this.owner.details[position], position);
        }
        else
        {
            // Reuse the existing row and update its text
        	listItem = (ContactRowView)convertView;
        	// A recycled row keeps its child views and only gets the new text; its own id stays
        	// the position it was first built for.
        	listItem.setTitleText(this.owner.names[position]);
        	listItem.setSubtitleText(this.owner.details[position]);
        }
        return listItem;
    }
}
