/*
 * Adapter that supplies one row per schedule label held by the scheduled list, building or reusing
 * a row view and binding the label and position to it. The constructor stores the context on the
 * scheduled list, where new row views are given it, so the adapter must exist before any row is
 * built.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter for the sync-schedule choices.
 */
public final class ScheduleListAdapter extends BaseAdapter {

    private ArrayList items = new ArrayList();
    final ScheduledList list;

    public ScheduleListAdapter(final ScheduledList list, Context context) {           
        super();
        this.list = list;
        this.list.appContext = context;
    }

	@Override
	public int getCount() {
                return list.scheduleLabels.length;
	}

	@Override
	public Object getItem(int position) {
                return items.get(position);
	}

	@Override
	public long getItemId(int position) {
                return position;
	}

	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
                ScheduleRowView itemView;
 
                // A recycled row is kept and only rebound, so its text and icon are recalculated
                // for the new position.
                if (convertView == null) {  
                        itemView = new ScheduleRowView(list, list.appContext, list.scheduleLabels[position], position);
                        itemView.bindSchedule(list.scheduleLabels[position], position);
                } else { 
                        itemView = (ScheduleRowView) convertView;
                        itemView.bindSchedule(list.scheduleLabels[position], position);
                }
 
                return itemView;
        }
}
