/*
 * Shows the results of a mail search: the static mails array is turned into a list of header rows,
 * with a bold title above the list naming the query, and a banner ad is added when
 * SyncSchedules.dirty is set. Selecting a row opens it in ReadMail, while the options menu and the
 * row context menu launch ComposeEmail as reply, reply-all, forward or a new message. Lifecycle
 * callbacks share the static EASSync.paused flag and lastPauseTime, so that on return from a pause
 * onResume can read the account's lock settings and start PausePinEntry once the timeout has
 * passed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlLayout.AdWhirlInterface;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements AdWhirlInterface only so the ad layout has a callback target; its one callback does
 * nothing.
 */
public class SearchMailList extends Activity implements AdWhirlInterface {
	
	private Context context;
	
	/**
	 * Option and context ids reuse the values 1 to 4, which is safe because each set is matched
	 * only in its own menu handler.
	 */
	private final int optionReply= 1;	
	private final int optionReplyAll= 2;
	private final int optionForward= 3;
	private final int optionCompose= 4;
	
	private final int contextReply= 1;	
	private final int contextReplyAll= 2;
	private final int contextForward= 3;
	private final int contextCompose= 4;
	
	/**
	 * Same value as the forward request code, so results from compose and forward carry the same
	 * code.
	 */
	private final int composeRequestCode=4;

	/**
	 * Stays -1 until a context menu or a selected row supplies a view id; openSelectedMail sends
	 * whatever value it holds at that moment.
	 */
	int selectedMailId = -1;
	
	MailHeaderAdapter adapter;
	
	ListView listView;
		
	/**
	 * Must be assigned before this activity is created, because loadMailHeaders reads its length;
	 * null entries are allowed and skipped.
	 */
	public static TaskData[] mails = null;

	/**
	 * Registered for screen on and off in each onResume; every unregister call is wrapped in try
	 * because it may run more than once.
	 */
	private BroadcastReceiver screenReceiver = new MailListReceiver(this) ;
	
	/**
	 * Captured in onPause so that onDestroy can tell a user finish from a system teardown.
	 */
	private boolean finishing;
	private long lastPauseTime = 0;
	
	/**
	 * Chooses which rule onResume uses to decide on the PIN prompt, and is cleared each time it is
	 * consumed there.
	 */
	boolean pinCheckPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		EASSync.paused=false;
		context = this;
		
		EmailExpList.currentFolder="SEARCH_MAIL";
				
		setContentView(R.layout.maillist);
		
		if( SyncSchedules.dirty ) {
			LinearLayout adLayout = (LinearLayout)findViewById(R.id.lnradwhirl);
			int widthPixels = getResources().getDisplayMetrics().widthPixels;			
			String widthMessage = " widthPixels in" + widthPixels;
			// Width is clamped to at least 320 pixels and then scaled by density, e.g. 320 at
			// density 1.5 gives a 480 maximum width and a 60 * 1.5 = 90 maximum height.
			if (widthPixels < 320)
				widthPixels = 320;
			float density = getResources().getDisplayMetrics().density;
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
			adWhirlLayout.setAdWhirlInterface(this);
			adWhirlLayout.setMaxWidth((int)(widthPixels * density));
			adWhirlLayout.setMaxHeight((int)(60 * density));
			adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			adLayout.addView(adWhirlLayout);
		}
		
		String searchQry = "";
		if( getIntent().getStringExtra("SQUERY") != null )
			searchQry = getIntent().getStringExtra("SQUERY");
		
		// An empty query adds no suffix; query abc adds the label_for string followed by 'abc'.
		String queryLabel = searchQry.length() == 0 ? "" : getString(R.string.label_for)+"'" + searchQry+"'";
		
		RelativeLayout mainLayout = (RelativeLayout)findViewById( R.id.listMail );
		
		TextView textView1 = new TextView( this );
		textView1.setText( getString(R.string.search_results_label) +  queryLabel );
		// Fixed id so that the list's BELOW rule can anchor to this title.
		textView1.setId( 10000 );
		textView1.setTextColor( Color.WHITE );
		textView1.setBackgroundColor( Color.BLACK );
		textView1.setTextSize(18);
		textView1.setGravity(Gravity.CENTER_HORIZONTAL);
		textView1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(
    		RelativeLayout.LayoutParams.FILL_PARENT,
    		RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		relativeParams1.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		relativeParams1.addRule( RelativeLayout.CENTER_HORIZONTAL );
		mainLayout.addView( textView1, relativeParams1 );

		
		listView = (ListView)findViewById( R.id.listInbox );
		
		RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams)listView.getLayoutParams();

