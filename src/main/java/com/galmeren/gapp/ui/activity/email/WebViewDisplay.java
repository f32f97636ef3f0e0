/*
 * Activity that shows either a URL in a WebView or a mail attachment. For an attachment, onCreate
 * stores the name, reference, size and mail id from the intent and looks the attachment up in
 * GappAttachmentProvider. A stored copy is opened in another app with ACTION_VIEW. A missing copy
 * with an accepted extension starts ProgressView with request code 9 and a DisplayRefreshThread,
 * while downloadAttachment fetches under a wake lock and reports to resultHandler. The lifecycle
 * methods register a screen on/off receiver, record when the screen paused and, on return from the
 * background, decide whether to ask for the PIN again.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;

public class WebViewDisplay extends Activity {
	
	/**
	 * Starts at the provider's base URI and is replaced with the stored row's URI in onCreate.
	 */
	Uri attachmentUri;
    /**
     * Static, so the values written in onCreate are the ones downloadAttachment and the MIME
     * lookup read; the most recently created screen wins.
     */
    static String attachmentName = "";
    static String attachmentRef = "";
    public static int attachmentSize = 0;
    ImageView previewImage = null;
    public static int downloadedBytes = 0;
    /**
     * Set when the progress screen returns after a cancelled sync, and cleared again by
     * showProgress.
     */
    static boolean pinRequired = false;
    static String errorLabel = "";
    /**
     * Captured in onPause; onDestroy uses it to decide whether to clear SyncSchedules.isLocked.
     */
    private boolean finishing;
    /**
     * Set in onCreate and cleared in onDestroy; downloadAttachment passes it to
     * EASController.getInstance.
     */
    public static Application appContext;
    /**
     * Set when no app can open the stored attachment, and reset in each onCreate.
     */
    public static boolean openFailed = false;
    /**
     * True once a URL extra was loaded; onRestart then finishes the screen with RESULT_OK.
     */
    boolean urlLoaded = false;
    boolean formatError = false;
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    boolean resetPending = false;
    boolean fetchSucceeded = false;
    String mailId = "";
    
    /**
     * Wall-clock time of the last onPause in milliseconds, compared with the resume time in
     * onResume.
     */
    private long pausedAtMillis = 0;
    /**
     * Chooses which PIN rule onResume applies, and is cleared once used.
     */
    boolean pinCheckPending = false;
    /**
     * syncHandler is passed to processBatch and receives message 22 before each fetch;
     * resultHandler gets what 0 with errMsg for a failure or wipe, and what 1 after a fetch.
     */
    Handler syncHandler = new WebViewForwardHandler(this);
    Handler resultHandler = new AttachmentHandler(this);
    
    /** Makes the retried download provision first (a provisioning error was reported). */
    static void clearPendingState(WebViewDisplay display) {
        display.resetPending = true;
    }

    /** Marks a failed or unreadable attachment, so the error dialog closes the screen. */
    static void markAttachmentFailed(WebViewDisplay display) {
        display.formatError = true;
    }

    /**
     * Show the activity while attachment is getting processed.
     */
    final void showProgress() {
                // Cleared before ProgressView starts with request code 9; onActivityResult sets it
                // again only if the sync was cancelled while that screen was up.
                pinRequired = false;
                final Intent progressView = new Intent(WebViewDisplay.this,
                        ProgressView.class);
                progressView.putExtra(
                		"PROGRESSBAR_LABEL",
                		getString(R.string.processing_msg));
                startActivityForResult(progressView, 9);
                // The thread is given this activity and started right after the progress screen is
                // requested.
                final Thread t = new DisplayRefreshThread(WebViewDisplay.this);
                t.start();
    }
    
    /**
     * Download the selected attachment under a wake lock and report the
     * outcome to the result handler.
     */
    final void downloadAttachment() {
        // A partial wake lock (level 1) keeps the CPU running through provisioning and download;
        // each branch releases it before posting its result.
        final PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService("power"))
                .newWakeLock(1, "RemoSync Tag");
        wakeLock.acquire();
        try {
            EASSync.syncCancelled = false;
            // The flag is cleared before provisioning, so a failing processBatch is not retried on
            // the next call unless the flag is set again.
            if (resetPending) {
                resetPending = false;
                EASController.getInstance(appContext);
                EASController.processBatch(EmailExpList.account, syncHandler);
            }
            String lg = "PolicyHandler.flgWipe:" + PolicyManager.deviceWipePending;
            final Message msg = new Message();
            final Bundle data = new Bundle();
            // Checked after any provisioning, so a wipe flagged by then ends the download with
            // what 0 instead of fetching.
            if (PolicyManager.deviceWipePending) {
                finishActivity(9);
                wakeLock.release();
                data.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                msg.setData(data);
                msg.what = 0;
                resultHandler.sendMessage(msg);
            } else {
                syncHandler.sendEmptyMessage(22);
                EASController.getInstance(appContext);
                // The attachment is identified by its name after the first dot, the same key
                // onCreate uses with the provider; fetchSucceeded keeps the result, and what 1 is
                // sent with an empty bundle either way.
                fetchSucceeded = EASController.getAttachment(EmailExpList.account,
                        attachmentName.substring(attachmentName.indexOf(".") + 1, attachmentName.length()).trim(),
                        attachmentRef, attachmentSize, mailId, "GetAttachment");
                // Closes the progress screen started with request code 9 before the result is
                // posted.
                finishActivity(9);
                wakeLock.release();
                msg.setData(data);
                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
        } catch (final EasException ex) {
            // An EasException from provisioning or the fetch marks formatError, closes the
            // progress screen and sends its message with what 0.
            formatError = true;
            finishActivity(9);
            wakeLock.release();
            final Message msg = new Message();
            final Bundle data = new Bundle();
            data.putString("errMsg", ex.getMessage());
            msg.setData(data);
            msg.what = 0;
            resultHandler.sendMessage(msg);
        }
    }
    
    /**
     * Show an error dialog with the given message and title.
     */
    final void showErrorDialog(final String msg, final String title) {
                // The OK button and key presses are handled by DisplayDialogCloseListener and
                // DisplayBackKeyListener, each given this screen.
                new AlertDialog.Builder(WebViewDisplay.this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msg)
                .setPositiveButton(
                		android.R.string.ok,
                		new DisplayDialogCloseListener(this))
                .setOnKeyListener(new DisplayBackKeyListener(this))
                .create().show();
        
    }
    
    /**
     * Handle results from the activities started by this screen.
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
        	// Cleared because a return from a started screen is not a return from the background;
        	// onActivityResult runs before onResume, which would otherwise ask for the PIN.
        	EASSync.inBackground = false;
        	
            // A pending wipe unregisters the screen receiver and closes the screen, whichever
            // request returned; the catch absorbs a failed unregister.
            if (PolicyManager.deviceWipePending) {
                unregisterReceiver(screenReceiver);
            	finish();
            } else {
                switch (requestCode) {
         
                // Request codes 1 and 2 (the attachment viewer) both close this screen once they
                // return.
                case 1:
                	finish();
                    break;
                case 2:
            	    finish();
                	break;
                // Request code 9 is the progress screen; the screen closes only when the sync was
                // cancelled, and pinRequired is set on that path.
                case 9:
                	  if (EASSync.syncCancelled) {
                    	pinRequired = true;
                    	finish();
                    }
                 	break;
                }
            }
        } catch (Exception ee) {
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	EASSync.inBackground = false;
    	
    	// Reset on each creation so a failure from an earlier screen does not carry over.
    	openFailed = false;
    	errorLabel = getString(R.string.error_label);
    	appContext = this.getApplication();
    	setContentView(R.layout.webviewdisplay);
    	attachmentUri = GappAttachmentProvider.BASE_URI;
    	
    	String lg = " on create 1  " + this.getIntent().getStringExtra("URL");
        
        
    	final WebView wv = (WebView) findViewById(R.id.web_display);
    	previewImage = (ImageView) findViewById(R.id.img_display);
    	urlLoaded = false;
        // A URL extra is shown in the WebView and the preview image is hidden (visibility 8 is
        // GONE).
        if (this.getIntent().getStringExtra("URL") != null) {
        	   wv.loadUrl(this.getIntent().getStringExtra("URL"));
        	   urlLoaded = true;
        	   previewImage.setVisibility(8);
        }
        // Both the name and the reference must be present for the attachment path; an intent that
        // also carries a URL takes both paths.
        if (this.getIntent().getStringExtra("ATT_NAME") != null && this.getIntent().getStringExtra("ATT_REF") != null) {

        	// finish only schedules closing, so the lines below still run for this intent.
        	if (EASSync.syncCancelled) {
        		EASSync.syncCancelled = false;
        		finish();
        	}
       	        
           	mailId = this.getIntent().getStringExtra("MAILID");
        	attachmentName = this.getIntent().getStringExtra("ATT_NAME");
     	  	attachmentRef = this.getIntent().getStringExtra("ATT_REF");
     	  	attachmentSize = this.getIntent().getIntExtra("ATT_SIZE", 0);
   	      	wv.setVisibility(8);
     	  	// The lookup key is the trimmed text after the first dot of the name: "x.report.pdf"
     	  	// gives "report.pdf", and a name without a dot is used whole because indexOf returns
     	  	// -1.
     	  	Cursor cur = GappAttachmentProvider.queryByMailAndName(mailId, attachmentName.substring(attachmentName.indexOf(".") + 1, attachmentName.length()).trim());
     	  	lg = "wv display cur.getCount():" + cur.getCount();
            if (cur.getCount() == 0) {
            	// No stored copy: a name containing one of the listed extensions anywhere, in any
            	// case, is downloaded through the progress screen; any other name sets formatError
            	// and shows the format error. Because this is a substring test, "notes.txt.zip" is
            	// accepted.
            	if (attachmentName.toLowerCase().indexOf(".png") != -1 || attachmentName.toLowerCase().indexOf(".jpg") != -1 ||
            		attachmentName.toLowerCase().indexOf(".jpeg") != -1 || attachmentName.toLowerCase().indexOf(".bmp") != -1 ||
            		attachmentName.toLowerCase().indexOf(".bmp") != -1 || attachmentName.toLowerCase().indexOf(".gif") != -1 ||
            		attachmentName.toLowerCase().indexOf(".gif") != -1 || attachmentName.toLowerCase().indexOf(".doc") != -1 || 
                	attachmentName.toLowerCase().indexOf(".docx") != -1 || attachmentName.toLowerCase().indexOf(".xml") != -1 ||
                	attachmentName.toLowerCase().indexOf(".docm") != -1 || attachmentName.toLowerCase().indexOf(".dotm") != -1 ||
                	attachmentName.toLowerCase().indexOf(".txt") != -1 || attachmentName.toLowerCase().indexOf(".xls") != -1 ||
                	attachmentName.toLowerCase().indexOf(".xlsx") != -1 || attachmentName.toLowerCase().indexOf(".xslm") != -1 ||
                	attachmentName.toLowerCase().indexOf(".pdf") != -1 || attachmentName.toLowerCase().indexOf(".pdfx") != -1 ||
                	attachmentName.toLowerCase().indexOf(".ppt") != -1 || attachmentName.toLowerCase().indexOf(".pptx") != -1 ||
                	attachmentName.toLowerCase().indexOf(".pptm") != -1) {
            		try {
            			showProgress();
            		} catch (final Exception ex) {
            		
            		}
            	} else {
            		formatError = true;
                	showErrorDialog(getString(R.string.error_attachment_format), errorLabel);
            	}
            	
            } else {
            	
            	// Only the first matching row is used, and its ID column forms the content URI.
            	cur.moveToFirst();
            	attachmentUri = GappAttachmentProvider.getAttachmentUri(cur.getString(cur.getColumnIndex("ID")));            	
            	lg = "______uri___________: " + attachmentUri.toString();
            	try {
            		final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The MIME type comes from the static name, and the viewer started as request
                    // code 2 is granted read access to the URI.
                    intent.setDataAndType(attachmentUri,
                            EmailUtil.getMimeType(WebViewDisplay.attachmentName));
            		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, 2);
             	} catch (final ActivityNotFoundException ae) {
                         ae.printStackTrace();
                         // openFailed records that no app could view the file; the screen stays
                         // open.
                         openFailed = true;
                } 
            	
            	
            }
            // Closed on both paths, after any activity has been started.
            cur.close();
        	
        }
        
    }


    @Override
    protected void onDestroy() {
        // finishing is the value saved in onPause; the lock flag is cleared only when the screen
        // is destroyed without having been finished.
        if (!finishing) {
        	SyncSchedules.isLocked = false;
        }
        try {
            // The receiver may already have been unregistered by the back key or a wipe, and
            // unregistering twice throws IllegalArgumentException, so the error is ignored.
            unregisterReceiver(screenReceiver);
        } catch (Exception ex) {}
        
        super.onDestroy();
        appContext = null;
        screenReceiver = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        // Pressing back unregisters the receiver on key down; onKeyUp then finishes the screen.
        case KeyEvent.KEYCODE_BACK:
            try {
            	  unregisterReceiver(screenReceiver);
            } catch (Exception ex) {}
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK, so releasing the back key finishes the screen.
        if (keyCode == 4) {
        	finish();
        }
        String lg = "1111111111111111111111 keyCode " + keyCode;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finishing = isFinishing();
        // Marks the screen as backgrounded; onResume checks the PIN only while this is still set.
        EASSync.inBackground = true;
        
        Calendar pausedAt = Calendar.getInstance();
        pausedAt.setTime(pausedAt.getTime());
        pausedAtMillis = pausedAt.getTimeInMillis();
    }
    

    @Override
    protected void onRestart() {

    	super.onRestart();
    	// After a URL was shown, coming back to this stopped screen closes it with RESULT_OK.
    	if (urlLoaded) {
    		setResult(RESULT_OK);
    		finish();
    	}
    }
    
    /**
     * Registers the screen receiver and asks for the PIN again when the
     * configured inactivity period has passed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // The same receiver is registered twice, once for screen-on and once for screen-off;
        // onDestroy, the back key and a wipe unregister it.
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenOffFilter);
        screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenOffFilter);

        // Runs only after an onPause with no onActivityResult in between, and clears the flag so
        // one pause leads to at most one check.
        if (EASSync.inBackground) {
        	EASSync.inBackground = false;
        	final AccountSettingsDb accountDb = new AccountSettingsDb(
        			WebViewDisplay.this);
        		try{
                	boolean isShowPin = false;
                	final Cursor cur = accountDb.queryAccount("DB_EAS_ACCOUNT");
  	        		cur.moveToFirst();
  	        		String lastLogin =  cur.getString(cur.getColumnIndexOrThrow("LAST_LOGIN"));
  	        		int rememberPin =  cur.getInt(cur.getColumnIndexOrThrow("REMEMBER_PIN"));
  	        		int inactiveTime =  cur.getInt(cur.getColumnIndexOrThrow("INACTIVE_TIME"));
  	        		String serverType =  cur.getString(cur.getColumnIndexOrThrow("SERVER_TYPE"));
  	        		
  	        		// Milliseconds: a positive inactiveTime counts minutes on server type "2.5"
  	        		// and seconds otherwise, so 5 gives 300000 or 5000. Otherwise rememberPin 1, 3
  	        		// or 5 counts minutes, so 3 gives 180000. Any other case leaves 0.
  	        		long pausePeriod = 0;
  	        		if (inactiveTime > 0) {
  	        			if (serverType.equals("2.5")) {
  	        				pausePeriod = (inactiveTime * 60) * 1000;
  	        			} else {
  	        				pausePeriod = inactiveTime * 1000;
  	        			}
  	        		} else if ((rememberPin == 1) || rememberPin == 3 || rememberPin == 5) {
  	        			pausePeriod = (rememberPin * 60) * 1000;
  	        		} 
  	        		
  	        		cur.close();
  	        	
  	        	Calendar resumedAt = Calendar.getInstance();
  	        	
  	        	long resumedAtMillis = resumedAt.getTimeInMillis() ;
  	        		
  	        	// Time since the last onPause in milliseconds.
  	        	long resumePeriod = resumedAtMillis - pausedAtMillis;
  	        	
  	        	// With pinCheckPending, the PIN is asked once a positive inactiveTime has elapsed,
  	        	// or when inactiveTime is -1 and rememberPin is 1, 3 or 5 and pausePeriod has
  	        	// elapsed.
  	        	if (pinCheckPending)  {
  	        		pinCheckPending = false;
  	        	  	if ((inactiveTime > 0 && resumePeriod >= pausePeriod) ||
  	        	  			(inactiveTime == -1 && resumePeriod >= pausePeriod && (rememberPin == 1
  	        	  					|| rememberPin == 3
  	        	  					|| rememberPin == 5))) {
  	        	  		// Before PausePinEntry starts as request code 25, showPin and pinOrigin 1
  	        	  		// are set, and an unset wipe threshold of -1 becomes 3.
  	        	  		isShowPin = true;
  	        	  		EASSync.showPin = isShowPin;
  	        	  		if (EASSync.deviceWipeThreshold == -1) {
  	        	  			EASSync.deviceWipeThreshold = 3;
  	        	  		}
  	        	  		EASSync.pinOrigin = 1;
  	        	  		final Intent pinActivity = new Intent(this, PausePinEntry.class);
  	                  	startActivityForResult(pinActivity, 25);
  	        	  	}
  	        	} else {
  	        		// Otherwise the PIN is always asked for rememberPin 0, for rememberPin 24 when
  	        		// LAST_LOGIN differs from today's day of the month, and for 1, 3 or 5 once
  	        		// pausePeriod has passed.
  	        		if ((rememberPin == 0) || ((rememberPin == 24 && !lastLogin.equals(String.valueOf(resumedAt.get(Calendar.DATE)))))
  	        			|| (resumePeriod >= pausePeriod) && (rememberPin == 1
  	        				|| rememberPin == 3
  	        				|| rememberPin == 5)) {
  	    	        	  		isShowPin = true;
  	    	        	  		EASSync.showPin = isShowPin;
  	    	        	  		if (EASSync.deviceWipeThreshold == -1) {
  	    	        	  			EASSync.deviceWipeThreshold = 3;
  	    	        	  		}
  	    	        	  		EASSync.pinOrigin = 1;
  	    	      	
  	    	    	          	final Intent pinActivity = new Intent(this,
  	    	    	                      PausePinEntry.class);
  	    	    	          	startActivityForResult(pinActivity, 25);
  	        	  	}
  	        	}
  	        	
             } catch (final Exception e) {
  	        	 // A missing row or column is printed and skips the PIN check; the database is
  	        	 // closed either way.
  	        	 e.printStackTrace();
             } finally {
  	        	 accountDb.close();
  	        }

        }
        
    }
    
}
