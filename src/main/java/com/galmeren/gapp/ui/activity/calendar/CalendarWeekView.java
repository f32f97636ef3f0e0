/*
 * An Android activity that shows a seven-day calendar grid, Sunday first, over a window of hours,
 * and lets the user move between hours, days and weeks with D-pad keys, flings and taps. Event
 * strings come from CalendarCache's per-day, per-hour tables; buildDayEntries lays out the day
 * held in displayCalendar into rowEntries and the shared dayEntries array, and the key handlers
 * walk that array through entryIndex and dayMaxEntries to choose currentEventId. Cell and event
 * bounds stored as strings in eventCells and hourCells are hit-tested by the tap and long-press
 * handlers to move currentCalendar. Slow work runs on helper threads, each started right after a
 * ProgressView screen is opened for result, and clearing the interactive flag blocks key input
 * until enableInteraction sets it again. On resume, the account settings decide whether a PIN
 * entry screen must appear after an idle period.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlLayout.AdWhirlInterface;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.prefs.CalendarLabels;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class CalendarWeekView extends Activity implements GestureDetector.OnGestureListener, AdWhirlInterface
{
  /**
   * Root layout from calendar_dayview; onCreate adds an ad banner to it when SyncSchedules.dirty
   * is set.
   */
  LinearLayout calendarLayout;
  /**
   * Inflated bubble_event layout shown inside eventPopup; showEventBubble fills its title, icon,
   * time and location views.
   */
  View bubbleView;
  /**
   * Created in onCreate only inside the branch that runs when the launching intent has extras, so
   * it stays null when there are none.
   */
  PopupWindow eventPopup;
  /**
   * Shared result flag written by containsEntry and listContainsEvent; each resets it to false
   * before scanning.
   */
  private boolean foundFlag = false;

  /**
   * Day-of-month numbers for Sunday through Saturday of the shown week, filled by updateWeekTitle;
   * a week starting on the 29th of a 31-day month holds 29, 30, 31, 1, 2, 3, 4.
   */
  int[] weekDayNumbers = new int[7];

  /**
   * Date handed to the date picker dialog; showEventBubble also uses these as scratch while
   * parsing start and end times, so onPrepareDialog reads whatever was stored last.
   */
  int pickerYear = 0;
  int pickerMonth = 0;
  int pickerDay = 0;

  /**
   * Start date parsed from the intent's yyyyMMdd string in onCreate and read by resetToWeekStart;
   * onLongPress also writes them from the hit cell and zeroes them afterward.
   */
  private int startYear;
  private int startMonth;
  private int startDay;
  
  /**
   * Hour of currentCalendar captured at the start of each key press and compared with firstHour
   * and endHour to choose between moving one hour and shifting the window.
   */
  int savedHour = 0;
  private Calendar scratchCalendar = Calendar.getInstance();
  private Calendar tempCalendar = Calendar.getInstance();
  
  /**
   * True when the intent's FROM_SCREEN extra equals DAY.
   */
  boolean fromDayScreen = false;

  /**
   * Fields of the entry buildDayEntries is currently placing; element 0 is the event id passed on
   * to fillEntries.
   */
  String[] timeOfEvent;

  // request codes
  private final int requestProgress = 15;
  /**
   * Request codes for screens started for result; onActivityResult switches on them, and
   * requestEventView equals the literal 16 used by handleMenuSelection.
   */
  private final int requestEventView = 16;
  private final int requestSearchDay = 17;
  private final int requestRefresh = 18;
  
  private final int stateIdle = 0;
  private final int stateBusy = 1;
  private final int stateDone = 2;
  
  // menu option constants
  private final int menuNew = Menu.FIRST;
  private final int menuMonth = Menu.FIRST + 1;
  private final int menuDay = Menu.FIRST + 2;
  /**
   * menuSearch also serves as the request code of the search screen, which is why onActivityResult
   * has a case for it.
   */
  private final int menuSearch = Menu.FIRST + 3;
  private final int menuSelectDate = Menu.FIRST + 4;
  
  String pendingTitle = "";
  /**
   * Wall-clock time stored in onPause; onResume subtracts it from the current time to get the idle
   * span.
   */
  private long pauseTimeMillis = 0;
  /**
   * When true, the next resume applies only the idle-timeout rules and clears the flag; when false
   * the broader PIN rules apply.
   */
  boolean resumeCheckPending = false;
  /**
   * Value of isFinishing() taken in onPause; onDestroy clears SyncSchedules.isLocked only when it
   * was false.
   */
  private boolean wasFinishing;
  
  /**
   * The activity itself, used as the Context for intents built in handlers and in the static
   * helpers.
   */
  final Context appContext = this;
  
  private Vector eventList = new Vector();
  private String eventEntry;
  private String[] entryParts;
  private String entryMatch;
  /**
   * yyyyMMdd date taken from the DATE_BEFORE_DESTROY or DAY_VIEW_DATE extra.
   */
  private String dayViewDate = "";
  /**
   * Column of the focused day, 0 for Sunday to 6 for Saturday; a left move below 0 or a right move
   * past 6 starts loading the neighbouring week.
   */
  int dayOffset = 0;

  // first and last hour displayed in the calendar grid
  int firstHour;
  /**
   * Focus can reach endHour - 1 at most, and flings never raise endHour above 24, so the window
   * covers firstHour up to endHour - 1.
   */
  int endHour; 	

  int currentHour = 0;

  /**
   * Painter view invalidated after each focus change; its handler also queues hidePopupTask.
   */
  CalendarWeekPainter gridView;
  /**
   * buildDayEntries and fillEntries loop this many hours starting from firstHour.
   */
  int visibleHours = 11;		// the number of hours displayed in the grid
  int hourRowHeight;
  
  /**
   * Set whenever the entry arrays are rebuilt or the day changes backward, and cleared at the
   * start of each handled key press.
   */
  boolean needsRedraw = true;
  /**
   * Guards against opening a second long-press menu; onLongPress and onSingleTapUp set it, and
   * menu choices, results and clearLongPress clear it.
   */
  boolean longPressed = false;

  /**
   * Focused day and hour; key, tap and long-press handlers move it, and getDateString formats it
   * for outgoing intents.
   */
  Calendar currentCalendar = Calendar.getInstance();
  /**
   * Day whose cache tables buildDayEntries, fillEntries and nextHourHasEvent read; loadWeekData
   * moves it to mid-week.
   */
  Calendar displayCalendar = Calendar.getInstance();

  /**
   * Id of the focused event, nullnodata when the focused hour has none, or null after a tap on an
   * empty cell.
   */
  String currentEventId = "";
  String monthTitle;

  float hourHeight = 40;

  /**
   * Hour whose following hour nextHourHasEvent checks.
   */
  int currentHourIndex = 0;

  /**
   * While false, onKeyDown hands every key straight to the superclass; each handled move clears it
   * before starting work.
   */
  boolean interactive = true;
  /**
   * Registered for screen on and screen off in onResume; every unregister call swallows exceptions
   * because it runs from several exit paths.
   */
  BroadcastReceiver screenReceiver = new ScreenStateReceiver4(this);

  float touchLastX;
  float touchLastY;
  float touchDownX;
  float touchDownY;
  float scrollStep;
  float scrollOffset;
  int startPos;
  private GestureDetector gestureDetector;
  /**
   * Window height in hours, held constant while a vertical fling shifts the window.
   */
  private int swipeDelta;

  /**
   * Per-hour raw strings and counts used by buildDayEntries: timed entries come from spanTable and
   * all-day entries from eventTable.
   */
  String dayEventData;
  String dayAllDayData;
  int dayEntryCount = 0;
  int allDayEntryCount = 0;
  /**
   * Layout of the day being built, indexed [hour][column] and sized to maxEntries columns by
   * buildDayEntries.
   */
  String[][] rowEntries = null;
  /**
   * Entries for the whole week indexed [DAY_OF_WEEK][hour][column]; index 0 of the first dimension
   * is never written because DAY_OF_WEEK starts at 1.
   */
  String[][][] dayEntries = new String[8][25][25];
  boolean[][][] dayEntriesLoaded = new boolean[8][25][25];
  Vector dayEventVector = new Vector();
  Vector allDayVector = new Vector();
  /**
   * Largest entry count of any visible hour for each weekday, indexed by DAY_OF_WEEK; the
   * selection walkers treat it as the last column index to probe.
   */
  int[] dayMaxEntries = new int[8];
  int maxEntries = 0;

  String dayOfEvent;
  String cellData;
  String timeLabel;
  /**
   * Hit areas of drawn events per [day column][hour]: items separated by ~, each holding
   * left&right&top&bottom&eventId, searched by findEventAt.
   */
  String[][] hourCells = new String[8][24];
  /**
   * Server id used by the centre key and by loadSelectedEvent; null or empty makes the centre key
   * open the day view instead.
   */
  String eventServerId = null;

  /**
   * Last direction moved; a reversal between left and right shifts entryIndex by two because each
   * walker leaves it one past the entry it chose.
   */
  private String scrollDirection = "";
  /**
   * Bounds of each grid cell per [day column][hour]: left, right, yyyyMMdd date, top and bottom,
   * all as strings.
   */
  String[][][] eventCells = new String[8][24][5];

  // fields of the entry being painted, and its end and start minutes
  String[] eventFields;
  int gridColumns;
  int gridRows;

  private ProgressDialog progressDialog = null;

  private String[] headerLabels = new String[6];
  int cellPadding = 20;
  String currentEntry = "";

  private String[] monthNames = {"January","February","March","April","May","June","July","August","September","October","November","December"};

  /**
   * Column position of the selection walk in the focused hour; -2 means no walk yet, so the first
   * left press starts from the day's last column and the first right press from column 0.
   */
  int entryIndex = -2;

  int focusHour = 0;
  /**
   * Hour of the cell hit by the last long press, passed to the new-event screen as SEL_HOUR.
   */
  int selectedHour = 0;

  /**
   * Event built by loadSelectedEvent and shown by showEventBubble; null until an event has been
   * loaded.
   */
  CalendarEvent selectedEvent = null;
  
  /**
   * When non-blank, these replace the stored start or end time in loadSelectedEvent and skip its
   * time-zone formatting.
   */
  String startDateOverride = "";
  String endDateOverride = "";
  
  /**
   * Posted on gridView five seconds after a bubble appears; showEventBubble removes any pending
   * copy first, so only one timer is ever queued.
   */
  DismissDialogTask2 hidePopupTask = new DismissDialogTask2(this);
  
   /**
    * Walks a fresh calendar back to the Sunday of the given date's week, fills weekDayNumbers with
    * the seven day numbers, and sets monthTitle to the first day's month and year, adding the last
    * day's month and year when the week crosses into another month, e.g. a week running from the
    * 30th to the 5th of the next month gets both names.
    */
   public final void updateWeekTitle(int month, int day, int year)
   {
	 Calendar localCalendar = Calendar.getInstance();
	 // month is zero-based as Calendar expects; the instance keeps the current time of day, which
	 // the day walk does not need.
	 localCalendar.set(year, month, day);
	 int k;

	 // set to beginning of week (Sunday)
	 for (k = localCalendar.get(Calendar.DAY_OF_WEEK); k != Calendar.SUNDAY; k = localCalendar.get(Calendar.DAY_OF_WEEK))
	 {
	   localCalendar.add(Calendar.DAY_OF_MONTH, -1);
	 }

	 k = localCalendar.get(Calendar.MONTH);
	 monthTitle = "" + monthNames[k] + " " + Integer.toString(localCalendar.get(Calendar.YEAR));

	 // create an array of 7 day numbers for the week view
	 for (int l = 0; l < 7; l++)
	 {
	   weekDayNumbers[l] = localCalendar.get(Calendar.DAY_OF_MONTH);
	   localCalendar.add(Calendar.DAY_OF_MONTH, 1);
	 }
	 
	 // take calendar back one day, to select the last day of the displayed week
	 localCalendar.add(Calendar.DAY_OF_MONTH, -1);

	 // After stepping back one day the calendar sits on Saturday, so comparing its month with
	 // Sunday's detects a week that spans two months or two years.
	 if (localCalendar.get(Calendar.MONTH) != k)
	 monthTitle += " - " + monthNames[localCalendar.get(Calendar.MONTH)] + " " + Integer.toString(localCalendar.get(Calendar.YEAR));   
   }     
   

  /**
   * Returns the configured orientation and only derives one from the display size when that is
   * undefined: equal sides give square, a narrower width gives portrait, anything else landscape.
   */
  public final int getScreenOrientation()
  {
    Display localDisplay = getWindowManager().getDefaultDisplay();
    localDisplay.getOrientation();
    int j = getResources().getConfiguration().orientation; 

    if (j ==  Configuration.ORIENTATION_UNDEFINED)
    {
      if (localDisplay.getWidth() == localDisplay.getHeight())
      {
        j = Configuration.ORIENTATION_SQUARE;
      } 
      else
      {
        if (localDisplay.getWidth() < localDisplay.getHeight())
        {
          j = Configuration.ORIENTATION_PORTRAIT;
        } 
        else
        {
          j = Configuration.ORIENTATION_LANDSCAPE;
        }
      }
    }

    return j;   
  }

  /**
   * Moves currentCalendar to Sunday, sets an hour window starting at 8, updates the week title,
   * then puts currentCalendar back on the start date at 08:00 and sets dayOffset to that date's
   * column; it relies on the start fields parsed in onCreate.
   */
  public final void resetToWeekStart()
  {
    int i = currentCalendar.get(Calendar.DAY_OF_WEEK);
    
    // match day to beginning of week (Sunday)
    while (i != Calendar.SUNDAY)
    {
      currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
      i = currentCalendar.get(Calendar.DAY_OF_WEEK);
    }

    // set initial view to start at 8am
    firstHour = 8;
    // Portrait gives endHour 19, so hours 8 to 18 can be focused; other orientations give endHour
    // 17, hours 8 to 16.
    if(this.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
  	  endHour = firstHour + 11;
      else
    	  endHour = firstHour + 9;

    updateWeekTitle(currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH), currentCalendar.get(Calendar.YEAR));
    // The walk back to Sunday only feeds the title; focus returns to the start date itself, and a
    // Wednesday start date gives dayOffset 4 - 1 = 3.
    currentCalendar.set(startYear, startMonth, startDay, 8, 0);
    dayOffset = currentCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);

  }
  
  /**
   * Reports whether row paramInt of rowEntries already holds a string equal to paramString,
   * scanning columns 0 to maxEntries - 1 and skipping nulls; rowEntries must already be allocated,
   * and the answer is also left in foundFlag.
   */
  private boolean containsEntry(int paramInt, String paramString)
  {
    int i = 0;    
    foundFlag = false;
    
    // check if the calendar entry (paramString) is already in this row
    for (i = 0; i < maxEntries; i++)
    {
      if (rowEntries[paramInt][i] == null)
        continue;

      if (rowEntries[paramInt][i].equals(paramString))
      {
        foundFlag = true;
      }
    }
    return foundFlag;
  }

  private void showLongPressMenu(CharSequence[] menuItems, final String eventId)
  {
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  
	  // hourLabels is indexed by the 24-hour value, and hours 12 to 23 get the pm suffix while 0
	  // to 11 get am; dayNames is indexed by DAY_OF_WEEK - 1, so Tuesday uses index 2.
	  if (currentCalendar.get(Calendar.HOUR_OF_DAY) > 11) 
		  builder.setTitle(CalendarLabels.hourLabels[currentCalendar.get(Calendar.HOUR_OF_DAY)] + ":00" + "pm, " + CalendarLabels.dayNames[currentCalendar.get(Calendar.DAY_OF_WEEK) - 1]);
	  	else
		  builder.setTitle(CalendarLabels.hourLabels[currentCalendar.get(Calendar.HOUR_OF_DAY)] + ":00" + "am, " + CalendarLabels.dayNames[currentCalendar.get(Calendar.DAY_OF_WEEK) - 1]);

	  // The listener receives the items and the event id, and eventId is empty when no event lay
	  // under the press.
	  builder.setItems(menuItems, new SelectedItemDialogListener(this, menuItems, eventId));
	  AlertDialog alert = builder.create();
	  alert.setOnCancelListener(cancelListener);
	  alert.show();	
  }  
  
  /**
   * Date picker listener used by the dialog that onCreateDialog builds for id 1.
   */
  private DatePickerDialog.OnDateSetListener dateSetListener = new WeekDateSetListener(this);

  private boolean listContainsEvent(String paramString1, String paramString2)
  {
    int i = 0;    
    foundFlag = false;
    
    // parse the events in this calendar day-hour cell
    eventList = SyncSchedules.splitString("\u001f", paramString1);
            
    // check whether the event id appears in the cell
    for (i = 0; i < eventList.size(); i++)
    {
      eventEntry = eventList.elementAt(i).toString();
      entryParts = eventEntry.split("\u001d");

      if (entryParts[0].equals(paramString2))
      {
        foundFlag = true;
      }
    }   
    eventEntry = "";
    
    return foundFlag;
  }


  // fill the calendar cell data
  final void fillEntries(
		  int paramInt0, 
		  int paramInt1,
		  String paramString1,
		  String paramString2,
		  int paramInt3, 
		  boolean paramBoolean) 
  {
    // Copies one entry into the later hours it still spans, starting at hour paramInt0 and loop
    // index paramInt3: each hour whose spanTable cell lists event id paramString2, and whose row
    // does not already hold the entry, gets it at column paramInt1 of rowEntries and dayEntries.
    // The loop keeps going past hours without the event; with firstHour 8, loop index 1 and
    // visibleHours 11 it checks hours 10 to 19.
    boolean foundEvent = false;  
    timeLabel = "";

    for (int i = paramInt3; i < visibleHours; i++)
    {
      cellData = null;
      
      // Hours past 23 count as empty, so a window ending at midnight never indexes beyond the 24
      // hour slots.
      if(paramInt0 <= 23)
      {
        cellData = CalendarCache.spanTable[displayCalendar.get(Calendar.DAY_OF_MONTH)][paramInt0];

        if(cellData != null)
        	foundEvent = listContainsEvent(cellData, paramString2);
        else
        {
        	cellData = "";
        	foundEvent = false;
        }
      }
      else
      {
    	cellData = "";
    	foundEvent = false;
      }

      if(foundEvent)
      {
        // For all-day entries the stored text is the matching entry taken from this hour's own
        // spanTable cell, the last match winning; the duplicate test still compares against
        // paramString1.
        if (paramBoolean)
        {
          entryMatch = "";
        	
          // use the matching entry from the span table
          cellData = "";
          
          if(paramInt0 <= 23)
          {
            cellData = CalendarCache.spanTable[displayCalendar.get(Calendar.DAY_OF_MONTH)][paramInt0];
            if(cellData != null)
            {
                eventList = SyncSchedules.splitString("\u001f", cellData);
                
                for (int j = 0; j < eventList.size(); j++)
                {
                  eventEntry = eventList.elementAt(j).toString();
                  entryParts = eventEntry.split("\u001d");

                  if (entryParts[0].equals(paramString2))
                  {
                	  entryMatch = eventEntry;
                  }
                }
            }
          }
          
          cellData = "";
          timeLabel = entryMatch;
          
          // add the event if it's not a duplicate
          if (!containsEntry(paramInt0, paramString1))
          {
            rowEntries[paramInt0][paramInt1] = timeLabel;
            // dayEntries is keyed by the display day's weekday so the selection walkers can find
            // the entry once the day is laid out.
            dayEntries[displayCalendar.get(Calendar.DAY_OF_WEEK)][paramInt0][paramInt1] = timeLabel;
          }        	
        }
        else
        {
          // add the event if it's not a duplicate
          if (!containsEntry(paramInt0, paramString1))
          {
            rowEntries[paramInt0][paramInt1] = paramString1;
            dayEntries[displayCalendar.get(Calendar.DAY_OF_WEEK)][paramInt0][paramInt1] = paramString1;
          }        	    
        }
      }

      paramInt0++;
    }   
    timeLabel = "";
  }
  
  /**
   * Handles keys only while interactive is true: Back unregisters the screen receiver, centre or
   * Enter opens the focused event or day, up and down move one hour or shift the window at its
   * edge, and left and right walk entries and days, loading a neighbouring week when dayOffset
   * leaves 0 to 6. Every path ends in the superclass handler.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
	  if(!interactive)
		  return super.onKeyDown(keyCode, event);
	  
	  needsRedraw = false;

	  savedHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
	  
	  if(eventPopup.isShowing())
		  eventPopup.dismiss();

	  if (keyCode == KeyEvent.KEYCODE_BACK)
	  {
   	 	 try
   	 	 {
   	 		 unregisterReceiver(screenReceiver);	 
   	 	 }
   	 	 catch(Exception e)
   	 	 {
   	 	 }
		finishActivity(9);
	  }
	  else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
	  {
      	  // A non-empty eventServerId opens that event together with the focused date; otherwise
      	  // the day view opens at the focused hour.
      	  if(eventServerId != null && !eventServerId.equals(""))
      	  {
    		  Intent i = new Intent(appContext, CalendarDayEventView.class);
    		  i.putExtra("SELECTED_SERVERID", eventServerId);
    		  i.putExtra("SELECTED_DATE", getDateString());
    		  startActivityForResult(i,requestEventView);
      	  }
      	  else
      	  {
          	Intent i = new Intent(appContext, CalendarDayView.class);
          	i.putExtra("DAY_VIEW_DATE", getDateString());
          	i.putExtra("DAY_VIEW_HOUR", currentCalendar.get(Calendar.HOUR_OF_DAY));
          	startActivity(i);
      	  }
	  }
	  else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
	  {
	    // With endHour 19 focus steps down to hour 18; a further press there shifts the window on
	    // a background thread unless endHour is already 24.
	    if (savedHour < endHour - 1)
	    {
	      interactive = false;
	      currentCalendar.add(Calendar.HOUR, 1);
	      entryIndex = 0;
	      selectFirstEvent();              
	      gridView.invalidate();
	    }
	    else if (savedHour >= endHour - 1 && endHour <= 23)
	    {
	      interactive = false;
	      
	      	Intent i = new Intent(appContext, ProgressView.class);
	      	i.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
	      	i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	    	// The progress screen is started for result before the thread, so it is on screen
	    	// while the thread works.
	    	this.startActivityForResult(i, requestSearchDay);
	      new ShiftForwardThread(this).start();
	    }
	    scrollDirection = "down";
	  }
	  else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
	  {
	    interactive = false;
	    // No walk has started yet, so the left walk begins from the weekday's last column.
	    if(entryIndex == -2)
        	entryIndex = dayMaxEntries[currentCalendar.get(Calendar.DAY_OF_WEEK)];
	    
        moveToPreviousEvent();
 
        // moveToPreviousEvent may have stepped back from Sunday into the previous week, leaving
        // dayOffset at -1.
        if (dayOffset < 0)
        {
	      interactive = false;
	      	Intent i = new Intent(appContext, ProgressView.class);
	      	i.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
	      	i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	    	this.startActivityForResult(i, requestSearchDay);

	      new ResetToLastDayThread(this).start();
        }
	    else
	    {
	      gridView.invalidate();
	    }
	    scrollDirection = "left";
	  }
	  else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
	  {
		  interactive = false;
		    if(entryIndex == -2)
	        	entryIndex = 0;	    
		  
	    moveToNextEvent();

	    // moveToNextEvent may have stepped past Saturday, leaving dayOffset at 7, which needs the
	    // next week's data.
	    if (dayOffset > 6)
	    {
	      interactive = false;
	      	Intent i = new Intent(appContext, ProgressView.class);
	      	i.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
	      	i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	    	this.startActivityForResult(i, requestSearchDay);
	      new ResetWeekThread(this).start();
	    }
	    else
	    {
	      gridView.invalidate();
	    }
	    scrollDirection = "right";
	  }
	  else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
	  {
	    // Focus stops at firstHour; a press there shifts the window earlier unless firstHour is
	    // already 0.
	    if (savedHour > firstHour)
	    {
	      interactive = false;
	      currentCalendar.add(Calendar.HOUR, -1);
	      entryIndex = 0;
	      selectFirstEvent();
	      gridView.invalidate();
	    }
	    else if (savedHour >= firstHour && firstHour > 0)
	    {
	      interactive = false;
	      	Intent i = new Intent(appContext, ProgressView.class);
	      	i.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
	      	i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	    	this.startActivityForResult(i, requestSearchDay);
	      new ShiftBackwardThread(this).start();
	    }
	    scrollDirection = "up";
	  }
	  return super.onKeyDown(keyCode, event);
	}
  
	/**
	 * Horizontal flings need more than 120 pixels of travel and more than 200 pixels per second: a
	 * leftward fling starts NextWeekThread and a rightward one WeekRefreshThread, each behind a
	 * progress screen. Vertical flings move the hour window by three hours without changing its
	 * height, replace the laid-out arrays and focus the new edge hour. Exceptions are swallowed
	 * and the result is always false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		try
		{
		  int swipeminDistance = 120;
		  int swipeVelocity = 200;

		  // left swipe?
		  if (e1.getX() - e2.getX() > swipeminDistance && Math.abs(velocityX) > swipeVelocity)
		  {
		    	entryIndex = -2;
  		      	Intent i = new Intent(appContext, ProgressView.class);
  		      	i.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
  		      	i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
  		    	this.startActivityForResult(i, requestSearchDay);
              new NextWeekThread(this).start();
		  }
		  // right swipe?
		  else if (e2.getX() - e1.getX() > swipeminDistance && Math.abs(velocityX) > swipeVelocity)
		  {
		    	entryIndex = -2;
  		      	Intent i = new Intent(appContext, ProgressView.class);
  		      	i.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
  		      	i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
  		    	this.startActivityForResult(i, requestSearchDay);
                new WeekRefreshThread(this).start();
		  }
		  // up swipe?
		  else if (e1.getY() - e2.getY() > swipeminDistance && Math.abs(velocityY) > swipeVelocity)
		  {
			  // An upward fling reveals later hours: firstHour 8 and endHour 19 become 11 and 22,
			  // and an endHour of 22 or 23 is pinned to 24 instead.
			  swipeDelta = endHour - firstHour;

			  if (endHour <= 21)
			  {
			    // scroll down by 3 hours
			    endHour = endHour + 3;
			    firstHour = endHour - swipeDelta;

			    // Focus moves to the last visible hour so the selection stays inside the new
			    // window.
			    currentCalendar.set(Calendar.HOUR_OF_DAY, endHour - 1);
			    // Fresh arrays drop entries laid out for the old window, and needsRedraw is set
			    // alongside them.
			    dayEntries = null;
				dayEntries = new String[8][25][25];
				dayEntriesLoaded = null;
				dayEntriesLoaded = new boolean[8][25][25];
				hourCells = null;
				hourCells = new String[8][24];
				needsRedraw = true;
				
			    entryIndex = 0;
			    selectFirstEvent();           
			    gridView.invalidate();
			  }
			  else if (endHour > 21 && endHour < 24)
			  {
			    endHour = 24;
			    firstHour = endHour - swipeDelta;

			    currentCalendar.set(Calendar.HOUR_OF_DAY, endHour - 1);

			    dayEntries = null;
				dayEntries = new String[8][25][25];
				dayEntriesLoaded = null;
				dayEntriesLoaded = new boolean[8][25][25];
				hourCells = null;
				hourCells = new String[8][24];
				needsRedraw = true;

			    entryIndex = 0;
			    selectFirstEvent();         
			    gridView.invalidate();
			  }
		  }
		  else if (e2.getY() - e1.getY() > swipeminDistance && Math.abs(velocityY) > swipeVelocity)
		  {
			  swipeDelta = endHour - firstHour;

			  // A downward fling reveals earlier hours: 8 to 19 becomes 5 to 16, and a firstHour
			  // of 1 or 2 snaps to 0.
			  if (firstHour >= 3)
			  {
			    // scroll up by 3 hours
			    firstHour = firstHour - 3;
			    endHour = firstHour + swipeDelta;

			    // Focus moves to the first visible hour of the new window.
			    currentCalendar.set(Calendar.HOUR_OF_DAY, firstHour);

				dayEntries = null;
				dayEntries = new String[8][25][25];
				dayEntriesLoaded = null;
				dayEntriesLoaded = new boolean[8][25][25];
				hourCells = null;
				hourCells = new String[8][24];
				needsRedraw = true;

			    entryIndex = 0;
			    selectFirstEvent();          
			    gridView.invalidate();
			  }
			  else if (firstHour > 0 && firstHour < 3)
			  {
			    firstHour = 0;
			    endHour = firstHour + swipeDelta;

			    currentCalendar.set(Calendar.HOUR_OF_DAY, firstHour);

			    dayEntries = null;
				dayEntries = new String[8][25][25];
				dayEntriesLoaded = null;
				dayEntriesLoaded = new boolean[8][25][25];
				hourCells = null;
				hourCells = new String[8][24];
				needsRedraw = true;

			    entryIndex = 0;
			    selectFirstEvent();         
			    gridView.invalidate();
			  }		    
		  }		
		}
		catch(Exception ex)
		{			
		}
	    return false;
	}

  /**
   * Callback required by the ad layout's interface; nothing is needed here.
   */
  @Override
  public void adWhirlGeneric()
  {
  }

	/**
	 * Item ids are the menu constants that onOptionsItemSelected switches on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{ 
	     menu.add(0, menuNew, 0, "New").setIcon(android.R.drawable.ic_menu_add);
	     menu.add(0, menuDay, 0, "Day").setIcon(android.R.drawable.ic_menu_day);
	     menu.add(0, menuMonth, 0, "Month").setIcon(android.R.drawable.ic_menu_month);
	     menu.add(0, menuSelectDate, 0, "Select Date").setIcon(R.drawable.ic_menu_gotodate);
	     menu.add(0, menuSearch, 0, "Event Search").setIcon(android.R.drawable.ic_menu_search);
	
	     return true;
	}

	/**
	 * Clears the paused flag, finishes at once when a device wipe is pending, and otherwise acts
	 * by request code: accepted edits, searches and event views reload the week, a refresh result
	 * discards the laid-out arrays and repaints, progress results are ignored, and any other code
	 * finishes the activity. Exceptions are swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			EASSync.paused = false;
			if(PolicyManager.deviceWipePending == true)
			{
				try
				{
					unregisterReceiver(screenReceiver);
				}
				catch(Exception e){}

				finish();
				return;
			}
			
			longPressed = false;

			switch (requestCode)
			{
				case 0:		//New
					if (resultCode == RESULT_OK)
					{
						launchRefresh();														
					}
					break;
	
				// Returning from the month view always finishes this activity, passing RESULT_OK
				// on when the month view returned it.
				case 1:		//Month
					if (resultCode == RESULT_OK)
					{
						setResult(RESULT_OK);
					}
					getIntent().putExtra("FROM_SCREEN", "MONTH");
					finish();
					break;
	
				case 2:
					finish();
					break;
	
				case menuSearch:		//Search
					if (resultCode == RESULT_OK)
					{
						launchRefresh();
					}
					break;
					
				// Results of the plain progress screens need no action here.
				case requestProgress:
				case requestSearchDay:
					break;
	
				case requestEventView:
					if (resultCode == RESULT_OK)
					{
						launchRefresh();
					}
					break;
					
				// Reached when the progress screen opened by launchRefresh returns; replacing the
				// arrays stops old layouts from being reused, and postInvalidate queues the
				// repaint.
				case requestRefresh:
					dayEntries = null;
					dayEntries = new String[8][25][25];
					dayEntriesLoaded = null;
					dayEntriesLoaded = new boolean[8][25][25];
					hourCells = null;
					hourCells = new String[8][24];
					needsRedraw = true;
					gridView.postInvalidate();
					break;
					
				case 25: //pause pin activity
					// After the PIN screen, a wipe flagged by the policy manager closes this view.
					if(PolicyManager.deviceWipePending == true)
					{
						try
						{
							unregisterReceiver(screenReceiver);
						}
						catch(Exception e){}

						finish();
					}
					break;
	
				default:
				
				if (resultCode == RESULT_OK)
				{
					this.finish();
				}
				else
				{
					this.finish();
				}
			}
		}
		catch(Exception ex)
		{}
	}
  
  /**
   * Sets up the gesture detector and layout, adds an ad banner when SyncSchedules.dirty is set,
   * parses the start date from the intent, builds the event bubble popup, then shows a progress
   * screen while InitViewThread prepares the grid. Exceptions during setup are swallowed, so a
   * missing or malformed date leaves the date fields at their defaults.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
	  super.onCreate(savedInstanceState);
	  
		EASSync.paused = false;
	  
      // Window features must be requested before setContentView, so this call has to stay first.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      gestureDetector = new GestureDetector(this);

      setContentView(R.layout.calendar_dayview);

      Bundle b = null;
      
      try
      { 
    	  b = getIntent().getExtras();

    	  calendarLayout = (LinearLayout) findViewById(R.id.calView);

  		  if (SyncSchedules.dirty)
	      {
	  		// The banner width is at least 320 and is scaled by screen density, and its height is
	  		// 60 scaled the same way.
	  		int mAdWidth = getResources().getDisplayMetrics().widthPixels;
	  		String dbgString = " widthPixels in" + mAdWidth;
	  		
	  		if(mAdWidth < 320)
	  			mAdWidth = 320;

	  		float density = (getResources().getDisplayMetrics()).density;
	      
	        // add adwhirl view to layout
	        AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
	        adWhirlLayout.setAdWhirlInterface(this);
	        
	        adWhirlLayout.setMaxWidth((int) (mAdWidth * density));
	        adWhirlLayout.setMaxHeight((int) (60 * density));

	        calendarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	        calendarLayout.addView(adWhirlLayout);
	      }

    	  if(b != null)
    	  {
    		  // A date saved into the intent by onDestroy takes priority over the launch date.
    		  if(b.getString("DATE_BEFORE_DESTROY") != null)
    		  {
    			  dayViewDate = b.getString("DATE_BEFORE_DESTROY");
    		  }
    		  else
    		  {
    			  dayViewDate = b.getString("DAY_VIEW_DATE");    		     
    		  }
    		  
    		  // dayViewDate must be yyyyMMdd; the month digits are made zero-based, so 03 becomes
    		  // 2.
    		  startYear = Integer.parseInt(dayViewDate.substring(0, 4));
    		  startMonth = Integer.parseInt(dayViewDate.substring(4, 6)) - 1;
    		  startDay = Integer.parseInt(dayViewDate.substring(6, 8));
    		  currentCalendar.set(startYear, startMonth, startDay);
    		  displayCalendar.set(startYear, startMonth, startDay);

        LayoutInflater inflater = (LayoutInflater) appContext
            .getSystemService(LAYOUT_INFLATER_SERVICE);
        bubbleView = inflater.inflate(R.layout.bubble_event, null);
    	bubbleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  		// Screens up to 320 pixels wide get a 320 pixel popup; wider ones get their width less 50,
  		// so 480 gives 430, and the height is fixed at 120.
  		int mAdWidth = getResources().getDisplayMetrics().widthPixels;
  		String dbgString = " widthPixels in" + mAdWidth;
  		
  		if(mAdWidth <= 320)
  			mAdWidth = 320;
  		else
      		mAdWidth = mAdWidth - 50;

		    eventPopup = new PopupWindow(bubbleView, mAdWidth, 120, false);
		    eventPopup.setContentView(bubbleView);
		    eventPopup.setOutsideTouchable(false);
		    eventPopup.setTouchInterceptor(new OpenDayEventTouchListener(this));

		    TypedArray a;
		    // The popup background is the window background of the platform dialog theme, and the
		    // TypedArray is recycled once read.
		    final Resources.Theme theme = getResources().newTheme();
		    theme.applyStyle(android.R.style.Theme_Dialog, true);
		    a = theme.obtainStyledAttributes(new int[] {android.R.attr.windowBackground});

		    eventPopup.setBackgroundDrawable(a.getDrawable(0));
		    a.recycle();

	                
    	      if(b.getString("FROM_SCREEN") != null && b.getString("FROM_SCREEN").equals("DAY"))
    	    	  fromDayScreen = true;
    	      else
  	    	  	  fromDayScreen = false;
    	  }
      }
      catch(Exception e)
      {       	  
      }
  	    	  
      // Runs even when setup threw; the progress screen goes up before InitViewThread starts so it
      // covers the grid while loading.
      Intent i = new Intent(this, ProgressView.class);
      i.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
      i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
      startActivityForResult(i,requestProgress);  	

      new InitViewThread(this).start();
  }

  /**
   * Only id 1 builds a dialog, a date picker seeded from the picker fields; any other id returns
   * null.
   */
  @Override
  protected Dialog onCreateDialog(int paramInt)
  {
    Object localObject = null;

    switch (paramInt)
    {
    case 1:
      localObject = new DatePickerDialog(this, dateSetListener, this.pickerYear, this.pickerMonth, this.pickerDay);
    }

    return (Dialog) localObject;
  }

  @Override
  public boolean onDown(MotionEvent arg0)
  {
	  return true;
  }
  
  /**
   * Stores the focused date as yyyyMMdd under DATE_BEFORE_DESTROY in the intent, which onCreate
   * reads back, and clears SyncSchedules.isLocked only when onPause found the activity was not
   * finishing.
   */
  @Override
  protected void onDestroy()
  {
	 if(!wasFinishing)
		 SyncSchedules.isLocked = false;
	 

     super.onDestroy();

     try
     {
    	 unregisterReceiver(screenReceiver);
     }
     catch(Exception e){}

	 super.onDestroy();
	 
	SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMdd"); 
	getIntent().putExtra("DATE_BEFORE_DESTROY", localSimpleDateFormat.format(currentCalendar.getTime()));
  }
  
  /**
   * Closes any bubble, then acts on the item: New and Search start screens for result, Day
   * finishes this view and opens the day view, Month opens the month view for result, and Select
   * Date seeds the picker from the focused date and shows dialog 1.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
	  if (eventPopup != null && eventPopup.isShowing())
	  {
	      eventPopup.dismiss();
	  }

	  switch (item.getItemId())
	  {
	    case menuNew:		//New
	 	  Intent i = new Intent(appContext, CalendarEventAddEdit.class);
	 	  i.putExtra("NEW_EVENT_DATE", getDateString());
	 	  startActivityForResult(i,0);
	      break;
	
	    case menuDay:		//Day
		  	Intent j = new Intent(appContext, CalendarDayView.class);
		  	j.putExtra("DAY_VIEW_DATE", getDateString());
		  	
	        // finish is called before startActivity, so the day view takes this view's place
	        // instead of stacking on top of it.
	        finish();
		  	startActivity(j);
	      break;
	
	    case menuMonth:		//Month
		  	Intent k = new Intent(appContext, CalendarMonthView.class);
		  	k.putExtra("DAY_VIEW_DATE", getDateString());
		  	
		  	startActivityForResult(k,1);
	      break;
	
	    case menuSearch:		//Search
		  	Intent l = new Intent(appContext, SearchEvent.class);
		  	
		  	startActivityForResult(l,menuSearch);
	      break;
	
	    case menuSelectDate:		//Select Date
	        this.pickerYear = currentCalendar.get(Calendar.YEAR);
	        this.pickerMonth = currentCalendar.get(Calendar.MONTH);
	        this.pickerDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
	
	        // Picker years above 2100 are capped at 2100.
	        if (this.pickerYear > 2100)
	          pickerYear = 2100;
	
	        showDialog(1);
	  }
	  
	  return super.onContextItemSelected(item);

  }

	/**
	 * Opens the long-press menu once per press: it moves currentCalendar to the grid cell under
	 * the finger, records that hour in selectedHour, and offers View, Show Day and New when
	 * findEventAt finds an event there, or only Show Day and New otherwise.
	 */
	@Override
	public void onLongPress(MotionEvent arg0)
	{
		int i = 0;
		int j = 0;

		// A second long press is ignored until something clears longPressed.
		if(!longPressed)
		{
			longPressed = true;
		}
		else
			return;
		
	    final CharSequence[] eventOptions = {"View","Show Day","New"};
	    final CharSequence[] openOptions = {"Show Day","New"};
	    
    	float mX = 0;
    	float mY = 0;
    	
    	mX = arg0.getX();
    	mY = arg0.getY();
		
		// Finds the grid cell under the finger and moves currentCalendar to that day and hour.
		// Hours 0 to 23 are scanned. Each cell stores its bounds as left, right, (date), top
		// and bottom.
		for(i = 0; i < 7; i++)
		{
			for(j = 0; j < 24; j++)
			{
				if (eventCells[i][j][0] != null)
		  			if (mX >= Float.parseFloat(eventCells[i][j][0]))
		  				if (mX <= Float.parseFloat(eventCells[i][j][1]))
		  					if (mY >= Float.parseFloat(eventCells[i][j][3]))
		  						if (mY <= Float.parseFloat(eventCells[i][j][4]))
		  						{
					  			   // The loop does not break, so when cell bounds overlap the last
					  			   // matching cell wins.
					  			   startYear = Integer.parseInt(eventCells[i][j][2].substring(0, 4));
					  			   startMonth = Integer.parseInt(eventCells[i][j][2].substring(4, 6)) - 1;
					  			   startDay = Integer.parseInt(eventCells[i][j][2].substring(6, 8));  
					  			   selectedHour = j;
					  			   currentCalendar.set(startYear, startMonth, startDay);
					  			   currentCalendar.set(Calendar.HOUR_OF_DAY, j);
					  			   
		  						}
			}

		}
		// The start fields act only as scratch here and are zeroed afterward.
		startYear = 0;
		startMonth = 0;
		startDay = 0;
    	
	    String eventId = findEventAt(mX,mY);

		if(eventId.equals(""))
		{
		    showLongPressMenu(openOptions, eventId);
		}
		else
		{
			showLongPressMenu(eventOptions, eventId);
		}
		
	    return;
	}
	
  /**
   * Formats currentCalendar as yyyyMMdd with zero-padded month and day; the zero-based month is
   * shifted up by one, so day 5 of month index 2 ends in 0305.
   */
  final String getDateString()
  {
	  String str = "" + currentCalendar.get(Calendar.YEAR);
	  
	  int i = currentCalendar.get(Calendar.MONTH) + 1;
	  
	  if (i < 10)
	    str = str + "0";

	  str = str + i;
	  i = currentCalendar.get(Calendar.DAY_OF_MONTH);

	  if (i < 10)
	    str = str + "0";

	  str = str + i; 
	  
	  return str;
  }
  
  /**
   * Records isFinishing for onDestroy, sets the shared paused flag that onResume tests, and stores
   * the pause time for the idle check.
   */
  @Override
  protected void onPause()
  {
	  super.onPause();
      
      wasFinishing = this.isFinishing();
 	  EASSync.paused = true;

      Calendar localCalendar = Calendar.getInstance();
      localCalendar.setTime(localCalendar.getTime());
      pauseTimeMillis = localCalendar.getTimeInMillis();
  }

  /**
   * Managed dialogs are built once per id, so each showDialog(1) refreshes the reused date picker
   * with the current picker values here.
   */
  @Override
  protected void onPrepareDialog(int paramInt, Dialog paramDialog)
  {
    switch (paramInt)
    {
    case 1:
      paramDialog.setTitle(R.string.label_date);
      ((DatePickerDialog) paramDialog).updateDate(this.pickerYear, this.pickerMonth, this.pickerDay);
      break;
    }
  }

  /**
   * Registers the screen receiver for screen on and screen off, then, when onPause has set
   * EASSync.paused, reads the account row and may start PausePinEntry with request code 25.
   */
  @Override
  protected void onResume()
  {
    super.onResume();

  	IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
  	registerReceiver(screenReceiver, screenStateFilter); 

  	screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
  	registerReceiver(screenReceiver, screenStateFilter); 


      if(EASSync.paused)
  	  { 
      EASSync.paused = false;
      long inactiveTimeMillis = 0;
      AccountSettingsDb mAccount = new AccountSettingsDb(this);
      
      try
      {
        Cursor mAccountCursor = mAccount.queryAccount("DB_EAS_ACCOUNT");
        
        mAccountCursor.moveToFirst();
        String lastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
        int pauseSettings = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
        int lockValType = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
        String serverType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));

        // An INACTIVE_TIME above zero sets the idle limit, in minutes when SERVER_TYPE is the
        // string 2.5 and in seconds otherwise, so 5 gives 300000 or 5000 ms; otherwise a
        // REMEMBER_PIN of 1, 3 or 5 gives that many minutes, and any other value leaves the limit
        // at 0.
        if(lockValType > 0)
        {
        	if(serverType.equals("2.5"))
        		inactiveTimeMillis = lockValType * 60 * 1000;
        	else
        		inactiveTimeMillis = lockValType * 1000;
        }
        else
        {
        		if(pauseSettings == 1 || pauseSettings == 3 || pauseSettings == 5)
        			inactiveTimeMillis = pauseSettings * 60 * 1000;
        }

        mAccountCursor.close();
        
        Calendar calendarm = Calendar.getInstance();
  	    long timeDiff = calendarm.getTimeInMillis() - pauseTimeMillis;
        
         // With a pending check, only the idle limit decides: INACTIVE_TIME above zero, or -1 with
         // a REMEMBER_PIN of 1, 3 or 5, plus an idle span at least as long as the limit.
         if(resumeCheckPending)
         {
        	 resumeCheckPending = false;
  	
	    	  if(lockValType > 0 && timeDiff >= inactiveTimeMillis)
    		  {
					  EASSync.pinRequired = true;
				
					  // A wipe threshold still at -1 is set to 3 before the PIN screen opens.
					  if(EASSync.deviceWipeThreshold == -1)
					  		EASSync.deviceWipeThreshold = 3;
                								
                	  EASSync.pinMode = 1;
                	  Intent m1 = new Intent(this, PausePinEntry.class);
            		  startActivityForResult(m1,25);
    		  }
        	  else if(lockValType == -1 && timeDiff >= inactiveTimeMillis && (pauseSettings == 1 || pauseSettings == 3 || pauseSettings == 5))
	          {
					  EASSync.pinRequired = true;
				
					  if(EASSync.deviceWipeThreshold == -1)
					  		EASSync.deviceWipeThreshold = 3;
                								
                	  EASSync.pinMode = 1;
                	  Intent m1 = new Intent(this, PausePinEntry.class);
            		  startActivityForResult(m1,25);
	          }
         }
         else if(pauseSettings == 0 || (pauseSettings == 24 && !lastLogin.equals(String.valueOf(calendarm.get(Calendar.DATE)))) || (timeDiff >= inactiveTimeMillis && (pauseSettings == 1 || pauseSettings == 3 || pauseSettings == 5)))
         {
        	 
			  // Without a pending check, the PIN screen opens when REMEMBER_PIN is 0, when it is
			  // 24 and LAST_LOGIN differs from today's day of month, or when the idle span reaches
			  // the 1, 3 or 5 minute limit.
			  EASSync.pinRequired = true;
			
			  if(EASSync.deviceWipeThreshold == -1)
			  		EASSync.deviceWipeThreshold = 3;
                								
                EASSync.pinMode = 1;
                Intent m1 = new Intent(this, PausePinEntry.class);
        		startActivityForResult(m1,25);
         }
      }
      catch(Exception ex)
      {
    	  ex.printStackTrace();  
      }
      finally
      {
    	 // The settings database is closed even when the query throws; the exception is only
    	 // printed.
    	 mAccount.close();
      }
  	  }
  	 
  }

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3)
	{
		return false;
	}
	
  @Override
  public void onShowPress(MotionEvent arg0)
  {
  }
  
  /**
   * Closes any bubble, finds the event under the tap with findEventAt, then finds the grid cell
   * under it: focus and dayOffset move to that cell, and the event opens in CalendarDayEventView,
   * or, with no event, this view finishes and the day view opens at that hour.
   */
  @Override
  public boolean onSingleTapUp(MotionEvent arg0)
  {
	  // longPressed is set here as well, which makes onLongPress return early until it is cleared.
	  longPressed = true;  

	  try
	  {
		  longPressed = true;  
		  if(eventPopup.isShowing())
		  {
			  eventPopup.dismiss();
		  }
	  }
	  catch(Exception e)
	  {
	  }

 	float mX = 0;
	float mY = 0;

	mX = arg0.getX();
	mY = arg0.getY();

	String eventId = findEventAt(mX,mY);

	for(int i=0; i < 7; i++)
	{
		for(int j=0; j < 24; j++)
		{
			if (eventCells[i][j][0] != null)
	  			if (mX >= Float.parseFloat(eventCells[i][j][0]))
	  				if (mX <= Float.parseFloat(eventCells[i][j][1]))
	  					if (mY >= Float.parseFloat(eventCells[i][j][3]))
	  						if (mY <= Float.parseFloat(eventCells[i][j][4]))
	  						{
	  							dayOffset = i; 
	  							int mYear = Integer.parseInt(eventCells[i][j][2].substring(0, 4));
	  							int mMonth = Integer.parseInt(eventCells[i][j][2].substring(4, 6)) - 1;
	  							int mDay = Integer.parseInt(eventCells[i][j][2].substring(6, 8)); 
	  							
	  							currentCalendar.set(mYear, mMonth, mDay);
	  							currentCalendar.set(Calendar.HOUR_OF_DAY, j);
	  							
	  							if(!eventId.equals(""))
	  							{
	  								currentEventId = eventId;

	  		  						Intent k = new Intent(appContext, CalendarDayEventView.class);

	  		  						k.putExtra("SEARCH_SERVERID", eventId);
	  		  						
	  		  						startActivityForResult(k,requestEventView); 
	  							}
	  							else
	  							{
	  								currentEventId = null;
	  								
	  		  						Intent k = new Intent(appContext, CalendarDayView.class);
	  		  						k.putExtra("DAY_VIEW_DATE", getDateString());
	  		  						k.putExtra("DAY_VIEW_HOUR", currentCalendar.get(Calendar.HOUR_OF_DAY));
	  		  							
	  		  				        finish();
	  		  						startActivity(k);  
	  							}
	  				
	  							gridView.invalidate();
	  			
	  							// break leaves only the hour loop; the day loop keeps scanning the
	  							// remaining columns.
	  							break;
	  						}
		}
	}
	
    return true;
  }

  /**
   * Every touch goes to the gesture detector, which calls the OnGestureListener methods of this
   * class.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
	  return gestureDetector.onTouchEvent(event);
  }

  /**
   * Restarts the walk and scans the focused weekday and hour of dayEntries from column 0 through
   * dayMaxEntries, taking the first non-null entry's id as currentEventId, which stays nullnodata
   * when none is found. entryIndex ends one past the chosen column, so an entry in column 0 leaves
   * it at 1.
   */
  public final void selectFirstEvent()
  {
      scrollDirection = "";
      entryIndex = 0;
      currentEventId = "nullnodata";
      
      while (entryIndex <= dayMaxEntries[currentCalendar.get(Calendar.DAY_OF_WEEK)])
      {	    	
	      String entry = dayEntries[currentCalendar.get(Calendar.DAY_OF_WEEK)][currentCalendar.get(Calendar.HOUR_OF_DAY)][entryIndex];
	      entryIndex++;
	    		  
	      if (entry == null)
	      {
	    	  try
	    	  {
	    	  	// Each empty column closes the bubble, so no bubble stays up over a cell without
	    	  	// an event.
	    	  	if(eventPopup.isShowing())
	    	  		eventPopup.dismiss();
	    	  }
	    	  catch(Exception e)
	    	  {
	    	  }
	    	  continue;
	      }

	      String[] fields = entry.split("\u001d");
	      if (fields[0] != null || fields[0] != "")
	      {
	        currentEventId = fields[0];
	        break;
	      }
	  }
  }
  
  /**
   * Advances to the next entry in the focused hour, rolling over to the next day at column 0 once
   * entryIndex passes dayMaxEntries, which also increments dayOffset. If that day has no entry in
   * the hour, currentEventId stays nullnodata.
   */
  private void moveToNextEvent()
  {

      if(scrollDirection.equals("left"))
      {
    	  // After a left move entryIndex sits one below the shown column, so adding two lands just
    	  // after it: shown column 2 leaves 1, which becomes 3.
    	  entryIndex += 2;

  		  try
    	  {
    	  	if(eventPopup.isShowing())
    	  		eventPopup.dismiss();
    	  }
    	  catch(Exception e)
    	  {
    	  }

      }
      
      if (entryIndex > dayMaxEntries[currentCalendar.get(Calendar.DAY_OF_WEEK)])
      {
		  try
	      {
		    	if(eventPopup.isShowing())
		    		eventPopup.dismiss();
		  }
		  catch(Exception e)
		  {
		  }


    	  entryIndex = 0;
    	  currentEventId = "nullnodata";
    	  // Only one day is crossed per call, even when the new day has no entries.
    	  currentCalendar.add(Calendar.DATE, +1);
    	  dayOffset++;
      }
      	
      while (entryIndex <= dayMaxEntries[currentCalendar.get(Calendar.DAY_OF_WEEK)])
      {
	      String entry = dayEntries[currentCalendar.get(Calendar.DAY_OF_WEEK)][currentCalendar.get(Calendar.HOUR_OF_DAY)][entryIndex];
	      entryIndex++;
	    		  
	      if (entry == null)
	        continue;

	      String[] fields = entry.split("\u001d");
	      if (fields[0] != null || fields[0] != "")
	      {
	        currentEventId = fields[0];
	        break;
	      }
	  }
  }

  /**
   * Hit-tests the point against every item in hourCells and returns the event id of a matching
   * item, or an empty string; the break stops only within one cell, so when items in several cells
   * cover the point the last cell scanned wins.
   */
  private String findEventAt(float oX, float oY)
  {
	   int i = 0;
	   int j = 0;
	   String result = "";
	   String cellContent = "";
	   
	   for(i = 0; i < 7; i++)
	   {
	       for(j = 0; j < 24; j++)
	       {
	    	if(hourCells[i][j] != null)
	    	{
	    		cellContent = hourCells[i][j];
	    		    		
	    		String[] entries = cellContent.split("~");
	    		
	    		for(int x = 0; x < entries.length; x++)
	    		{
			   	    String[] fields = entries[x].toString().split("&");
	    		    
	    		    if (oX >= Float.parseFloat(fields[0])
	   		    	      && oX <= Float.parseFloat(fields[1])
	   		    	      && oY >= Float.parseFloat(fields[2])
	    			      && oY <= Float.parseFloat(fields[3]))
	   		    	    {
	   		      	      result = fields[4];
	   		      	      break;
	   		      	    }
	    		}
			}
	    }
	  }
	   
	  return result;
	}
  
  /**
   * Steps back to the previous entry in the focused hour, rolling back one day when entryIndex
   * drops below 0, which decrements dayOffset, marks a redraw and restarts from that day's
   * dayMaxEntries.
   */
  private void moveToPreviousEvent()
  {
      if(scrollDirection.equals("right"))
      {
	  	  try
	      {
	    	  if(eventPopup.isShowing())
		          eventPopup.dismiss();
	  	
	      }
	      catch(Exception e)
	      {
	      }
  
    	  // After a right move entryIndex sits one past the shown column, so subtracting two lands
    	  // just before it: shown column 2 leaves 3, which becomes 1.
    	  entryIndex -= 2;
      }
      
      if (entryIndex < 0)
      {

    	  try
	      {
	    	  if(eventPopup.isShowing())
		          eventPopup.dismiss();
	  	
	      }
	      catch(Exception e)
	      {
	      }
    	  
	      needsRedraw = true;
    	  currentEventId = "nullnodata";
    	  currentCalendar.add(Calendar.DATE, -1);
    	  dayOffset--;
    	  entryIndex = dayMaxEntries[currentCalendar.get(Calendar.DAY_OF_WEEK)];
      }
      
      while (entryIndex >= 0)
      {
	      String entry = dayEntries[currentCalendar.get(Calendar.DAY_OF_WEEK)][currentCalendar.get(Calendar.HOUR_OF_DAY)][entryIndex];
	      entryIndex--;
	    		  
	      if (entry == null)
	        continue;

	      String[] fields = entry.split("\u001d");
	      if (fields[0] != null || fields[0] != "")
	      {
	        currentEventId = fields[0];
	        break;
	      }
	  }
  }
  
  /**
   * Puts up a progress screen under requestRefresh and starts WeekDataRefreshThread; when that
   * screen returns, onActivityResult discards the laid-out arrays and repaints.
   */
  private void launchRefresh()
  {
	    Intent i = new Intent(appContext, ProgressView.class);
	    i.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
	    i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	    
		startActivityForResult(i,requestRefresh); 
		new WeekDataRefreshThread(this).start();
  }

  // load the selected event from the calendar database
  static void loadSelectedEvent(CalendarWeekView view)
  {
    // Reads the row whose SERVERID is eventServerId and builds selectedEvent from its notes,
    // title, all-day flag and times; blank overrides mean the stored times are reformatted through
    // the time-zone helper, while non-blank ones are used as given. With no matching row
    // selectedEvent keeps its previous value, exceptions are printed, and the database is closed
    // in every case.
    CalendarDb db = new CalendarDb(view);
    try
    {
      Cursor cursor = db.queryCalendarRecords("DB_EAS_CALENDAR_MAIN", "SERVERID", view.eventServerId);
      if (cursor.moveToFirst())
      {
        view.selectedEvent = new CalendarEvent();
        view.selectedEvent.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("NOTES")));
        view.selectedEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
        view.selectedEvent.setAllDay("" + cursor.getInt(cursor.getColumnIndexOrThrow("ALL_DAY")));

        if (view.startDateOverride.trim().length() == 0)
          view.selectedEvent.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
        else
          view.selectedEvent.setStartTime(view.startDateOverride);

        if (view.endDateOverride.trim().length() == 0)
          view.selectedEvent.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("ENDTIME")));
        else
          view.selectedEvent.setEndTime(view.endDateOverride);

        if (view.startDateOverride.trim().length() == 0)
          view.selectedEvent.setStartTime(EasTimeZoneHelper.getInstance(view.appContext).formatFromZoneData(view.selectedEvent.getStartMillis(), false, view.selectedEvent.getStartTime()));

        if (view.endDateOverride.trim().length() == 0)
          view.selectedEvent.setEndTime(EasTimeZoneHelper.getInstance(view.appContext).formatFromZoneData(view.selectedEvent.getEndMillis(), false, view.selectedEvent.getEndTime()));
      }
      cursor.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      db.close();
    }
  }

  // show the bubble with the details of the selected event
  static void showEventBubble(CalendarWeekView view)
  {
    // Removing the pending hide task first restarts the five second timer for every new bubble.
    view.gridView.getHandler().removeCallbacks(view.hidePopupTask);

    String title = view.selectedEvent.getTitle();
    // Titles longer than 25 characters are cut to 22 plus three dots, 25 in all; an empty title
    // shows No Title.
    if (title.length() > 25)
      title = title.substring(0, 22) + "...";
    if (title.length() <= 0)
      title = "No Title";

    ((TextView) view.bubbleView.findViewById(R.id.event_title)).setText(title == null && title == "" ? "" : title);
    ((ImageView) view.bubbleView.findViewById(R.id.reminder_icon)).setVisibility(view.selectedEvent.getReminder().length() > 0 ? View.VISIBLE : View.GONE);
    ((ImageView) view.bubbleView.findViewById(R.id.repeat_icon)).setVisibility(view.selectedEvent.getRecurType().length() > 0 ? View.VISIBLE : View.GONE);

    String startTime = view.selectedEvent.getStartTime();
    String endTime = view.selectedEvent.getEndTime();
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    String timeText;

    if (startTime.length() != 0 && endTime.length() != 0)
    {
      view.timeLabel = null;

      // times hold yyyyMMdd, one separator character and HHmm
      view.pickerYear = Integer.parseInt(startTime.substring(0, 4));
      view.pickerMonth = Integer.parseInt(startTime.substring(4, 6));
      view.pickerMonth--;
      view.pickerDay = Integer.parseInt(startTime.substring(6, 8));
      int startHourOfDay = Integer.parseInt(startTime.substring(9, 11));
      int startMinute = Integer.parseInt(startTime.substring(11, 13));
      startCalendar.set(view.pickerYear, view.pickerMonth, view.pickerDay, startHourOfDay, startMinute);

      view.pickerYear = Integer.parseInt(endTime.substring(0, 4));
      view.pickerMonth = Integer.parseInt(endTime.substring(4, 6));
      view.pickerMonth--;
      view.pickerDay = Integer.parseInt(endTime.substring(6, 8));
      int endHourOfDay = Integer.parseInt(endTime.substring(9, 11));
      int endMinute = Integer.parseInt(endTime.substring(11, 13));
      endCalendar.set(view.pickerYear, view.pickerMonth, view.pickerDay, endHourOfDay, endMinute);

      int minute = startCalendar.get(Calendar.MINUTE);
      String startMinutes;
      if (minute < 10)
        startMinutes = "0" + minute;
      else
        startMinutes = "" + minute;

      minute = endCalendar.get(Calendar.MINUTE);
      String endMinutes;
      if (minute < 10)
        endMinutes = "0" + minute;
      else
        endMinutes = "" + minute;

      // Calendar.HOUR is 0 at both midnight and noon, so the parsed 24-hour value tells them
      // apart: 12:05 shows 12 and 00:05 shows 0.
      String startHourText = Integer.toString(startCalendar.get(Calendar.HOUR) == 0 ? (startHourOfDay == 12 ? 12 : 0) : startCalendar.get(Calendar.HOUR));
      String endHourText = Integer.toString(endCalendar.get(Calendar.HOUR) == 0 ? (endHourOfDay == 12 ? 12 : 0) : endCalendar.get(Calendar.HOUR));
      String startAmPm = startCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
      String endAmPm = endCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

      // Same-day events show both times followed by one weekday, month and day, e.g. 09:30 to
      // 10:00 gives 9:30AM - 10:00AM and then the short day and month names and the day number.
      if (endCalendar.get(Calendar.DAY_OF_MONTH) == startCalendar.get(Calendar.DAY_OF_MONTH)
          && endCalendar.get(Calendar.MONTH) == startCalendar.get(Calendar.MONTH)
          && endCalendar.get(Calendar.YEAR) == startCalendar.get(Calendar.YEAR))
      {
        view.timeLabel = startHourText + ":" + startMinutes + startAmPm + " - "
            + endHourText + ":" + endMinutes + endAmPm + ", "
            + CalendarLabels.shortDayNames[endCalendar.get(Calendar.DAY_OF_WEEK) - 1] + ", "
            + CalendarLabels.shortMonthNames[endCalendar.get(Calendar.MONTH)] + " "
            + Integer.toString(startCalendar.get(Calendar.DAY_OF_MONTH)) + " ";
      }
      else if (!view.selectedEvent.getAllDay().equals("0"))
      {
        // All-day events spanning days show 00:00 at both ends with each date; other multi-day
        // events within one month and year show each date, and those crossing months or years add
        // the year.
        view.timeLabel = "00:00" + startAmPm + ", "
            + CalendarLabels.shortDayNames[startCalendar.get(Calendar.DAY_OF_WEEK) - 1] + ", "
            + CalendarLabels.shortMonthNames[startCalendar.get(Calendar.MONTH)] + " "
            + Integer.toString(startCalendar.get(Calendar.DAY_OF_MONTH)) + " " + " - " + "00" + ":" + "00" + endAmPm + ", "
            + CalendarLabels.shortDayNames[endCalendar.get(Calendar.DAY_OF_WEEK) - 1] + ", "
            + CalendarLabels.shortMonthNames[endCalendar.get(Calendar.MONTH)] + " "
            + Integer.toString(endCalendar.get(Calendar.DAY_OF_MONTH)) + " ";
      }
      else if (endCalendar.get(Calendar.MONTH) == startCalendar.get(Calendar.MONTH)
          && endCalendar.get(Calendar.YEAR) == startCalendar.get(Calendar.YEAR))
      {
        view.timeLabel = startHourText + ":" + startMinutes + startAmPm + ", "
            + CalendarLabels.shortDayNames[startCalendar.get(Calendar.DAY_OF_WEEK) - 1] + ", "
            + CalendarLabels.shortMonthNames[startCalendar.get(Calendar.MONTH)] + " "
            + Integer.toString(startCalendar.get(Calendar.DAY_OF_MONTH)) + " " + " - "
            + endHourText + ":" + endMinutes + endAmPm + ", "
            + CalendarLabels.shortDayNames[endCalendar.get(Calendar.DAY_OF_WEEK) - 1] + ", "
            + CalendarLabels.shortMonthNames[endCalendar.get(Calendar.MONTH)] + " "
            + Integer.toString(endCalendar.get(Calendar.DAY_OF_MONTH)) + " ";
      }
      else
      {
        view.timeLabel = startHourText + ":" + startMinutes + startAmPm + ", "
            + CalendarLabels.shortDayNames[startCalendar.get(Calendar.DAY_OF_WEEK) - 1] + ", "
            + CalendarLabels.shortMonthNames[startCalendar.get(Calendar.MONTH)] + " "
            + Integer.toString(startCalendar.get(Calendar.DAY_OF_MONTH)) + " " + ","
            + Integer.toString(startCalendar.get(Calendar.YEAR)) + " - "
            + endHourText + ":" + endMinutes + endAmPm + ", "
            + CalendarLabels.shortDayNames[endCalendar.get(Calendar.DAY_OF_WEEK) - 1] + ", "
            + CalendarLabels.shortMonthNames[endCalendar.get(Calendar.MONTH)] + " "
            + Integer.toString(endCalendar.get(Calendar.DAY_OF_MONTH)) + " " + ","
            + Integer.toString(endCalendar.get(Calendar.YEAR));
      }
      timeText = view.timeLabel;
    }
    else
    {
      timeText = null;
    }

    ((TextView) view.bubbleView.findViewById(R.id.time)).setText(timeText == null && timeText == "" ? "" : timeText);

    String location = view.selectedEvent.getLocation();
    // Locations over 25 characters are cut the same way as titles.
    if (location.length() > 25)
      location = location.substring(0, 22) + "...";

    TextView whereView = (TextView) view.bubbleView.findViewById(R.id.where);
    whereView.setVisibility(View.VISIBLE);
    whereView.setText(location == null && location == "" ? "" : location);

    // The bubble sits at the bottom of the grid view, 20 pixels in from the left.
    view.eventPopup.showAtLocation(view.gridView, Gravity.BOTTOM, 20, 0);
    view.gridView.postDelayed(view.hidePopupTask, 5000L);
  }

  static void enableInteraction(CalendarWeekView view)
  {
    // Turns key handling back on after onKeyDown turned it off for a move.
    view.interactive = true;
  }

  // handle an option chosen from the long press menu
  static void handleMenuSelection(CalendarWeekView view, CharSequence option, String serverId)
  {
    // Acts on the label of the chosen option: View opens the event by server id, adding
    // selectedEvent's times when one is loaded, with 16 matching requestEventView; Show Day
    // finishes this view and opens the day view; New opens the editor preselected to the
    // long-pressed hour.
    if (option.equals("View"))
    {
      Intent i = new Intent(view.appContext, CalendarDayEventView.class);
      i.putExtra("SEARCH_SERVERID", serverId);
      if (view.selectedEvent != null)
        i.putExtra("STARTDATE", view.selectedEvent.getStartTime());
      if (view.selectedEvent != null)
        i.putExtra("ENDDATE", view.selectedEvent.getEndTime());
      view.startActivityForResult(i, 16);
    }
    else if (option.equals("Show Day"))
    {
      Intent i = new Intent(view.appContext, CalendarDayView.class);
      i.putExtra("DAY_VIEW_DATE", view.getDateString());
      view.finish();
      view.longPressed = false;
      view.startActivity(i);
    }
    else if (option.equals("New"))
    {
      Intent i = new Intent(view.appContext, CalendarEventAddEdit.class);
      i.putExtra("NEW_EVENT_DATE", view.getDateString());
      i.putExtra("SEL_POS", true);
      i.putExtra("SEL_HOUR", view.selectedHour);
      view.longPressed = false;
      view.startActivityForResult(i, 0);
    }
  }

  static void requestRedraw(CalendarWeekView view)
  {
    view.needsRedraw = true;
  }

  // move the display date into the middle of its week and reload that week's entries
  static void loadWeekData(CalendarWeekView view, boolean skipReload)
  {
    // Moves displayCalendar back to Sunday and forward three days, to the Wednesday of its week: a
    // Friday has DAY_OF_WEEK 6, so five days are subtracted and three added. Unless skipReload is
    // set, the cache is then loaded for that mid-week yyyyMMdd date and its tables rebuilt.
    long time = view.displayCalendar.getTimeInMillis() - (view.displayCalendar.get(Calendar.DAY_OF_WEEK) - 1) * 86400000 + 259200000L;
    view.displayCalendar.setTimeInMillis(time);

    String str = "" + view.displayCalendar.get(Calendar.YEAR);
    int i = view.displayCalendar.get(Calendar.MONTH) + 1;
    if (i < 10)
      str = str + "0";
    str = str + i;
    i = view.displayCalendar.get(Calendar.DAY_OF_MONTH);
    if (i < 10)
      str = str + "0";
    str = str + i;

    if (!skipReload)
    {
      CalendarCache.loadEvents(view.getApplication(), str, false);
      CalendarCache.buildEventTables();
    }
  }

  // check whether the event continues in the hour after the focused one
  static boolean nextHourHasEvent(CalendarWeekView view, String eventId)
  {
    // Checks the spanTable cell of the hour after currentHourIndex on the display day; hour 23 has
    // no following hour and gives false, as does an empty cell.
    view.cellData = "";
    if (view.currentHourIndex + 1 <= 23)
    {
      view.cellData = CalendarCache.spanTable[view.displayCalendar.get(Calendar.DAY_OF_MONTH)][view.currentHourIndex + 1];
      if (view.cellData != null)
        return view.listContainsEvent(view.cellData, eventId);
      view.cellData = "";
    }
    return false;
  }

  static void clearLongPress(CalendarWeekView view)
  {
    view.longPressed = false;
  }

  // lay out the entries of the displayed day into rows and columns
  static void buildDayEntries(CalendarWeekView view)
  {
    // Makes two passes over the visible hours from firstHour, wrapping from 23 to 0: the first
    // finds the largest per-hour count of timed plus all-day entries to size rowEntries and set
    // dayMaxEntries for the display weekday, and the second places the entries into columns.
    int hour = view.firstHour;
    view.rowEntries = null;
    view.dayEventData = "";
    view.dayAllDayData = "";
    view.maxEntries = 0;
    view.currentEntry = "";

    // find the largest number of entries in one hour
    for (int i = 0; i < view.visibleHours; i++)
    {
      view.dayEntryCount = 0;
      view.allDayEntryCount = 0;

      if (hour < 24)
      {
        view.dayAllDayData = CalendarCache.eventTable[view.displayCalendar.get(Calendar.DAY_OF_MONTH)][hour];
        view.dayEventData = CalendarCache.spanTable[view.displayCalendar.get(Calendar.DAY_OF_MONTH)][hour];
      }
      if (view.dayEventData != null)
      {
        view.dayEventVector = SyncSchedules.splitString("\u001f", view.dayEventData);
        view.dayEntryCount = view.dayEventVector.size();
      }
      if (view.dayAllDayData != null)
      {
        view.allDayVector = SyncSchedules.splitString("\u001f", view.dayAllDayData);
        view.allDayEntryCount = view.allDayVector.size();
      }
      // dayMaxEntries is written only when a new maximum appears, so a day whose hours are all
      // empty keeps whatever value an earlier build left.
      if (view.dayEntryCount + view.allDayEntryCount > view.maxEntries)
      {
        view.maxEntries = view.dayEntryCount + view.allDayEntryCount;
        view.dayMaxEntries[view.displayCalendar.get(Calendar.DAY_OF_WEEK)] = view.maxEntries;
      }
      if (++hour > 23)
        hour = 0;
    }

    int row = view.firstHour;
    view.rowEntries = new String[24][view.maxEntries];

    for (int i = 0; i < view.visibleHours; i++)
    {
      view.dayEntryCount = 0;
      view.allDayEntryCount = 0;

      if (row < 24)
      {
        view.dayAllDayData = CalendarCache.eventTable[view.displayCalendar.get(Calendar.DAY_OF_MONTH)][row];
        view.dayEventData = CalendarCache.spanTable[view.displayCalendar.get(Calendar.DAY_OF_MONTH)][row];
      }
      if (view.dayEventData != null)
      {
        view.dayEventVector = SyncSchedules.splitString("\u001f", view.dayEventData);
        view.dayEntryCount = view.dayEventVector.size();
      }
      if (view.dayAllDayData != null)
      {
        view.allDayVector = SyncSchedules.splitString("\u001f", view.dayAllDayData);
        view.allDayEntryCount = view.allDayVector.size();
      }

      for (int j = 0; j < view.dayEntryCount; j++)
      {
        view.currentEntry = view.dayEventVector.elementAt(j).toString();
        view.timeOfEvent = view.currentEntry.split("\u001d");
        // A timed entry takes column j only when that slot is free and the row does not already
        // hold it, after which fillEntries copies it into the later hours it spans in the same
        // column.
        if (view.rowEntries[row][j] == null && !view.containsEntry(row, view.currentEntry))
        {
          view.rowEntries[row][j] = view.currentEntry;
          view.dayEntries[view.displayCalendar.get(Calendar.DAY_OF_WEEK)][row][j] = view.currentEntry;
          view.fillEntries(row + 1, j, view.currentEntry, view.timeOfEvent[0], i, false);
        }
      }

      view.currentEntry = "";

      for (int j = 0; j < view.allDayEntryCount; j++)
      {
        view.currentEntry = view.allDayVector.elementAt(j).toString();
        view.timeOfEvent = view.currentEntry.split("\u001d");
        // All-day entries take the first free column of the row instead of a fixed one; with every
        // column taken the entry is not placed.
        for (int k = 0; k < view.maxEntries; k++)
        {
          if (view.rowEntries[row][k] == null)
          {
            view.rowEntries[row][k] = view.currentEntry;
            view.dayEntries[view.displayCalendar.get(Calendar.DAY_OF_WEEK)][row][k] = view.currentEntry;
            view.fillEntries(row + 1, k, view.currentEntry, view.timeOfEvent[0], i, true);
            break;
          }
        }
      }

      // The row counter wraps from 23 to 0 in step with the first pass.
      row++;
      if (row > 23)
        row = 0;
    }

    view.dayEventData = "";
    view.dayAllDayData = "";
  }

  /**
   * Cancel listener attached to the long-press dialog by showLongPressMenu.
   */
  DialogInterface.OnCancelListener cancelListener = new WeekDialogCancelListener(this);
}
