/*
 * List row built in code: an icon inside a horizontal LinearLayout at the bottom-left, a title to
 * its right, and a subtitle to its right below the title. RelativeLayout rules name siblings by
 * view id, so the ids set here tie the parts together. The setters let an adapter reuse the row
 * for another entry.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ContactRowView2 extends RelativeLayout {

    public TextView title;

    public TextView subtitle;

    public ImageView icon = null;
	final ContactAdapter adapter;

    public ContactRowView2(ContactAdapter contactAdapter, Context context, String title, String subtitle, int icon, int index) {
      super(context);
      this.adapter = contactAdapter;
      this.icon = new ImageView(context.getApplicationContext());
      this.icon.setImageResource(icon);
      this.icon.setVisibility(VISIBLE);
	  this.icon.setMaxHeight(100);
      LinearLayout ll = new LinearLayout(context);
      ll.setOrientation(LinearLayout.HORIZONTAL);
      ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      ll.addView(this.icon);
      // RIGHT_OF rules for the title and subtitle refer to id 100, so changing it means changing
      // those rules too.
      ll.setId(100);
      LayoutParams rlParams = 
          new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlParams.addRule(ALIGN_PARENT_BOTTOM);
      rlParams.addRule(ALIGN_PARENT_LEFT);
      rlParams.topMargin = 4;
      rlParams.leftMargin = 10;
      addView(ll,rlParams);
      LayoutParams nameParams = 
          new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      nameParams.addRule(RelativeLayout.RIGHT_OF, 100);
	  nameParams.leftMargin = 20;
      this.title = new TextView(context);
	  this.title.setTextSize(18);
      this.title.setText(title);
      // Horizontal scrolling with MARQUEE ellipsizing keeps long titles on one line. A repeat
      // limit of -1 repeats the marquee indefinitely.
      this.title.setHorizontallyScrolling(true);
      this.title.setTextColor(Color.WHITE);
      this.title.setMinHeight(30);
      this.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      this.title.setMarqueeRepeatLimit(-1);
      // The subtitle's BELOW rule refers to id 25.
      this.title.setId(25);
      addView(this.title, nameParams);
      LayoutParams descrParams = 
            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      descrParams.addRule(RelativeLayout.RIGHT_OF, 100);
	  // Placed under the title, so a title taller than its 30 minimum height pushes the subtitle
	  // down.
	  descrParams.addRule(RelativeLayout.BELOW, 25);
      descrParams.leftMargin = 20;
      this.subtitle = new TextView(context);
      this.subtitle.setText(subtitle);
      this.subtitle.setTextSize(14);
      this.subtitle.setMinHeight(30);
      // Keeps the current typeface family but forces the NORMAL style.
      this.subtitle.setTypeface(this.subtitle.getTypeface(), Typeface.NORMAL);
      addView(this.subtitle, descrParams);
      // The row's own id is the list index it was first built for.
      this.setId(index);
    }

    public final void setIconResource(int res) {
      this.icon.setImageResource(res);
    }

    public final void setTitle(String title) {
      this.title.setText(title);
    }

    public final void setSubtitle(String subtitle) {
      this.subtitle.setText(subtitle);
    }
}
