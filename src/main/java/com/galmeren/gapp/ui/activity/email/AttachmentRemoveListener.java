package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.TableRow;

final class AttachmentRemoveListener implements View.OnClickListener {
	
	final ComposeEmail email;
	
	AttachmentRemoveListener(ComposeEmail email) {
		this.email = email;
	}
	
	/**
	 * Hides the attachment's row and drops one matching attachment, matched by the URI held in
	 * the view's tag. Each attached file has a row of its own, so the same file attached twice
	 * keeps its other entry.
	 */
	public void onClick(View view) {
		 TableRow parent = (TableRow) view.getParent();
		 parent.setVisibility(View.GONE);             
		 for (int i=0;i <email.attachments.size() ;i++ ) {
			if (((EmailAttachment) email.attachments.get(i)).uri.equals(view.getTag())) {
				email.attachments.remove(i);
				break;
			}
		 }
	}
}
