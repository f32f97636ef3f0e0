/*
 * Expandable list adapter that builds the settings screen's groups from string-array resources and
 * turns them into clickable rows. The constructor makes one SettingsGroup per level-1 title and
 * fills sub-items for groups 0, 2 and 3. It leaves out group 5 when the protocol version is 2.5,
 * and group 7 unless SyncSchedules.dirty is set. Group rows send taps to GroupClickListener and
 * child rows to ChildClickListener, and both call back into the settings activity.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

import java.util.ArrayList;

final class SettingsExpListAdapter extends BaseExpandableListAdapter {
	
	final SettingsExpList settings;
	/**
	 * Written by ChildClickListener with the id of the tapped child view, which is 10000 plus its
	 * position.
	 */
	protected int selectedId;
	/**
	 * Group positions are indexes into this list, so they can differ from SettingsGroup.id once a
	 * group has been left out.
	 */
	private ArrayList groups = new ArrayList();
	
	SettingsExpListAdapter( SettingsExpList s) {
		super();
		settings = s;
		
		SettingsGroup settingsGroup;
		
		String[] settingsLevel1Array = settings.getResources().getStringArray(R.array.settings_level1_list);
		String[] settingsLevel1SubArray = settings.getResources().getStringArray(R.array.settings_level2_desc_list);
		
		// Index i is both the group's id and the case chosen below, so a title past index 7 has no
		// case and is never added.
		for( int i = 0; i < settingsLevel1Array.length; i ++)
		{
			settingsGroup = new SettingsGroup();
            settingsGroup.title = settingsLevel1Array[i];
            settingsGroup.key = settingsLevel1Array[i];
            settingsGroup.id = i;
            settingsGroup.subItems = new ArrayList();
            switch (i) {
            	case 0:  // Account Settings...
        	
	        		settingsGroup.hasSubItems = true;
	        		String[] settingsAccountArray = settings.getResources().getStringArray(R.array.settings_account_sub_list);
	        		for(int j = 0; j < settingsAccountArray.length; j++) {
	        			settingsGroup.subItems.add(settingsAccountArray[j]);
	        		}
	        		groups.add(settingsGroup); 
	        		break;
            	
            	case 1:
            		groups.add(settingsGroup);      		        
            		break;
        		
            	case 2:  // Synch Settings
	        		settingsGroup.hasSubItems = true;
	        		String[] settingsSyncArray = settings.getResources().getStringArray(R.array.settings_sync_sub_list);
	        		for(int j = 0; j < settingsSyncArray.length; j++) {
	        			settingsGroup.subItems.add(settingsSyncArray[j]);
	        		}
	        		groups.add(settingsGroup);       		        
	        		break;
        		
            	case 3:  // Email Settings
            		settingsGroup.hasSubItems = true;
	        		String[] settingsEmailArray = settings.getResources().getStringArray(R.array.settings_email_sub_list);
	        		for(int j = 0; j < settingsEmailArray.length; j++) {
	        			settingsGroup.subItems.add(settingsEmailArray[j]);
	        		}
	        		groups.add(settingsGroup); 
	        		break;
            	
            	case 4:
            		groups.add(settingsGroup);      		        
            		break;	 
            		
            	case 5:  // Only shown when the server version is not 2.5
            		if (!SettingsExpList.accountSettings.getProtocolVersion().equalsIgnoreCase("2.5"))
            			groups.add(settingsGroup);      		        
            		break;
            		
            	case 6:
            		groups.add(settingsGroup); 
            		break;
            		
            	case 7:
            		// PurchaseSettingsHandler clears this flag when up_gapp is purchased, so later
            		// builds leave group 7 out.
            		if (SyncSchedules.dirty)
            			groups.add(settingsGroup); 
            		break;
            }
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		SettingsGroup groupObject = (SettingsGroup)getGroup(groupPosition);
		return groupObject.subItems.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
	    // A child position past the end returns -1 instead of throwing; for example, position 3 in
	    // a three-item group gives -1.
	    return childPosition < ((SettingsGroup)getGroup(groupPosition)).subItems.size() ? childPosition : -1;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
	        boolean isLastChild, View convertView, ViewGroup parent) {
		try
	    {
	        String titleString = (String) ((SettingsGroup)getGroup(groupPosition)).subItems.get(childPosition);
	        
	        // A new view is inflated on every call and convertView is not reused; any exception
	        // makes this method return null.
	        convertView = settings.inflater.inflate(android.R.layout.simple_expandable_list_item_1, null, false);
	        ((TextView)convertView.findViewById(android.R.id.text1)).setText(titleString);
	        // Child ids start at 10000 so they stay apart from the group ids 0 to 7; child 2 gets
	        // 10002.
	        convertView.setId(10000+childPosition);
	        // ChildClickListener reads this tag back and passes it to handleSubItem.
	        convertView.setTag(titleString);
	        convertView.setFocusable(true);	
	        convertView.setMinimumHeight(35);
	        convertView.computeScroll();
	        
	        convertView.setOnClickListener(new ChildClickListener(this));
	    }
	    catch(Exception ex)
	    {
	        convertView = null;
	    }
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		SettingsGroup groupObject = (SettingsGroup)getGroup(groupPosition);
		return groupObject.subItems.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        SettingsGroup group = (SettingsGroup) this.getGroup(groupPosition);
        convertView = settings.inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView)convertView.findViewById(android.R.id.text1)).setText(group.title);
        convertView.setTag(group.title);
        // The id is the group's resource index, not groupPosition: when group 5 is left out, group
        // 6 sits at position 5 but still reports 6.
        convertView.setId(group.id);
        
        // Groups 5 and 7 come after these, so positions 0, 2 and 3 always hold the groups with
        // sub-items; they get no click listener, so taps on them expand the group.
        if (groupPosition != 0 && groupPosition != 2 && groupPosition != 3) {
	    	convertView.setOnClickListener(new GroupClickListener(this));
	    	convertView.setFocusable(true);
        }
        return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// A child is selectable only when its position lies inside the group's sub-item list.
		return childPosition < getChildrenCount(groupPosition);
	}

}
