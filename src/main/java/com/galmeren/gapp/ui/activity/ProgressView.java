package com.galmeren.gapp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress screen of a running sync or server request. A screen starts it for a result with
 * the extra PROGRESSBAR_LABEL (the text shown) and, for jobs that may not be stopped,
 * PROGRESSBAR_BUTTON_DISABLE; it closes it with finishActivity once the job ends. Meanwhile the
 * job's handlers pass their message codes to progressHandler, which shows the step reached:
 * 1 contacts, 7/12 retrieving mails, 8 calendar, 11 mail info, 14 folder updates, 6 mails synced
 * (counted), and counts the items of 3 (contact), 9/17/18 (calendar event) and 32 (attachment
 * block). Other codes leave the text as it is. Cancel (or back) sets EASSync.syncCancelled and
 * returns RESULT_CANCELED.
 */
public class ProgressView extends Activity {

	/** Receives the progress codes of the running job, on the main thread. */
	public static final Handler progressHandler = new ProgressHandler();

	/** The progress screen on display, or null. */
	static ProgressView current;

	TextView label;
	/** Text of the step reached, to which the item count is added. */
	String stepText;
	int itemCount;
	boolean cancelDisabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelDisabled = getIntent().getBooleanExtra("PROGRESSBAR_BUTTON_DISABLE", false);
		stepText = getIntent().getStringExtra("PROGRESSBAR_LABEL");
		// A missing label shows as empty text.
		if (stepText == null)
			stepText = "";

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		label = new TextView(this);
		label.setText(stepText);
		layout.addView(label);
		ProgressBar bar = new ProgressBar(this);
		bar.setIndeterminate(true);
		layout.addView(bar);
		Button cancel = new Button(this);
		cancel.setText(R.string.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancelJob();
			}
		});
		// GONE also frees the button's space in the layout.
		cancel.setVisibility(cancelDisabled ? View.GONE : View.VISIBLE);
		layout.addView(cancel);
		setContentView(layout);
		// Only the newest screen gets the codes; an older one still open stops updating.
		current = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if no newer progress screen has taken its place.
		if (current == this)
			current = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A job that may not be stopped keeps its screen until it closes it.
			if (!cancelDisabled)
				cancelJob();
			// Back is always consumed, so it never closes a screen whose job may not be stopped.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Stops the job's loops and returns to the screen that started it. */
	void cancelJob() {
		EASSync.syncCancelled = true;
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Replaces the text of the progress screen on display. */
	public static void show(String text) {
		if (current != null)
			current.showStep(text);
	}

	void showStep(String text) {
		stepText = text;
		// The count starts again at each new step.
		itemCount = 0;
		label.setText(text);
	}

	void showItem() {
		itemCount++;
		// Example: a step text and a third item show "<step text> 3".
		label.setText(stepText + " " + itemCount);
	}

	static final class ProgressHandler extends Handler {
		ProgressHandler() {
			// The main looper lets the job's threads send codes while the views change on the main
			// thread only.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			ProgressView view = current;
			// Codes that arrive with no progress screen open are dropped.
			if (view == null)
				return;
			switch (msg.what) {
			case 1:
				view.showStep(view.getString(R.string.status_updating_contacts));
				break;
			case 7:
			case 12:
				view.showStep(view.getString(R.string.retrieving_emails));
				break;
			case 8:
				view.showStep(view.getString(R.string.syncing_calendar));
				break;
			case 11:
				view.showStep(view.getString(R.string.retrieving_email_info));
				break;
			case 14:
				view.showStep(view.getString(R.string.requesting_folder_updates));
				break;
			case 6:
				String mails = view.getString(R.string.syncing_emails);
				// The text is set only on the first mail, so the count keeps going: the first 6
				// shows 1, the next shows 2.
				if (!mails.equals(view.stepText))
					view.showStep(mails);
				view.showItem();
				break;
			case 3:
			case 9:
			case 17:
			case 18:
			case 32:
				view.showItem();
				break;
			default:
				break;
			}
		}
	}
}
