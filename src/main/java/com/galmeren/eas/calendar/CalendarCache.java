/*
 * Loads calendar events from the local calendar database for a date window, converts their times,
 * expands recurring series and multi-day events, and lays out a seven-day grid of encoded strings.
 * loadEvents drives the flow. It sets rangeStart and rangeEnd and reads rows into allEvents. It
 * has loadMainEvents expand recurring rows into mainEvents and apply rows from the exception
 * table, then merges, splits multi-day events, sorts and trims. buildEventTables must run
 * afterwards, since it reads allEvents and rangeStart. State lives in static fields, and the
 * expansion window and first-sync stamp live in SyncSchedules fields shared with other code.
 */
package com.galmeren.eas.calendar;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.prefs.SyncSchedules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * All state and methods are static, so every caller shares one cache and one layout.
 */
public final class CalendarCache {
	
	public static CalendarCache instance = null;
	/**
	 * Context of the last loadEvents call, kept after the load returns.
	 */
	static Context appContext;
	/**
	 * Filled by buildEventTables in pairs: an Integer day of month, then the server id and title
	 * joined by U+001F. Readers must step through it two elements at a time.
	 */
	public static Vector allDayEvents;
		
	/**
	 * Scratch state for loadSyncDate. syncMonth holds a zero-based month while the Calendar is set
	 * and a one-based month while the stamp is written.
	 */
	static Calendar calendar;
	static int syncYear;
	static int syncMonth;
	static int syncDay;
	
	/**
	 * Copy of rangeStart taken in loadEvents. buildEventTables builds its seven days from it when
	 * rangeStart is empty.
	 */
	static String fallbackDate;
	
	/**
	 * mainEvents holds the occurrences produced by loadMainEvents, with exceptions already
	 * applied. It outlives a load, so mergeMainEvents reuses the last set whenever loadEvents
	 * skips reloading it. exceptions holds the rows of the exception table.
	 */
	public static CalendarEvent[] mainEvents = null;
	public static CalendarEvent[] exceptions = null;	
	/**
	 * Shared scratch slot for the event being built by whichever loader is running.
	 */
	static CalendarEvent currentEvent = null;
	
	/**
	 * Shared cursor field. Each loader closes its cursor before the next loader assigns this
	 * field, so the loads have to run one after another.
	 */
	static Cursor cursor;
	
	//the seven consecutive dates being laid out
	static ArrayList dates;
	
	//user events
	public static CalendarEvent[] allEvents = null;
	public static CalendarEvent[] cachedEvents = null;

	/**
	 * Created by loadMainEvents only when its query returns rows, and reset to null at the start
	 * of each such load.
	 */
	static EventRecurrence expander = null;
	
	//cached spans
	public static String rangeStart = "";
	/**
	 * Both hold yyyyMMdd strings set by loadEvents. buildEventTables starts its seven days at
	 * rangeStart.
	 */
	public static String rangeEnd = "";
	
	/**
	 * eventCount is the row count of the recurring-event query. index is the write position used
	 * by expandRecurrences.
	 */
	static int eventCount = 0;
	static int index = 0;	
	
	/**
	 * Shared accumulation list. Each loader sets it to a new list, copies it into an array, then
	 * nulls it. loadEvents copies its contents into allEvents before loadMainEvents replaces it.
	 */
	static ArrayList tempList = null;
	
	/**
	 * Grids of 32 days by 24 hours, indexed by day of month (1 to 31) and start hour. Seven
	 * consecutive dates never repeat a day of month, so one row per day is enough. Event cells
	 * hold records of server id, start digits, event status, end digits and title separated by
	 * U+001D; several records in one cell are joined by U+001F. Span cells hold server id, end
	 * digits and status for the later hours an event covers. The busy grids leave out all-day
	 * events.
	 */
	public static String[][] eventTable;
	public static String[][] spanTable;
	public static String[][] busyTable;
	public static String[][] spanBusyTable;
	
	/**
	 * Scratch values reused across events in buildEventTables and reset at its start.
	 */
	static String title = "";
	static String startHour = "";
	static String startTime = "";
	static String endTime = "";
	static String currentDate = "";	
	
	/**
	 * Database query bounds: one day before rangeStart and one day after rangeEnd, set only when
	 * the first-sync month check in loadEvents passes. The non-reload path also uses queryEnd as
	 * the end of the expansion window.
	 */
	public static String queryStart = "";
	public static String queryEnd = "";	
	
	/**
	 * Shifts a yyyyMMdd string by interval days (which may be negative) and returns yyyyMMdd with
	 * month and day zero-padded. It sets the date on a Calendar that keeps the current clock time,
	 * adds interval whole 24-hour blocks of milliseconds, and reads the date back, so month and
	 * year carry over. For example, day 31 of a 31-day month plus one gives day 1 of the next
	 * month. Input shorter than eight characters or not numeric throws.
	 */
	public static String addDays(String startDate, int interval) {
	     Calendar c = Calendar.getInstance();
	     long msecs = 0;
	     long nMsecsInDay = 86400000;
	     int year = 0;
	     int month = 0;
	     int day = 0;
	     String newDate = "";
	     
	     year = Integer.parseInt(startDate.substring(0, 4));
	     // Calendar months are zero-based, hence minus one here and plus one when the result is
	     // read back.
	     month = Integer.parseInt(startDate.substring(4, 6)) - 1;
	     day = Integer.parseInt(startDate.substring(6, 8));
	     
	     c.set(Calendar.YEAR,year);
	     c.set(Calendar.MONTH,month);
	     c.set(Calendar.DAY_OF_MONTH, day);
	     msecs = c.getTimeInMillis();

	     msecs += nMsecsInDay * interval;

	     Calendar calendar = Calendar.getInstance();
	     calendar.setTimeInMillis(msecs);

	     year = calendar.get(Calendar.YEAR);
	     month = calendar.get(Calendar.MONTH) + 1;
	     day = calendar.get(Calendar.DAY_OF_MONTH);
	     
	     newDate = "" + year;
	     
	     if(month < 10) {
	    	 newDate = newDate + "0"; 
	     }
	     
	     newDate = newDate + month;
	     
	     if(day < 10) {
	    	 newDate = newDate + "0";
	     }
	     
	     newDate = newDate + day;
	     
	     return newDate;
	}
	
