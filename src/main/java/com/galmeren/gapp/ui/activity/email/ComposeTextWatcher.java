/*
 * Text watcher that recomputes the compose screen's draft flags on every text change in the fields
 * it is attached to.
 */
package com.galmeren.gapp.ui.activity.email;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ComposeTextWatcher implements TextWatcher {
	
	final ComposeEmail email;
	
	ComposeTextWatcher(ComposeEmail email) {
		this.email = email;
	}
	
	public void afterTextChanged(Editable s) {}
	public void beforeTextChanged (CharSequence s, int start, int count , int after){}
	public void onTextChanged (CharSequence s, int start, int before, int count) {
		// composeType -1 to 3 derives the flags from the fields; any other type always marks the
		// draft as needing saving.
		if ((email.composeType >= -1  && (email.composeType <= 3 ))) {
			// Cc and Bcc are only made visible here, never hidden, once they hold non-blank text.
			if (email.ccRecipients.getText().toString().trim().length() > 0)
				email.ccRecipients.setVisibility(View.VISIBLE);
			if (email.bccRecipients.getText().toString().trim().length() > 0)
				email.bccRecipients.setVisibility(View.VISIBLE);
			
			// isNew is true when any of the five fields has non-blank text; whitespace alone
			// counts as empty.
			if ((email.toRecipients.getText().toString().trim().length() > 0) 	|| 
				(email.ccRecipients.getText().toString().trim().length() > 0)	|| 
				(email.bccRecipients.getText().toString().trim().length() > 0)	||
				(email.subjectField.getText().toString().trim().length() > 0)	||
				(email.bodyField.getText().toString().trim().length() > 0)) {
				email.isNew = true;
			}
			else{
				email.isNew = false;
			}
			
			// A SLIDED intent extra of true stops draft saving even when there is content.
			if (email.isNew && !email.getIntent().getBooleanExtra("SLIDED", false)){
				email.draftNeedsSaving = true;
			}
			else{
				
				email.draftNeedsSaving = false;
			}
		}
		else{
			
			email.draftNeedsSaving = true;
		}
	
	}
}
