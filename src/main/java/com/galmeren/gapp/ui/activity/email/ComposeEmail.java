/*
 * Runs the screen for composing a mail message: a new message, a reply, a reply to all, a forward,
 * a message to an address passed in the intent, or a stored draft reopened (compose types -1, 0,
 * 1, 2, 3, and 4 or 5). onCreate loads the account row, copies the source mail from the list
 * picked by EmailExpList.currentFolder, builds a quoted header and fills the fields for the
 * compose type. Child activities (directory search, quick messages, the file picker, PIN entry and
 * the progress screen) report back through onActivityResult, which edits the fields or attaches a
 * file. Sending goes through sendWithProgress, drafts through saveAsDraft, and both read the
 * fields through buildMailBean. onPause stamps the time, and onResume uses it to decide whether
 * PIN entry must be shown again.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.OpenableColumns;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.gapp.ui.activity.AutoCompleteCommaSeparatedView;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;
import com.galmeren.gapp.ui.activity.account.QuickMessagesView;
import com.galmeren.gapp.ui.activity.contact.SearchGAL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

public class ComposeEmail extends Activity {
	
	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	static TaskData cachedMail =null;
	AutoCompleteCommaSeparatedView toRecipients;
	AutoCompleteCommaSeparatedView ccRecipients;
	AutoCompleteCommaSeparatedView bccRecipients;
	/**
	 * Adapter and suggestion list for recipient auto-completion; loadContacts fills
	 * contactSuggestions.
	 */
	ArrayAdapter adapter;
	ArrayList contactSuggestions=null;
	/**
	 * Send option picked in dialog 1: 0 or 1, and any other value shows as 0 in onPrepareDialog.
	 */
	int sendOption=0;
	/**
	 * Attachment being built by attachFile; it is reset to null once attachFile ends, whether or
	 * not the file was added.
	 */
	private EmailAttachment attachment=null;

	/**
	 * Only the first entry is used, as the file picker type in onOptionsItemSelected.
	 */
	private static final String[] mimeTypes = {
        "image/*", 
        "video/*"
    };

    private String replyLabel="Reply";
    private String replyAllLabel="Reply All";
    private String forwardLabel="Forward";
    AccountSettings account=null;
    /**
     * Compose type from the COMPOSE_TYPE extra: -1 new, 0 reply, 1 reply all, 2 forward, 3 address
     * passed in the intent, 4 and 5 restore every field from the stored mail.
     */
    short composeType=-1;
    /**
     * Command name kept with the message; onCreate changes it to SmartReply or SmartForward for
     * replies and forwards.
     */
    String command="SendMail";
    /**
     * Priority as the dialog shows it: 1 high, 3 normal, 5 low. buildMailBean stores it as the
     * importance, and saveAsDraft maps it to the stored scale.
     */
    int priority=3;
    /**
     * Static and set to the newest instance in onCreate; dialogs, the load task and the directory
     * search intents use it as their context.
     */
    static Context appContext=null;
    /**
     * Copy of the mail being answered, forwarded or edited; it stays null for compose types -1 and
     * 3.
     */
    TaskData mailBean=null;
    /**
     * Header block such as "-----Original Message-----" with From, To, Cc, Subject and Date, built
     * in onCreate or read back from a stored draft.
     */
    String quotedHeader="";
    /**
     * Attachments already added, whose sizes count toward the total limit in attachFile; created
     * empty in onCreate.
     */
    ArrayList attachments = null;
    boolean dirty=false;
    AutoCompleteCommaSeparatedView toField = null;
    private AutoCompleteCommaSeparatedView ccField = null;
    private AutoCompleteCommaSeparatedView bccField = null;
    boolean draftNeedsSaving = false;
    EditText subjectField= null;
    EditText bodyField = null;
    Application application;
    /**
     * From value before extractAddresses changes it; the back key puts it back on mailBean.
     */
    String originalFrom="";
    /**
     * Time of the last onPause in milliseconds; onResume compares it with the current time against
     * the inactivity timeout.
     */
    private long pausedTimeMillis = 0;
    boolean pinCheckPending=false;
    /**
     * isFinishing() as recorded in the last onPause; onDestroy reads it.
     */
    private boolean finishing;
    boolean saved=false;
    boolean isNew=false;
    Uri attachmentUri = null;
    /**
     * Local database id from the LOCALDB_ID extra, or -1 when that extra is missing or not a
     * number.
     */
    private int localDbId=-1;
    boolean backPressed=false;
    /**
     * Registered in onResume for screen on and off broadcasts, and unregistered on back key,
     * device wipe or destroy.
     */
    BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    /**
     * Receives message what=4 from saveAsDraft after a draft is stored.
     */
    Handler uiHandler = new ComposeSendResultHandler(this);
    public Handler handler = new ComposeMessageHandler(this);
    
	/**
	 * Reads the content at uri fully into memory and adds it as a row in the attachment table,
	 * unless a size limit is exceeded. The limit is 1024*1024+1024 = 1049600 bytes, both for the
	 * file alone and for the file plus the attachments already listed. Example: attachments of
	 * 600000 bytes exist and a 500000-byte file is picked; the file alone is below the limit, but
	 * the total of 1100000 is above it, so warning_file_reachedlimit is shown and nothing is
	 * added. The attachments list must be non-null here, because clearAttachments sets it to null.
	 */
	private void attachFile(Uri uri) {
		String path = "URI path:::"+uri.getPath();
		ContentResolver cr = ComposeEmail.this.getContentResolver();
		// An unknown type is stored as an empty string, not null.
		String mimeType = cr.getType(uri);
        if (mimeType == null) {
            mimeType = "";
        }
        
        long totalSize=0;
        
        // Sum of the attachments already accepted, used for the total-size check further down.
        if(attachments!=null){
        	int msize=attachments.size();
        	for(int i=0;i<msize;i++){
        		EmailAttachment aw = ((EmailAttachment)attachments.get(i));
            	totalSize +=  aw.size; 	
        	}
        }
        attachment = null;
		attachment = new EmailAttachment(ComposeEmail.this);
        // The name is cleared here, so the provider query below always runs.
        attachment.name = null;
        attachment.uri = uri;
        attachment.mimeType = mimeType;
		
        if (attachment.size == -1 || attachment.name == null) {
            // Ask the content provider for the display name and size.
            Cursor cursor = cr.query(uri,
                    new String[] {
                        OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE,
                    },
                    null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        if (attachment.name == null) {
                            attachment.name = cursor.getString(0);
                        }

                        if (attachment.size == -1) {
                            // Size comes from the provider first but is replaced below by the
                            // number of bytes actually read from the stream.
                            attachment.size = (int) cursor.getInt(1);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Falls back to the last URI segment when the provider gives no display name.
        if (attachment.name == null) {
            attachment.name = uri.getLastPathSegment();
        }

        // Copies the stream in 8 KB chunks until read returns -1. The whole file sits in memory as
        // attachment.data before any size check.
        InputStream is=null;
        try {
            is = getContentResolver().openInputStream(uri);
            // The whole stream is read to its end, so the attachment size is the number of
            // bytes actually read.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            byte[] bytes = buffer.toByteArray();
            int size = bytes.length;
            attachment.data=bytes;
            attachment.size=size;
            
            long fileSize = attachment.size + totalSize;
            // A single file above the limit gets its own warning, and the total check is skipped.
            if(attachment.size>(1024 * 1024)+1024){
            	Toast.makeText(ComposeEmail.this, R.string.warning_file_large, Toast.LENGTH_LONG).show();
            }else if(fileSize >(1024 * 1024)+1024){
            	Toast.makeText(ComposeEmail.this, R.string.warning_file_reachedlimit, Toast.LENGTH_LONG).show();
            }else{
            	// The attachment table starts hidden and is shown when the first row is added.
            	TableLayout attachmentList = (TableLayout)findViewById(R.id.tabLayoutAttachmentList);
                if(attachmentList.getVisibility()==View.GONE)
                	attachmentList.setVisibility(View.VISIBLE);
                TableRow fileListData=new TableRow(ComposeEmail.this);
                TableRow.LayoutParams  params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                
                ImageView image=new ImageView(ComposeEmail.this);
                image.setImageResource(R.drawable.attachment);
                TableRow.LayoutParams  paramsmImage=   new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                // The file name cell is held at 200 pixels wide; the name scrolls as a marquee,
                // repeating without end, instead of widening the row.
                paramsmImage.width =200;
                
                TextView file = new TextView(ComposeEmail.this);
        		file.setFocusable(true);
        		file.setText(attachment.name);
        		file.setTextColor(Color.WHITE);
        		file.setTextSize(17);
        		file.setMaxLines(1);
        		file.setHorizontallyScrolling(true);
        		file.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        		file.setMarqueeRepeatLimit(-1);
        		

        		TextView clickToRemove = new TextView(ComposeEmail.this);
        		// The remove label carries the attachment URI as its tag, so the click listener
        		// can find which entry to drop.
        		clickToRemove.setTag(attachment.uri);
        		clickToRemove.setText(R.string.attachment_remove);
        		clickToRemove.setTextColor(Color.YELLOW);
        		clickToRemove.setTextSize(13);
        		clickToRemove.setOnClickListener(new AttachmentRemoveListener(this));
        		fileListData.addView(image);
        		fileListData.addView(file,paramsmImage);
                fileListData.addView(clickToRemove,params);
        		attachmentList.addView(fileListData);
                attachmentList.requestLayout();
                // The attachment is added to the list only after its row is in the table; rejected
                // files never reach the list.
                attachments.add(attachment);
        	}
        } catch (FileNotFoundException e) {
        	// A missing file and a read error each show their own message in the error dialog.
        	showErrorDialog(getString(R.string.warning_missing_att_info));
        } catch (IOException e) {
        	showErrorDialog(getString(R.string.warning_error_attaching));
        } finally {
        	if (is != null) {
        		try {
        			is.close();
        		} catch (IOException e) {
        		}
        	}
        	// Runs on every path, so no half-built attachment stays in the field.
        	attachment = null;
        }
	}

	static void noOp() {
	}

	/**
	 * Opens ProgressView under request code 9, which onActivityResult ignores, and then starts the
	 * send thread. The progress screen's button is disabled, so the send thread's result, not the
	 * user, decides when it closes.
	 */
	static void sendWithProgress(ComposeEmail activity) {
		Intent intent = new Intent(activity, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", activity.getString(R.string.msg_sending_mail));
		intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		activity.startActivityForResult(intent, 9);
		new ComposeSendThread(activity).start();
	}
	
	public static boolean isValidEmail(String input) {
    String x=input.trim();
    if(x.length() == 0)
      return true;
    else {
      Pattern p = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$");
      Matcher m = p.matcher(x);
      return m.find();
    }
  }
        
	/**
	 * Alert with a single OK button; ComposeNoOpClickListener handles the press.
	 */
	private void showErrorDialog(String message) {
        new AlertDialog.Builder(ComposeEmail.this)
                .setTitle(R.string.title_send_mail)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ComposeNoOpClickListener(this))
                .create()
                .show();
    }
	
	static private String extractAddresses(String listString) {
        String addresses = "";
        String[] list = listString.replaceAll("\".*?\"", "").split("[,;]");

        for (int i = 0; i < list.length; i++) {
            String prefix = addresses.length() > 0 ? addresses + "," : "";
            
            String addr = "";
            // Takes the text after the first "<" and cuts it at the next ">".
            if (list[i].indexOf("<") >= 0) {
                addr = list[i].substring(list[i].indexOf("<") + 1);
            }
            if (addr.indexOf(">") >= 0) {
                addr = addr.substring(0, addr.indexOf(">"));
            }
            // A bare address with no angle brackets is kept as it is, spaces included.
            if (list[i].indexOf("<") == -1 && list[i].indexOf(">") == -1 && list[i].indexOf("@") >= 0) {
                addr = list[i];
            }
            addresses = prefix + addr;
        }
        return addresses;
    }
	
	/**
	 * Builds a message from the current field values and, when a source mail exists, copies its
	 * From, folder, server id, send type, channel, search flag, attachment details, source URI,
	 * time, quoted text and plain text. Every exception is swallowed, so a failure part way
	 * through returns whatever had been set by then. The local view lookups shadow the activity's
	 * fields with the same names.
	 */
	final TaskData buildMailBean() {
		TaskData mMessage=new TaskData();
		try {
			
        AutoCompleteTextView toField = (AutoCompleteTextView)findViewById(R.id.txtComposeTo);
        EditText bodyField = (EditText)findViewById(R.id.txtComposeMail);
        EditText subjectField = (EditText)findViewById(R.id.txtComposeSubject);
        AutoCompleteTextView ccField = (AutoCompleteTextView) findViewById(R.id.txtComposeCc);
        AutoCompleteTextView bccField = (AutoCompleteTextView) findViewById(R.id.txtComposeBcc);

        mMessage.setTo(toField.getText().toString());
        mMessage.setCc(ccField.getText().toString());
        mMessage.setBcc(bccField.getText().toString());
        mMessage.setSubject(subjectField.getText().toString());
        // Copy the remaining properties from the mail being answered or edited
		if(mailBean!=null){
			mMessage.setFrom(mailBean.getFrom());
		
		mMessage.setFolderId(mailBean.getFolderId());
		mMessage.setServerId(mailBean.getServerId());
		mMessage.setTypeOfSend(mailBean.getTypeOfSend());
		mMessage.setChannel(mailBean.getChannel());
		mMessage.setFromSearch(mailBean.getFromSearch());
		mMessage.setAttachmentDetails(mailBean.getAttachmentDetails());
        mMessage.setSourceUri(mailBean.getSourceUri());
		mMessage.setModifiedTime(mailBean.getModifiedTime());
		mMessage.setQuotedText(mailBean.getQuotedText());
		try{
			// The plain text and the typed body both lose non-ASCII characters before they are
			// stored.
			if(mailBean.getPlainText().length() > 0) mMessage.setPlainText(stripNonAscii(mailBean.getPlainText()));
		}catch(Exception e){}
		} 
		try{
	        if(bodyField.getText().toString().length() > 0) mMessage.setBody(stripNonAscii(bodyField.getText().toString()));
        }catch(Exception e){}
        // The selected priority is stored as the message importance.
        mMessage.setImportance(priority);
		}catch(Exception e){}
        return mMessage;
    }
	
	private static String stripNonAscii(String str) {
       
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        char c;
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            if (c >= 0 && c < 0x7f)
                sb.append(chars[i]);
        }
        return sb.toString();
    }

	/**
	 * Rebuilds contactSuggestions as "name address" strings, first from the phone's contact email
	 * entries (kind=1, ordered by person), then from the local contact table with up to three
	 * entries per row. Duplicates are skipped by a linear contains check. Any exception is printed
	 * and leaves the entries gathered so far, and the contact database is closed in every case.
	 */
	static void loadContacts(ComposeEmail activity) {
		ContactDatabase contactDb = new ContactDatabase(activity);
		try {
			Cursor cursor = activity.getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
					new String[] {"person", "name", "kind", "data"}, "kind=1", null, "person ASC");
			activity.contactSuggestions = new ArrayList();
			if (cursor.moveToFirst()) {
				int dataColumn = cursor.getColumnIndex("data");
				do {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String address = cursor.getString(dataColumn);
					String entry = name + " " + address;
					if (!activity.contactSuggestions.contains(entry)) {
						activity.contactSuggestions.add(entry);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			Cursor contactCur = contactDb.queryTable("DB_EAS_CONTACT_REFERENCE");
			if (contactCur.moveToFirst()) {
				do {
					String email1 = contactCur.getString(contactCur.getColumnIndex("EMAIL1")).trim();
					// The three name parts are joined with single spaces and only the outer ends
					// are trimmed, so an empty middle name gives a double space, as in "Ann  Lee".
					String fullName = contactCur.getString(contactCur.getColumnIndex("FNAME")).trim()
							+ " " + contactCur.getString(contactCur.getColumnIndex("MNAME")).trim()
							+ " " + contactCur.getString(contactCur.getColumnIndex("LNAME")).trim();
					String entry1 = fullName.trim() + " " + email1;
					// Rows with an empty address are skipped, so a contact with no second address
					// adds only one entry.
					if (email1.length() > 0 && !activity.contactSuggestions.contains(entry1)) {
						activity.contactSuggestions.add(entry1);
					}
					String email2 = contactCur.getString(contactCur.getColumnIndex("EMAIL2")).trim();
					String entry2 = fullName.trim() + " " + email2;
					if (email2.length() > 0 && !activity.contactSuggestions.contains(entry2)) {
						activity.contactSuggestions.add(entry2);
					}
					String email3 = contactCur.getString(contactCur.getColumnIndex("EMAIL2")).trim();
					String entry3 = fullName.trim() + " " + email3;
					if (email3.length() > 0 && !activity.contactSuggestions.contains(entry3)) {
						activity.contactSuggestions.add(entry3);
					}
				} while (contactCur.moveToNext());
			}
			contactCur.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			contactDb.close();
		}
	}

	/**
	 * Returns true when a draft was stored or updated through EmailUtil, or when the activity
	 * finished in the edit path with nothing to save. For a mail that is not new, with empty
	 * subject and body, the activity just finishes and false is returned. Stored importance is
	 * mapped from the dialog priority: 1 (high) becomes 2, 5 (low) becomes 0, and 3 stays 3, which
	 * matches onCreate's reverse mapping of 2 to priority 1 and 0 to priority 5.
	 */
	static boolean saveAsDraft(ComposeEmail activity) throws NoSuchAlgorithmException, NoSuchPaddingException {
		boolean handled = false;
		// With isNew false, the inner condition always holds, so this branch always finishes.
		if (!activity.isNew && activity.subjectField.getText().length() <= 0 && activity.bodyField.getText().length() <= 0) {
			if (!activity.isNew || activity.subjectField.getText().toString().equals("") || activity.bodyField.getText().toString().equals("")) {
				activity.finish();
			}
		} else {
			TaskData draft = activity.buildMailBean();
			// The draft's modified time is the save time, not the time of the source mail.
			Calendar now = Calendar.getInstance();
			EmailUtil.logTime(EasTimeZoneHelper.getInstance(activity).formatHttpDate(now.getTimeInMillis(), true));
			draft.setModifiedTime(now.getTimeInMillis());
			// Keeps the local record id (the channel), so a reopened draft updates its own row.
			if (activity.mailBean != null && activity.mailBean.getChannel() != null) {
				String idMessage = "saving to draft mailBean.getID()" + activity.mailBean.getChannel();
				draft.setChannel(activity.mailBean.getChannel());
			}
			if (activity.composeType < 3 && activity.mailBean != null && activity.mailBean.getBody() != null
					&& activity.mailBean.getBody().trim().length() >= 0) {
				// On protocol "2.5" forwards, the quoted header and the original body are written
				// into the draft body, because that path sends forwards as SmartReply (see compose
				// type 4 in onCreate).
				if (activity.account.getProtocolVersion().equals("2.5") && activity.composeType == 2) {
					draft.setBody(draft.getBody() + "\n\n" + activity.quotedHeader + "\n\n" + activity.mailBean.getBody());
				} else {
					draft.setBody(draft.getBody());
				}
			}
			// High importance (1) becomes 2 for every compose type except new; the check at the
			// next step handles new mail the same way.
			if (draft.getImportance() == 1 && activity.composeType != -1) {
				draft.setImportance(2);
			}
			activity.findViewById(R.id.txtComposeMail);
			// New, reply and forward drafts are stored as new rows in the drafts folder; compose
			// type 4 updates the existing row, and only when draftNeedsSaving is set.
			if (activity.composeType != 4) {
				if (activity.attachments.size() > 0) {
					// Only the URI of the last picked attachment is recorded, whatever the number
					// of attachments.
					draft.setSourceUri("" + activity.attachmentUri);
				}
				if (draft.getImportance() == 5 || draft.getImportance() == 0) {
					draft.setImportance(0);
				}
				if (draft.getImportance() == 1) {
					if (activity.composeType == -1) {
						draft.setImportance(2);
					} else {
						draft.setImportance(1);
					}
				}
				EmailUtil.storeLocalEmail(activity, draft, "tab_personal_drafts", "");
				Message message = new Message();
				message.setData(new Bundle());
				message.what = 4;
				// dispatchMessage runs the handler synchronously on this thread instead of
				// queueing the message.
				activity.uiHandler.dispatchMessage(message);
				draft.setImportance(3);
				handled = true;
			} else {
				if (activity.draftNeedsSaving && draft.getImportance() == 5) {
					draft.setImportance(0);
				}
				String saveMessage = "mDraftNeedsSaving:" + activity.draftNeedsSaving;
				if (activity.draftNeedsSaving) {
					draft.setFolderName("tab_personal_drafts");
					EmailUtil.updateLocalEmailById(activity, draft);
					Message message = new Message();
					message.setData(new Bundle());
					message.what = 4;
					activity.uiHandler.dispatchMessage(message);
				} else {
					activity.finish();
				}
				handled = true;
			}
		}
		return handled;
	}

	static void markBackPressed(ComposeEmail activity) {
		activity.backPressed = true;
	}

	static void clearAttachments(ComposeEmail activity) {
		activity.attachments = null;
	}

	static void setComposeTypeFive(ComposeEmail activity) {
		activity.composeType = 5;
	}

	/**
	 * Asks before discarding; Yes goes to ComposeDiscardListener and No to ComposeCancelListener.
	 */
	final void confirmDiscard() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_send_mail)
				.setMessage(R.string.discard)
				.setPositiveButton("Yes", new ComposeDiscardListener(this))
				.setNegativeButton("No", new ComposeCancelListener(this))
				.create()
				.show();
	}

	/**
	 * Skipped entirely once the send was cancelled.
	 */
	final void showSendError(String message) {
		// Built on appContext, the newest compose instance, so the alert appears on the live
		// screen.
		if (!EASSync.syncCancelled) {
			new AlertDialog.Builder(appContext)
					.setTitle(R.string.title_send_mail)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new ComposeErrorListener(this, message))
					.create()
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the paused flag before anything else, so the following onResume skips the
		// inactivity PIN check when the user is returning from one of this activity's own child
		// screens.
		super.onActivityResult(requestCode, resultCode, data);
		try{
			EASSync.paused=false;

			// A pending device wipe overrides every result: the receiver is dropped and the screen
			// closes.
			if(PolicyManager.deviceWipePending) {
				unregisterReceiver(screenReceiver);
				finish();
			}
			else {
				// Request codes: 0 directory search, 1 file path, 2 quick message, 3 attachment
				// picker, 9 send progress, 25 PIN entry; any other code finishes the activity.
				// Every exception in here is swallowed.
				switch(requestCode){
				case 1:
					if (resultCode == RESULT_OK) {
						final Uri uri = data.getData();
						if(uri!=null){
							String path = uri.toString(); 
							if(path.toLowerCase().startsWith("file://")){
								File file = new File(URI.create(path));
								String fileStr = file.getAbsolutePath();
							}
						}
					}	
					break;
				case 25: 
					if(PolicyManager.deviceWipePending) {
						unregisterReceiver(screenReceiver);
						finish();
					}
					break;
				case 0://recipients picked from the directory search
					if(data!=null) {
					
					Bundle results = data.getExtras();
					AutoCompleteTextView toTo = (AutoCompleteTextView)findViewById(R.id.txtComposeTo);
					String addTo = results.getString("ADD_TO");
					if(addTo != null && addTo.trim().length() > 0 ){
						String existingTo = toTo.getText().toString();
						if(!existingTo.endsWith(";") && !existingTo.endsWith(",") && existingTo.length() != 0){
							existingTo += ",";
						}
						toTo.setText(existingTo+addTo.trim());
					}
					Spannable text = toTo.getText(); 
					// Moves the cursor to the end of the To text.
					Selection.setSelection(text, text.length());
					
					if(results.getString("ADD_CC")!=null && results.getString("ADD_CC").trim().length()>0){
						AutoCompleteTextView toTo2 = (AutoCompleteTextView)findViewById(R.id.txtComposeCc);
						String existingTo2 = toTo2.getText().toString();
						if(!existingTo2.endsWith(";") && !existingTo2.endsWith(",") && existingTo2.length() != 0){
							existingTo2 += ",";
						}
						toTo2.setText(existingTo2+ results.getString("ADD_CC"));
						toTo2.setVisibility(View.VISIBLE);
						Spannable cctext = toTo2.getText(); 
						Selection.setSelection(cctext, cctext.length());
						
					}
					if(results.getString("ADD_BCC")!=null && results.getString("ADD_BCC").trim().length()>0){
						AutoCompleteTextView toTo2 = (AutoCompleteTextView)findViewById(R.id.txtComposeBcc);
						String existingTo2 = toTo2.getText().toString();
						if(!existingTo2.endsWith(";") && !existingTo2.endsWith(",") && existingTo2.length() != 0){
							existingTo2 += ",";
						}
						toTo2.setText(existingTo2+ results.getString("ADD_BCC"));
						toTo2.setVisibility(View.VISIBLE);
						Spannable bcctext = toTo2.getText(); 
						Selection.setSelection(bcctext, bcctext.length());
					}
					}
					break;
				case 2://quick message
					if(data!=null){
						Bundle results2 = data.getExtras();
						if(data!=null&&data.getExtras()!=null){
							// The view found here is the subject field, despite the variable name.
							EditText bodyField = (EditText) findViewById(R.id.txtComposeSubject);
							
							if(results2.getString("ADD_QUICKMSG_SUB")!=null){
								int startPosition=bodyField.getSelectionStart();
								int endPosition=bodyField.getSelectionEnd();
								String existToField=bodyField.getText().toString();
								// The selection can run backwards, so the ends are swapped first.
								// Example: selection 10..4 becomes 4..10; the quick text replaces
								// characters 4 to 9, and the cursor lands at 4 plus the inserted
								// length.
								if(endPosition<startPosition){
									int temp=startPosition;
									startPosition=endPosition;
									endPosition=temp;
								}
								String subToAdd=results2.getString("ADD_QUICKMSG_SUB");
								bodyField.setText(existToField.substring(0, startPosition)+subToAdd+existToField.substring(endPosition));
								bodyField.setSelection(startPosition+subToAdd.length());
								bodyField.requestFocus();
							}
							if(results2.getString("ADD_QUICKMSG_BODY")!=null){
								EditText bodyField2 = (EditText) findViewById(R.id.txtComposeMail);
								String existToField2=bodyField2.getText().toString();
								String subToAdd=results2.getString("ADD_QUICKMSG_BODY");
								int startPosition2=bodyField2.getSelectionStart();
								int endPosition2=bodyField2.getSelectionEnd();
								if(endPosition2<startPosition2){
									int temp=startPosition2;
									startPosition2=endPosition2;
									endPosition2=temp;
								}
								
								bodyField2.setText(existToField2.substring(0, startPosition2)+subToAdd+existToField2.substring(endPosition2));
								bodyField2.setSelection(startPosition2+subToAdd.length());
								bodyField2.requestFocus();
							}
						}
					}				
					break;
				case 3://attachment
					if(data!=null){
						Uri uri = data.getData();
						// Saved for saveAsDraft, which records it as the draft's source URI.
						attachmentUri=uri;
						if(uri!=null){
							attachFile(uri);
						}
					}
					
				// Case 3 has no break, so it continues into this case, which only breaks.
				case 9:
					break;
				default:
					finish();
				}
			}
		}catch(Exception e){
		}	
	}
	
	/**
     * Helper method to manage the dialogs we supply.
     */
    @Override 
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 picks priority, dialog 1 picks the send option, and dialog 2 warns about an
        // address.
        Dialog d = null;
		
        switch (id) {
            case 0: {
                d = new AlertDialog.Builder(this)
                    .setTitle(R.string.mail_priority)
                    .setSingleChoiceItems(R.array.priority, 1 , null)
                    .setPositiveButton(R.string.ok_button, new ComposeTypeChoiceListener(this))
                    .setNegativeButton(R.string.cancel_button, new DismissClickListener(this))
                    .create();
            } break;
            case 1: { 
            	int options=R.array.send_option_reply;
            	// Send options exist only for replies (0, 1) and forwards (2); for any other
            	// compose type no dialog is created.
            	switch(this.composeType){
            		case 0:
            		case 1:
  
            			options=R.array.send_option_reply;
            			break;
            		case 2:
            			options=R.array.send_option_forward;
            			break;
            		default:
            			return null;
            	}
                d = new AlertDialog.Builder(this)
                    .setTitle(R.string.mail_send_options)
                    .setSingleChoiceItems(options, 0, new ComposeDismissListener(this))
                    .setPositiveButton(R.string.set_button, new ComposeSendModeListener(this))
                    .setNegativeButton(R.string.cancel_button,null)
                    .create();
            } break;
            case 2: {
            	d = new AlertDialog.Builder(this)
                .setTitle(R.string.comp_mail)
                .setPositiveButton(R.string.ok_button, null)
                .setMessage(R.string.email_address_warning)
                .create();
            }
        }
        return d;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView: the cipher is set up here and released in onDestroy, and
		// the account row must be readable before the fields are filled.
		super.onCreate(savedInstanceState);
		
		EASSync.paused=false;
		
		setContentView(R.layout.compose_email);
		attachments = new ArrayList();
		appContext=this;
		application=getApplication();
		try{
			SyncSchedules.initCipher();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		
		
	    TextView tv = null;
	    
	    toRecipients=(AutoCompleteCommaSeparatedView)findViewById(R.id.txtComposeTo);
	    ccRecipients=(AutoCompleteCommaSeparatedView)findViewById(R.id.txtComposeCc);
	    bccRecipients=(AutoCompleteCommaSeparatedView)findViewById(R.id.txtComposeBcc);
		
		// Runs the load task with the shared context; the back key runs it again.
		new ComposeLoadTask(this).execute(appContext);
		tv = (TextView)findViewById(R.id.lblComposeMail);
        toField = toRecipients;
        toRecipients.setHint(R.string.mail_to);
        toRecipients.setSingleLine();
        toRecipients.setTag("ADD_TO");
        bodyField = (EditText) findViewById(R.id.txtComposeMail);
        bodyField.setHint(R.string.mail_body);
        
        subjectField = (EditText)findViewById(R.id.txtComposeSubject);
        subjectField.setHint(R.string.mail_subject);
        
        ccField = ccRecipients;
        ccRecipients.setHint(R.string.show_cc);
        ccRecipients.setTag("ADD_CC");
        ccRecipients.setSingleLine();
        
        
        bccField = bccRecipients;
        bccRecipients.setHint(R.string.show_bcc);
        bccRecipients.setSingleLine();
        bccRecipients.setTag("ADD_BCC");
        
        // One watcher serves all five input fields.
        TextWatcher watcher = new ComposeTextWatcher(this);
        toRecipients.addTextChangedListener(watcher);
        ccRecipients.addTextChangedListener(watcher);
        bccRecipients.addTextChangedListener(watcher);
        bodyField.addTextChangedListener(watcher);
        subjectField.addTextChangedListener(watcher);
        
        Button b = (Button) findViewById(R.id.btnComposeSend);
        Button saveDraft = (Button)findViewById(R.id.btnComposeSaveAsDraft);
        Button discard = (Button) findViewById(R.id.btnComposeDiscard);
        // Missing COMPOSE_TYPE means a new message (-1).
        composeType=(short) this.getIntent().getIntExtra("COMPOSE_TYPE", -1);
		String composeTypeLabel = "------------ composeType "+composeType;
        
		Bundle extras = this.getIntent().getExtras();
        try{
        localDbId=Integer.parseInt(extras.getString("LOCALDB_ID"));
        }catch(Exception e){
        	localDbId=-1;
        }
        String composeTypeLabel2 = " composeType @@@@@@@@@@@ "+composeType;
        // Copies the first account row into an AccountSettings object. There is no catch here, so
        // a missing column or an empty table ends onCreate with an exception, though the database
        // is always closed.
        AccountSettingsDb db = new AccountSettingsDb(this);
		try{		
			this.account=new AccountSettings(); 
			Cursor accountCur = db.queryAccount("DB_EAS_ACCOUNT");
			accountCur.moveToFirst();

			int serverNameColumn = accountCur.getColumnIndexOrThrow("SERVER_NAME");
			String server = accountCur.getString(serverNameColumn);
			account.setServerName(server);
			int sslColumn = accountCur.getColumnIndexOrThrow("SSL");
			int sslFlag = accountCur.getInt(sslColumn);
			account.setSsl(sslFlag);
			
			int usernameColumn = accountCur.getColumnIndexOrThrow("USERNAME");
			String username = accountCur.getString(usernameColumn);
			account.setUsername(username);
			
			int passwordColumn = accountCur.getColumnIndexOrThrow("PASSWORD");
			String password = accountCur.getString(passwordColumn);
			account.setPassword(password);
			
			int domainColumn = accountCur.getColumnIndexOrThrow("DOMAIN");
			String domain = accountCur.getString(domainColumn);
			account.setDomain(domain);
			
			int serverTypeColumn = accountCur.getColumnIndexOrThrow("SERVER_TYPE");
			String serverType = accountCur.getString(serverTypeColumn);
			account.setProtocolVersion(serverType);
		
			int policyColumn = accountCur.getColumnIndexOrThrow("POLICY");
			String policy = accountCur.getString(policyColumn);
			account.setPolicyKey(policy);
			
			int signatureColumn = accountCur.getColumnIndexOrThrow("SIGNATURE");
			String signature = accountCur.getString(signatureColumn);
			account.setSignature(signature);
			int emailColumn = accountCur.getColumnIndexOrThrow("EMAIL");
			String email = accountCur.getString(emailColumn);
			
			account.setEmail(email);
	        
			int ignoreSslColumn = accountCur.getColumnIndexOrThrow("IGNORE_SSL");
			int ignoreSslFlag = accountCur.getInt(ignoreSslColumn);
			account.setIgnoreSsl(ignoreSslFlag);
			
			int pinColumn = accountCur.getColumnIndexOrThrow("PIN");
			String pin = accountCur.getString(pinColumn);
			account.setPin(pin);
			
			int confirmPinColumn = accountCur.getColumnIndexOrThrow("CONFIRM_PIN");
			String confirmPin = accountCur.getString(confirmPinColumn);
			account.setConfirmPin(confirmPin);
	        
			int accountTypeColumn = accountCur.getColumnIndexOrThrow("ACCOUNT_TYPE");
			short accountType = accountCur.getShort(accountTypeColumn);
			account.setAccountType(accountType);
	        
			accountCur.close();
			
		}finally {
			db.close();
		}

        String galAddress;
        // Every type other than new (-1) and address-passed (3) needs a source mail; MAILID is an
        // index into the list for the current folder.
        if(composeType!=-1 && composeType!=3) {
        	
        	
        	String mailId = extras.getString("MAILID");
        	
        	// The source list depends on the folder being shown: search results, the server
        	// folder, or the current group's children. In each case a copy is taken, so edits
        	// don't reach the listed mail.
        	if(EmailExpList.currentFolder.equalsIgnoreCase("SEARCH_MAIL")){
        		String isFromSearch = " isFromSearch "+SearchMailList.mails[Integer.parseInt(mailId)].getFromSearch();
        		mailBean=EmailUtil.copyEmail(SearchMailList.mails[Integer.parseInt(mailId)]);
        		mailBean.setFromSearch(1);
        	} else if(EmailExpList.currentFolder.startsWith("tab_personal")){
        		
        		mailBean=EmailUtil.copyEmail((TaskData) EmailExpList.currentGroup.children.get(Integer.parseInt(mailId)));
        		if(localDbId!=-1)
        			mailBean.setChannel(""+localDbId);
        		// Stored importance 2 opens as high priority (1) and 0 as low (5), the reverse of
        		// the mapping in saveAsDraft.
        		if(mailBean.getImportance()==2)
        			priority=1;
        		if(mailBean.getImportance()==0)
        			priority=5;
        		
        		int size=mailBean.getAttachmentDetails().length();
        		
        	}else if(EmailExpList.currentFolder.equalsIgnoreCase("tab_server")) {
        		priority=3;	
        		mailBean=EmailUtil.copyEmail(ServerFolder.mails[Integer.parseInt(mailId)]);
        	} else if(EmailExpList.currentFolder.startsWith("tab_inbox")){
        		mailBean=EmailUtil.copyEmail((TaskData) EmailExpList.currentGroup.children.get(Integer.parseInt(mailId)));
        		priority=3;
        		int size=mailBean.getAttachmentDetails().length();
        	}else{
        		mailBean=EmailUtil.copyEmail((TaskData) EmailExpList.currentGroup.children.get(Integer.parseInt(mailId)));
        	}
        	
        	originalFrom = mailBean.getFrom();
        	
        	// Drafts being reopened (type 4) keep their addresses exactly as stored. The other
        	// types reduce To, From and Cc to bare addresses, but Bcc is left as it is.
        	if(composeType==4) {
        		mailBean.setTo(mailBean.getTo());
        		mailBean.setFrom(mailBean.getFrom());
        		mailBean.setCc(mailBean.getCc());
        		mailBean.setBcc(mailBean.getBcc());
        		
        	} else {
        		mailBean.setTo(this.extractAddresses(mailBean.getTo()));
        		mailBean.setFrom(this.extractAddresses(mailBean.getFrom()));
        		mailBean.setCc(this.extractAddresses(mailBean.getCc()));
        	}
            String sentDateTime="";
            
            // Search results carry a date string to parse; other folders format the stored
            // modified time.
            if(EmailExpList.currentFolder.equalsIgnoreCase("SEARCH_MAIL")) {
            	if(mailBean.getDateString().trim().length()>0)
            		sentDateTime = EasTimeZoneHelper.getInstance(getApplication()).formatParsedDateTime(mailBean.getDateString());
            } else {    
               	sentDateTime = EasTimeZoneHelper.getInstance(getApplication()).formatHttpDate(mailBean.getModifiedTime(), true);
            }
        	
        	quotedHeader = "\n\n-----Original Message-----\nFrom: "+mailBean.getFrom()+"\nTo: "+mailBean.getTo();
        	
        	if (mailBean.getCc().trim().length() > 0 ) {
        		quotedHeader += "\nCc: "+mailBean.getCc();
        	}
        	quotedHeader += "\nSubject: "+mailBean.getSubject();
        	if (sentDateTime.length() > 0 ) {
        		quotedHeader += "\nDate: " + sentDateTime;
        	}
        	
        	// Replies and forwards save the new header and the send type on the copy; types 4 and
        	// 5 read back the header stored with the draft.
        	if (composeType >= 0 && composeType < 3) {
        		mailBean.setQuotedText(quotedHeader);
        		mailBean.setTypeOfSend(composeType);
        	} else {
        		quotedHeader = mailBean.getQuotedText();
        	}
        	galAddress = "";
        } else if(composeType==3){
        	
        	// Compose type 3 takes its To address from the GAL_ADDRESS extra.
        	galAddress=extras.getString("GAL_ADDRESS");
            
        }else{
        	galAddress = "";
        }
        
        // Strip non-ASCII characters from the body
        try {
			// When no source mail was loaded (types -1 and 3), this call throws and the catch
			// leaves everything as it was.
			if (mailBean.getBody().length() > 0) {
				mailBean.setBody(stripNonAscii(mailBean.getBody()));
			}
		} catch (Exception e) {
		}
        
        /* Set properties from the bundle. */
		switch (composeType) {

		case -1: {
	
	        // Focus goes to the first empty field in To, subject, body order, and the signature is
	        // set after that.
	        bodyField.setText("");

	        if (toRecipients.length() == 0) {
	        	toRecipients.requestFocus();
	        } else if (subjectField.length() == 0) {
	        	subjectField.requestFocus();
	        } else {
	        	bodyField.requestFocus();
	        	
	        	int len = bodyField.length();
	        	bodyField.setSelection(len,len);
	        }
        
            if ( this.account.getSignature() != null && this.account.getSignature().length() > 0 ) {
                // The signature follows two blank lines, so the cursor starts above it.
                bodyField.setText("\n\n"+this.account.getSignature());
            }
            
        	// A new message doesn't count as needing a save until the text watcher reports a
        	// change.
        	this.draftNeedsSaving = false;

		break;
		}
		
		case 0: {
			command="SmartReply";
			// The reply goes to the original sender, already reduced to a bare address.
			toRecipients.setText(mailBean.getFrom());
	        
	        String subject = mailBean.getSubject();

	        // The prefix test ignores case, so "Re: hi" is kept as it is and "hi" becomes "RE:
	        // hi".
	        if ( subject != null && subject.toLowerCase().startsWith("re:") ) {
	            subjectField.setText(subject);
	        } else {
	            subjectField.setText("RE: " + subject);
	        }
	        
	        tv.setText(replyLabel);

	        bodyField.setText("");

	        bodyField.requestFocus();
            	int len = bodyField.length();
            	bodyField.setSelection(len,len);
            
            if ( this.account.getSignature() != null && this.account.getSignature().length() > 0 ) {
                bodyField.setText("\n\n"+this.account.getSignature());
            }
			
			break;
		}
		case 1: {
			command="SmartReply";
	        
	        // Builds the reply-all To list from the original To, dropping the account's own
	        // address and entries already present, and then adds the original sender if missing.
	        // The duplicate test is a substring search on the joined list.
	        String toList = "";
	        String[] list = mailBean.getTo().split("[,;]");
	        for (int i = 0; i < list.length; i++)  {
	        	if (!list[i].equalsIgnoreCase(this.account.getEmail()) &&  toList.indexOf(list[i]) ==  -1 ) {
	        		String tempTo = toList.length() == 0 ? "" :  (toList + ",");
	        		toList = tempTo + list[i];
	        	}
	        }
	        if (toList.indexOf(mailBean.getFrom()) == -1) {
	        	String tempTo2 = toList.length() == 0 ? "" : (toList + ",");
	        	toList = tempTo2  + mailBean.getFrom();
	        }
	        
	        toRecipients.setText(toList);

	        
	        bodyField.setText("");

	        	bodyField.requestFocus();
            	int len = bodyField.length();
            	bodyField.setSelection(len,len);
            
            if ( this.account.getSignature() != null && this.account.getSignature().length() > 0 ) {
                bodyField.setText("\n\n"+this.account.getSignature());
            }
            
	        
	        String subject = mailBean.getSubject();

	        if ( subject != null && subject.toLowerCase().startsWith("re:") ) {
	            subjectField.setText(subject);
	        } else {
	            subjectField.setText("RE: " + subject);
	        }

	        // Cc keeps the original Cc entries that are not already in the new Cc or the To list,
	        // and it is shown only when the original had Cc.
	        if (mailBean.getCc().length() > 0) {
	        	String[] ccArray = mailBean.getCc().split("[,;]");
		        String newCc = "";
		        for (int i = 0; i < ccArray.length; i++) {
		        	if (newCc.indexOf(ccArray[i]) == -1 && toList.indexOf(ccArray[i]) == -1) {
		        		String tempCc = newCc.length() == 0 ? "" : (newCc + ",");
		        		newCc = tempCc + ccArray[i];
		        	}
		        }
		        ccRecipients.setText(newCc);
		        ccRecipients.setVisibility(View.VISIBLE);
	        }
	        
	        tv.setText(replyAllLabel);
	        
			break;
		}
		case 2: {
			command="SmartForward";
			bodyField.setText("");
			
            if ( this.account.getSignature() != null && this.account.getSignature().length() > 0 ) {
                bodyField.setText("\n\n"+this.account.getSignature());
            }
                        
	        String subject = mailBean.getSubject();

	        // "FW:" and "FWD:" prefixes, in any case, are kept; any other subject gets "FW: " in
	        // front.
	        if ( subject != null && ( subject.toLowerCase().startsWith("fw:") || subject.toLowerCase().startsWith("fwd:") )) {
	            subjectField.setText(subject);
	        } else {
	            subjectField.setText("FW: " + subject);
	        }
	        
		    tv.setText(forwardLabel);
		    break;
		}
		case 3: {
			bodyField.setText("");
			
            if ( this.account.getSignature() != null && this.account.getSignature().length() > 0 ) {
                bodyField.setText("\n\n"+this.account.getSignature());
                bodyField.requestFocus();
                // Moves the cursor to the top of the body, above the signature, only when a
                // signature exists.
                bodyField.setSelection(0, 0);
            }
                
		    subjectField.setText("");
		    toRecipients.setText(galAddress);
		    subjectField.requestFocus();
		    break;
		}
		case 4:
			// Picks the command from the send type stored with the draft. Protocol "2.5" sends
			// forwards as SmartReply, and saveAsDraft adds the quoted original to the body for
			// that case.
			try {
				String strm = "mailBean.getTypeOfSend()" + mailBean.getTypeOfSend();
				
				switch (mailBean.getTypeOfSend()) {
				case 0:
				case 1:
					command = "SmartReply";
					break;
				case 2:
					if (this.account.getProtocolVersion().equals("2.5")) command = "SmartReply";
					else command = "SmartForward";
					break;
				}
				String strr = "command " + command;
				}
			catch (Exception e) {e.printStackTrace();}
		// Case 4 has no break, so it also restores every field here after choosing its command.
		case 5:
			toRecipients.setText(mailBean.getTo());
			int toLength = toRecipients.length();
			// Cc and Bcc are shown only when the stored values are non-empty.
			if (mailBean.getCc() != null && mailBean.getCc().length() > 0) ccRecipients.setVisibility(View.VISIBLE);
			if (mailBean.getBcc() != null && mailBean.getBcc().length() > 0) bccRecipients.setVisibility(View.VISIBLE);
			
			ccRecipients.setText(mailBean.getCc());
		    bccRecipients.setText(mailBean.getBcc());
			
			
			subjectField.setText(mailBean.getSubject());
			bodyField.setText(mailBean.getBody());
			
			// toLength was read before Cc, Bcc, subject and body were filled, and it picks the
			// first empty field to focus.
			if (toLength == 0) {
				toRecipients.requestFocus();
			} else if (subjectField.length() == 0) {
				subjectField.requestFocus();
			} else {
				bodyField.requestFocus();
		    	int len2 = bodyField.length();
		    	bodyField.setSelection(len2,len2);
			}
			this.draftNeedsSaving = false;
			break;
		default:
			break;
		  }

        // To is always shown; Cc and Bcc keep whatever visibility the compose type gave them.
        toRecipients.setVisibility(View.VISIBLE);
        /* Set click listeners on the buttons. */
        b.setOnClickListener(new ComposeSendClickListener(this));
        saveDraft.setOnClickListener(new ComposeSaveClickListener(this));
        discard.setOnClickListener(new ComposeActionListener(this));
	}
	
	@Override
    protected void onDestroy() {
        // SyncSchedules.isLocked is cleared only when the last pause was not part of finishing.
        if (!finishing) {
        	SyncSchedules.isLocked = false;
        }
        // The receiver can already be unregistered by the back key or a device wipe, so a failure
        // here is ignored.
        try {unregisterReceiver(screenReceiver);}catch(Exception e){
        }

        getIntent().putExtra("SLIDED",true);
        
        // Pairs with initCipher in onCreate; an error is only printed.
        try{SyncSchedules.releaseCipher();}catch(Exception e){
        	e.printStackTrace();
        }
        
        
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Unregisters the screen receiver, puts the original From back on mailBean because
			// extractAddresses rewrote it, and reruns the load task. The event then goes to the
			// default handling.
			this.backPressed=true;
			try {unregisterReceiver(screenReceiver);
				if (originalFrom != null && mailBean != null) {
					mailBean.setFrom(originalFrom);
				}
			}catch(Exception e){
			}
			new ComposeLoadTask(this).execute(appContext);
			
		}
		return super.onKeyDown(keyCode, event);		
	}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    Intent intent;

		   // Item ids match those added in onPrepareOptionsMenu: 2 quick message, 4 Cc toggle, 5
		   // priority, 6 attach, 7 send option, 8 directory search, 9 Bcc toggle, 10 OWA search.
		   switch (item.getItemId()) {
		    	case 2:
		    		intent = new Intent(this, QuickMessagesView.class);
		    		intent.putExtra("ACTION", 1);
		    		// ACTION_FOCUS tells the quick message screen whether the subject (0) or the
		    		// body (1) has focus; with neither focused it isn't sent.
		    		if(subjectField.isFocused()){
		    			intent.putExtra("ACTION_FOCUS", 0);
		    		}else if(bodyField.isFocused()){
		    			intent.putExtra("ACTION_FOCUS", 1);
		    		}
		    		
		    		startActivityForResult(intent, 2);

		    		return true;
		    	case 4: {
		    		EditText ccField = (EditText)findViewById(R.id.txtComposeCc);

		    		if (ccField.getVisibility() == View.VISIBLE) {
		    			ccField.setVisibility(View.GONE);
		    	
		    		} else {
		    			ccField.setVisibility(View.VISIBLE);
		    			ccField.requestFocus();
		    		}
		    		
		    		return true;

		    	}
		    	case 5:
		    		// Dialog 0 is filled by onPrepareDialog each time it is shown, so it reflects
		    		// the current priority.
		    		this.showDialog(0);
			    	this.setResult(RESULT_OK);
		    		return true;
		    	case 6: {
		    		short accountType = this.account.getAccountType();
					// Account types 14 and 16 can't attach files, so this item does nothing for
					// them.
					if(accountType !=14 && accountType!=16){
		    		Intent addAttach = new Intent(Intent.ACTION_GET_CONTENT);
		    		addAttach.addCategory(Intent.CATEGORY_OPENABLE);
		    		addAttach.setType(mimeTypes[0]);
		            // Request code 3 returns the picked URI to attachFile.
		            startActivityForResult(Intent.createChooser(addAttach,null), 3);
					}
		    		return true;
		    		
		        }
		    	case 7: {
		    		this.showDialog(1);
			    	this.setResult(RESULT_OK);
					
					return true;
				}
		    	case 8: {
	                Intent intent3 = new Intent(appContext, SearchGAL.class);
	                intent3.putExtra("ACTION", "compose_email");
	                
	                // The focused recipient field decides which key the search returns (ADD_TO,
	                // ADD_CC or ADD_BCC); with none focused, To gets focus and receives the
	                // result.
	                String tag = "ADD_TO";
	                String focusDiag= "FOCUS::"+toField.isFocused()+" CC:"+ccField.isFocused()+" BCC:"+bccField.isFocused() ;
	                if(ccField.isFocused()){
	                	tag = "ADD_CC";
	                }else if(bccField.isFocused()){
	                	tag = "ADD_BCC";	
	                } else {
	                	toField.requestFocus();
	                }
	               	intent3.putExtra("ACTION_SPECIFIC", tag);
	                startActivityForResult(intent3, 0);
	                return true;
		    	}
		    	case 9: 
		    	{
		    		EditText bccField = (EditText)findViewById(R.id.txtComposeBcc);

		    		if (bccField.getVisibility() == View.VISIBLE) {
		    			bccField.setVisibility(View.GONE);
		    		
		    		} else {
		    			bccField.setVisibility(View.VISIBLE);
		    			bccField.requestFocus();
		    		}

		    		return true;
		    	}
		    	case 10: {
	                Intent intent4 = new Intent(appContext, SearchGAL.class);
	                intent4.putExtra("CLASS", "OWA");
	                intent4.putExtra("ACTION", "compose_email");
	                
	                String tag = "ADD_TO";
	                if(ccField.isFocused()){
	                	tag = "ADD_CC";
	                }else if(bccField.isFocused()){
	                	tag = "ADD_BCC";
	                } else {
	                	toField.requestFocus();
	                }
	                
					intent4.putExtra("ACTION_SPECIFIC", tag);
	                startActivityForResult(intent4, 0);
		            
		            return true;
		    	}
		    	default: {
		    		// Unknown ids are passed to the context item handler of the base class.
		    		return super.onContextItemSelected(item);
		    	}
		    }
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			// The menu is rebuilt each time it opens, so the Cc and Bcc labels match the current
			// visibility.
			menu.clear();
		    String labelCC;
		    String labelBCC;
			EditText ccField = (EditText)findViewById(R.id.txtComposeCc);
			EditText bccField = (EditText)findViewById(R.id.txtComposeBcc);

	        if (ccField.getVisibility() == View.VISIBLE) {
		    	labelCC = getString(R.string.mail_hide_cc);
		    } else {
		    	labelCC = getString(R.string.mail_add_cc);
		    }
	        
	        if (bccField.getVisibility() == View.VISIBLE) {
		    	labelBCC = getString(R.string.mail_hide_bcc);
		    } else {
		    	labelBCC = getString(R.string.mail_add_bcc);
		    }
			
			short accountType = this.account.getAccountType();
			// All three compose type groups build the same items. Account types 14 and 16 get
			// directory search, Cc, Bcc, priority, quick message and OWA search. Other types get
			// quick message, Cc, Bcc, priority, attachments, directory search (except types 15 and
			// 17) and OWA search. OWA search is left out whenever the protocol is "2.5".
			switch(composeType){
			case -1://new
				if (accountType == 14 || accountType == 16) {
					menu.add(0,8,0,R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
				} else {
					menu.add(0,2,0,R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
				}
				menu.add(0,4,0,labelCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0,9,0,labelBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0,5,0,R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
				if ((accountType != 14) && (accountType != 16)) {
					menu.add(0,6,0,R.string.mail_attachments).setIcon(R.drawable.ic_menu_attachments);
					if (accountType != 17 && accountType != 15) {
						menu.add(0,8,0,R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
					}
					if(!account.getProtocolVersion().equals("2.5")) menu.add(0,10,0,"Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
				if (accountType == 14 || accountType == 16) {
					menu.add(0,2,0,R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
					if(!account.getProtocolVersion().equals("2.5")) menu.add(0,10,0,"Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
					break;
			case 0://reply
			case 1://reply all
			case 2://forward

				if (accountType == 14 || accountType == 16) {
					menu.add(0,8,0,R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
				} else {
					menu.add(0,2,0,R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
				}
				menu.add(0,4,0,labelCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0,9,0,labelBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0,5,0,R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
				if (accountType != 14 && accountType != 16) {
					menu.add(0,6,0,R.string.mail_attachments).setIcon(R.drawable.ic_menu_attachments);
					if (accountType != 17 && accountType != 15) {
						menu.add(0,8,0,R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
					}
					if(!account.getProtocolVersion().equals("2.5")) menu.add(0,10,0,"Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
				if (accountType == 14 || accountType == 16) {
					menu.add(0,2,0,R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
					if(!account.getProtocolVersion().equals("2.5")) menu.add(0,10,0,"Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
					break;
				case 3://from the directory view
				case 4:
				case 5:
					if (accountType == 14 || accountType == 16) {
						menu.add(0,8,0,R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
					} else {
						menu.add(0,2,0,R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
					}
					menu.add(0,4,0,labelCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
					menu.add(0,9,0,labelBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
					menu.add(0,5,0,R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
					if (accountType != 14 && accountType != 16) {
						menu.add(0,6,0,R.string.mail_attachments).setIcon(R.drawable.ic_menu_attachments);
						if (accountType != 17 && accountType != 15) {
							menu.add(0,8,0,R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
						}
						if(!account.getProtocolVersion().equals("2.5")) menu.add(0,10,0,"Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
					}
					if (accountType == 14 || accountType == 16) {
						menu.add(0,2,0,R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
						if(!account.getProtocolVersion().equals("2.5")) menu.add(0,10,0,"Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
					}
						break;

					}

					return true;
				}

@Override
protected void onPause() {
	super.onPause();
	// Recorded here because onDestroy needs to know whether this pause was part of finishing.
	this.finishing=isFinishing();
	// The paused flag and the time stamp let onResume decide whether the inactivity timeout has
	// passed.
	EASSync.paused=true;
	Calendar date=  Calendar.getInstance(); 
	date.setTime(date.getTime());
	this.pausedTimeMillis=date.getTimeInMillis();
}

@Override
protected void onPrepareDialog(final int id, final Dialog d) {
    super.onPrepareDialog(id, d);

    switch(id) {
        case 0: {
            AlertDialog dialog = (AlertDialog)d;

            ListView lv = dialog.getListView();

            String loggerString=" mPriority "+priority;

			boolean[] checkeds = new boolean[4];
			int defaultListIdSelected=2;
            // Maps priority to the list position: 1 to item 0 (high), 5 to item 2 (low), and any
            // other value to item 1.
            if(priority==5) { //low
				defaultListIdSelected=2;
				checkeds[2] = true;
            } else	if(priority==1) { //high
				defaultListIdSelected=0;
				checkeds[0] = true;
            } else {
				defaultListIdSelected=1;
				checkeds[1] = true;
			}

            // In a single-choice list, checking an item unchecks the one checked before, so the
            // last setItemChecked call decides the shown choice.
            for(int i=0,im=lv.getCount();i<im;i++) {
                lv.setItemChecked(i, checkeds[i]);
            } 
            {
		lv.setItemChecked(3, false);
		lv.setItemChecked(defaultListIdSelected, true);
            }
		break;		

        }

	case 1: {
	    boolean[] checks = new boolean[2+1];
	
		int defaultSendOption=0;
		ListView lv =((AlertDialog) d).getListView();
		lv.setClickable(true);
		// Send option 1 selects item 1; 0 and every other value select item 0.
		if(this.sendOption==0) {
			defaultSendOption=0; 
			checks[0] = true;
		} else if(this.sendOption==1) {
			defaultSendOption=1; 
			checks[1] = true;
		} else {
			defaultSendOption=0; 
			checks[0] = true;
		}  

		for(int i=0;i<lv.getCount();i++) {			
			lv.setItemChecked(i, checks[i]);
		} 
		// Item 2 is checked first and then replaced by the default, so the default is what shows.
		lv.setItemChecked(2, true);
		lv.setItemChecked(defaultSendOption, true);
	
	    break;		
	}
	}


}
	

@Override
protected void onResume() {
	super.onResume();
	
		IntentFilter screenStateFilter;
		// One receiver instance is registered for both the screen-on and the screen-off filter.
		screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenStateFilter);
        screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF); 
        registerReceiver(screenReceiver, screenStateFilter);
		// Runs the PIN check only after a pause that was not ended by a result from this
		// activity's own child screens, since onActivityResult clears the flag before onResume.
		if(EASSync.paused) {
			EASSync.paused=false;
			AccountSettingsDb db = new AccountSettingsDb(this);
			try{
			Cursor accountCur = db.queryAccount("DB_EAS_ACCOUNT");
			accountCur.moveToFirst();
			int lastLoginColumn = accountCur.getColumnIndexOrThrow("LAST_LOGIN");
			String lastLogin = accountCur.getString(lastLoginColumn);
			
			int rememberPinColumn = accountCur.getColumnIndexOrThrow("REMEMBER_PIN");
			int rememberPin = accountCur.getInt(rememberPinColumn);
			
			int inactiveTimeColumn = accountCur.getColumnIndexOrThrow("INACTIVE_TIME");
			int inactiveTime = accountCur.getInt(inactiveTimeColumn);
			
			int serverTypeColumn = accountCur.getColumnIndexOrThrow("SERVER_TYPE");
			String serverType = accountCur.getString(serverTypeColumn);
			
			// Timeout in milliseconds. A positive INACTIVE_TIME is in minutes on protocol "2.5"
			// and in seconds otherwise: 5 gives 300000 or 5000. With no positive INACTIVE_TIME,
			// REMEMBER_PIN 1, 3 or 5 gives that many minutes, so 3 gives 180000. Any other case
			// gives 0. The product is computed in int before it is widened to long.
			long inactiveTimeMillis = 0;
			if (inactiveTime > 0) {
				if (serverType.equals("2.5")) inactiveTimeMillis = inactiveTime * 1000 * 60;
				else inactiveTimeMillis = inactiveTime * 1000;
			} else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
				inactiveTimeMillis = rememberPin * 1000 * 60;
			}
			accountCur.close();
			Calendar date=  Calendar.getInstance(); 
			long currentTimeInMillis = date.getTimeInMillis();
			// Milliseconds since the last onPause.
			currentTimeInMillis = currentTimeInMillis - this.pausedTimeMillis;
			if (pinCheckPending) {
				pinCheckPending = false;
				if ((inactiveTime > 0 && currentTimeInMillis >= inactiveTimeMillis) ||
					(inactiveTime == -1 && currentTimeInMillis >= inactiveTimeMillis && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))
					) {
					EASSync.pinRequired = true;
					if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
					EASSync.lockState = 1;
					Intent myIntent = new Intent(this, PausePinEntry.class);
					startActivityForResult( myIntent, 25);
				}
			} else {
				// PIN entry is required when REMEMBER_PIN is 0; when it is 24 and LAST_LOGIN
				// doesn't equal today's day of the month, as in "17"; or when it is 1, 3 or 5 and
				// the timeout has passed. The PIN screen is started with request code 25, and a
				// device wipe threshold of -1 becomes 3.
				if (rememberPin == 0 || (rememberPin == 24 && !lastLogin.equals(String.valueOf(date.get(Calendar.DAY_OF_MONTH)))) || (currentTimeInMillis >= inactiveTimeMillis && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
					EASSync.pinRequired = true;
				    if (EASSync.deviceWipeThreshold == -1) EASSync.deviceWipeThreshold = 3;
					EASSync.lockState = 1;
					Intent myIntent = new Intent(this, PausePinEntry.class);
					startActivityForResult( myIntent, 25);
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally {
				db.close();
			}
		}

}

	
}
