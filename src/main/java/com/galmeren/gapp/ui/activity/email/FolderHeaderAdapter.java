/*
 * List adapter whose rows are ServerFolder.FolderHeaderView instances, added in order by
 * addHeader. getView returns the stored view itself and ignores convertView, so rows are never
 * recycled, and each item id equals its position.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class FolderHeaderAdapter extends BaseAdapter
{
final ServerFolder owner;
private ArrayList views;
  
public FolderHeaderAdapter(ServerFolder folder) 
{
	super();
	views = new ArrayList();
	owner = folder;
}
  
public final void addHeader(ServerFolder.FolderHeaderView headerView) 
{
	views.add(headerView);
}

public final int getCount() 
{
	return views.size();
}

public final Object getItem(int i) 
{
	return views.get(i);
}

public final long getItemId(int i) 
{
	return i;
}

public final View getView(int i, View view, ViewGroup viewgroup) 
{
	return (View) views.get(i);
}
}