	/**
	 * Rebuilds every grid from allEvents for the seven days starting at rangeStart. Each event
	 * whose start date is among those days adds its record to eventTable at its start cell. It
	 * also goes to busyTable, or to allDayEvents if it is all-day, and its later hours go to the
	 * span tables through fillSpan. An exception on one event is caught, and the loop moves on
	 * while keeping any cells already written for it.
	 */
	public static void buildEventTables() {
		
		// Fresh arrays on every call, so cells from a previous layout never carry into this one.
		eventTable = new String[32][24];
		spanTable = new String[32][24];
		busyTable = new String[32][24];
		spanBusyTable = new String[32][24];
		
		allDayEvents = new Vector();
		
		int day_of_month = 0;
		
		try {
			day_of_month = Integer.parseInt(rangeStart.substring(6));
		}
		catch(Exception err) {
			
		}
		
		int startHour_int = -1;
		int spanAmount = 0;
		
		title = "";
		startHour = "";
		startTime = "";
		endTime = "";
		currentDate = rangeStart;
		dates = new ArrayList();
		
		int x = 0;
		
		// An empty rangeStart means loadEvents has not set a window, so the seven days start from
		// fallbackDate instead.
		if(currentDate.length() > 0) {
			for(int z=0; z < 7; z++) {
				dates.add(currentDate);
				currentDate = CalendarCache.addDays(currentDate, 1);	
			}					
		}
		else {
			currentDate = fallbackDate;
			
			for(int z=0; z < 7; z++) {
				dates.add(currentDate);
				currentDate = CalendarCache.addDays(currentDate, 1);
			}			
		}

		if(allEvents != null) {
			for(x=0; x < allEvents.length; x++) {
				try {
					if(allEvents[x] != null) {						
						// Only events whose yyyyMMdd start date is one of the seven listed days
						// are placed.
						if(dates.contains(allEvents[x].getStartTime().substring(0, 8))) {
									
							day_of_month = Integer.parseInt(allEvents[x].getStartTime().substring(6, 8));
							startHour = allEvents[x].getStartTime().substring(9, 11);
							
							if(startHour.startsWith("0")) {
								startHour.substring(1);
							}
							
							// A non-numeric hour leaves startHour_int at the previous event's
							// value, or at -1 for the first event; the -1 index makes the table
							// writes below throw, and the event is skipped.
							try {
								startHour_int = Integer.parseInt(startHour);
							}		
							catch(Exception err) {
								//keep the hour of the previous event
							}
							
							try {
								title = allEvents[x].getTitle();
								
								if(title.equals("")) {
									title = "No Title";
								}
									
								// Characters 11 and 12, the two digits after the hour, are what
								// the cell records carry as start and end.
								startTime = allEvents[x].getStartTime().substring(11, 13);
								endTime = allEvents[x].getEndTime().substring(11, 13);							
								
								String currStartTime = allEvents[x].getStartTime();
								String currEndTime = allEvents[x].getEndTime();								
								
								// Same end date: the span counts hours from the start hour to the
								// end hour, plus one when the end is not on the hour. Start hour 9
								// and end hour 11 with digits 30 gives 11 - 9 + 1 = 3 cells (hours
								// 9 to 11); ending at 11 with 00 gives 2.
								if(currEndTime.substring(0, 8).compareTo(currStartTime.substring(0, 8)) == 0) {
									spanAmount = Integer.parseInt(currEndTime.substring(9, 11)) - Integer.parseInt(currStartTime.substring(9, 11));
									
									// U+001F = unit separator
									// U+001D = group separator									
									if(!currEndTime.substring(11, 13).equals("00")) {
										spanAmount++;
									}
								}
								else {
									// event runs past the end of the day
									spanAmount = 24 - Integer.parseInt(currStartTime.substring(9, 11));									
								}
								
					            // An occupied cell gets this record appended after U+001F; an
					            // empty cell gets the record alone.
					            if(eventTable[day_of_month][startHour_int] != null) {
					                 eventTable[day_of_month][startHour_int] = eventTable[day_of_month][startHour_int] + (char)0x001f + allEvents[x].getServerId() + 
					                  (char)0x001d + startTime + (char)0x001d + allEvents[x].getEventStatus() + 
					                  (char)0x001d + endTime + (char)0x001d + title;
					                 
					                 // All-day events are kept out of the busy grid and listed in
					                 // allDayEvents as a day number followed by id and title.
					                 if(!allEvents[x].getAllDay().trim().equals("1")) {
					                	 busyTable[day_of_month][startHour_int] = busyTable[day_of_month][startHour_int] + (char)0x001f + allEvents[x].getServerId() + 
						                 (char)0x001d + startTime + (char)0x001d + allEvents[x].getEventStatus() + 
						                 (char)0x001d + endTime + (char)0x001d + title;
					                 }
					                 else {
					                	 allDayEvents.addElement(day_of_month);
					                	 allDayEvents.addElement(allEvents[x].getServerId() + (char)0x001f + title);
					                 }
					            }
					            else {
					                 eventTable[day_of_month][startHour_int] = allEvents[x].getServerId() + (char)0x001d + startTime +
					                 (char)0x001d + allEvents[x].getEventStatus() + (char)0x001d + endTime +
					                 (char)0x001d + title;					                 

					                 if(!allEvents[x].getAllDay().trim().equals("1")) {
						                 // First record in the cell: the busy grid gets the same
						                 // string unless the event is all-day.
						                 busyTable[day_of_month][startHour_int] = eventTable[day_of_month][startHour_int];
						             }
					                 else {
					                	 allDayEvents.addElement(day_of_month);
					                	 allDayEvents.addElement(allEvents[x].getServerId() + (char)0x001f + title);
					                 }
					            }							            							          
								
					            // Span cells get the event's end digits and status, not its title.
					            fillSpan(
					            	spanAmount, 
					            	day_of_month, 
					            	startHour_int, 
					            	allEvents[x].getServerId(), 
					            	endTime, 
					            	allEvents[x].getEventStatus(),
					            	allEvents[x].getAllDay()
					            );
												
							}
							catch(Exception err) {
								
							}
						}
					}
				}
				catch(Exception err) {
				}
			}
		}
		
		// dates is rebuilt on every call and dropped here.
		dates = null;
	}
	