	    relativeParams2.addRule( RelativeLayout.BELOW, 10000 );
	    relativeParams2.topMargin = 15;
	    // Detaching and re-adding the list with its changed params places it below the title with
	    // a 15 pixel gap.
	    mainLayout.removeView( listView );
	    mainLayout.addView( listView, relativeParams2 );
	      
		listView.requestLayout();
		listView.setCacheColorHint( Color.TRANSPARENT );
		listView.setBackgroundColor(Color.LTGRAY);
		mainLayout.requestLayout();
	
		// Runs last, after listView has been positioned, because the handler message it sends
		// fills the list.
		loadMailHeaders();
						
	}
	

	/**
	 * Receives the empty message 0 that loadMailHeaders sends once the adapter holds every header.
	 */
	Handler handler = new ListInitHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning child clears the paused flag; when a device wipe is pending the screen is
		// closed, and errors are ignored, such as unregistering a receiver twice.
		try {
			EASSync.paused = false;
			if( PolicyManager.deviceWipePending ) {
				unregisterReceiver( screenReceiver );
				finish();
			}
		} catch (Exception e) {
		}
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String c="CREATE CONTEXT MENU:"+selectedMailId;
		Intent intent;
		Bundle bundle;
		// Reply, reply-all and forward send COMPOSE_TYPE 0, 1 and 2 with request codes 2, 3 and 4;
		// compose sends no mail id. Unknown ids are still reported as handled.
		switch (item.getItemId()) {			
		case contextReply:
			intent = new Intent(context, ComposeEmail.class);
			bundle = new Bundle();
			bundle.putString("MAILID", ""+selectedMailId);
			bundle.putInt("COMPOSE_TYPE", 0);
			bundle.putString("MAILID", selectedMailId+"");
			intent.putExtras(bundle);
			startActivityForResult(intent,2);
			return true;
		case contextReplyAll:		
			 intent = new Intent(context, ComposeEmail.class);
	         bundle = new Bundle();
			bundle.putInt("COMPOSE_TYPE", 1);
			bundle.putString("MAILID", selectedMailId+"");
			intent.putExtras(bundle);
			startActivityForResult(intent,3);
			return true;
		case contextForward:		
			 intent = new Intent(context, ComposeEmail.class);
	         bundle = new Bundle();
			bundle.putInt("COMPOSE_TYPE", 2);
			bundle.putString("MAILID", selectedMailId+"");
			intent.putExtras(bundle);			
			startActivityForResult(intent,4);
			return true;
		case contextCompose:		
			intent = new Intent( this, ComposeEmail.class );
			startActivityForResult(intent,composeRequestCode);
	        return true;
		default:		
			return true;
		}
	}
		
	@Override
	public void onCreateContextMenu ( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		// The pressed row's view id is kept as the mail id for the chosen action.
		this.selectedMailId=((AdapterView.AdapterContextMenuInfo)menuInfo).targetView.getId();
		menu.clear();
		menu.clearHeader();
		menu.add( 0, contextReply, 0, R.string.menu_reply );
		menu.add( 0, contextReplyAll, 0, R.string.meu_reply_all );
		menu.add( 0, contextForward, 0, R.string.menu_forward );
		menu.add( 0, contextCompose, 0, R.string.comp_mail );
			}
	
	@Override
	protected void onDestroy() {
		
		// Only when the system destroys the activity without a finish is SyncSchedules.isLocked
		// reset.
		if( !finishing ) {
			SyncSchedules.isLocked = false;
		}
		try {
			unregisterReceiver( screenReceiver );
		} catch (Exception e) {
		}
		super.onDestroy();
		listView = null;
		screenReceiver = null;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		
		listView = (ListView)findViewById(R.id.listInbox);
		// Negative when no row has focus, which makes reply, reply-all and forward show an alert
		// instead of composing.
		long selectedMail = listView.getSelectedItemId();
		
		String logMessage = " onOptionsItemSelected :" + selectedMail;
		
		switch (item.getItemId()) {		
		case optionReply:
			if (selectedMail < 0) {
				EmailUtil.showAlert(this, getString(R.string.menu_reply), getString(R.string.select_one_mail));
				return true;
			}
			
			Intent intent = new Intent(this, ComposeEmail.class);
			Bundle bundle = new Bundle(); 
			bundle.putInt("COMPOSE_TYPE", 0);
			bundle.putString("MAILID", selectedMail+"");
			intent.putExtras(bundle);
			startActivityForResult(intent,2);
			return true;
		case optionReplyAll:
			if (selectedMail < 0) {
				EmailUtil.showAlert(this, getString(R.string.meu_reply_all), getString(R.string.select_one_mail));
				return true;
			}
			
			  intent = new Intent(this, ComposeEmail.class);
	          bundle = new Bundle();
			bundle.putInt("COMPOSE_TYPE", 1);
			bundle.putString("MAILID", selectedMail+"");
			intent.putExtras(bundle);
			startActivityForResult(intent,3);
			return true;
		case optionForward:
			if (selectedMail < 0) {
				EmailUtil.showAlert(this, getString(R.string.menu_forward), getString(R.string.select_one_mail));
				return true;
			}
			
		    intent = new Intent(this, ComposeEmail.class);
		     bundle = new Bundle();
			bundle.putInt("COMPOSE_TYPE", 2);
			bundle.putString("MAILID", selectedMail+"");
			intent.putExtras(bundle);
			startActivityForResult(intent,4);
			return true;
		// Compose has no return of its own, so after starting it control reaches the final return.
		case optionCompose:		
			intent = new Intent(this, ComposeEmail.class);
			startActivityForResult(intent,composeRequestCode);
		}
		return super.onContextItemSelected(item);
	}

	public boolean onPrepareOptionsMenu ( Menu menu ){ 
		menu.clear();
		
		// Returning false with an empty result list keeps the menu from showing at all.
		if( adapter.getCount() == 0 ) {
			return false;
		}
		
		if( listView != null )
		listView = null;
		
		listView = (ListView)findViewById(R.id.listInbox);
		
		// Reply items appear only while a row has focus; compose is always offered.
		if( listView.getSelectedItemId() > -1 ) {
			menu.add( 0, optionReply, 0, R.string.menu_reply ).setIcon( R.drawable.ic_menu_reply );
			menu.add( 0, optionReplyAll, 0, R.string.meu_reply_all ).setIcon( R.drawable.ic_menu_replyall );
			menu.add( 0, optionForward, 0, R.string.menu_forward ).setIcon( R.drawable.ic_menu_forward );
		}
		
		menu.add( 0, optionCompose, 0, R.string.comp_mail ).setIcon( R.drawable.ic_menu_compose );
		
		return true;
	}
	
	@Override
	protected void onResume() {
	    
		super.onResume();
        
	    // Two registrations of one receiver, one per screen action.
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);

        registerReceiver( screenReceiver, filter );

        filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        registerReceiver( screenReceiver, filter );

		// The PIN check runs only when onPause set paused, and clears it first so that a second
		// resume does not repeat the check.
		if( EASSync.paused ) {
			
			EASSync.paused = false;
		
			AccountSettingsDb	accountSettingsDb = new AccountSettingsDb(this);
			
			try {	
				
				Cursor acctCursor = accountSettingsDb.queryAccount("DB_EAS_ACCOUNT");
				acctCursor.moveToFirst(); 
				
				String lastLogin = acctCursor.getString(acctCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				
				int rememberPin = acctCursor.getInt(acctCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = acctCursor.getInt(acctCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				
				String serverType = acctCursor.getString(acctCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				long timeoutInMillis = 0;
				
				// With inactiveTime 5 the timeout is 300000 ms on server type 2.5 and 5000 ms
				// otherwise; with inactiveTime 0 and rememberPin 3 it is 180000 ms. Other
				// rememberPin values leave it at 0.
				if( inactiveTime > 0 ) {
					if( serverType.equals("2.5") ) {
						timeoutInMillis = inactiveTime * 60 * 1000;
					}
					else {
						timeoutInMillis = inactiveTime * 1000;
					}
				}
				else if( rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) {
					timeoutInMillis = rememberPin * 60 * 1000;
				}
				
				acctCursor.close();
				
				Calendar calendar = Calendar.getInstance();
				long now1 = calendar.getTimeInMillis();
				
				long timeSinceLastPauseInMilis = now1 - lastPauseTime;
				
				// ask for the PIN again once the lock timeout has passed
				if(pinCheckPending) {
					pinCheckPending = false;
					if( ( inactiveTime > 0 && timeSinceLastPauseInMilis >= timeoutInMillis ) ||
						( inactiveTime == -1 && timeSinceLastPauseInMilis >= timeoutInMillis && ( rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) ) ) {
					
						EASSync.pinRequired = true;
					
						// A threshold of -1 is replaced by 3 before the PIN screen opens.
						if (EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;
						
						EASSync.pinOrigin = 1;
	
						Intent intent = new Intent( this, PausePinEntry.class );
						startActivityForResult(intent,25);			
					}
				}
				else if( rememberPin == 0 || ( rememberPin == 24 && !lastLogin.equals(String.valueOf(calendar.get(Calendar.DATE))) ) || 
						( timeSinceLastPauseInMilis >= timeoutInMillis && ( rememberPin == 1 || rememberPin == 3 || rememberPin == 5 ) ) ) {
				
					EASSync.pinRequired = true;
				
					if (EASSync.deviceWipeThreshold == -1)
						EASSync.deviceWipeThreshold = 3;
					
					EASSync.pinOrigin = 1;

					Intent intent = new Intent( this, PausePinEntry.class );
					startActivityForResult(intent,25);
				}
			}
			catch( Exception e ) {
				// A missing account row or column lands here, so no PIN screen is started; finally
				// still closes the database.
				e.printStackTrace();
			}
			finally {
				accountSettingsDb.close();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Read before paused is set, so onDestroy later sees whether this pause led to a finish.
		finishing = isFinishing();
		
		EASSync.paused = true;
		
	    Calendar cal = Calendar.getInstance();
	    Date now = cal.getTime();
		cal.setTime(now);

		// Stored as epoch milliseconds and subtracted from the current time in onResume.
		lastPauseTime = cal.getTimeInMillis();
		
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event)   {
		switch (keyCode)   {
		case KeyEvent.KEYCODE_BACK:
			try {
				// Back unregisters the receiver before the default handling, which finishes the
				// activity.
				unregisterReceiver( screenReceiver );
			} catch (Exception e) {
			}
			
			break;

		// Opens the mail when the centre key goes down; onKeyUp also opens it when that key is
		// released.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			openSelectedMail();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	
	public boolean onKeyUp(int keyCode, KeyEvent event)   {
		boolean selected = true;
		switch (keyCode)   {    
		// Enter and centre key releases are reported as handled; all other keys go to the default
		// handling.
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			openSelectedMail();
			break;
			
		default:
			selected = super.onKeyUp(keyCode, event);
		}
		return selected;
	}


	/** Debug log hook: the callers build their message but pass none, so nothing is written. */
	static void logDebug() {
	}

	final void openSelectedMail() {		
		// With no focused row, the id left by the last context menu is used, or -1 if there was
		// none.
		View selectedView = listView.getSelectedView();
		if( selectedView != null )
			selectedMailId = selectedView.getId();
		Intent intent = new Intent( context, ReadMail.class );
		Bundle bundle = new Bundle();
		bundle.putString("FOLDER", "SEARCH_MAIL");
		bundle.putString("FOLDER_PATH", this.getString(R.string.search_string));
		bundle.putString("MAILID", selectedMailId+"");
		intent.putExtras(bundle);
		// Request code 1; the FOLDER value SEARCH_MAIL matches the folder name set in onCreate.
		startActivityForResult(intent, 1);
	
	}


	private void loadMailHeaders () {
		
		adapter = new MailHeaderAdapter();
		
		int mailCount = mails.length;
		
		// The array index i is passed to each header even when earlier entries were null, so a row
		// keeps its position in mails.
		for( int i = 0; i < mailCount; i++ ){ 
			if( mails[i] != null ) {
				String fromAddr = mails[i].getFrom();
				
				if (fromAddr.indexOf("<")>=0)
					fromAddr = fromAddr.substring(0, fromAddr.indexOf("<"));									
				
				SyncSchedules.getInstance();
				MailHeaderView mailHeaderView = new MailHeaderView( context, mails[i], i );			
				adapter.addHeader( mailHeaderView );		
			}
		}
		
		// Sent only after the loop, so the handler sees a complete adapter; with an empty array it
		// receives an empty one.
		handler.sendEmptyMessage( 0 );

	}
	
	/**
	 * Required by AdWhirlInterface; no generic ad event is handled.
	 */
	@Override
	public void adWhirlGeneric() {
		
	}
	

}
