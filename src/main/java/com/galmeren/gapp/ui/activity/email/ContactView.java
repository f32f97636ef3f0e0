/*
 * Builds one selectable list row: a checkbox followed by a text label. The row remembers the label
 * text and a checked flag for callers to read.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactView extends RelativeLayout {

	/**
	 * Read through isChecked; this class never sets it itself, and the checkbox's change listener
	 * gets this view.
	 */
	boolean checked = false;
	
	private String name = "";
	
	public ContactView(Context context, String nativeNumber, int maxCount) {

		super(context);
        CheckBox checkBox = new CheckBox(context);
        // Ids are offset from maxCount so the checkbox, the label and the row differ. With
        // maxCount 5 they are 3005, 2005 and 4005.
        checkBox.setId(maxCount + 3000);
        checkBox.setClickable(true);
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(this)); 
        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(checkBox, lp);
        
        TextView callText = new TextView(context);
        callText.setText(nativeNumber);
        name = nativeNumber;
        callText.setTextSize(18);
        callText.setTextColor(Color.WHITE);
        callText.setId(maxCount + 2000);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label is placed right of the checkbox by the checkbox's id, so that id must be set
        // before this rule means anything.
        lp.addRule(RelativeLayout.RIGHT_OF, maxCount + 3000);
        lp.leftMargin = 5;
        lp.topMargin = 10;
        lp.addRule(RelativeLayout.ALIGN_BASELINE);
        addView(callText, lp); 
        
        setId(maxCount + 4000);

	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		return super.onKeyUp(keyCode, event);
	}

	public final boolean isChecked() {
		return checked;
	}

	public final String getName() {
		return name;
	}
}