	/**
	 * Writes a record into the spanAmount - 1 hours after the start hour: always in spanTable, and
	 * in spanBusyTable unless allDay is "1". With spanAmount 3 and hour 9 it fills hours 10 and
	 * 11. A spanAmount of 1 or less writes nothing.
	 */
	private static void fillSpan(int spanAmount, int day, int hour, String serverId, String endTime, String eventStatus, String allDay) {
		// store additional hours for an event
		int remaining = spanAmount;
		// remaining counts down a copy, so spanAmount is still intact for the busy loop below.
		for(int y=1; remaining > 1 ; y++) {
		    if(spanTable[day][hour + y] == null) {
		        spanTable[day][hour + y] = serverId + (char)0x001d + endTime + (char)0x001d + eventStatus;
		    }
		    else {
		        spanTable[day][hour + y] = spanTable[day][hour + y] + (char)0x001f + serverId + 
		        (char)0x001d + endTime + (char)0x001d + eventStatus;
		    }
		    
		    remaining--;	
		}
		
		// The second pass uses the parameter itself as its counter, which nothing reads
		// afterwards.
		if(!allDay.equals("1")) {
			for(int y=1; spanAmount > 1; y++) {
			    if(spanBusyTable[day][hour + y] == null) {
			         spanBusyTable[day][hour + y] = serverId + (char)0x001d + endTime + (char)0x001d + eventStatus;
			    }
			    else {
			         spanBusyTable[day][hour + y] = spanBusyTable[day][hour + y] + (char)0x001f + serverId + 
			         (char)0x001d + endTime + (char)0x001d + eventStatus;
			    }
			    
			    spanAmount--;
			} 
		} 
	}
	
	/**
	 * Runs a DateRefreshTask built from the context on a new thread and returns without waiting
	 * for it.
	 */
	public static void startLoadAsync(Context context) {
		new Thread(new DateRefreshTask(context)).start();
	}

	/**
	 * Sets the date window around startDate (yyyyMMdd), fills allEvents, and updates mainEvents
	 * and the SyncSchedules window fields. reloadCache true covers the day before startDate
	 * through the first of the next month; false covers seven days centred on startDate. Any
	 * exception is printed and stops the remaining steps, leaving allEvents as far as it got. The
	 * database and cipher are released in the finally block either way.
	 */
	public static void loadEvents(Context context, String startDate, boolean reloadCache) {
		
		CalendarDb calDb = new CalendarDb(context);		
		
		try {
			SyncSchedules.initCipher();
			
			// yyyyMM of the requested date, compared below with the first-sync month and the
			// months of the expansion window.
			String cachestartStamp = startDate.substring(0, 6);
			String dateStamp = "";
			int year;
			int month;
			int day;
			
			if(reloadCache == true) {
			    rangeStart = addDays(startDate, -1);				

			    year = Integer.parseInt(startDate.substring(0, 4));
			    // The month after startDate's. Month 12 becomes 13, then 1 with the year
			    // incremented, so rangeEnd ends in 0101.
			    month = Integer.parseInt(startDate.substring(4, 6)) + 1;
			    
			    if(month > 12) {
					month = month - 12;
					year++;
				}
			    
			    dateStamp = "" + year;
			    
			    if(month < 10) {
			    	dateStamp = dateStamp + "0";
			    }
			    
			    dateStamp = dateStamp + month;
			    dateStamp = dateStamp + "01";
			    
			    rangeEnd = dateStamp;
			}
			else {
				//start three days before the selected date
				rangeStart = addDays(startDate, -3);
				//end six days after the start
				rangeEnd = addDays(rangeStart, 6);
			}
			
			// Second copy of the start date, read by buildEventTables when rangeStart is empty.
			fallbackDate = rangeStart;
			
			appContext = context;			
			
			// Cleared before the query, so a skipped or failed query leaves no events from the
			// previous window.
			allEvents = null;	
	
			// With no first-sync stamp yet, one month before startDate is used, written as
			// yyyyMMdd. Calendar.add clamps the day, so day 31 moved back into a 30-day month
			// becomes day 30.
			if(SyncSchedules.userName.equals("")) {
				Calendar calendar = Calendar.getInstance();
				
				int selectionYear = Integer.parseInt(startDate.substring(0, 4));
				int selectionMonth = Integer.parseInt(startDate.substring(4, 6)) - 1;
				int selectionDay = Integer.parseInt(startDate.substring(6, 8));				
				
				calendar.set(Calendar.YEAR, selectionYear);
				calendar.set(Calendar.MONTH, selectionMonth);
				calendar.set(Calendar.DAY_OF_MONTH, selectionDay);
				calendar.add(Calendar.MONTH, -1);
				
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
				
				dateStamp = "" + year;
				
				if(month < 10) {
					dateStamp = dateStamp + "0";
				}
				
				dateStamp = dateStamp + month;
				
				if(day < 10) {
					dateStamp = dateStamp + "0";
				}
				
				dateStamp = dateStamp + day;
				
				SyncSchedules.userName = dateStamp;
			}
			
			//only query months from the first synced month onwards
			if(cachestartStamp.compareTo(SyncSchedules.userName.substring(0, 6)) >= 0) {			
				// One extra day on each side widens the database query beyond the display window.
				queryStart = addDays(rangeStart, -1);
				queryEnd = addDays(rangeEnd, 1);
				
				tempList = new ArrayList();
				
				// Rows of the main table filtered on STARTTIME between the widened bounds.
				cursor = calDb.queryCalendarByFields("DB_EAS_CALENDAR_MAIN", "STARTTIME", queryStart, queryEnd);
				
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						// Column indexes are resolved once before the loop; a missing column
						// throws here and aborts the whole load.
						int col1 = cursor.getColumnIndexOrThrow("TITLE");
						int col2 = cursor.getColumnIndexOrThrow("SERVERID");
						int col3 = cursor.getColumnIndexOrThrow("TIMEZONE");
						int col4 = cursor.getColumnIndexOrThrow("STARTTIME");
						int col5 = cursor.getColumnIndexOrThrow("USERID");
						int col6 = cursor.getColumnIndexOrThrow("ORGANIZER_NAME");
						int col7 = cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL");
						int col8 = cursor.getColumnIndexOrThrow("ENDTIME");
						int col9 = cursor.getColumnIndexOrThrow("ALL_DAY");
						int col10 = cursor.getColumnIndexOrThrow("REMINDER");
						int col11 = cursor.getColumnIndexOrThrow("MEETING_STATUS");
						int col12 = cursor.getColumnIndexOrThrow("ATTENDEES");
						int col13 = cursor.getColumnIndexOrThrow("LOCATION");
						int col14 = cursor.getColumnIndexOrThrow("TIMESTAMP");
						int col15 = cursor.getColumnIndexOrThrow("NOTES");
						int col16 = cursor.getColumnIndexOrThrow("SENSITIVITY");
						int col17 = cursor.getColumnIndexOrThrow("BUSY_STATUS");
						int col18 = cursor.getColumnIndexOrThrow("EVENT_STATUS");
						int col19 = cursor.getColumnIndexOrThrow("EDITABLE");
						
						do {
						
							// A row that fails to convert is dropped, and the loop continues with
							// the next row.
							try {							
								currentEvent = new CalendarEvent();
								currentEvent.setTitle(cursor.getString(col1));
								currentEvent.setServerId(cursor.getString(col2));
								currentEvent.setTimeZone(cursor.getString(col3));
								currentEvent.setStartTime(cursor.getString(col4));
								currentEvent.setUserId(cursor.getString(col5));
								currentEvent.setOrganizerName(cursor.getString(col6));
								currentEvent.setOrganizerEmail(cursor.getString(col7));
								currentEvent.setEndTime(cursor.getString(col8));
								currentEvent.setAllDay(cursor.getString(col9));
								currentEvent.setReminder(cursor.getString(col10));
								// MEETING_STATUS is read as an integer and stored as its decimal
								// string.
								currentEvent.setMeetingStatus(Integer.toString(cursor.getInt(col11)));
								currentEvent.setAttendees(cursor.getString(col12));
								currentEvent.setLocation(cursor.getString(col13));
								currentEvent.setTimestamp(cursor.getString(col14));
								currentEvent.setNotes(cursor.getString(col15));
								currentEvent.setSensitivity(cursor.getString(col16));
								currentEvent.setBusyStatus(cursor.getString(col17));
								currentEvent.setEventStatus(cursor.getString(col18));
								currentEvent.setEditable(cursor.getString(col19));
								
								// Stored times are rewritten through the time-zone helper from the
								// event's own millisecond values, so later substring checks see
								// the converted form.
								currentEvent.setStartTime(EasTimeZoneHelper.getInstance(context).formatFromZoneData(
										currentEvent.getStartMillis(), false, currentEvent.getStartTime()));
								currentEvent.setEndTime(EasTimeZoneHelper.getInstance(context).formatFromZoneData(
										currentEvent.getEndMillis(), false, currentEvent.getEndTime()));
								
								if(currentEvent != null) {
									tempList.add(currentEvent);
								}
							}
							catch(Exception err) {
							}
						}
						while(cursor.moveToNext());
					}
						 
					cursor.close();
				}
				
				
				// allEvents stays null when no row was read.
				if(tempList != null && tempList.size() > 0) {
					allEvents = new CalendarEvent[tempList.size()];
					
					tempList.toArray(allEvents);
				}	
			}

