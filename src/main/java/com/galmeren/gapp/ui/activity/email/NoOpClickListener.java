/*
 * Dialog button handler whose onClick does nothing; it fills a listener slot without any side
 * effect.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

final SearchMail searchMail;

NoOpClickListener(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

@Override
public void onClick(DialogInterface dialoginterface, int i) {
}
}
