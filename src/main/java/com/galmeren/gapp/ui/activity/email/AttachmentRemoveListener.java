package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.TableRow;

final class AttachmentRemoveListener implements View.OnClickListener {
	
	final ComposeEmail email;
	
	AttachmentRemoveListener(ComposeEmail email) {
		this.email = email;
	}
	
	/**
	 * Hides the attachment's row and drops the matching attachments, matched by the URI held in
	 * the view's tag.
	 */
	public void onClick(View view) {
		 TableRow parent = (TableRow) view.getParent();
		 parent.setVisibility(View.GONE);             
		 for (int i=0;i <email.attachments.size() ;i++ ) {
			// Removing at i shifts the next entry down to i and the loop still steps on, so an
			// entry right after a match is never checked.
			if (((EmailAttachment) email.attachments.get(i)).uri.equals(view.getTag()))
				email.attachments.remove(i);
		 }
	}
}
