/*
 * Turns a sync reply, held as a flat Vector of tag and value strings, into calendar rows,
 * reminders and a stored key. The entry point is dispatch, which splits the reply into two parts.
 * One part goes to processResponses, which applies per-item status results to CalendarDb. The
 * other goes to sync, which strips header and filtered tokens and hands the rest to
 * processRecords. processRecords fills one CalendarEvent per record and saves, inserts or deletes
 * it according to the token before the record; parseRecords runs the same walk without the
 * database and returns the last event. All walk state lives in fields of the one instance from
 * getInstance, and the synchronized methods keep one walk at a time on them.
 */
package com.galmeren.eas.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.gapp.ui.activity.EASSync;

import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

public final class SyncProcessor
{
  /**
   * Set by sync and dispatch; processRecords reads this field rather than its parameter for
   * AccountCache and the notification service, so it must be assigned before processRecords runs.
   */
  Context context;
  /**
   * Per-record builder of '~'-terminated item fields; its text becomes the event's recurrence
   * pattern when the record ends.
   */
  StringBuffer buffer;
  /**
   * Value taken from the token after a marker in the reply; sync passes it to FolderSync.updateKey
   * and then sets it to null.
   */
  String accountKey = "";
  /**
   * Scratch position used by sync while it deletes tokens from the reply.
   */
  int index = -1;
  String auxValue = "";
  String auxName = "";
  /**
   * Filled by dispatch with the part of the reply that goes to processResponses.
   */
  Vector recordTags = null;
  /**
   * Filled by dispatch with the part of the reply that goes to sync.
   */
  Vector pendingTags = null;
  /**
   * The next three fields hold the id, key and status last read by processResponses and are reset
   * at the start of each call.
   */
  String serverId = "";
  String serverKey = "";
  String statusCode = "";
  String syncKey = "";
  String currentTag = "";
  String currentValue = "";
  String parentTag = "";
  String groupValue = "";
  String messageClass = "";
  String messageId = "";
  String messageFrom = "";
  String messageFlag = "";
  Vector recordList = null;
  StringBuffer tempBuffer = null;
	/**
	 * Trimmed protocol version from AccountSettings; compared against literals to pick which body,
	 * notes and item branches apply.
	 */
	String serverType = "";
  /**
   * Event for the record being walked; replaced by a new CalendarEvent at the start of every
   * record.
   */
  CalendarEvent event = null;
  int recordCount = 0;
  int startIndex = 0;
  int endIndex = 0;
  /**
   * Items counted for one protocol branch within the current group; more than 29 sets the notes
   * flag on the event.
   */
  int messagesInBatch = 0;
  int scanIndex = 0;
  int lastIndex = 0;
  int flagValue = 0;
  /**
   * count1 to count3 count items whose flag value is 1, 2 or 3; more than 9 of any one sets the
   * notes flag.
   */
  int count1 = 0;
  int count2 = 0;
  int count3 = 0;
  /**
   * Position of the first matching marker at or after the record start, used to read the sync id
   * for an item.
   */
  int markIndex = 0;
  /**
   * Counts delete-start values seen in an exceptions block; an exception is saved only when this
   * is non-zero.
   */
  int attachCount = 0;

	
	  static SyncProcessor instance = null;
  /**
   * Returns the one shared instance, creating it on the first call, so every caller shares the
   * walk fields above.
   */
  public static SyncProcessor getInstance()
  {
    if(instance == null) {
              instance = new SyncProcessor();
    }
    return instance;
  }

