/*
 * Horizontal row view for the calendar list. The one-string constructor shows plain text. The
 * event constructor adds a bell icon first when the reminder text is not empty, then the subject
 * in green when reserved is anything other than "0" and in white when it is "0". It also makes the
 * row clickable and gives both the text and the row the event id.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

public class CalendarEventListView extends LinearLayout {
	
	public CalendarEventListView(final Context context, final String text) {
		super(context);

		final TextView alpha = new TextView(context);
		alpha.setText(text);
		alpha.setTextSize(18);

		this.addView(alpha, defaultLayoutParams());
	}
	
	public CalendarEventListView(final Context context, final String subject, final String reminder, final String reserved, final int id) {        
        super(context);

        if (!reminder.equals("")) {
	        final ImageView imgReminder = new ImageView(context);
	        imgReminder.setImageResource(R.drawable.bell);
	        this.addView(imgReminder);
        }
        
        final TextView alpha = new TextView(context);
        alpha.setText(subject);
        alpha.setTextSize(18);
		alpha.setFocusable(true);
		alpha.setSingleLine(false);
		alpha.setHeight(70);
        
        if (!reserved.equals("0")) {
        	alpha.setTextColor(Color.GREEN);
        } else if (reserved.equals("0")) {
        	alpha.setTextColor(Color.WHITE);
        }
        
        // The text view and the row share the same id, so either one identifies the event.
        alpha.setId(id);
        this.addView(alpha, defaultLayoutParams());

        this.setId(id);
        this.setClickable(true);
	}
	
	private static LinearLayout.LayoutParams defaultLayoutParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
