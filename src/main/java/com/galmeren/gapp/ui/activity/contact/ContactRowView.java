/*
 * Builds one two-line list row in code: a bold white title that scrolls as a marquee, with a
 * smaller bold subtitle placed below it in a RelativeLayout. The setters let a reused row show
 * another entry by changing only the text.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

//This is the actual UI view for a table row.
final class ContactRowView extends RelativeLayout
{
	final ContactSearchResults owner;	
	
	private TextView titleView;
	
	private TextView subtitleView;
	
	/**
	 * The row's own id is set to the given id, which the adapter passes as the list position.
	 */
	public ContactRowView(ContactSearchResults owner, Context context, String title, String subtitle, int id)
	{
		super(context);
		this.owner = owner;
		 
		//Add a textview for the title:
		this.titleView = new TextView(context);
		this.titleView.setTextSize(18);
		this.titleView.setText(title);
		this.titleView.setHorizontallyScrolling(true);
		this.titleView.setTypeface(this.titleView.getTypeface(), Typeface.BOLD);
		this.titleView.setTextColor(Color.WHITE);
		this.titleView.setMinHeight(30);
		this.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		this.titleView.setEllipsize(TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee scroll indefinitely.
		this.titleView.setMarqueeRepeatLimit(-1);
		this.titleView.setSingleLine();
		// Id 25 is the anchor that the subtitle's BELOW rule refers to, so the two values must
		// stay equal.
		this.titleView.setId(25);
         
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams
		(
			RelativeLayout.LayoutParams.FILL_PARENT, 
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		this.addView(this.titleView, tp);
         
		//Add a textview for the subtitle:
		this.subtitleView = new TextView(context);
		this.subtitleView.setText(subtitle);
		this.subtitleView.setTextSize(14);
		this.subtitleView.setMinHeight(30);
		this.subtitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		this.subtitleView.setTypeface(this.subtitleView.getTypeface(), Typeface.BOLD);
		this.subtitleView.setId(50);
         
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
		(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
         
		// Without this rule both text views would sit at the top of the row and overlap.
		lp.addRule(RelativeLayout.BELOW, 25);
         
		this.addView(this.subtitleView, lp);
         
		this.setId(id);
	} 
     
	public final void setTitleText(String title)
	{
		this.titleView.setText(title);
	}
     
	public final void setSubtitleText(String subtitle)
	{
		this.subtitleView.setText(subtitle);
	}	
}