			tempList = null;
	
			//load the main events for the new range
			if(!reloadCache) {
				// Non-reload: the expansion window runs from rangeStart to the day after rangeEnd,
				// both as T000000Z stamps, and main events are always reloaded.
				SyncSchedules.ownerName = rangeStart + "T000000Z";
				SyncSchedules.sessionKey = queryEnd + "T000000Z";
				
				loadMainEvents(context);
			}
			else if((SyncSchedules.ownerName.equals("") && SyncSchedules.sessionKey.equals("")) ||					
					(cachestartStamp.compareTo(SyncSchedules.ownerName.substring(0, 6)) <= 0 ||						
					cachestartStamp.compareTo(SyncSchedules.sessionKey.substring(0, 6)) >= 0)
				) {

				/*
				  pad the range with the neighbouring months:
				  from the 25th of the previous month to the 5th of the next month
				*/
				year = Integer.parseInt(cachestartStamp.substring(0, 4));
				// Reload: the window is recomputed only when none is set, or when the requested
				// month is on or before ownerName's month or on or after sessionKey's month.
				// Otherwise the mainEvents from the last load are reused.
				month = Integer.parseInt(cachestartStamp.substring(4)) - 1;
				
				// January minus one gives 0, which wraps to December of the previous year. So for
				// month 01, ownerName becomes the prior year, month 12, day 25.
				if(month == 0) {
					month = 12;
					year--;
				}
				
				SyncSchedules.ownerName = "" + year;
				
				if(month < 10) {
					SyncSchedules.ownerName = SyncSchedules.ownerName + "0";
				}
				
				SyncSchedules.ownerName = SyncSchedules.ownerName + month;
				SyncSchedules.ownerName = SyncSchedules.ownerName + "25T000000Z";

				year = Integer.parseInt(cachestartStamp.substring(0, 4));
				month = Integer.parseInt(cachestartStamp.substring(4)) + 1;
				
				// Month 12 plus one wraps to January of the next year, with day 05.
				if(month > 12) {
					month = month - 12;
					year++;
				}
				
				SyncSchedules.sessionKey = "" + year;
				
				if(month < 10) {
					SyncSchedules.sessionKey = SyncSchedules.sessionKey + "0";
				}
				
				SyncSchedules.sessionKey = SyncSchedules.sessionKey + month;
				SyncSchedules.sessionKey = SyncSchedules.sessionKey + "05T000000Z";
				
				loadMainEvents(context);	
			}
			
			// Order matters. Merging appends mainEvents (possibly from an earlier load) to
			// allEvents, splitting then works on the merged list, and sorting comes last so the
			// inserted day pieces are ordered too.
			mergeMainEvents();
			
			expandRecurrences(context);
			
