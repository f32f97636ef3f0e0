/*
 * Builds one mail-list row in code from a TaskData. The row holds a sender or recipient line, an
 * optional meeting icon, flag, attachment and priority icons, a truncated subject, a date, a body
 * snippet and, in some folders, a checkbox image. Layout and content depend on global state read
 * from EmailExpList, SearchMail and ServerFolder. Child views are placed with RelativeLayout rules
 * that refer to ids built from groupPosition plus fixed offsets. The row's own id is
 * groupPosition, which onTouchEvent passes to EmailExpList.toggleChecked when the checkbox area is
 * tapped, or when any row is tap-toggled while some mail is already checked.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.calendar.EasTimeZoneHelper;

public class MailHeaderView extends RelativeLayout {
	
	public boolean checked;
	/**
	 * Pixel x-boundary of the checkbox tap area. It is computed on the first touch, once the mark
	 * has been laid out and its getRight() is meaningful.
	 */
	private int checkAreaRight;
	private boolean pressed;
	public boolean highlighted = false;

	private boolean checkBoundsSet;
	
	/**
	 * Set on a down outside the checkbox while some mail is checked, so that the matching up
	 * toggles the whole row.
	 */
	private boolean rowTogglePending;
	
	private int screenWidth;
	
	private final int defaultWidthDp = 90;
	private final int defaultHeightDp = 90;
	
	/**
	 * Character budget for the subject. For example, width 480 gives 105; a date longer than 6
	 * characters makes it 100; flag and attachment icons make it 98; a 120-character subject then
	 * shows 98 characters plus "...".
	 */
	private int summaryMaxLength = 90;
	private int subjectWidth = 250;
	
	private String[] monthNames = null;
	private String label = null;
	
	private boolean touchEnabled = true;
	
	private boolean hasCheckbox = false;
	
	public MailHeaderView(Context context, TaskData data, int groupPosition) {
		super(context);
		
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		
		// Reads EmailExpList.screenWidth, not the local field. Widths other than these three keep
		// 90 and 250.
		if(EmailExpList.screenWidth == 320) {
			summaryMaxLength = 90;
		}else if(EmailExpList.screenWidth == 480){
			summaryMaxLength = 105;
			subjectWidth = 425;
		}else if(EmailExpList.screenWidth == 800){
			summaryMaxLength = 148;
			subjectWidth = 675;
		}
		
		monthNames=context.getResources().getStringArray(R.array.MONTH_NAME);
		
		boolean isMeetingMailItem=false;
		String from = data.getFrom();
		String subject = data.getSubject();

		// If we are in drafts or outbox, try to use the "to" instead of the "from" field
		if((EmailExpList.currentFolder.startsWith("tab_personal") 
				&& (EmailExpList.currentFolder.equalsIgnoreCase("tab_personal_drafts") 
					|| EmailExpList.currentFolder.equalsIgnoreCase("tab_personal_outbox"))) || (SearchMail.selectedFolderName.equals("Sent Items"))) {

			// In drafts, outbox and Sent Items the recipient is shown in the sender slot.
			String dataTo = data.getTo();
				from = dataTo;
		}
		
		if(EmailExpList.currentFolder.equals("tab_server") && ServerFolder.searchEnabled) {
				from = data.getTo();
		}
		// Keeps only the display name: "Sales Team" <…> becomes "Sales Team" after cutting at "<",
		// blanking the quotes and trimming.
		if(from != null) {
			if(from.indexOf("<") >= 0) 
				from = from.substring(0,from.indexOf("<"));
			
			from = from.replace('"', ' ');
			from = from.trim();
		}
		
		String mailDate = "";
		if(EmailExpList.currentFolder.equalsIgnoreCase("SEARCH_MAIL")) {
			String dateTime = data.getDateString();
			
			// Search results carry a date string instead of a modified time; -1 elsewhere means no
			// date is shown.
			mailDate = reorderDate(dateTime);
		} else {
			if (data.getModifiedTime() != -1L){
				mailDate = EasTimeZoneHelper.getInstance(context).formatShortDate(data.getModifiedTime());
			}
		}
		if(mailDate.length() > 6)
			summaryMaxLength = summaryMaxLength - 5;
		
		String readFlag = data.getReadStatus();
		
		ImageView icon = new ImageView(context);
		// getMessageClass() must be non-null. For non-meeting classes the icon has no image but is
		// still added, because iconLayout is placed BELOW its id.
		if(data.getMessageClass().equals("IPM.Schedule.Meeting.Request")){
			icon.setImageResource(R.drawable.meeting_request);
			isMeetingMailItem=true;
		}else if(data.getMessageClass().equals("IPM.Schedule.Meeting.Canceled")||data.getMessageClass().equals("IPM.Schedule.Meeting.Resp.Neg")){
			icon.setImageResource(R.drawable.meeting_decline);
			isMeetingMailItem=true;
		}else if(data.getMessageClass().equals("IPM.Schedule.Meeting.Resp.Pos")){
			icon.setImageResource(R.drawable.meeting_accept);
			isMeetingMailItem=true;
		}else if(data.getMessageClass().equals("IPM.Schedule.Meeting.Resp.Tent")){
			icon.setImageResource(R.drawable.meeting_tentative);
			isMeetingMailItem=true;
		}
		icon.setId(groupPosition+7000);
		LayoutParams  iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.topMargin = 8;
		
		// From field.
		float hintSize = 18.0f;
		
		TextView fromText = new TextView(context);
		fromText.setText(from);
		fromText.setTextSize(hintSize);
		
		if(EmailExpList.emailTheme == 1)
			fromText.setTextColor(Color.WHITE);
		else
			fromText.setTextColor(Color.BLACK);
		fromText.setId(groupPosition+3000);
	
		fromText.setMaxLines(1);
		fromText.setHorizontallyScrolling(true);
		fromText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		fromText.setMarqueeRepeatLimit(-1);
		
		// Unread mail ("0") gets green bold text. This runs after the theme color so that it
		// overrides it.
		if(readFlag.equals("0")){
			fromText.setTextColor(getResources().getColor(R.color.bgreen1));
			fromText.setTypeface(fromText.getTypeface(), Typeface.BOLD);
		}
		
		LayoutParams  commonLayoutParams = createFullWidthParams();
		commonLayoutParams.topMargin = 5;
		commonLayoutParams.leftMargin = 33;
		commonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Overrides the WRAP_CONTENT width set by createFullWidthParams with the per-screen
		// subjectWidth.
		commonLayoutParams.width = subjectWidth;
		
		
		iconParams.leftMargin = 5;
		
		addView(icon,iconParams);
		addView(fromText,commonLayoutParams);
		
		boolean iconAttached = false;
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconLayoutParams.leftMargin = 1;
		iconLayoutParams.rightMargin = 0;
		
		// Flag value 2 shows the flag icon and 1 the completed-flag icon. Each icon costs one
		// character of subject budget.
		if(data.getFlag() == 2) {
			ImageView imageIcon = new ImageView(context);
			imageIcon.setImageResource(R.drawable.flag);
			imageIcon.setId(100000);
			
			iconLayout.addView(imageIcon, iconLayoutParams);
			iconAttached = true;
			summaryMaxLength = summaryMaxLength - 1;
		}else if(data.getFlag() == 1){
			ImageView imageIcon = new ImageView(context);
			imageIcon.setImageResource(R.drawable.flag_complete);
			imageIcon.setId(100000);
			
			iconLayout.addView(imageIcon, iconLayoutParams);
			iconAttached = true;
			summaryMaxLength = summaryMaxLength - 1;
		}
		
		// An attachment icon appears whenever the attachment details are non-empty.
		if(data.getAttachmentDetails().length() > 0) {
			ImageView imageIcon = new ImageView(context);
			if(EmailExpList.emailTheme == 1)
				imageIcon.setImageResource(R.drawable.attach);
			else
				imageIcon.setImageResource(R.drawable.attachment);
			
			imageIcon.setId(200000);
			
			iconLayout.addView(imageIcon, iconLayoutParams);
			iconAttached = true;
			summaryMaxLength = summaryMaxLength - 1;
		}
		
		ImageView priorityIcon = new ImageView(context);
		if(data.getImportance() == 0){
			priorityIcon.setImageResource(R.drawable.lowpriority);
			iconLayout.addView(priorityIcon, iconLayoutParams);
			iconAttached = true;
			summaryMaxLength = summaryMaxLength - 1;
		}
		else if(data.getImportance() == 2){
			priorityIcon.setImageResource(R.drawable.highpriority);
			iconLayout.addView(priorityIcon, iconLayoutParams);
			iconAttached = true;
			summaryMaxLength = summaryMaxLength - 1;
		}
		
		
		iconLayout.setId(groupPosition+50000);
		LayoutParams  iconLayoutWrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconLayoutWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayoutWrapParams.addRule(RelativeLayout.BELOW,groupPosition+7000);
		iconLayoutWrapParams.topMargin = 5;
		iconLayoutWrapParams.leftMargin = 0;
		iconLayoutWrapParams.leftMargin = 0;
		// Without a meeting image the empty icon has no height, so the larger margin keeps the
		// icon strip at the same vertical position.
		if(!isMeetingMailItem)
			iconLayoutWrapParams.topMargin = 30;
		addView(iconLayout,iconLayoutWrapParams);
		
		// display text
		TextView bodyText = new TextView(context);
		
		// Truncates by character count before layout; setEllipsize below handles anything that
		// still overflows the pixel width.
		if(subject.length() > summaryMaxLength ) {
			String subjText = subject.substring(0, summaryMaxLength);
			subject = subjText+"...";
		}
		
		bodyText.setText(subject);
		
		bodyText.setTextSize(15.0f);
		
		float px = getResources().getDisplayMetrics().density;
		// The width is already in pixels, so on a density of 2 and a width of 480 this gives
		// 480*3/4 - 20 = 340.
		bodyText.setMaxWidth((int)((screenWidth*3)/4-10*px));	
		
		if(EmailExpList.emailTheme == 1)
			bodyText.setTextColor(Color.LTGRAY);
		else
			bodyText.setTextColor(Color.DKGRAY);
		
		bodyText.setEllipsize(TextUtils.TruncateAt.END);
		bodyText.setSingleLine(true);
		bodyText.setId(groupPosition+55555);
		
		LayoutParams  bodyLayoutParams = createFullWidthParams();
		bodyLayoutParams.addRule(RelativeLayout.BELOW,groupPosition+3000);
		bodyLayoutParams.leftMargin = 33;
		bodyLayoutParams.topMargin = 5;
		
		// Text view for snippet.
		String snippet = data.getBody();
		// Caps the snippet at 90 characters and trims the result.
		if (snippet.length() > defaultWidthDp)
			snippet = snippet.substring(0, defaultWidthDp).trim();
		
		TextView bodyText1 = new TextView(context);
		bodyText1.setText(snippet);
		
		bodyText1.setTextSize(15.0f);
		
		if(EmailExpList.emailTheme == 1)
			bodyText1.setTextColor(Color.LTGRAY);
		else
			bodyText1.setTextColor(Color.DKGRAY);
		
		bodyText1.setEllipsize(TextUtils.TruncateAt.END);
		bodyText1.setSingleLine(true);
		bodyText1.setId(groupPosition+9999);
		//end snippet.
		
		// Text view for Date field.
		TextView bodyText2 = new TextView(context);
		bodyText2.setText(mailDate);
		
		bodyText2.setTextSize(13.0f);
		
		bodyText2.setEllipsize(TextUtils.TruncateAt.END);
		bodyText2.setSingleLine(true);
		if(EmailExpList.emailTheme == 1)
			bodyText2.setTextColor(Color.WHITE);
		else
			bodyText2.setTextColor(Color.DKGRAY);
		
		if(readFlag.equals("0")){
			bodyText2.setTextColor(getResources().getColor(R.color.bgreen1));
			bodyText2.setTypeface(bodyText2.getTypeface(), Typeface.BOLD);
		}
		//end Date.
		
		LayoutParams  bodyLayoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The date sits right-aligned on the subject line, below the sender.
		bodyLayoutParams2.addRule(RelativeLayout. BELOW,groupPosition+3000);
		bodyLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bodyLayoutParams2.rightMargin = 10;
		bodyLayoutParams2.topMargin = 7;
		
		LayoutParams  commonLayoutParams2 = createFullWidthParams();
		commonLayoutParams2.addRule(RelativeLayout.BELOW,groupPosition+55555);
		commonLayoutParams2.leftMargin = 33;
		
		addView(bodyText,bodyLayoutParams);
		addView(bodyText2,bodyLayoutParams2);
		
		// Checkbox to select mails of any group
				
		if(data.getFolderName().equals("Inbox")  
				|| data.getFolderName().equals("tab_personal_deleted") 
				|| data.getFolderName().equals("tab_personal_drafts") 
				|| data.getFolderName().equals("tab_personal_outbox")
				|| data.getFolderName().equals("tab_personal_archive")) {
			this.hasCheckbox = true;

			ImageView mark = new ImageView(context);
			mark.setBackgroundColor(getResources().getColor(R.color.lslategrey));
			// checkedMails holds group positions as strings, so a rebuilt row restores its checked
			// image.
			if(EmailExpList.checkedMails != null && EmailExpList.checkedMails.contains(groupPosition+"")){
				mark.setImageResource(R.drawable.btn_check_buttonless_dark_on);
			}
			else{
				mark.setImageResource(R.drawable.btn_check_buttonless_dark_off);
			}
			
			// Every row uses this fixed id. findViewById in onTouchEvent searches only this row's
			// children, so it finds this row's mark.
			mark.setId(15000);
			
			LayoutParams  markLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			markLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			markLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			markLayoutParams.addRule(RelativeLayout.BELOW,groupPosition+50000);
			markLayoutParams.topMargin = 3;
			markLayoutParams.leftMargin = 1;
			markLayoutParams.bottomMargin = 2;
			
			// With no icons in the strip, a larger margin keeps the checkbox at the same height.
			if(!iconAttached)
				markLayoutParams.topMargin = 19;
			
			addView(mark,markLayoutParams);
		}
		
		addView(bodyText1,commonLayoutParams2);
	
		// The row id equals groupPosition and is what toggleChecked receives.
		setId(groupPosition);
		setGravity(Gravity.CENTER);
	}
	
	/**
	 * The FILL_PARENT width from the constructor is immediately reset to WRAP_CONTENT. The 10 left
	 * margin is a default that most callers overwrite.
	 */
	private static LayoutParams createFullWidthParams() {
		LayoutParams  commonLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		commonLayoutParams.leftMargin = 10;
		commonLayoutParams.width = LayoutParams.WRAP_CONTENT;
		commonLayoutParams.height = LayoutParams.WRAP_CONTENT;
		return commonLayoutParams;
	}
	
	/**
	 * Turns the first 10 characters "yyyy-mm-dd" into "mm-dd-yyyy". Null gives "". A shorter
	 * string, or one without two dashes, throws inside the try, and the input is returned
	 * unchanged.
	 */
	private static String reorderDate(String reqString2) {
		String retString = "";
		try {
			if (reqString2 != null) {
				reqString2 = reqString2.substring(0, 10);
				String dsArr[] = reqString2.split("-");
				retString = dsArr[1] + "-" + dsArr [2] + "-" + dsArr[0];
			}	
			return retString;
		} catch (Exception ex) {
			return reqString2;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		
		if (!hasCheckbox) {
			handled = super.onTouchEvent(event);
		} else {
			int x = (int) event.getX();
	
			if (!this.checkBoundsSet) {
				// Adds 10dp, rounded, to the mark's right edge: density 1.5 gives 15, so a mark
				// ending at 40 px makes the area end at 55 px.
				this.checkAreaRight = (int) (10 * getContext().getResources().getDisplayMetrics().density + 0.5)
						+ this.findViewById(15000).getRight();
				this.checkBoundsSet = true;
			}
			
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					pressed = true;
					rowTogglePending = false;
					
					// Claims the gesture only when touch is enabled and the press lands inside the
					// checkbox area.
					if (touchEnabled && x < this.checkAreaRight) {
						handled = true;
					} else {
					
						if(EmailExpList.hasChecked()) {
							
							// The toggle waits for the matching up, and pressed is cleared so
							// that the up toggles only once.
							rowTogglePending = true;
							pressed = false;
							handled = true;
						} else
							handled = false;
					}
					
				break;
				
				case MotionEvent.ACTION_UP:
					// The up must also land inside the area. A down that started outside leaves
					// pressed false only when a row toggle was set up instead.
					if(pressed && touchEnabled && x < this.checkAreaRight) {
						checked = !checked;
						
						ImageView mark = (ImageView) findViewById(15000);
						// toggleChecked returns the new state, which picks the image; the local
						// checked field flips on its own.
						if(EmailExpList.toggleChecked(this.getId()))
							mark.setImageResource(R.drawable.btn_check_buttonless_dark_on);
						else
							mark.setImageResource(R.drawable.btn_check_buttonless_dark_off);
					} else if(rowTogglePending) {
						int selGroupPos = this.getId();
						ImageView mark = (ImageView) findViewById(15000);
						if(EmailExpList.toggleChecked(selGroupPos))
							mark.setImageResource(R.drawable.btn_check_buttonless_dark_on);
						else
							mark.setImageResource(R.drawable.btn_check_buttonless_dark_off);
					}
					rowTogglePending = false;
					
					// Returning false on up lets the superclass handle the event as well, for
					// example as a click.
					handled = false;
				break;
				
				case MotionEvent.ACTION_CANCEL:
					pressed = false;
					rowTogglePending = false;
					handled = false;
				break;
				
				default:
					break;
			}

			// A handled event redraws the row; an unhandled one is passed to the superclass.
			if (handled) {
				postInvalidate();
			} else {
				handled = super.onTouchEvent(event);
			}
		}
		
		return handled;
	}
}
