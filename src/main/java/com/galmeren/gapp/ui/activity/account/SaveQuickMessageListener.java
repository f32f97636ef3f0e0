package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.galmeren.eas.database.EmailDao;
import com.galmeren.gapp.ui.activity.email.EmailUtil;
import com.galmeren.gapp.ui.activity.R;

/**
 * Inserts a new quick message when the screen's action is 0 and otherwise rewrites the row with
 * rowId.
 */
final class SaveQuickMessageListener implements View.OnClickListener {
	private final AddEditQuickMessages screen;
	private final String title;
	private final String rowId;
	
	SaveQuickMessageListener(final AddEditQuickMessages screen, final String title, final String rowId) {
		this.screen = screen;
		this.title = title;
		this.rowId = rowId;
	}
	
	@Override
	public final void onClick(final View view) {
		
		final EmailDao quickMessage = new EmailDao(AddEditQuickMessages.instance);			
		
		try {
			String[] requests = new String[] {"ID", "QUICK_MESSAGES_NAME"};
			String[] values = new String[2];
			
			// Make sure the message has a value before submitting...
			if (this.screen.messageField.getText() == null || this.screen.messageField.getText().toString().length() == 0) {
				EmailUtil.showAlert(this.screen, this.title, this.screen.getString(R.string.warning_quick_message));	
				return;
			}
			
			// The empty check runs before the trim, so a message of spaces only is stored as an
			// empty string.
			values[1] = this.screen.messageField.getText().toString().trim();
			
			if (this.screen.action == 0) {
				// The new ID follows the highest one in use, so a deleted row's gap is not reused
				// for an ID that another row still holds; an empty table gives ID "0".
				Cursor rows = quickMessage.queryTable("DB_EAS_QUICK_MESSAGES");
				int nextId = 0;
				while (rows.moveToNext())
					nextId = Math.max(nextId, rows.getInt(rows.getColumnIndexOrThrow("ID")) + 1);
				rows.close();
				values[0] = String.valueOf(nextId);
				quickMessage.insertRow("DB_EAS_QUICK_MESSAGES", requests, values);
			} else {
				values[0] = this.rowId;
				// rowId is concatenated into the where clause, so it must not contain a quote.
				quickMessage.insertRow("DB_EAS_QUICK_MESSAGES", requests, values, "ID='" + this.rowId + "'");				
			}
			
			this.screen.setResult(Activity.RESULT_OK);
			this.screen.finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			quickMessage.close();
		}
	}
}
