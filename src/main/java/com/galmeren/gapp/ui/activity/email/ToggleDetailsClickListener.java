/*
 * Toggles three detail rows of the mail header, using the button's Integer tag as the state, 0 for
 * hidden and 1 for shown. Each click flips the rows' visibility, the button label and the tag, and
 * re-anchors headerLayout below either the date row or the from row.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmeren.gapp.ui.activity.R;

final class ToggleDetailsClickListener implements View.OnClickListener {
	final ReadMail mail;
	private final LinearLayout headerLayout;
	private final Button toggleButton;
	private final LinearLayout detailsRowOne;
	private final LinearLayout detailsRowTwo;
	private final LinearLayout detailsRowThree;

	ToggleDetailsClickListener(ReadMail mail, LinearLayout headerLayout,
			Button toggleButton, LinearLayout detailsRowOne, LinearLayout detailsRowTwo,
			LinearLayout detailsRowThree) {
		this.mail = mail;
		this.headerLayout = headerLayout;
		this.toggleButton = toggleButton;
		this.detailsRowOne = detailsRowOne;
		this.detailsRowTwo = detailsRowTwo;
		this.detailsRowThree = detailsRowThree;
	}

	@Override
	public final void onClick(View v) {
		// The cast requires headerLayout to sit inside a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerLayout
				.getLayoutParams();
		// The tag must hold an Integer before the first click; a null tag fails when unboxed.
		if (((Integer) toggleButton.getTag()) == 0) {
			// 0 is View.VISIBLE.
			detailsRowOne.setVisibility(0);
			detailsRowTwo.setVisibility(0);
			detailsRowThree.setVisibility(0);
			toggleButton.setText(R.string.hide_details_label);
			toggleButton.setTag(Integer.valueOf(1));
			// Rule 3 is RelativeLayout.BELOW; addRule replaces the earlier anchor, so the header
			// moves under the date row.
			lp.addRule(3, R.id.lnrLayoutDate);
		} else {
			// 8 is View.GONE, so the hidden rows take no space.
			detailsRowOne.setVisibility(8);
			detailsRowTwo.setVisibility(8);
			detailsRowThree.setVisibility(8);
			toggleButton.setText(R.string.show_details_label);
			toggleButton.setTag(Integer.valueOf(0));
			lp.addRule(3, R.id.lnrLayoutFrom);
		}
	}
}
