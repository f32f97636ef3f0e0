/*
 * Builds one row of the help list: an expander icon and a white label side by side, centred
 * vertically, at least 60 pixels high. The row keeps its list position as its view id and its
 * label text as its tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

// A single row of the help list
public class Help$HelpListItemView extends LinearLayout {
	final Help activity;

	public Help$HelpListItemView(Help help, Context context, String label,
			int position) {
		super(context);
		this.activity = help;
		this.setOrientation(HORIZONTAL);
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.expander_ic_minimized);
		this.addView(iv);
		TextView lv = new TextView(context);
		lv.setText(label);
		lv.setTextColor(0xFFFFFFFF);
		// Size is in scaled pixels, the TextView default unit; the margin and minimum height below
		// are raw pixels.
		lv.setTextSize(21);
		LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		glp.leftMargin = 10;
		this.addView(lv, glp);
		this.setMinimumHeight(60);
		this.setId(position);
		this.setTag(label);
		this.setGravity(android.view.Gravity.CENTER_VERTICAL
				| android.view.Gravity.LEFT);
	}
}