			if(allEvents != null && allEvents.length > 0) {	
				
				EventComparator eventComparator = new EventComparator();					
				Arrays.sort(allEvents, eventComparator);

				//selected month is the first synced month
				if(cachestartStamp.compareTo(SyncSchedules.userName.substring(0, 6)) == 0) {
					// Events before the first-sync date are dropped only when the first synced
					// month itself is being viewed.
					removeOldEvents();
				}
			}
		}
		catch(Exception err) {
			err.printStackTrace();
		}
		finally {
			// Released on every path, including after an exception.
			calDb.close();
			SyncSchedules.releaseCipher();
		}	
	}	
	
	/**
	 * Returns a 32-slot array in which slot d holds d when some event in allEvents starts on day d
	 * of the month named by the first six characters of currentMonthLabel, and 0 otherwise. An
	 * event starting on day 07 of that month sets slot 7 to 7. With allEvents null the array is
	 * all zeros.
	 */
	public static int[] getDaysWithEvents(String currentMonthLabel) {
		int totalDays = 32;
		int day = 0;
		
		int[] highlightedDays = new int[totalDays];
		
		if(allEvents != null) {
			for(int x=0; x < allEvents.length; x++) {
				if(allEvents[x].getStartTime().substring(0, 6).equals(currentMonthLabel.substring(0, 6))) {
					day = Integer.parseInt(allEvents[x].getStartTime().substring(6, 8));
					
					highlightedDays[day] = day;
				}
			}
			
			return highlightedDays;
		}
		
		return highlightedDays;
	}
	
    /**
     * Returns encodedTimeZone after loadSyncDate refreshes userName. The time-zone setup runs only while
     * encodedTimeZone is still empty.
     */
    public static String getSyncKey(Context context) {
    	// buildDateStamp runs first because the time-zone setup below is keyed on
    	// SyncSchedules.dateStamp.
    	SyncSchedules.buildDateStamp();
    	
		if(SyncSchedules.encodedTimeZone == null || SyncSchedules.encodedTimeZone.equals("")) { 	
			EasTimeZoneHelper.getInstance(context).applyTimeZoneForDate(SyncSchedules.dateStamp);			
			EasTimeZoneHelper.getInstance(context).loadZoneForDate(SyncSchedules.dateStamp);
		}

		loadSyncDate(context);
		
		return SyncSchedules.encodedTimeZone;
	}
    
    /**
     * Appends mainEvents after the current allEvents into a new array, keeping order. With
     * mainEvents null, allEvents is left untouched; with allEvents null, the result holds only
     * mainEvents. Four loaded events and three main events give seven, with the main ones at
     * positions 4 to 6.
     */
    private static void mergeMainEvents() {
    	int x = 0;
    	CalendarEvent[] tempEvents;
    	
    	if(mainEvents != null) {
	    	int totalEctr = mainEvents.length;
	
	    	//put the main events into the allEvents array
	    	if(allEvents != null) {
	    		totalEctr = totalEctr + allEvents.length;
	    		//build a temp copy of currently loaded events
	    		tempEvents = new CalendarEvent[totalEctr];
	    		
	    		for(int y=0; y < allEvents.length; y++) {
	    			tempEvents[y] = allEvents[y];
				}
	    	
	    		x = allEvents.length;
	    		allEvents = null;
	    	}
	    	else {
	    		tempEvents = new CalendarEvent[totalEctr];
	    		x = 0;
	    	}
	
	    	// x continues from the end of the copied events while y walks mainEvents from zero.
	    	for(int y=0; x < totalEctr; x++, y++) {
	    		tempEvents[x] = mainEvents[y];
	    	}
	        
	    	//transfer our concat'd tempEvents into allEvents
			allEvents = new CalendarEvent[totalEctr];
			for(x=0; x < tempEvents.length; x++) {
				allEvents[x] = tempEvents[x];
			}
    	} 	
    }
    
	/**
	 * Keeps events whose yyyyMMdd start is on or after the first-sync date in
	 * SyncSchedules.userName, plus any event with a non-empty recurrence type, preserving order.
	 * allEvents shrinks to the kept count. It requires a non-null allEvents, which loadEvents
	 * checks before calling.
	 */
	private static void removeOldEvents() {
		CalendarEvent[] tempEvents = new CalendarEvent[allEvents.length];
		int y, z;
		y = 0;
		for(int x=0; x < allEvents.length; x++) {
			//keep events from the sync start on, and recurring ones
			if(allEvents[x].getStartTime().substring(0, 8).compareTo(SyncSchedules.userName.substring(0, 8)) >= 0 ||
			   !allEvents[x].getRecurType().equals("")) {
				tempEvents[y] = allEvents[x];
				y++;
			}
		}	
		allEvents = null;
		allEvents = new CalendarEvent[y];
		
		for(z=0; z < y; z++) {
			allEvents[z] = tempEvents[z];
		}					
	}  
    
	/**
	 * Reads the rows returned by queryReminders on the main table and converts their times. It
	 * asks EventRecurrence for every occurrence inside the window from ownerName to sessionKey and
	 * collects them in mainEvents. Next it loads the exception table and rewrites the occurrences.
	 * A matching deleted exception removes its occurrence; any other matching exception overrides
	 * fields of it. The SyncSchedules window fields must be set before this is called.
	 */
	private static void loadMainEvents(Context context) {
		int x, y;
		
		CalendarDb calDb = new CalendarDb(context);
		
		try {
			SyncSchedules.initCipher();
			
			mainEvents = null;
			expander = null;
	
			eventCount = 0;
			index = 0;
	
			tempList = new ArrayList();
			
			cursor = calDb.queryReminders("DB_EAS_CALENDAR_MAIN");
			
			if(cursor != null) {
				eventCount = cursor.getCount();

				if(eventCount > 0) {	
					
					// Created only when rows exist, so occurrences are never requested from a null
					// expander.
					expander = new EventRecurrence(context);
					/*
						TITLE		
						SERVERID
						TIMEZONE
						STARTTIME
						USERID	
						ORGANIZER_NAME	
						ORGANIZER_EMAIL	
						ENDTIME							
						RECUR_TYPE
						RECUR_INTERVAL
						RECUR_OCCURRENCE
						RECUR_DAY_OF_WEEK
						RECUR_DAY_IN_MONTH
						RECUR_INSTANCE
						RECUR_MONTH
						RECUR_UNTIL
						ALL_DAY	
						REMINDER	
						MEETING_STATUS
						ATTENDEES
						LOCATION
						TIMESTAMP
						NOTES	
						SENSITIVITY	
						BUSY_STATUS	
						EVENT_STATUS
						EDITABLE									
					*/
					if(cursor.moveToFirst()) {
						do {
							try {
								
								// Unlike loadEvents, column indexes are looked up on every row.
								// ALL_DAY and MEETING_STATUS are read as integers and stored as
								// decimal strings, which is why all-day checks elsewhere compare
								// with "1" and "0".
								currentEvent = new CalendarEvent();

								//0
								currentEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
	
								//1
								currentEvent.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));			
								
								//2
								currentEvent.setTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("TIMEZONE")));
									
								//3
								currentEvent.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
	
								//4
								currentEvent.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("USERID")));			
								
								//5
								currentEvent.setOrganizerName(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_NAME")));	
								
								//6
								currentEvent.setOrganizerEmail(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL")));	
								
								//7
								currentEvent.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("ENDTIME")));	
								
								//8
								currentEvent.setRecurType(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_TYPE")));		
	
								//9
								currentEvent.setRecurInterval(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));	
								
								//10
								currentEvent.setRecurOccurrence(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));		
								
								//11
								currentEvent.setRecurDayOfWeek(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));	
								
								//12
								currentEvent.setRecurDayInMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));		
								
								//13
								currentEvent.setRecurInstance(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));		
								
								//14
								currentEvent.setRecurMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_MONTH")));
	
								//15
								currentEvent.setRecurUntil(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_UNTIL")));		
								
								//16
								currentEvent.setAllDay(Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("ALL_DAY"))));			
								
								//17
								currentEvent.setReminder(cursor.getString(cursor.getColumnIndexOrThrow("REMINDER")));			
								
								//18
								currentEvent.setMeetingStatus(Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("MEETING_STATUS"))));
								
								//19
								currentEvent.setAttendees(cursor.getString(cursor.getColumnIndexOrThrow("ATTENDEES")));			
								
								//20
								currentEvent.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("LOCATION")));	
								
								//21
								currentEvent.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("TIMESTAMP")));	
								
								//22
								currentEvent.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("NOTES")));			
								
								//23
								currentEvent.setSensitivity(cursor.getString(cursor.getColumnIndexOrThrow("SENSITIVITY")));											
								
								//24
								currentEvent.setBusyStatus(cursor.getString(cursor.getColumnIndexOrThrow("BUSY_STATUS")));	
								
								//25
								currentEvent.setEventStatus(cursor.getString(cursor.getColumnIndexOrThrow("EVENT_STATUS")));
								
								//26
								currentEvent.setEditable(cursor.getString(cursor.getColumnIndexOrThrow("EDITABLE")));
								
								// Times are converted before expansion, so the occurrences and the
								// exception matching below use the converted form.
								currentEvent.setStartTime(EasTimeZoneHelper.getInstance(context).formatFromZoneData(
										currentEvent.getStartMillis(), false, currentEvent.getStartTime()));
								currentEvent.setEndTime(EasTimeZoneHelper.getInstance(context).formatFromZoneData(
										currentEvent.getEndMillis(), false, currentEvent.getEndTime()));

								// Each row can yield zero or many occurrences. A null result adds
								// nothing, and an exception skips just this row.
								CalendarEvent[] occurrences = expander.getOccurrences(currentEvent, SyncSchedules.ownerName, SyncSchedules.sessionKey);
								
								if(occurrences != null) {
									for(int o=0; o < occurrences.length; o++) {
										tempList.add(occurrences[o]);
									}
								}
							}
							catch(Exception err) {
							}
						}
						while(cursor.moveToNext());	
					}
				}
				
				cursor.close();
			}
			
			if(tempList != null && tempList.size() > 0) {
				mainEvents = new CalendarEvent[tempList.size()];
				
				tempList.toArray(mainEvents);
			}			
	
			tempList = null;
	
			y = 0;
			
			if(mainEvents != null) {
				y = mainEvents.length;
			}
			
			// Called after mainEvents is built, because exceptions are matched against these
			// occurrences.
			loadExceptions(context);
	
			x = 0;
			
			if(exceptions  != null) {
				x = exceptions.length;
			}
	
			// Rewriting happens only when both occurrences and exceptions exist; otherwise
			// mainEvents stays as expanded.
			if(x > 0 && y > 0) {
				int ctr = 0;
				CalendarEvent[] tempEvents = new CalendarEvent[y];
				
				for(int x2=0; x2 < y; x2++) {
					if(mainEvents[x2] != null) {
						tempEvents[ctr] = mainEvents[x2];				
						
						//try to apply the exception to the event
						for(int z3=0; z3 < x; z3++) {
							// Exceptions are matched by server id, then by the occurrence's start
							// time equalling the exception's original start.
							if(tempEvents[ctr].getServerId().equals(exceptions[z3].getServerId())) {
								//a deleted exception?
								if(exceptions[z3].getExcepDeleted().equals("1")) {
									// Dropping works by stepping ctr back and breaking; the ctr++
									// after the inner loop restores it, so the next kept
									// occurrence overwrites this slot. With occurrences A, B, C
									// and B deleted, tempEvents begins A, C and ctr ends at 2.
									if(tempEvents[ctr].getStartTime().equals(exceptions[z3].getExcepDelStart())) {
										//ignore the occurrence
										ctr--;
										break;
									}
								}
								//not deleted? its an exception
								else {
									if(tempEvents[ctr].getStartTime().equals(exceptions[z3].getExcepDelStart())) {
										// Start and end are replaced only when the exception
										// carries them, and the title only when its subject is
										// non-empty. Location, notes, all-day, busy, reminder and
										// sensitivity are always copied, even when empty.
										if(exceptions[z3].getExcepStartTime() != null && !exceptions[z3].getExcepStartTime().equals("")) {
											tempEvents[ctr].setStartTime(exceptions[z3].getExcepStartTime());
										}
										
										if(!exceptions[z3].getExcepSubject().equals("")) {
											tempEvents[ctr].setTitle(exceptions[z3].getExcepSubject());
										}												
										
										tempEvents[ctr].setLocation(exceptions[z3].getExcepLocation());												
										
										if(exceptions[z3].getExcepEndTime() != null && !exceptions[z3].getExcepEndTime().equals("")) {
											tempEvents[ctr].setEndTime(exceptions[z3].getExcepEndTime());
										}
										
										tempEvents[ctr].setNotes(exceptions[z3].getExcepBody());
										
										tempEvents[ctr].setAllDay(exceptions[z3].getExcepAllDay());
										
										tempEvents[ctr].setBusyStatus(exceptions[z3].getExcepBusy());
										
										tempEvents[ctr].setReminder(exceptions[z3].getExcepReminder());
										
										tempEvents[ctr].setSensitivity(exceptions[z3].getExcepSensitivity());
									}
								}
							}
						}					
						
						ctr++;
					}
				}
				
				// mainEvents is replaced by the compacted array of the ctr kept occurrences.
				mainEvents = null;
				mainEvents = new CalendarEvent[ctr];
				
				for(int x2=0; x2 < ctr; x2++) {
					mainEvents[x2] = tempEvents[x2];
				}
			}
		}
		catch(Exception err) {
			err.printStackTrace();
		}
		finally {
			calDb.close();
			SyncSchedules.releaseCipher();
		}
			
	}
	
	/**
	 * Reads every row of the exception table into exceptions. The original start, new start and
	 * new end are converted through parseLocalDateTime and formatWithZone, and are left unset when
	 * the stored value is null, empty or the text "null". A failure inside the row loop stops
	 * reading but keeps the rows already collected. exceptions stays null when none were read.
	 */
	private static void loadExceptions(Context context) {
		
		CalendarDb calDb = new CalendarDb(context);
		
		try {
			exceptions = null;
	
			tempList = new ArrayList();
			
			cursor = calDb.queryCalendarRows("DB_EAS_CALENDAR_EXCEPTION");
			
			if (cursor.moveToFirst()) {		
				try {
					do{
						/*
							UID
							SERVERID
							EXCEP_DELETED
							EXCEP_DEL_SD
							EXCEP_DTSTAMP
							EXCEP_STIME
							EXCEP_SUB
							EXCEP_LOC
							EXCEP_ETIME
							EXCEP_BODY
							EXCEP_ALLDAY
							EXCEP_BUSY
							EXCEP_REMINDER
							EXCEP_SENSITIVITY											
						*/
						currentEvent = new CalendarEvent();
	
						//0
						currentEvent.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("UID")));																	
						//1		
						currentEvent.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));
						//2	
						currentEvent.setExcepDeleted(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_DELETED")));
						//3	
						String excepDelStart = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_DEL_SD"));
						if(excepDelStart != null && !excepDelStart.equals("") && !excepDelStart.equals("null")) {		
							currentEvent.setExcepDelStart(EasTimeZoneHelper.getInstance(context).formatWithZone(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(excepDelStart), false));			
						}
						//4	
						currentEvent.setExcepDtstamp(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_DTSTAMP")));
						//5	
						String excepStime = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_STIME"));
						if(excepStime != null && !excepStime.equals("") && !excepStime.equals("null")) {
							currentEvent.setExcepStartTime(EasTimeZoneHelper.getInstance(context).formatWithZone(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(excepStime), false));
						}
						//6
						currentEvent.setExcepSubject(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_SUB")));
						//7
						currentEvent.setExcepLocation(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_LOC")));
						//8
						String excepEtime = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_ETIME"));
						if(excepEtime != null && !excepEtime.equals("") && !excepEtime.equals("null")) {
							currentEvent.setExcepEndTime(EasTimeZoneHelper.getInstance(context).formatWithZone(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(excepEtime), false));
						}
						//9
						currentEvent.setExcepBody(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_BODY")));
						//10
						currentEvent.setExcepAllDay(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_ALLDAY")));
						//11
						currentEvent.setExcepBusy(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_BUSY")));	
						//12
						currentEvent.setExcepReminder(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_REMINDER")));	
						//13
						currentEvent.setExcepSensitivity(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_SENSITIVITY")));											
				
						tempList.add(currentEvent);
					}while(cursor.moveToNext());
				}
				catch(Exception err) {
				}		
			}
			
			cursor.close();
			
			if(tempList != null && tempList.size() > 0) {
				exceptions = new CalendarEvent[tempList.size()];
				
				tempList.toArray(exceptions);	
			}
			
			tempList = null;
		}
		catch(Exception err) {
			err.printStackTrace();
		}
		finally {
			calDb.close();
		}
	}	

	/**
	 * Splits each event that spans several calendar days into extra per-day copies placed right
	 * after it in allEvents. The number of copies is the whole-day difference between the start
	 * and end dates, made zero when a timed event ends at 0000 one day later, and reduced by one
	 * for all-day events. Each copy has every field of the original except its start, which is
	 * midnight of a following day in T000000Z form; its end stays the original end. Events lacking
	 * a start or end are kept unchanged.
	 */
	private static void expandRecurrences(Context context) {
		index = 0;
		
		if(allEvents != null) {
			CalendarEvent[] tempEvents = new CalendarEvent[allEvents.length];
			long millis = 0;
			long dayMillis = 0;
			String recurQueryStart = "";
			
			for(int x=0; x < allEvents.length; x++) {
				tempEvents[x] = allEvents[x];
			}
			
			allEvents = null;
			allEvents = new CalendarEvent[tempEvents.length];

			for(int x=0; x < tempEvents.length; x++) {
				// index runs ahead of x once pieces are inserted, so each event is written at
				// index rather than x.
				allEvents[index] = tempEvents[x];
					
				if((tempEvents[x].getStartTime() != null && tempEvents[x].getStartTime().trim().length() > 0) &&
					(tempEvents[x].getEndTime() != null && tempEvents[x].getEndTime().trim().length() > 0)) {						
					
					CalendarEvent currentEvent = tempEvents[x];
					
					//event start as unix timestamp
					millis = currentEvent.getStartMillis();
						
					String zoneStart = currentEvent.getStartTime();
					String zoneEnd = currentEvent.getEndTime();  						
					
					// Only the yyyyMMdd parts are compared, so times of day don't change the
					// count.
					long dateMillis = EasTimeZoneHelper.getInstance(context).parseDateToMillis(zoneStart.substring(0, 8));
					long endMillis  = EasTimeZoneHelper.getInstance(context).parseDateToMillis(zoneEnd.substring(0, 8));
					
					long millisDiff = endMillis - dateMillis;
					
					long dateMillisOneDay = (24 * 60 * 60 * 1000);
					
					int daysBetween = 0;
					
					// A start date of day 10 and an end date of day 12 give 2 whole days, so two
					// copies start on days 11 and 12; an all-day event over the same dates gets
					// one copy.
					if (millisDiff >= dateMillisOneDay) {
						daysBetween = (int) (millisDiff / dateMillisOneDay);
					}		
					
					//adjust if end time is 00:00
					if(daysBetween == 1 && zoneEnd.substring(9, 13).equals("0000") && currentEvent.getAllDay().equals("0")) {
						daysBetween = 0;
					}
						
					if(daysBetween > 0 && currentEvent.getAllDay().equals("1")) {
						//an all-day event's end date is exclusive
						daysBetween--;
					}
					
					CalendarEvent[] dayEventPieces = new CalendarEvent[daysBetween];
					
					int eventPieceCounter = 1;
	
					while(daysBetween > 0){
						// milliseconds to the next day
						dayMillis = (millis + ((eventPieceCounter * 24) * (1000 * 60 * 60L)));
						
						recurQueryStart = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(dayMillis);
						recurQueryStart = recurQueryStart.substring(0, 8);
						recurQueryStart += "T000000Z";
				
						//building the occurrence						
						currentEvent = new CalendarEvent();
						currentEvent.setAllDay(tempEvents[x].getAllDay());
						currentEvent.setAttendees(tempEvents[x].getAttendees());
						currentEvent.setBusyStatus(tempEvents[x].getBusyStatus());
						currentEvent.setEditable(tempEvents[x].getEditable());
						currentEvent.setExcepAllDay(tempEvents[x].getExcepAllDay());
						currentEvent.setExcepBody(tempEvents[x].getExcepBody());
						currentEvent.setExcepBusy(tempEvents[x].getExcepBusy());
						currentEvent.setExcepDtstamp(tempEvents[x].getExcepDtstamp());
						currentEvent.setExcepDelStart(tempEvents[x].getExcepDelStart());
						currentEvent.setExcepDeleted(tempEvents[x].getExcepDeleted());
						currentEvent.setExcepEndTime(tempEvents[x].getExcepEndTime());
						currentEvent.setExcepLocation(tempEvents[x].getExcepLocation());
						currentEvent.setExcepReminder(tempEvents[x].getExcepReminder());
						currentEvent.setExcepSensitivity(tempEvents[x].getExcepSensitivity());
						currentEvent.setExcepStartTime(tempEvents[x].getExcepStartTime());
						currentEvent.setExcepSubject(tempEvents[x].getExcepSubject());
						currentEvent.setLocation(tempEvents[x].getLocation());
						currentEvent.setMeetingStatus(tempEvents[x].getMeetingStatus());
						currentEvent.setNotes(tempEvents[x].getNotes());
						currentEvent.setOrganizerEmail(tempEvents[x].getOrganizerEmail());
						currentEvent.setOrganizerName(tempEvents[x].getOrganizerName());
						currentEvent.setRecurDayInMonth(tempEvents[x].getRecurDayInMonth());
						currentEvent.setRecurDayOfWeek(tempEvents[x].getRecurDayOfWeek());
						currentEvent.setRecurInstance(tempEvents[x].getRecurInstance());
						currentEvent.setRecurInterval(tempEvents[x].getRecurInterval());
						currentEvent.setRecurMonth(tempEvents[x].getRecurMonth());
						currentEvent.setRecurOccurrence(tempEvents[x].getRecurOccurrence());
						currentEvent.setRecurType(tempEvents[x].getRecurType());
						currentEvent.setRecurUntil(tempEvents[x].getRecurUntil());
						currentEvent.setReminder(tempEvents[x].getReminder());
						currentEvent.setSensitivity(tempEvents[x].getSensitivity());
						currentEvent.setServerId(tempEvents[x].getServerId());
						currentEvent.setTimestamp(tempEvents[x].getTimestamp());
						currentEvent.setTimeZone(tempEvents[x].getTimeZone());
						currentEvent.setTitle(tempEvents[x].getTitle());
						currentEvent.setUserId(tempEvents[x].getUserId());
						currentEvent.setEventStatus(tempEvents[x].getEventStatus());							
						
						currentEvent.setStartTime(recurQueryStart);
						currentEvent.setEndTime(zoneEnd);	
						
						dayEventPieces[eventPieceCounter -1] = currentEvent;
						
						eventPieceCounter++;
						daysBetween--;
					}
	
					// Rebuilds allEvents as the entries up to and including the current one, then
					// the pieces. Entries after the current one are not written yet, so nothing is
					// lost. The new array is sized at the old length plus the pieces so later
					// events still fit. At index 2 with two pieces, slots 0 to 2 are kept, the
					// pieces go to 3 and 4, and index becomes 4, then 5 after the increment.
					if(dayEventPieces.length > 0) {								
						//insert the day pieces right after the current event
						int startIdx = index + 1;
						int endIdx = dayEventPieces.length;
						int totalCalls = startIdx + endIdx;
						
						CalendarEvent[] allEventsEx = new CalendarEvent[totalCalls];
						
						int allEventsExIdx = 0;
						
						for(int y2=0; y2 < startIdx; y2++) {
							allEventsEx[y2] = allEvents[y2];
							allEventsExIdx++;
						}
						
						for(int y2=0; y2 < endIdx; y2++) {
							allEventsEx[allEventsExIdx] = dayEventPieces[y2];
							allEventsExIdx++;									
						}
						
						int originalLength = allEvents.length;
							
						allEvents = null;
						
						allEvents = new CalendarEvent[originalLength + dayEventPieces.length];
						
						for(int y2=0; y2 < allEventsExIdx; y2++) { 
							allEvents[y2] = allEventsEx[y2];				
						}
				
						index = allEventsExIdx - 1;
					}
				}
				
				index++;	
			}
		}
	}
	
	/**
	 * Finds the Calendar row in the sync-key table and turns its INIT_SYNC time into
	 * SyncSchedules.userName: the converted date moved back one month, as yyyyMMdd followed by
	 * T000000Z. If several Calendar rows exist, the last one read wins. With none, or an empty
	 * value, userName is left as it was. Errors are printed, and the DAO is closed in the finally
	 * block.
	 */
	static void loadSyncDate(Context context) {	
		SyncKeyDao db = new SyncKeyDao(context);
		
		try {
			String collectionName = "";
			String lastSync = "";
			
			Cursor cursor = db.queryTable("DB_EAS_SYNCKEY");	
			
			if(cursor.moveToFirst()) {
				do{
					collectionName = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME"));
		
					if(collectionName.equals("Calendar")) {
						lastSync = cursor.getString(cursor.getColumnIndexOrThrow("INIT_SYNC"));
					}
		
				}while(cursor.moveToNext());
			}
		
			cursor.close();
			
			if(lastSync != null && !lastSync.equals("")) {					
				// The stored time is converted through the time-zone helper before its date part
				// is taken.
				String initDate = EasTimeZoneHelper.getInstance(context).formatFromZoneData(
						EasTimeZoneHelper.getInstance(context).parseLocalDateTime(lastSync), false, lastSync);
				calendar = Calendar.getInstance();		
				
				syncYear = Integer.parseInt(initDate.substring(0, 4));
				syncMonth = Integer.parseInt(initDate.substring(4, 6));
				syncMonth -= 1;
				syncDay = Integer.parseInt(initDate.substring(6, 8));
				
				calendar.set(Calendar.YEAR, syncYear);
				calendar.set(Calendar.MONTH, syncMonth);
				calendar.set(Calendar.DAY_OF_MONTH, syncDay);			
				// Calendar.add clamps the day: day 31 moved back into a 30-day month becomes 30,
				// and a January date moves to December of the prior year.
				calendar.add(Calendar.MONTH, -1);
				
				SyncSchedules.userName = "" + calendar.get(Calendar.YEAR);
				
				syncMonth = calendar.get(Calendar.MONTH);
				syncMonth++;
				
				if(syncMonth < 10) SyncSchedules.userName = SyncSchedules.userName + "0";
				SyncSchedules.userName = SyncSchedules.userName + syncMonth;
				
				syncDay = calendar.get(Calendar.DAY_OF_MONTH);
				
				if(syncDay < 10) SyncSchedules.userName = SyncSchedules.userName + "0";
				SyncSchedules.userName = SyncSchedules.userName + syncDay;		 
				SyncSchedules.userName = SyncSchedules.userName + "T";
				SyncSchedules.userName = SyncSchedules.userName + "000000Z";
				
				calendar = null;		
			}
		}
		catch(Exception err) {
			err.printStackTrace();
		}
		finally {
			db.close();
		}
	}
}