  /**
   * Walks the status part token by token and writes the server id and key of each confirmed item
   * into CalendarDb. It does not empty recordTags.
   */
  private synchronized void processResponses(Vector recordTags, Context context)
  {
    int i;
    int j = recordTags.size();
    this.serverId = "";
    this.serverKey = "";
    this.statusCode = "";
    CalendarDb calendarDb = new CalendarDb(context);
    try
    {
	      for (i = 0; i < j; i++)
	      {
	        // Record layout is marker, tag, id, tag, key, tag, status; for a marker at i=0 the
	        // reads land on indices 2, 4 and 6, and the loop resumes at 7.
	        if(recordTags.elementAt(i).equals(""))
	        {
	          i++;
	          this.serverId = recordTags.elementAt(i + 1).toString().trim();
	          i++;
	          i++;
	          this.serverKey = recordTags.elementAt(i + 1).toString().trim();
	          i++;
	          i++;
	          this.statusCode = recordTags.elementAt(i + 1).toString().trim();
	          i++;
			// Only a status equal to this literal updates the stored row, record and reminder and
			// clears the shared range start, owner name and session key.
			if (this.statusCode.equals(""))
	          {
	              calendarDb.updateCalendarField("","",this.serverId);
	              calendarDb.updateCalendarRecord(this.serverId,this.serverKey,"");
	              calendarDb.updateReminderByServerId(this.serverId,this.serverKey);
	            CalendarCache.rangeStart = "";
	            SyncSchedules.ownerName = "";
	            SyncSchedules.sessionKey = "";
	          }
	        }
	        else
	        {
	          // The other marker form carries only key and status, read two and four tokens after
	          // it.
	          if(recordTags.elementAt(i).equals(""))
	          {
	            i++;
	            this.serverKey = recordTags.elementAt(i + 1).toString().trim();
	            i++;
	            i++;
	            this.statusCode = recordTags.elementAt(i + 1).toString().trim();
	            i++;
	            // k stays -1 for a blank status; a non-numeric status throws
	            // NumberFormatException, which ends the whole walk through the catch below.
	            int k = -1;
	            if (!this.statusCode.equals(""))
	              k = Integer.parseInt(this.statusCode);
	            if (k != 8)
	              this.statusCode.equals("");
	          }
	        }
	      }
	        // These table-wide updates run once after the loop, and are skipped when any record
	        // throws.
	        calendarDb.updateCalendarField("","","");
	        calendarDb.updateCalendarField("","","");
	        calendarDb.resetEventStatus("");
    }
    catch (Exception localException)
    {
      // Any failure, including reading past the end when a record is cut short, stops the walk;
      // the database is still closed in finally.
      localException.printStackTrace();
    }
    finally { calendarDb.close(); }
  }

					    	
  /**
   * Splits recordTags into records at each record-start marker, fills a CalendarEvent from each
   * record's tag and value pairs and applies it to CalendarDb and the reminder cache. Always
   * empties recordTags and releases the cipher on exit.
   */
  private synchronized void processRecords(Vector recordTags, Handler handler, Context context)
    throws NoSuchAlgorithmException, NoSuchPaddingException
  {
    // All walk fields are reset first because the shared instance keeps their values from the
    // previous call.
    this.recordCount = recordTags.size();
    this.startIndex = 0;
    this.endIndex = 0;
    this.messagesInBatch = 0;
    this.scanIndex = 0;
    this.lastIndex = 0;
    this.flagValue = 0;
    this.count1 = 0;
    this.count2 = 0;
    this.count3 = 0;
    this.markIndex = 0;
    this.attachCount = 0;
    this.syncKey = "";
    this.buffer = null;
    this.currentTag = "";
    this.currentValue = "";
    this.parentTag = "";
    this.groupValue = "";
    this.messageClass = "";
    this.messageId = "";
    this.messageFrom = "";
    this.messageFlag = "";
    this.recordList = null;
    this.tempBuffer = null;
    this.event = null;

    CalendarDb calendarDb = new CalendarDb(context);
    
    try
    {
      // Paired with releaseCipher in finally, so the cipher is released even when a record throws.
      SyncSchedules.initCipher();
      // With no record-start marker the walk is skipped, but the finally block still clears state
      // and empties the Vector.
      this.startIndex = recordTags.indexOf("");
      if(this.startIndex >= 0)
      {
        // The cancel flag is checked only between records, so a record already being walked always
        // finishes.
        while ((this.endIndex < recordCount) && (!EASSync.syncCancelled) )
        {
          this.buffer = new StringBuffer();
          // A record runs to the next start marker or to the end; with markers at 3 and 20 in 35
          // tokens, records span 3 to 19 and 20 to 34, and endIndex 35 ends the loop.
          this.endIndex = recordTags.indexOf("", this.startIndex + 1);
          if (this.endIndex == -1)
            this.endIndex = recordTags.size();
          // Stopping one short of the end keeps scanIndex + 1, the value slot, inside the record.
          this.lastIndex = (this.endIndex - 1);
          this.scanIndex = this.startIndex;
          if (event != null) {
            event = null;
          }
          event = new CalendarEvent();
          event.setNotesFlag("");
          event.setId("");
          // scanIndex moves one token per step, so each token is tested as a tag and the token
          // after it is read as that tag's value.
          while (this.scanIndex < this.lastIndex )
          {
            this.currentTag = ((String)recordTags.elementAt(this.scanIndex)).toString();
            this.currentValue = ((String)recordTags.elementAt(this.scanIndex + 1)).toString().trim();
            // The token just before the record-start marker picks add, change or delete later; a
            // marker at index 0 would make this read index -1 and throw.
            this.parentTag = ((String)recordTags.elementAt(this.startIndex - 1)).toString();
            if(this.currentTag.equals("")) {
              event.setServerId(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setLocation(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setOrganizerName(this.currentValue);
              }
            else if(this.currentTag.equals("")) {
              event.setStartTime(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setEndTime(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setTimeZone(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setAllDay(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setReminder(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setBusyStatus(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setUserId(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setCategories(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setSensitivity(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setAttendees(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setRecurType(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setRecurUntil(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setExceptions(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
              event.setMeetingStatus(this.currentValue);
            }
            else if(this.currentTag.equals(""))
            {
              String alarmText = "" + this.currentValue;
              event.setAlarm(this.currentValue); 
            }
            else if(this.currentTag.equals("")) {
              event.setSyncId(this.currentValue);
            }
            else if(this.currentTag.equals("")) {
            event.setAttachments(this.currentValue); 
            } 
            else if(this.currentTag.equals("")) {
              event.setTimestamp(this.currentValue);
            }
            else if(this.currentTag.equals(""))
            {
              // Stored exceptions for this server id are deleted first so the set in this reply
              // replaces them; this relies on the server id tag appearing earlier in the record.
              calendarDb.deleteCalendarException(event.getServerId());
              // Set to zero only when the block opens, so once one delete-start value is seen,
              // every later exception start saves the previous one.
              this.attachCount = 0;
              while (!this.currentTag.equals(""))
              {
                this.scanIndex += 1;
                // Leaves the block without reading past the record; an exception still pending at
                // that point is not saved.
                if (this.scanIndex > this.lastIndex - 1)
                  break;
                this.currentTag = ((String)recordTags.elementAt(this.scanIndex)).toString();
                this.currentValue = ((String)recordTags.elementAt(this.scanIndex + 1)).toString().trim();
                if(this.currentTag.equals("")) {
                  // A new exception start saves the previous exception's fields, then blanks them
                  // for the next one.
                  if (this.attachCount != 0)
                    calendarDb.saveCalendarException(event); 
                  event.setExcepAllDay("");
                  event.setExcepBody("");
                  event.setExcepBusy("");
                  event.setExcepDtstamp("");
                  event.setExcepDelStart("");
                  event.setExcepDeleted("");
                  event.setExcepEndTime("");
                  event.setExcepLocation("");
                  event.setExcepSensitivity("");
                  event.setExcepSubject("");
                  event.setExcepReminder("");
                  continue;
                }
                if(this.currentTag.equals("")) {
                  event.setExcepDeleted(this.currentValue);
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepDelStart(this.currentValue);
                  this.attachCount += 1;
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepDtstamp(this.currentValue);
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepStartTime(this.currentValue);
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepSubject(this.currentValue);
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepLocation(this.currentValue);
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepEndTime(this.currentValue); 
                  continue; }
                if(this.currentTag.equals("")) {
                  if (!this.serverType.equals(""))
                    continue;
                  // Bodies longer than 5120 characters keep only the first 5120, so a
                  // 6000-character body is cut by 880, and carriage returns become spaces.
                  if (this.currentValue.length() > 5120)
                    this.currentValue = this.currentValue.substring(0, 5120);
                  event.setExcepBody(this.currentValue.replaceAll("\r"," "));
                  continue; 
                }
                // The other body branch is for the opposite protocol version and stores the body
                // uncut.
                if(this.currentTag.equals("")) {
                  if (this.serverType.equals(""))
                    continue;
                  event.setExcepBody(this.currentValue.replaceAll("\r"," "));
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepAllDay(this.currentValue);
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepBusy(this.currentValue);
                  continue; 
                }
                if(this.currentTag.equals("")) {
                  event.setExcepReminder(this.currentValue);
                  continue; 
                }
                // Unmatched tags are skipped; only the tag that falls through here sets
                // sensitivity.
                if(!this.currentTag.equals("")) {
                  continue;
                }
                event.setExcepSensitivity(this.currentValue);
              }
              // Reached when the block ended on its closing tag; the next token is the sync id,
              // and the last pending exception is saved before the fields are blanked.
              if(this.currentTag.equals("")) {
                this.currentValue = ((String)recordTags.elementAt(this.scanIndex + 1)).toString().trim();
                event.setSyncId(this.currentValue);
                if (this.attachCount != 0) {
                  calendarDb.saveCalendarException(event); 
                }
                event.setExcepAllDay("");
                event.setExcepBody("");
                event.setExcepBusy("");
                event.setExcepDtstamp("");
                event.setExcepDelStart("");
                event.setExcepDeleted("");
                event.setExcepEndTime("");
                event.setExcepLocation("");
                event.setExcepSensitivity("");
                event.setExcepSubject("");
                event.setExcepReminder("");
              }
            } 
            else if(this.currentTag.equals("")) {
            event.setTitle(this.currentValue);
          } 
            else if(this.currentTag.equals("")) {
            event.setHint(this.currentValue);
          } 
            else if(this.currentTag.equals("")) {
            if (this.currentValue.equals("")){
            event.setNotesFlag("");
            }
          } 
            else if(this.currentTag.equals("")) {
            if (!this.serverType.equals(""))
            event.setNotes(this.currentValue.replaceAll("\r"," "));
          } 
            else if(this.currentTag.equals("")) {
            if (this.serverType.equals("")) {
              // Notes over 5120 characters are cut and the notes flag is set to mark the cut.
              if (this.currentValue.length() > 5120) {
                this.currentValue = this.currentValue.substring(0, 5120);
                event.setNotesFlag("");
              }
              event.setNotes(this.currentValue.replaceAll("\r"," "));
            }
          } 
            else if(this.currentTag.equals("")){
            // A group tag restarts the per-group item and flag counters; nothing else resets them
            // between records.
            this.groupValue = this.currentValue;
            this.messagesInBatch = 0;
            this.count1 = 0;
            this.count2 = 0;
            this.count3 = 0;
          }
            else if(this.currentTag.equals("")) {
            // An item start clears the fields of the previous item so blank values are not carried
            // over.
            this.messageId = "";
            this.messageClass = "";
            this.messageFrom = "";
            this.messageFlag = "";
          } 
            else if(this.currentTag.equals("")) {
            this.messageId = this.currentValue;
          } 
            else if(this.currentTag.equals("")) {
            this.messageClass = this.currentValue;
            if (this.serverType.equals("")) {
              this.messagesInBatch += 1;
              // The sync id comes from the token after the first matching marker at or after the
              // record start.
              this.markIndex = recordTags.indexOf("", this.startIndex);
              event.setSyncId(((String)recordTags.elementAt(this.markIndex + 1)).toString().trim());
              if (event.getSyncId().equals("")){
            	  this.messageFrom = "";
              }
                this.messageFlag = "";
                // Each item adds four '~'-terminated fields: id, class, from and flag.
                this.buffer.append(this.messageId).append('~').append(this.messageClass).append('~');
                if (this.messageFrom.equals(""))
                  this.messageFrom = "";
                this.buffer.append(this.messageFrom);
                this.buffer.append('~');
                if (this.messageFlag.equals(""))
                  this.messageFlag = "";
                this.buffer.append(this.messageFlag).append('~');
              }
            }
            else if(this.currentTag.equals("")) {
            this.messageFrom = this.currentValue;
          } 
            else if(this.currentTag.equals("")) {
            // A non-numeric flag throws NumberFormatException out of this method after finally
            // runs, since processRecords catches nothing.
            this.flagValue = Integer.parseInt(((String)recordTags.elementAt(this.scanIndex + 1)).toString());
            this.messageFlag = ("" + this.flagValue);
            this.buffer.append(this.messageId).append('~').append(this.messageClass).append('~');
            if (this.messageFrom.equals(""))
              this.messageFrom = "";
            this.buffer.append(this.messageFrom);
            this.buffer.append('~');
            if (this.messageFlag.equals(""))
              this.messageFlag = "";
            this.buffer.append(this.messageFlag).append('~');
            // Flag values other than 1, 2 or 3 are appended to the pattern but not counted.
            switch (this.flagValue)
            {
            case 1:
              this.count1 += 1;
              break;
            case 2:
              this.count2 += 1;
              break;
            case 3:
              this.count3 += 1;
            }
          }
          this.scanIndex += 1;
        }
          this.startIndex = this.endIndex;
        event.setRecurrencePattern(this.buffer.toString());
        // One protocol version uses the item count (30 or more), the other the flag counts; ten
        // items with flag 2 give count2 = 10 and set the flag.
        if (this.serverType.equals("") ? this.messagesInBatch > 29 : (this.count1 > 9) || (this.count2 > 9) || (this.count3 > 9))
        {
          event.setNotesFlag("");
        }
        event.setRecurringFlag("");
        event.setDirty("");
        
        // This parent tag replaces the event: the old row and reminder are removed, the new event
        // saved and, when it has an alarm, a reminder saved or scheduled.
        if (this.parentTag.equals("")) {
          SyncSchedules.retryCount += 1;
          if (handler != null)
            handler.sendEmptyMessage(9);
          calendarDb.deleteCalendarEvent(event.getServerId());
          AccountCache.getInstance(this.context).removeReminder(event.getServerId());
		  calendarDb.saveCalendarEvent(event);
		    if (!event.getAlarm().equals("")) {
			if (event.getBusyStatus().equals(""))
			  AccountCache.getInstance(this.context).saveReminder(event,true);
			else {
			  String string = "" + event.getBusyStatus();
			  AccountCache.getInstance(this.context).scheduleEvent(event);
			}
          }
          CalendarCache.rangeStart = "";
          // continue moves to the next record, so for this busy status the owner name and session
          // key are kept.
          if (event.getBusyStatus().equals("")) continue;
          SyncSchedules.ownerName = "";
          SyncSchedules.sessionKey = "";
          }
          else
          {
            // This parent tag inserts a new event and writes its server id into the calendar
            // field.
            if(this.parentTag.equals("")) {
              if (handler != null)
              handler.sendEmptyMessage(17);
              calendarDb.insertCalendarEvent(event);
              calendarDb.updateCalendarField("","",event.getServerId());
          if (!event.getAlarm().equals("")) {
            if (event.getBusyStatus().equals(""))
              AccountCache.getInstance(this.context).saveReminder(event,false);
            else {
              AccountCache.getInstance(this.context).removeReminder(event.getServerId());
              AccountCache.getInstance(this.context).scheduleEvent(event);
            }
         }
              CalendarCache.rangeStart = "";
              if (event.getBusyStatus().equals("")) continue;
              SyncSchedules.ownerName = "";
              SyncSchedules.sessionKey = "";
            }
            else
            {
              // A record whose parent tag matches none of the known kinds is skipped without
              // changes.
              if ((!this.parentTag.equals("")) && (!this.parentTag.equals("")))
                continue;
              if (handler != null) {
              // Message 18 tells the handler that an event was deleted.
              handler.sendEmptyMessage(18);
              }
            // A deletion removes the event, its exceptions and its reminder.
            calendarDb.deleteCalendarEvent(event.getServerId());
            calendarDb.deleteCalendarException(event.getServerId());
            AccountCache.getInstance(this.context).removeReminder(event.getServerId());
               Cursor cur = calendarDb.queryRemindersSorted("","");
               // When no reminders remain, notification id 0 is cancelled; the cursor is closed
               // right after the count is read.
               if ( cur.getCount() == 0 ){
                    NotificationManager mgr = (NotificationManager) this.context.getSystemService("");
                    mgr.cancel(0);
               }
               cur.close();
            
            CalendarCache.rangeStart = "";
            SyncSchedules.ownerName = "";
            SyncSchedules.sessionKey = "";
          }
        }
      }
    }    
    }
    finally
    {
      // String fields are set to null, so later callers must assign serverType before walking
      // again; sync and parseRecords both do.
      this.buffer = null;
      this.currentTag = null;
      this.currentValue = null;
      this.parentTag = null;
      this.groupValue = null;
      this.messageClass = null;
      this.messageId = null;
      this.messageFrom = null;
      this.messageFlag = null;
      this.recordList = null;
      this.tempBuffer = null;
      this.serverType = null;
      this.event = null;
      if (recordTags != null) {
        // This is the caller's Vector, so the list sync received from dispatch is emptied here.
        recordTags.removeAllElements();
      }
      calendarDb.close();
      SyncSchedules.releaseCipher();
    }
  }
  /**
   * Walks recordTags the same way as processRecords but writes nothing to the database. Exceptions
   * are gathered into recordList and then copied into the event, stopping at the one whose start
   * time equals targetId. Returns the last record's event, or null when no start marker exists,
   * and always empties recordTags.
   */
  public synchronized CalendarEvent parseRecords(Vector recordTags, AccountSettings accountSettings, String targetId)
  {
    this.recordCount = recordTags.size();
    this.startIndex = 0;
    this.endIndex = 0;
    this.messagesInBatch = 0;
    this.scanIndex = 0;
    this.lastIndex = 0;
    this.flagValue = 0;
    this.count1 = 0;
    this.count2 = 0;
    this.count3 = 0;
    this.markIndex = 0;
    this.attachCount = 0;
    this.buffer = null;
    this.currentTag = null;
    this.currentValue = "";
    this.parentTag = "";
    this.groupValue = "";
    this.messageClass = "";
    this.messageId = "";
    this.messageFrom = "";
    this.messageFlag = "";
    this.recordList = null;
    // Unlike processRecords, this method reads the protocol version itself, so it needs no prior
    // sync call.
    this.serverType = accountSettings.getProtocolVersion().trim();
    this.event = null;
    this.startIndex = recordTags.indexOf("");
    if(this.startIndex >= 0)
    {
      while (this.endIndex < this.recordCount)
      {
        this.buffer = new StringBuffer();
        this.endIndex = recordTags.indexOf("", this.startIndex + 1);
        if(this.endIndex == -1)endIndex=recordTags.size();
        this.lastIndex = (this.endIndex - 1);
        this.scanIndex = this.startIndex;
        if(this.event != null) {
          this.event = null;
        }
        this.event = new CalendarEvent();
        this.event.setNotesFlag("");
        this.event.setId("");
        while (this.scanIndex < this.lastIndex)
        {
          this.currentTag = recordTags.elementAt(this.scanIndex).toString();
          this.currentValue = recordTags.elementAt(this.scanIndex + 1).toString().trim();
          // The token before the record-start marker is read here as in processRecords, but this
          // method does not act on it.
          this.parentTag = recordTags.elementAt(this.startIndex - 1).toString();
          if(this.currentTag.equals("")) {
            this.event.setServerId(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setLocation(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setOrganizerName(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setStartTime(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setEndTime(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setTimeZone(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setAllDay(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setReminder(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setBusyStatus(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setUserId(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setCategories(this.currentValue); 
          }
          else if(this.currentTag.equals("")) {
            this.event.setSensitivity(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
          this.event.setAttendees(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
          this.event.setRecurType(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setRecurUntil(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
          this.event.setExceptions(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setMeetingStatus(this.currentValue);
          } 
          else if(this.currentTag.equals(""))
          {
            this.event.setAlarm(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setSyncId(this.currentValue);
          }
          else if(this.currentTag.equals("")){
            this.event.setAttachments(this.currentValue);
          } 
          else if(this.currentTag.equals("")) {
            this.event.setTimestamp(this.currentValue);
          }
          else if(this.currentTag.equals(""))
          {
          // A fresh list is made per exceptions block; every saved exception adds 14 entries in a
          // fixed order.
          if (this.recordList != null) {
            this.recordList = null;
          }
          this.recordList = new Vector();
          this.attachCount = 0;
          // This loop has no end-of-record check, so it relies on the closing tag being present in
          // the record.
          while (!this.currentTag.equals(""))
          {
            this.scanIndex += 1;
            this.currentTag = recordTags.elementAt(this.scanIndex).toString();
            this.currentValue = recordTags.elementAt(this.scanIndex + 1).toString().trim();
            if(this.currentTag.equals("")) {
            if(this.attachCount != 0){
              // Entry order: end time, server id, deleted, delete start, dtstamp, start time,
              // subject, location, exception end time, body, all day, busy, reminder, sensitivity.
              this.recordList.addElement(this.event.getEndTime());
              this.recordList.addElement(this.event.getServerId());
              this.recordList.addElement(this.event.getExcepDeleted());
              this.recordList.addElement(this.event.getExcepDelStart());
              this.recordList.addElement(this.event.getExcepDtstamp());
              this.recordList.addElement(this.event.getExcepStartTime());
              this.recordList.addElement(this.event.getExcepSubject());
              this.recordList.addElement(this.event.getExcepLocation());
              this.recordList.addElement(this.event.getExcepEndTime());
              this.recordList.addElement(this.event.getExcepBody());
              this.recordList.addElement(this.event.getExcepAllDay());
              this.recordList.addElement(this.event.getExcepBusy());
              this.recordList.addElement(this.event.getExcepReminder());
              this.recordList.addElement(this.event.getExcepSensitivity());
            }
            this.event.setExcepAllDay("");
            this.event.setExcepBody("");
            this.event.setExcepBusy("");
            this.event.setExcepDtstamp("");
            this.event.setExcepDelStart("");
            this.event.setExcepDeleted("");
            this.event.setExcepEndTime("");
            this.event.setExcepLocation("");
            this.event.setExcepSensitivity("");
            this.event.setExcepSubject("");
            this.event.setExcepReminder("");
            }
            else if(this.currentTag.equals("")) {
                this.event.setExcepDeleted(this.currentValue); 
              } 
              else if(this.currentTag.equals("")) {
                this.event.setExcepDelStart(this.currentValue);
            this.attachCount += 1;
          } 
            else if(this.currentTag.equals("")) {
                this.event.setExcepDtstamp(this.currentValue); 
              } 
              else if(this.currentTag.equals("")) {
                this.event.setExcepStartTime(this.currentValue); 
              }
              else if(this.currentTag.equals("")) {
                this.event.setExcepSubject(this.currentValue); 
              }
              else if(this.currentTag.equals("")) {
                this.event.setExcepLocation(this.currentValue); 
              }
              else if(this.currentTag.equals("")){
                this.event.setExcepEndTime(this.currentValue); 
              } 
              else if(this.currentTag.equals("")){
                this.event.setExcepAllDay(this.currentValue); 
              } 
              else if(this.currentTag.equals("")){
                this.event.setExcepBusy(this.currentValue); 
              } 
              else if(this.currentTag.equals("")) {
                this.event.setExcepReminder(this.currentValue);
              } 
              else if(this.currentTag.equals("")) {
                this.event.setExcepSensitivity(this.currentValue);
              }
            }
            // When the block closes, the token after the closing tag is the sync id, and the last
            // pending exception is added to the list.
            if(this.currentTag.equals("")) {
            this.currentValue = recordTags.elementAt(this.scanIndex + 1).toString().trim();
            this.event.setSyncId(this.currentValue);
            if (this.attachCount != 0) {
              this.recordList.addElement(this.event.getEndTime());
              this.recordList.addElement(this.event.getServerId());
              this.recordList.addElement(this.event.getExcepDeleted());
              this.recordList.addElement(this.event.getExcepDelStart());
              this.recordList.addElement(this.event.getExcepDtstamp());
              this.recordList.addElement(this.event.getExcepStartTime());
              this.recordList.addElement(this.event.getExcepSubject());
              this.recordList.addElement(this.event.getExcepLocation());
              this.recordList.addElement(this.event.getExcepEndTime());
              this.recordList.addElement(this.event.getExcepBody());
              this.recordList.addElement(this.event.getExcepAllDay());
              this.recordList.addElement(this.event.getExcepBusy());
              this.recordList.addElement(this.event.getExcepReminder());
              this.recordList.addElement(this.event.getExcepSensitivity());
              }
              this.event.setExcepAllDay("");
              this.event.setExcepBody("");
              this.event.setExcepBusy("");
              this.event.setExcepDtstamp("");
              this.event.setExcepDelStart("");
              this.event.setExcepDeleted("");
              this.event.setExcepEndTime("");
              this.event.setExcepLocation("");
              this.event.setExcepSensitivity("");
              this.event.setExcepSubject("");
              this.event.setExcepReminder("");
            }
          } 
            else if(this.currentTag.equals("")) {
            this.event.setTitle(this.currentValue);
          } 
            else if(this.currentTag.equals("")) {
            this.event.setHint(this.currentValue);
          } 
            else if(this.currentTag.equals("")) {
            if (this.currentValue.equals("")){
              this.event.setNotesFlag("");
            }
          } 
          else if(this.currentTag.equals("")) {
            // Only one protocol branch stores notes here; over 5120 characters they are cut and
            // the notes flag set.
            if (!this.serverType.equals("")) {
              if (this.currentValue.length() > 5120) {
                this.currentValue = this.currentValue.substring(0, 5120);
                this.event.setNotesFlag("");
              }
              this.event.setNotes(this.currentValue.replaceAll("\r"," "));
            }
          }
          else if(this.currentTag.equals("")){
            this.groupValue = this.currentValue;
            this.messagesInBatch = 0;
            this.count1 = 0;
            this.count2 = 0;
            this.count3 = 0;
          } 
            else if(this.currentTag.equals("")) {
            this.messageId = "";
            this.messageClass = "";
            this.messageFrom = "";
            this.messageFlag = "";
          } 
            else if(this.currentTag.equals("")) {
            this.messageId = this.currentValue;
          } 
            else if(this.currentTag.equals(""))
          {
            this.messageClass = this.currentValue;
            if (this.serverType.equals("")) {
            this.messagesInBatch += 1;
            this.markIndex = recordTags.indexOf("", this.startIndex);
            this.event.setSyncId(recordTags.elementAt(this.markIndex + 1).toString().trim());
            if (this.event.getSyncId().equals(""))
                this.messageFrom = "";
            this.messageFlag = "";
              if (this.messageFlag.equals(""))
                this.messageFlag = "";
              this.buffer.append(this.messageId).append('~').append(this.messageClass).append('~');
              if (this.messageFrom.equals(""))
                this.messageFrom = "";
              this.buffer.append(this.messageFrom);
              this.buffer.append('~');
              this.buffer.append(this.messageFlag);
              this.buffer.append('~');
            }
          } 
            else if(this.currentTag.equals("")){
            // Unlike the other values, the from value is read untrimmed.
            this.messageFrom = recordTags.elementAt(this.scanIndex + 1).toString();
          } 
            else if(this.currentTag.equals("")){
            this.flagValue = Integer.parseInt(recordTags.elementAt(this.scanIndex + 1).toString());
            this.messageFlag = ("" + this.flagValue);
            this.buffer.append(this.messageId).append('~').append(this.messageClass).append('~');
            if (this.messageFrom.equals(""))
              this.messageFrom = "";
            this.buffer.append(this.messageFrom);
            this.buffer.append('~');
            if (this.messageFlag.equals(""))
              this.messageFlag = "";
            this.buffer.append(this.messageFlag).append('~');
            switch (this.flagValue)
            {
            case 1:
              this.count1 += 1;
              break;
            case 2:
              this.count2 += 1;
              break;
            case 3:
              this.count3 += 1;
            }
          }
          this.scanIndex += 1;
        }
        this.startIndex = this.endIndex;
        // The item fields built for this record become the recurrence pattern, and the builder is
        // dropped.
        this.event.setRecurrencePattern(this.buffer.toString());
        this.buffer = null;
        // Same thresholds as in processRecords: 30 or more items for one protocol version,
        // otherwise more than 9 of any flag value.
        if (this.serverType.equals("") ? this.messagesInBatch > 29 : (this.count1 > 9) || (this.count2 > 9) || (this.count3 > 9))
        {
        this.event.setNotesFlag("");
        }
        if (this.recordList != null) {
          // each saved exception takes 14 consecutive entries
          for (int i = 0; i < this.recordList.size(); i++)
          {
            // Offsets in the 14-entry group: 3 delete start, 5 start time, 6 subject, 7 location,
            // 9 body, 10 to 13 all day, busy, reminder, sensitivity; dtstamp and exception end
            // time are not copied.
            this.event.setExcepDelStart(this.recordList.get(i + 3).toString());
            // A null stored start time is replaced with an empty one.
            if (this.recordList.get(i + 3 + 1+ 1) != null) {
              this.event.setExcepStartTime(this.recordList.get(i + 3 + 1+ 1).toString());
            }
            else
              this.event.setExcepStartTime("");
            	this.event.setExcepSubject(this.recordList.get(i + 3 + 1+ 1 + 1).toString());
            	this.event.setExcepLocation(this.recordList.get(i + 3 + 1+1+1+1).toString());
            	this.event.setExcepBody(this.recordList.get(i + 3 + 1+ 1+1+1+1+1).toString());
            	this.event.setExcepAllDay(this.recordList.get(i + 3 + 1+ 1+1+1+1+1+1).toString());
            	this.event.setExcepBusy(this.recordList.get(i + 3 + 1+ 1+1+1+1+1+1 + 1).toString());
            	this.event.setExcepReminder(this.recordList.get(i + 3 + 1+ 1+1+1+1+1+1 + 1 + 1).toString());
            	this.event.setExcepSensitivity(this.recordList.get(i + 3 + 1+ 1+1+1+1+1+1 +1 + 1  + 1).toString());

            // Together with the loop's i++ this steps 14 entries, so the second exception starts
            // at 14 and its start time is at 19.
            i += 13;
            	// Stopping here leaves the matching exception's fields on the event; with no match
            	// the last exception's values remain.
            	if(targetId.equals(this.event.getExcepStartTime())){
            		break;
            	}
          }
        }
      }
    }
    // The event stays referenced by this.event and is returned, while the other walk fields are
    // cleared.
    this.buffer = null;
    this.currentTag = null;
    this.currentValue = null;
    this.parentTag = null;
    this.groupValue = null;
    this.messageClass = null;
    this.messageId = null;
    this.messageFrom = null;
    this.messageFlag = null;
    this.recordList = null;
    this.serverType = null;

    if (recordTags != null) {
      recordTags.removeAllElements();
    }
    return this.event;
  }

  /**
	 * Strips the response header and filtered tags, then processes the remaining records.
	 * 
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 */
    public synchronized void sync(Context context, Vector response, AccountSettings accountSettings, Handler handler)
    throws NoSuchAlgorithmException, NoSuchPaddingException
  {
      // Must be set before processRecords, which uses this field for the reminder cache and
      // notifications.
      this.context = context;
      // The key is captured only when its marker is past index 0.
      if(response.indexOf("") > 0){
    	  this.accountKey = ((String)response.elementAt(response.indexOf("") + 1)).toString(); 
      }
      // Removes every token up to and including the first header marker; a marker at 4 removes 5
      // tokens, and an absent marker (-1) removes none.
      this.index = response.indexOf("");
      for (int i = 0; i <= this.index; i++)
        response.removeElementAt(0);
      // Removes every single-token occurrence of this marker.
      while (response.contains("")) {
            response.removeElementAt(response.indexOf(""));
      }
      // Removes each marker and the token after it; both removals use the same index because the
      // list shifts left after the first.
      while (response.contains("")) {
        this.index = response.indexOf("");
        response.removeElementAt(this.index);
        response.removeElementAt(this.index);
      }
      this.serverType = accountSettings.getProtocolVersion().trim();
      // This extra removal applies only when the protocol version differs from the literal.
      if (!this.serverType.equals("")) {
        while (response.contains("")) {
            response.removeElementAt(response.indexOf(""));
        }
      }
      while (response.contains("")) {
        this.index = response.indexOf("");
        response.removeElementAt(this.index);
        response.removeElementAt(this.index);
      }
      this.index = 0;
      // processRecords empties response, which here is dispatch's pendingTags.
      processRecords(response, handler,context);
      // The key is stored only when the sync was not cancelled and the key does not start with the
      // given prefix.
      if (!EASSync.syncCancelled)
       if(!this.accountKey.startsWith(""))
        FolderSync.getInstance().updateKey(context, "", this.accountKey);
      // Cleared after every call so one reply's key is not reused for the next.
      this.accountKey = null;
    }

  /**
   * Splits the response at its two section markers and passes each part
   * to the matching processor.
   */
    public synchronized void dispatch(Context context, Vector response, AccountSettings accountSettings, Handler handler)
  {
    // Stored for the methods called below, which read the field.
    this.context = context;
    // Fresh section lists are made on every call, so nothing carries over from an earlier reply.
    this.recordTags = new Vector();
    this.pendingTags = new Vector();
    try {
      int addIndex;
        int deleteIndex;
        int upperCount = (response).size();
        int lowerCount;
        boolean noSections;
        // A missing marker gives 0, so a marker at index 0 is treated the same as a missing one.
        if (response.contains("")) {
          addIndex = response.indexOf("");
        } else {
          addIndex = 0;
        }
        if (response.contains("")) {
          deleteIndex = response.indexOf("");
        } else {
          deleteIndex = 0;
        }
        // With neither marker past index 0, the whole reply is handled as status results.
        noSections = ((addIndex == 0)) & (deleteIndex == 0);
        if (noSections) {
                processResponses(response, context);
        } else {
                // The later marker starts the part for sync or processResponses; with addIndex 2
                // and deleteIndex 10 in 30 tokens, tokens 0 to 9 go to processResponses and 10 to
                // 29 to sync.
                if (deleteIndex > addIndex) {
                        for (lowerCount = 0; lowerCount < deleteIndex; lowerCount++) {
                                this.recordTags.addElement((response.elementAt(lowerCount)).toString());
                        }
                        for (lowerCount = deleteIndex; lowerCount < upperCount; lowerCount++) {
                                this.pendingTags.addElement((response.elementAt(lowerCount)).toString());
                        }
                } else {
                        // Here the part from addIndex onward goes to processResponses and the
                        // tokens before it to sync; with addIndex 5 and no delete marker, tokens 0
                        // to 4 go to sync.
                        for (lowerCount = 0; lowerCount < addIndex; lowerCount++) {
                                this.pendingTags.addElement((response.elementAt(lowerCount)).toString());
                        }
                        for (lowerCount = addIndex; lowerCount < upperCount; lowerCount++) {
                                this.recordTags.addElement((response.elementAt(lowerCount)).toString());
                        }
                }
                // upperCount is reused to hold the size of the part for sync.
                upperCount = this.pendingTags.size();
                if (this.recordTags.size() > 0) {				      
                        // Status results are applied before new records are processed.
                        processResponses(this.recordTags, context);
				}
                if (upperCount > 0) {
                        sync(context, this.pendingTags, accountSettings, handler);
				}
		 }
    } catch  (Exception localException) {
      // Any failure, including the cipher errors from sync, is rethrown as EasException carrying
      // only the message.
      throw new EasException(localException.getMessage());
    } finally {
      // The caller's reply is emptied whether processing succeeded or failed.
      if (response != null)
        response.removeAllElements();
    }
  }
}
