/*
 * Background task with two modes chosen by the compose screen's backPressed flag. When it is set,
 * onPreExecute saves the message as a draft on the UI thread and doInBackground only returns that
 * result. Otherwise doInBackground loads contacts and onPostExecute gives the To, Cc and Bcc
 * fields one shared dropdown of contact suggestions. The flag must be set before execute, as
 * ComposeSaveClickListener does.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

public final class ComposeLoadTask extends AsyncTask {
	
	final ComposeEmail email;
	
	/**
	 * Result of saveAsDraft; stays false in contact-loading mode or when saving throws, and is
	 * what doInBackground returns.
	 */
	boolean success = false;
	
	protected ComposeLoadTask(ComposeEmail email) {
		super();
		this.email = email;
	}

	@Override
	protected Object doInBackground(Object... params) {
			
		if (!email.backPressed)
			ComposeEmail.loadContacts(email);
		
		return success;
	}
	@Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i("makemachine", "onCancelled()");
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        super.onPostExecute(success);
        if (!email.backPressed) {
        	Log.d("compose............", "onPostExecute()------->>>>: "+email.backPressed);
        	// One adapter is shared by all three recipient fields, built from the suggestions
        	// gathered by loadContacts.
        	email.adapter = new ArrayAdapter<>(ComposeEmail.appContext,android.R.layout.simple_dropdown_item_1line,email.contactSuggestions.toArray());
			email.toRecipients.setAdapter(email.adapter);
			email.ccRecipients.setAdapter(email.adapter);
			email.bccRecipients.setAdapter(email.adapter);
        }
        if (success) {
    		Log.i("makemachine", "onPostExecute(): " + success);
        }
    }

    @Override
    protected void onPreExecute() {
		Log.i("makemachine", "onPreExecute()");
		super.onPreExecute();
		if(email.backPressed) {
			try {
				success = ComposeEmail.saveAsDraft(email);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        Integer[] progress = (Integer[]) values;
        super.onProgressUpdate(progress);
        Log.i("makemachine", "onProgressUpdate(): " + progress[0]);
    }
	
}
