/*
 * Row view for the schedule list: a bold single-line marquee label with a radio-button icon on the
 * right. Binding sets the text and, for the first two positions, turns the icon on or off by
 * comparing the scheduled list's current schedule text, trimmed and ignoring case, with three
 * known schedule texts. The two rows always get opposite states, so exactly one of them shows as
 * selected.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

final class ScheduleRowView extends RelativeLayout {
        final ScheduledList list;
        private TextView label;
        private ImageView icon;

        public ScheduleRowView(final ScheduledList list, Context context, String text, int position) {
                super(context);
                this.list = list;
                label = new TextView(context);
                label.setTextSize(18f);
                label.setText(text);
                label.setHorizontallyScrolling(true);
                label.setTypeface(label.getTypeface(), Typeface.BOLD);
                label.setTextColor(Color.WHITE);
                label.setMinHeight(150);
                label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                label.setMarqueeRepeatLimit(-1);
                label.setSingleLine();
                // Id 25 lets the icon's layout rule refer to this label.
                label.setId(25);
                // Add label view
                LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 75);
                addView(label, lp);

                icon = new ImageView(context);
                icon.setImageResource(R.drawable.btn_radio_on);
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 75);
                // The icon is pinned to the bottom-right of the row, with a five-pixel right
                // margin.
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.LEFT_OF, 25);
                lp.rightMargin = 5;
                addView(icon, lp);
                // The id is set only here, so a recycled row keeps the id of the position it was
                // first built for.
                setId(position);
        }

        public void bindSchedule(final String text, final int position) {
            label.setText(text);
            // Positions other than 0 and 1 keep whatever icon they had: the constructor's on
            // image, or the last one set on a recycled row. Example: with the text "Direct Push
            // Every Day 7 AM-7 PM", row 0 shows off and row 1 shows on; with any text outside the
            // three, row 0 is on and row 1 is off.
            switch (position) {
            case 0: {
                // The first row is selected only while no schedule is set.
                if (list.scheduleListText.trim().equalsIgnoreCase("Direct Push Every Day 7 AM-7 PM  and Periodic Sync Every day 7 PM-7 AM 1 Hr")) {
                    icon.setImageResource(R.drawable.btn_radio_off);
                } else if (list.scheduleListText.trim().equalsIgnoreCase("Direct Push Every Day 7 AM-7 PM") || list.scheduleListText.trim().equalsIgnoreCase("Periodic Sync Every day 7 PM-7 AM 1 Hr")) {
                    icon.setImageResource(R.drawable.btn_radio_off);
                } else {
                    icon.setImageResource(R.drawable.btn_radio_on);
                }
                
                break;
            }
            case 1: {
                // The second row is selected while any schedule is set.
                if (list.scheduleListText.trim().equalsIgnoreCase("Direct Push Every Day 7 AM-7 PM  and Periodic Sync Every day 7 PM-7 AM 1 Hr")) {
                    icon.setImageResource(R.drawable.btn_radio_on);
                } else if (list.scheduleListText.trim().equalsIgnoreCase("Direct Push Every Day 7 AM-7 PM") || list.scheduleListText.trim().equalsIgnoreCase("Periodic Sync Every day 7 PM-7 AM 1 Hr")) {
                    icon.setImageResource(R.drawable.btn_radio_on);
                } else {
                    icon.setImageResource(R.drawable.btn_radio_off);
                }
                
                break;
            }
          }
        }
}
