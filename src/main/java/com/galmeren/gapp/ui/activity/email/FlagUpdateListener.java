/*
 * Redraws the flag icon from the mail bean's flag, then stores the bean through
 * EmailUtil.updateReadFlag.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.gapp.ui.activity.R;

final class FlagUpdateListener implements DialogInterface.OnClickListener {
	final ReadMail mail;

	FlagUpdateListener(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Flag 2 shows the flag drawable, 1 the completed drawable, any other value hides the
		// icon; 0 is View.VISIBLE and 8 is View.GONE.
		if (mail.mailBean.getFlag() == 2) {
			mail.flagIcon.setImageResource(R.drawable.flag);
			mail.flagIcon.setVisibility(0);
		} else {
			if (mail.mailBean.getFlag() == 1) {
				mail.flagIcon.setImageResource(R.drawable.flag_complete);
				mail.flagIcon.setVisibility(0);
			} else {
				mail.flagIcon.setVisibility(8);
			}
		}
		EmailUtil.updateReadFlag(mail.context, mail.mailBean);
	}
}
