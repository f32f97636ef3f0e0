/*
 * Click listener that moves touch-mode focus to the search screen's subfolder check box when its
 * view is clicked.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;

final class FocusClickListener implements android.view.View.OnClickListener {

final SearchMail searchMail;

FocusClickListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(View view) {
	searchMail.subfolderCheckBox.requestFocusFromTouch();
}
}
