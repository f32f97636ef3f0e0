/*
 * List adapter showing one ContactRowView2 per entry of the owning ViewContact's titles list. Rows
 * take their title, subtitle and icon from three parallel lists, and a recycled row is reset with
 * the setters instead of being rebuilt.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class ContactAdapter extends BaseAdapter {
		final ViewContact owner;
		
		public ContactAdapter(ViewContact viewContact) {
		  owner = viewContact;
		}
		
    	@Override
    	public final int getCount() {
    		return owner.titles.size();
    	}
      
    	@Override
    	public final Object getItem(int i) {
    		return i;
    	}
      
    	@Override
    	public final long getItemId(int i) {
    		return i;
    	}
      
    	@Override
    	public final View getView(int i, View convertView, ViewGroup vg) {
    	    ContactRowView2 brv = null;
    	      // subtitles and icons must hold at least as many entries as titles, because getCount
    	      // uses only titles.
    	      if(convertView==null){
    	    	  brv = new ContactRowView2(this,owner.context, owner.titles.get(i), owner.subtitles.get(i), owner.icons.get(i), i);          
    	      }
    	      else{
    	          brv = (ContactRowView2) convertView;
    	          brv.setTitle(owner.titles.get(i));
    	          brv.setSubtitle(owner.subtitles.get(i));
    	          brv.setIconResource(owner.icons.get(i));
    	      }
    	      return brv;
    	  }
    	}
