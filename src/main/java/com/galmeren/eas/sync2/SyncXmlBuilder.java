/*
 * Builds the request strings the sync code sends: folder and item sync requests, fetches, change
 * and delete batches, meeting mail, calendar-event and task records, and option blocks. Most
 * public builders open a SyncKeyDao, call loadSyncKey, and only then read the sync key and server
 * id from the SyncState singleton. Their DAOs are closed in finally blocks. Fragments are picked
 * by comparing the account's protocol version or account type with fixed values, and the finished
 * string goes into the shared result field before it is returned, or that field stays null when an
 * exception is caught and printed. Meeting mail goes through buildMailItemXml, which fills the
 * three recipient text fields through parseTokens and then appends the event text from
 * buildItemXml; the two wrapper methods delegate to the private event and task record builders.
 */
package com.galmeren.eas.sync2;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.EasSyncEngine;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.eas.tasks.TaskItem;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;
import java.util.Vector;

/**
 * Final class with one lazily created shared instance whose fields hold scratch state from the
 * last call, so values left by one call stay visible to the next call on the same instance.
 */
public final class SyncXmlBuilder
{
  /**
   * Created by the first getInstance call and then reused; nothing in this class resets it.
   */
  private static SyncXmlBuilder instance = null;
  /**
   * Recipient text that parseTokens collects for entries whose kind piece matches neither tested
   * value; buildMailItemXml writes it as the first recipient line.
   */
  String primaryText = "";
  /**
   * Recipient text that parseTokens collects for entries whose kind piece matches the second
   * tested value.
   */
  String secondaryText = "";
  /**
   * Recipient text that parseTokens collects for entries whose kind piece matches the first tested
   * value.
   */
  String tertiaryText = "";
  /**
   * Pieces from the latest parseTokens split, still held after that call returns.
   */
  String[] tokens = null;
  /**
   * Text piece of the entry that parseTokens is currently reading.
   */
  String currentToken = "";
  String extraData = "";
  /**
   * Timezone display names that buildItemXml reloads from resources and indexes with
   * findTimeZoneIndex.
   */
  String[] MEETING_TIMEZONE_NAME = null;
  /**
   * Shared counter: parseTokens stores its piece count here and buildItemXml stores its attendee
   * loop bound here, so each call overwrites the other's value.
   */
  int size;
  /**
   * Most public builders set this to null first and assign the finished string last, so a caught
   * exception leaves null here, and that null is what they return.
   */
  String result;
  /**
   * Month names that buildItemXml reloads from resources; indexed with a month number from 1 to 12
   * minus one.
   */
  String[] MONTH_NAMES = null;
  
  /**
   * Returns the shared instance, creating it on the first call; every later call gets the same
   * object.
   */
  public static SyncXmlBuilder getInstance()
  {
    if(instance == null)
    {
      instance = new SyncXmlBuilder();
    }
    
    return instance;
  }
  
  /**
   * Static, so it reads and writes none of the instance fields. After loadSyncKey it writes the
   * type number, the SyncState server id and the caller's value between fixed fragments, then logs
   * the text. Unlike the instance builders it returns the buffer contents even after a caught
   * exception, so a failure part way yields whatever was appended before it rather than null.
   */
  public static String buildItemRequestXml(Context context, int type, String value)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    StringBuffer sb = new StringBuffer();
	    try
	    {
	      // Runs before the SyncState read below; every builder in this class that reads SyncState
	      // keeps this load-then-read order.
	      dao.loadSyncKey("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append(type);
	      sb.append("");
	      sb.append("");
	      sb.append(SyncState.getInstance().getServerId());
	      sb.append("");
	      sb.append("");
	      sb.append(value);
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      Log.d("", "" + sb.toString());
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      // Closed in finally so the DAO is released on both the normal path and the exception
	      // path.
	      dao.close();
	    }
	    
	    return sb.toString();
  }
  
  /**
   * Builds a short key fragment. A stored key is looked up only when FolderSync counts at least
   * one folder. The method returns null if anything throws before the string is assigned.
   */
  public final String getPendingSyncKey(Context context)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      StringBuffer syncXml = new StringBuffer();
	      
		      String localSyncKey = "";
		      FolderSync.getInstance();
		      // With no folders counted the DAO is not asked for a key and localSyncKey keeps the
		      // value it was declared with.
		      if (FolderSync.countFolders(context) > 0)
		      {
		        dao.loadSyncKey("");
		        localSyncKey = SyncState.getInstance().getSyncKey();
		      }
		      
		      syncXml.append("");
		      // Trimmed first, so a key made only of whitespace counts as absent and the fallback
		      // fragment is written instead.
		      if (localSyncKey.trim().length() > 0)
		      {
		    	  syncXml.append(localSyncKey);
		      }
		      else
		      {
			      syncXml.append("");
		      }
		      syncXml.append("");
		      
		      result = syncXml.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Builds a folder sync request: fixed header fragments, an optional three-fragment block for two
   * specific protocol versions, the SyncState server id, then a short or a long option block
   * chosen by a numeric version comparison. Returns null when anything throws, including a
   * protocol version that Double.parseDouble cannot read.
   */
  public final String buildSyncRequestXml(Context context, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    
	    result = null;
	    try 
	    {
		    dao.loadSyncKey("");
		    StringBuffer syncXml = new StringBuffer();
		    syncXml.append("");
		    syncXml.append("");
		    syncXml.append("");
		    // Only two protocol version strings, compared exactly as text, add these three
		    // fragments.
		    if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
		    {
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		    }
		    syncXml.append("");
		    syncXml.append("");
		    syncXml.append("");
		    syncXml.append("");
		    syncXml.append(SyncState.getInstance().getServerId());
		    syncXml.append("");
		    // Compared as numbers, not as text, so a version written as 14.10 ranks the same as
		    // 14.1; only a version strictly above the threshold takes the short branch.
		    double version = Double.parseDouble(settings.getProtocolVersion());
		    double minversion = Double.parseDouble("");
		    if (version > minversion)
		    {
			      syncXml.append("");
			      syncXml.append("");
		    }
		    else
		    {
		      // Long option block for versions at or below the threshold; its last part is one of
		      // two fragments picked by the trimmed version string.
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      syncXml.append("");
		      if (settings.getProtocolVersion().trim().equals(""))
		      {
		        syncXml.append("");
		      }
		      else
		      {
		        syncXml.append("");
		      }
		      syncXml.append("");
		    }
		    syncXml.append("");
		    syncXml.append("");
		    syncXml.append("");
		    result = syncXml.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }

	    return result;
  }
  
  /**
   * Builds a meeting mail body: a header carrying the number 3, a subject line chosen by itemType,
   * recipient or organizer lines, then the event text from buildItemXml. Types 1 to 3 write
   * recipient lines and 4 to 6 write the organizer address; other values get neither. Nothing is
   * caught here, so exceptions from buildItemXml, such as a reminder that is not a number, reach
   * the caller.
   */
  public final String buildMailItemXml(Context context, AccountSettings settings, CalendarEvent item, int itemType, String itemID)
  {
	    String data = "";
	    String itemDataXML = "";
	    StringBuffer containerXml = new StringBuffer();
	    containerXml.append("");
	    // The number 3 is written for every itemType; each header line here ends with CRLF.
	    containerXml.append(3);
	    containerXml.append("\r\n");
	    containerXml.append("");
	    // itemType 1 has no case in this switch, so its subject line has no prefix; types 2 to 6
	    // each get their own fixed prefix.
	    switch (itemType)
	    {
	    case 2: 
	      containerXml.append("");
	      break;
	    case 3: 
	      containerXml.append("");
	      break;
	    case 4: 
	      containerXml.append("");
	      break;
	    case 5: 
	      containerXml.append("");
	      break;
	    case 6: 
	      containerXml.append("");
	    }
	    containerXml.append(item.getTitle());
	    containerXml.append("\r\n");
	    // Types 1 to 3 fall through to one shared recipient branch.
	    switch (itemType)
	    {
	    case 1: 
	    case 2: 
	    case 3: 
	      if (!item.getAttendees().equals(""))
	      {
	        // Type 3 tokenizes the attendee list while types 1 and 2 tokenize itemID, yet the
	        // attendee check above still decides whether any tokenizing happens at all.
	        if (itemType == 3) {
	          parseTokens(item.getAttendees());
	        } else {
	          parseTokens(itemID);
	        }
	      }
	      else
	      {
	        // no recipients: nothing of the previous item is carried over
	        primaryText = secondaryText = tertiaryText = "";
	      }
	      // Within this branch the primary line is written either way, with a fixed fallback line
	      // when the trimmed text equals the fixed value; the second and third lines appear only
	      // when their trimmed text differs from it.
	      if (!primaryText.trim().equals(""))
	      {
	    	StringBuilder builder = new StringBuilder();
	        containerXml.append("").append(builder.append(primaryText).append("\r\n").toString());
	      }
	      else
	      {
	        containerXml.append("");
	        containerXml.append("\r\n");
	      }
	      if (!secondaryText.trim().equals(""))
	      {
	    	StringBuilder builder = new StringBuilder();
	        containerXml.append("").append(builder.append(secondaryText).append("\r\n").toString());
	      }
	      if (!tertiaryText.trim().equals(""))
	      {
	    	StringBuilder builder = new StringBuilder();
	        containerXml.append("").append(builder.append(tertiaryText).append("\r\n").toString());
	      }
	      break;
	    case 4: 
	    case 5: 
	    case 6: 
	      // Types 4 to 6 carry the organizer address on this line instead of recipient lists.
	      containerXml.append("");
	      containerXml.append(item.getOrganizerEmail());
	      containerXml.append("\r\n");
	    }
	    // buildItemXml gets the same itemType, so the type decides both the recipient lines here
	    // and the address tags and body layout there.
	    itemDataXML = buildItemXml(context, settings, item, itemType);
	    // A body whose trimmed text equals the fixed value is replaced by a bare CRLF; any other
	    // body is written followed by CRLF.
	    if (itemDataXML.trim().equals(""))
	    {
	      containerXml.append("\r\n");
	    }
	    else
	    {
	      containerXml.append(itemDataXML);
	      containerXml.append("\r\n");
	    }
	    data = containerXml.toString();
	    return data;
 }
  
  /**
   * Builds a fetch request. remoteLocalKey picks which stored key is loaded and, in one branch,
   * replaces the SyncState server id with serverId. The key lookup runs before the try block, so
   * its exceptions reach the caller; later failures are printed and give null.
   */
  public final String buildFetchXml(Context context, AccountSettings settings, String numItems, int syncType, String remoteFolderID, String serverId, String remoteLocalKey)
  {
	    SyncKeyDao synckeyDao = new SyncKeyDao(context);
	    if (remoteLocalKey.trim().equals(""))
	    {
	      synckeyDao.loadSyncKey("");
	      SyncState.getInstance().setServerId(serverId);
	    }
	    else
	    {
	      synckeyDao.loadSyncKey("");
	    }
	    
	    AccountSettingsDb settingsDao = new AccountSettingsDb(context);

	    result = null;
	    try
	    {
	      // Reads one integer column from the first account row; when there is no row, moveToFirst
	      // fails and getInt throws, and the catch below turns that into a null result.
	      Cursor c = settingsDao.queryAccount("");
	      c.moveToFirst();
	      int mtu = c.getInt(c.getColumnIndexOrThrow(""));
	      c.close();
	      StringBuffer bufferCommand = new StringBuffer();
	      // The protocol version chooses one of two layouts: a short form carrying numItems and
	      // syncType times 35840, or a long form carrying the sync key, server id, the account
	      // column value, syncType times 3 and numItems.
	      if (!settings.getProtocolVersion().equals(""))
	      {
	        bufferCommand.append("");
	        if (remoteFolderID.equals("")) {
	          bufferCommand.append("");
	        } else {
	          bufferCommand.append("");
	        }
	        bufferCommand.append("");
	        bufferCommand.append("");
	        // remoteFolderID decides whether the SyncState server id is written before numItems or
	        // left out.
	        if (remoteFolderID.equals(""))
	        {
	          bufferCommand.append("");
	          bufferCommand.append(numItems);
	          bufferCommand.append("");
	        }
	        else
	        {
	          bufferCommand.append("");
	          bufferCommand.append(SyncState.getInstance().getServerId());
	          bufferCommand.append("");
	          bufferCommand.append(numItems);
	          bufferCommand.append("");
	        }
	        bufferCommand.append("");
	        // Scales syncType by 35840, so syncType 2 writes 71680 and syncType 0 writes 0.
	        bufferCommand.append(35840 * syncType);
	        bufferCommand.append("");
	      }
	      else
	      {
	        bufferCommand.append("");
	        bufferCommand.append("");
	        bufferCommand.append("");
	        bufferCommand.append("");
	        bufferCommand.append("");
	        bufferCommand.append(SyncState.getInstance().getSyncKey());
	        bufferCommand.append("");
	        bufferCommand.append("");
	        bufferCommand.append(SyncState.getInstance().getServerId());
	        bufferCommand.append("");
	        bufferCommand.append("");
	        bufferCommand.append(mtu);
	        bufferCommand.append("");
	        // This layout multiplies syncType by 3 instead, so syncType 2 writes 6.
	        bufferCommand.append(syncType * 3);
	        bufferCommand.append("");
	        bufferCommand.append(numItems);
	        bufferCommand.append("");
	      }
	      Log.d("", "" + bufferCommand.toString());
	      result = bufferCommand.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      settingsDao.close();
	      synckeyDao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Builds a sync command. The sync argument decides which key lookup runs, whether serverId
   * replaces the SyncState server id, and whether the number written later comes from the account
   * row or from EasSyncEngine.retryCount. Both DAOs are closed in finally; a caught exception
   * gives null.
   */
  public final String buildCommandXml(Context context, AccountSettings settings, String sync, String serverId)
  {
	    AccountSettingsDb settingsDao = new AccountSettingsDb(context);
	    SyncKeyDao synckeyDao = new SyncKeyDao(context);
	    
	    result = null;
	    try
	    {
		    if (sync.trim().equals(""))
		    {
		      synckeyDao.loadSyncKey("");
		    }
		    else
		    {
		      synckeyDao.loadSyncKey("");
		      SyncState.getInstance().setServerId(serverId);
		    }
		    
		    // Both branches below assign mtu before it is written, so the starting 0 never reaches
		    // the output.
		    int mtu = 0;
		    if (sync.trim().equals(""))
		    {
				Cursor c = settingsDao.queryAccount("");
				c.moveToFirst();
				mtu = c.getInt(c.getColumnIndexOrThrow(""));
				c.close();
		    }
		    else
		    {
		      // The engine's static retryCount, read at call time, takes the place of the account
		      // column value.
		      mtu = EasSyncEngine.retryCount;
		    }
		    
		    StringBuffer mailXML = new StringBuffer();
		    mailXML.append("");
		    // Read once and reused for the three version choices below that compare versionTag.
		    String versionTag = settings.getProtocolVersion();
		    if (!versionTag.equals(""))
		    {
		      mailXML.append("");
		    }
		    // Appends the character with octal code 036, decimal 30, between the header and the
		    // body fragments.
		    mailXML.append('\036');
		    mailXML.append("");
		    if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
		    {
		      mailXML.append("");
		    }
		    mailXML.append("");
		    mailXML.append(SyncState.getInstance().getSyncKey());
		    mailXML.append("");
		    mailXML.append(SyncState.getInstance().getServerId());
		    mailXML.append("");
		    if (!versionTag.equals(""))
		    {
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		    }
		    else
		    {
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		    }
		    mailXML.append("");
		    mailXML.append(mtu);
		    mailXML.append("");
		    // Versions other than the fixed one get a seven-fragment block; the fixed version gets
		    // a block that carries the number 5.
		    if (!versionTag.equals(""))
		    {
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		    }
		    else
		    {
		      mailXML.append("");
		      mailXML.append(5);
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		      mailXML.append("");
		    }
		    mailXML.append("");
		    mailXML.append("");
		    Log.d("", "" + mailXML.toString());
		    result = mailXML.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      settingsDao.close();
	      synckeyDao.close();
	    }
	    
	    return result;
  }


  
  /**
   * Writes the SyncState server id and the caller's value between fixed fragments after
   * loadSyncKey; returns null if anything throws.
   */
  public final String buildRawXml(Context context, String value)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      
	      StringBuffer sb = new StringBuffer();
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append(SyncState.getInstance().getServerId());
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append(value);
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      result = sb.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Builds an update request carrying the sync key, server id and value, with an extra
   * three-fragment block for two specific protocol versions.
   */
  public final String buildUpdateXml(Context context, String value, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      
	      StringBuffer sb = new StringBuffer();
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      sb.append("");
	      sb.append(SyncState.getInstance().getSyncKey());
	      sb.append("");
	      sb.append("");
	      sb.append(SyncState.getInstance().getServerId());
	      sb.append("");
	      sb.append("");
	      sb.append(value);
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
  	  	  result = sb.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
	 }
  
  /**
   * Builds a short request with the sync key and server id. When Oldserver_id differs from the
   * fixed value it first sets Newserver_id on SyncState and calls EmailDao.updateRow, both before
   * the buffer is started, so those calls have already run if building fails later.
   */
  public final String buildServerIdXml(Context context, String Oldserver_id, String Newserver_id, AccountSettings settings)
  {
	    SyncKeyDao sync_dao = new SyncKeyDao(context);
	    EmailDao mailDao = new EmailDao(context);
	    result = null;
	    
	    try
	    {
		    if (Oldserver_id.trim().equals(""))
		    {
		      sync_dao.loadSyncKey("");
		    }
		    else
		    {
		      sync_dao.loadSyncKey("");
		      // Called after loadSyncKey and before the SyncState reads below, so the order of
		      // these calls decides which server id the request sees.
		      SyncState.getInstance().setServerId(Newserver_id);
		      mailDao.updateRow("", "", "");
		    }
		    
		    StringBuffer Buffer = new StringBuffer();
		    Buffer.append("");
		    if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
		    {
		      Buffer.append("");
		      Buffer.append("");
		      Buffer.append("");
		    }
		    Buffer.append("");
		    Buffer.append(SyncState.getInstance().getSyncKey());
		    Buffer.append("");
		    Buffer.append(SyncState.getInstance().getServerId());
		    Buffer.append("");
		    result = Buffer.toString();
		    Log.d("", "" + result);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      sync_dao.close();
	      mailDao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Builds a fetch-style request with the sync key, server id, the account column value and
   * serverID at the end. fetch_local picks the key lookup and, in one branch, sets newServerId on
   * SyncState; that setup runs before the try block, so its exceptions reach the caller.
   */
  public final String buildAccountXml(Context context, String serverID, String newServerId, String fetch_local)
  {
	    SyncKeyDao dao_sync = new SyncKeyDao(context);
	    if (fetch_local.trim().equals(""))
	    {
	      dao_sync.loadSyncKey("");
	      SyncState.getInstance().setServerId(newServerId);
	    }
	    else
	    {
	      dao_sync.loadSyncKey("");
	    }
	    AccountSettingsDb dao_settings = new AccountSettingsDb(context);

	    result = null;
	    try
	    {
		    Cursor settings_cursor = dao_settings.queryAccount("");
		    settings_cursor.moveToFirst();
		    int mtu = settings_cursor.getInt(settings_cursor.getColumnIndexOrThrow(""));
		    settings_cursor.close();
		    StringBuffer fetch_buff = new StringBuffer();
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append(SyncState.getInstance().getSyncKey());
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append(SyncState.getInstance().getServerId());
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append(mtu);
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    fetch_buff.append("");
		    // The serverID argument is written last, apart from the SyncState server id written
		    // earlier.
		    fetch_buff.append(serverID);
		    fetch_buff.append("");
		    Log.d("", "" + fetch_buff.toString());
		    result = fetch_buff.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao_settings.close();
	      dao_sync.close();
	    }
	    
	    return result;
  }
  
  /**
   * The get flag picks one of two key lookups; then the SyncState server id and value are written
   * between fixed fragments, and null is returned if anything throws.
   */
  public final String buildAccountXml(Context context, String value, boolean get)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    
	    result = null;
	    try
	    {
		    if (get) {
		      dao.loadSyncKey("");
		    } else {
		      dao.loadSyncKey("");
		    }
		    StringBuffer sb = new StringBuffer();
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append(SyncState.getInstance().getServerId());
		    sb.append("");
		    sb.append("");
		    sb.append(value);
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    sb.append("");
		    result = sb.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Builds an options block without any database access; one fragment depends on the protocol
   * version.
   */
  public final String buildOptionsXml(AccountSettings settings)
  {
	    StringBuffer xml = new StringBuffer();
	    xml.append("");
	    xml.append("");
	    xml.append("");
	    if (settings.getProtocolVersion().equals("")) {
	      xml.append("");
	    } else {
	      xml.append("");
	    }
	    // The policy key element is written only when the trimmed key has at least one character.
	    if (settings.getPolicyKey().trim().length() > 0)
	    {
	      xml.append("");
	      xml.append(settings.getPolicyKey());
	      xml.append("");
	      xml.append("");
	    }
	    xml.append("");
	    xml.append("");
	    xml.append("");
	    result = xml.toString();
	    return result;
  }
  
  /**
   * Wraps buildMessageXml output for syncHandler 1 or 2, passing the handler on as the record
   * type; any other handler leaves the buffer untouched, so an empty string is returned and stored
   * in result.
   */
  public final String buildMessageWrapper(CalendarEvent emailItem, int syncHandler, AccountSettings settings)
  {
	    StringBuffer messageWrapper = new StringBuffer();
	    switch (syncHandler)
	    {
	    case 1: 
	      messageWrapper.append("");
	      messageWrapper.append(buildMessageXml(emailItem, 1, settings));
	      messageWrapper.append("");
	      break;
	    case 2: 
	      messageWrapper.append("");
	      messageWrapper.append(buildMessageXml(emailItem, 2, settings));
	      messageWrapper.append("");
	    }
	    result = messageWrapper.toString();
	    return result;
  }
  
  /**
   * Turns the attendee list into repeated entries. SyncSchedules.splitString supplies pieces that
   * are read four per entry: a text piece cut between markers, a second piece cut at a marker, and
   * two more that are written only when the protocol version differs from the fixed value and
   * skipped otherwise. Eight pieces give two entries; a count that is not a multiple of four makes
   * elementAt throw on the last entry.
   */
  private static String buildFieldsXml(String param, AccountSettings settings)
  {
	    StringBuffer xml = new StringBuffer();
	    Vector<String> v = new Vector<String>();
	    v = SyncSchedules.splitString("", param);
	    // Declared outside the loop, but it is only read in an iteration that has just assigned
	    // it, because both uses need start to be found.
	    int index1 = -1;
	    int len = v.size();
	    for (int i = 0; i < len; i++)
	    {
	      xml.append("");
	      xml.append("");
	      String param1 = v.elementAt(i).toString().trim();
	      int start = param1.indexOf("");
	      if (start >= 0) {
	        index1 = param1.indexOf("");
	      }
	      if ((start >= 0) && (index1 >= 0)) {
	        // Keeps the characters after the opening marker up to but not including the closing
	        // one; markers at 3 and 10 keep indices 4 to 9.
	        param1 = param1.substring(start + 1, index1);
	      }
	      xml.append(param1);
	      xml.append("");
	      xml.append("");
	      String param2 = v.elementAt(++i).toString().trim();
	      int cut = param2.indexOf("");
	      if (cut >= 0) {
	        // Keeps only what comes before the marker; with no marker the whole trimmed piece
	        // stays.
	        param2 = param2.substring(0, cut);
	      }
	      xml.append(param2);
	      xml.append("");
	      if (!settings.getProtocolVersion().equals(""))
	      {
	        xml.append("");
	        xml.append(v.elementAt(++i).toString().trim());
	        xml.append("");
	      }
	      else
	      {
	        // Skips the unused piece so the next entry still starts on a four-piece boundary.
	        i++;
	      }
	      if (!settings.getProtocolVersion().equals(""))
	      {
	        xml.append("");
	        xml.append(v.elementAt(++i).toString().trim());
	        xml.append("");
	      }
	      else
	      {
	        i++;
	      }
	      xml.append("");
	    }
	    param = xml.toString();
	    if (v != null) {
	      v.removeAllElements();
	    }
	    return param;
  }
  
  /**
   * Builds one calendar-event record. The order of the appends below sets the record layout, and
   * each optional part appears only when its value differs from the fixed values it is tested
   * against. The type only chooses the opening written around the server id.
   */
  private String buildMessageXml(CalendarEvent item, int type, AccountSettings settings)
  {
	    StringBuffer xml = new StringBuffer();
	    switch (type)
	    {
	    case 1: 
	      xml.append("");
	      xml.append(item.getServerId());
	      xml.append("");
	      break;
	    case 2: 
	      xml.append("");
	      xml.append(item.getServerId());
	      xml.append("");
	    }
	    xml.append("");
	    xml.append("");
	    xml.append(item.getTimeZone());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getAllDay());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getStartTime());
	    xml.append("");
	    xml.append("");
	    // Two regex replacements clean the title before it is written; replaceAll reads its first
	    // argument as a regular expression, not as plain text.
	    String mailBody = item.getTitle().replaceAll("", "").replaceAll("", "");
	    xml.append(mailBody);
	    xml.append("");
	    xml.append("");
	    xml.append(item.getEndTime());
	    xml.append("");
	    // Organizer name and address are written only for protocol versions other than the fixed
	    // one.
	    if (!settings.getProtocolVersion().equals(""))
	    {
	      xml.append("");
	      xml.append(item.getOrganizerName());
	      xml.append("");
	      xml.append("");
	      xml.append(item.getOrganizerEmail());
	      xml.append("");
	    }
	    if (!item.getLocation().trim().equals(""))
	    {
	      xml.append("");
	      xml.append(item.getLocation().trim().replaceAll("", "").replaceAll("", ""));
	      xml.append("");
	    }
	    xml.append("");
	    xml.append(item.getTimestamp());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getBusyStatus());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getMeetingStatus());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getSensitivity());
	    xml.append("");
	    if (!item.getReminder().equals(""))
	    {
	      xml.append("");
	      xml.append(item.getReminder());
	      xml.append("");
	    }
	    xml.append("");
	    xml.append(item.getUserId());
	    xml.append("");
	    // The attendee string goes through buildFieldsXml, which reads four pieces per attendee.
	    if (!item.getAttendees().equals(""))
	    {
	      xml.append("");
	      xml.append(buildFieldsXml(item.getAttendees(), settings));
	      xml.append("");
	    }
	    String meeting = item.getRecurType();
	    // Recurrence parts are written only when the recurrence type differs from the fixed value;
	    // each sub-value is then checked against two fixed values before it is added.
	    if (!meeting.equals(""))
	    {
	      xml.append("");
	      xml.append("");
	      xml.append(meeting);
	      xml.append("");
	      String OrganizerAlias = item.getRecurInterval();
	      if ((!OrganizerAlias.equals("")) && (!OrganizerAlias.equals("")))
	      {
	    	xml.append("");
	        xml.append(OrganizerAlias);
	        xml.append("");
	      }
	      String OrganizerName = item.getRecurDayOfWeek();
	      if ((!OrganizerName.equals("")) && (!OrganizerName.equals("")))
	      {
	    	xml.append("");
	        xml.append(OrganizerName);
	        xml.append("");
	      }
	      String OrganizerEmail = item.getRecurDayInMonth();
	      if ((!OrganizerEmail.equals("")) && (!OrganizerEmail.equals("")))
	      {
	    	xml.append("");
	        xml.append(OrganizerEmail);
	        xml.append("");
	      }
	      String Recurrences = item.getRecurInstance();
	      if ((!Recurrences.equals("")) && (!Recurrences.equals("")))
	      {
	    	xml.append("");
	        xml.append(Recurrences);
	        xml.append("");
	      }
	      String Email2 = item.getRecurMonth();
	      if ((!Email2.equals("")) && (!Email2.equals("")))
	      {
	    	xml.append("");
	        xml.append(Email2);
	        xml.append("");
	      }
	      String MeetingMessageType = item.getRecurOccurrence();
	      if ((!MeetingMessageType.equals("")) && (!MeetingMessageType.equals("")))
	      {
	    	xml.append("");
	        xml.append(MeetingMessageType);
	        xml.append("");
	      }
	      String AttendeeName = item.getRecurUntil();
	      if ((!AttendeeName.equals("")) && (!AttendeeName.equals("")))
	      {
	    	xml.append("");
	        xml.append(AttendeeName);
	        xml.append("");
	      }
	      xml.append("");
	    }
	    if (!item.getNotes().equals("")) {
	      if (settings.getProtocolVersion().equals(""))
	      {
	        xml.append("");
	        // Notes are trimmed, cleaned by two regex passes, and flattened by turning each
	        // newline into a space.
	        String message = item.getNotes().trim().replaceAll("", "").replaceAll("", "").replaceAll("\n", " ");
	        // If nothing usable is left after cleanup, a single space is written so the element is
	        // not left without text.
	        if (message.equals("")) {
	          message = " ";
	        }
	        xml.append(message);
	        xml.append("");
	      }
	      else
	      {
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        // The length written is taken from the raw notes, before the replacements applied to
	        // the text below, so it can differ from the length of the text actually written.
	        xml.append(item.getNotes().length());
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append(item.getNotes().replaceAll("", "").replaceAll("", ""));
	        xml.append("");
	        xml.append("");
	      }
	    }
	    // Closes the record and stores it in the shared result field as well as returning it.
	    result = xml.append("").toString();
	    return result;
  }
  
  /**
   * Task counterpart of buildMessageWrapper: syncHandler 1 or 2 wraps buildCalendarXml output, and
   * any other value gives an empty string.
   */
  public final String buildCalendarWrapper(TaskItem calItem, int syncHandler, AccountSettings settings)
  {
	    StringBuffer calendarWrapper = new StringBuffer();
	    switch (syncHandler)
	    {
	    case 1: 
	      calendarWrapper.append("");
	      calendarWrapper.append(buildCalendarXml(calItem, 1, settings));
	      calendarWrapper.append("");
	      break;
	    case 2: 
	      calendarWrapper.append("");
	      calendarWrapper.append(buildCalendarXml(calItem, 2, settings));
	      calendarWrapper.append("");
	    }
	    result = calendarWrapper.toString();
	    return result;
  }
  
  /**
   * Builds one task record; unlike the event record builder it checks the optional string getters
   * for null before comparing them.
   */
  private String buildCalendarXml(TaskItem item, int type, AccountSettings settings)
  {
	    StringBuffer xml = new StringBuffer();
	    switch (type)
	    {
	    case 1: 
	      xml.append("");
	      xml.append(item.getServerId());
	      xml.append("");
	      break;
	    case 2: 
	      xml.append("");
	      xml.append(item.getServerId());
	      xml.append("");
	    }
	    xml.append("");
	    // Null-checked first, so a task without notes skips this block instead of throwing.
	    if ((item.getNotes() != null) && (!item.getNotes().equals("")))
	    {
	      if (settings.getProtocolVersion().equals(""))
	      {
	        xml.append("");
	        xml.append(item.getNotes());
	        xml.append("");
	      }
	      else
	      {
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append(item.getNotes().length());
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append("");
	        xml.append(item.getNotes());
	        xml.append("");
	        xml.append("");
	      }
	    }
	    xml.append("");
	    xml.append(item.getStartDate());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getUtcStartDate());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getDueDate());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getUtcDueDate());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getPriority());
	    xml.append("");
	    String reminder_time = item.getRecurStart();
	    // The whole recurrence block depends on the recurrence start value; type and interval are
	    // joined to a fixed prefix by string concatenation, so their own type does not matter.
	    if ((reminder_time != null) && (!reminder_time.equals("")))
	    {
	      xml.append("");
	      xml.append("");
	      xml.append("" + item.getRecurType());
	      xml.append("");
	      xml.append("");
	      xml.append("" + item.getRecurInterval());
	      xml.append("");
	      xml.append("");
	      xml.append(reminder_time);
	      xml.append("");
	      xml.append("");
	      xml.append(item.getRecurUntil());
	      xml.append("");
	      String occurrences = item.getRecurOccurrence();
	      // Occurrences are added only when the value is present, differs from the fixed value,
	      // and the recurrence start also differs from a fixed value ignoring case, together with
	      // a protocol version check.
	      if ((occurrences != null) && (!occurrences.equals("")) && (!item.getRecurStart().equalsIgnoreCase("")) && (settings.getProtocolVersion() != ""))
	      {
	        xml.append("");
	        xml.append(occurrences);
	        xml.append("");
	      }
	      String dayOfWeek = item.getRecurDayOfWeek();
	      if ((dayOfWeek != null) && (!dayOfWeek.equals("")))
	      {
	        xml.append("");
	        xml.append(dayOfWeek);
	        xml.append("");
	      }
	      String dayOfMonth = item.getRecurDayInMonth();
	      if ((dayOfMonth != null) && (!dayOfMonth.equals("")))
	      {
	        xml.append("");
	        xml.append(dayOfMonth);
	        xml.append("");
	      }
	      String weekOfMonth = item.getRecurInstance();
	      if ((weekOfMonth != null) && (!weekOfMonth.equals("")))
	      {
	        xml.append("");
	        xml.append(weekOfMonth);
	        xml.append("");
	      }
	      String monthOfYear = item.getRecurMonth();
	      if ((monthOfYear != null) && (!monthOfYear.equals("")))
	      {
	        xml.append("");
	        xml.append(monthOfYear);
	        xml.append("");
	      }
	      String regenerate = "" + item.getRegenerate();
	      if ((regenerate != null) && (!regenerate.equals("")))
	      {
	        xml.append("");
	        xml.append(regenerate);
	        xml.append("");
	      }
	      String deadOccur = "" + item.getDeadOccur();
	      if ((deadOccur != null) && (!deadOccur.equals("")))
	      {
	        xml.append("");
	        xml.append(deadOccur);
	        xml.append("");
	      }
	      xml.append("");
	    }
	    // The completion date is written only when getComplete returns exactly 1.
	    if (item.getComplete() == 1) {
	      xml.append("");
	      xml.append(item.getDateCompleted());
	      xml.append("");
	    }
	    xml.append("");
	    // For the fixed protocol version the completion flag is always sent as 0; other versions
	    // send getComplete as it is.
	    if (settings.getProtocolVersion().equals("")) {
	      xml.append(0);
	    } else {
	      xml.append(item.getComplete());
	    }
	    xml.append("");
	    xml.append("");
	    xml.append(item.getSensitivity());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getSubject());
	    xml.append("");
	    xml.append("");
	    xml.append(item.getReminderSet());
	    xml.append("");
	    // The reminder time follows only when the reminder flag is exactly 1; any other value
	    // leaves it out while the flag itself is still written above.
	    if (item.getReminderSet() == 1)
	    {
	      xml.append("");
	      xml.append(item.getReminderTime());
	      xml.append("");
	    }
	    result = xml.append("").toString();
	    return result;
  }
  
  /**
   * Builds a multi-folder request: the ping interval, then up to four folder entries. The account
   * row's folder-type list sets four flags, each boolean argument can clear one, and each flag
   * still set triggers its own key lookup and adds an entry only when that key differs from the
   * fixed value.
   */
  public final String buildDefaultsXml(Context context, boolean boolsync, boolean fetch, boolean deleteMailbody, boolean isMailSyncEnabled, AccountSettings settings)
  {
	    
	    Log.d("", "" + boolsync + "" + isMailSyncEnabled);
	    StringBuffer xml = new StringBuffer();
	    AccountSettingsDb daosettings = new AccountSettingsDb(context);
	    SyncKeyDao daosync = new SyncKeyDao(context);
	    
	    result = null;
	    try
	    {
		    xml.append("");
		    // Uses PingService's static pingInterval as it stands at the time of the call.
		    xml.append("" + PingService.pingInterval);
		    xml.append("");
		    xml.append("");
		    Cursor c = daosettings.queryAccount("");
		    c.moveToFirst();
		    // One string column holds the folder types; after the split each piece is matched
		    // without regard to case.
		    String optional_foldertype = c.getString(c.getColumnIndexOrThrow(""));
		    c.close();
		    String[] sync_flds = optional_foldertype.split("");
		    // Flags by position: 0 cleared by boolsync, 1 by fetch, 2 by deleteMailbody, 3 by
		    // isMailSyncEnabled; a piece matching none of the four values sets nothing.
		    boolean[] options = new boolean[4];
		    for (int i = 0; i < sync_flds.length; i++)
		    {
		      Log.d("", "" + sync_flds[i]);
		      if (sync_flds[i].equalsIgnoreCase("")) {
		        options[0] = true;
		      } else if (sync_flds[i].equalsIgnoreCase("")) {
		        options[1] = true;
		      } else if (sync_flds[i].equalsIgnoreCase("")) {
		        options[2] = true;
		      } else if ((sync_flds[i].equalsIgnoreCase("")) && (settings.getAccountType() != 14)) {
		        options[3] = true;
		      }
		    }
		    // For account type 14 this argument is forced off, so it cannot clear the fourth flag,
		    // which was never set for that type anyway.
		    if (settings.getAccountType() == 14) {
		      isMailSyncEnabled = false;
		    }
		    // Example: pieces matching the first and third values give flags true, false, true,
		    // false; with boolsync true only the third entry can still be written.
		    if (boolsync) {
		      options[0] = false;
		    }
		    // Each flag block runs its own lookup immediately before reading SyncState, so the
		    // server id and key it checks come from that lookup and not from an earlier block.
		    if (options[0]) {
		      daosync.loadSyncKey("");
		      String contactid = SyncState.getInstance().getServerId();
		      Log.d("", "" + SyncState.getInstance().getSyncKey());
		      if (!SyncState.getInstance().getSyncKey().equals(""))
		      {
				xml.append("");
				xml.append("" + contactid + "");
				xml.append("");
				xml.append("");
		      }
		    }
		    if (fetch) {
		      options[1] = false;
		    }
		    if (options[1])
		    {
		      daosync.loadSyncKey("");
		      String calendarid = SyncState.getInstance().getServerId();
		      if (!SyncState.getInstance().getSyncKey().equals(""))
		      {
		    	xml.append("");
		        xml.append("" + calendarid + "");
		        xml.append("");
		        xml.append("");
		      }
		    }
		    if (deleteMailbody) {
		      options[2] = false;
		    }
		    if (options[2])
		    {
		      daosync.loadSyncKey("");
		      String taskid = SyncState.getInstance().getServerId();
		      if (!SyncState.getInstance().getSyncKey().equals(""))
		      {
		    	xml.append("");
		        xml.append("" + taskid + "");
		        xml.append("");
		        xml.append("");
		      }
		    }
		    if (isMailSyncEnabled) {
		      options[3] = false;
		    }
		    if (options[3])
		    {
		      daosync.loadSyncKey("");
		      String mailboxid = SyncState.getInstance().getServerId();
		      if (!SyncState.getInstance().getSyncKey().equals(""))
		      {
		    	xml.append("");
		        xml.append("" + mailboxid + "");
		        xml.append("");
		        xml.append("");
		      }
		    }
		    xml.append("");
		    xml.append("");
		    Log.d("", "" + xml.toString());
		    result = xml.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      daosettings.close();
	      daosync.close();
	    }
	    
	    return result;
  }
  
  /**
   * Wraps value in fixed fragments without state or database access and stores the string in the
   * shared result field.
   */
  public final String buildValueXml(String value)
  {
	    result = new StringBuffer().append("").append("")
	        .append("").append("").append(value)
	        .append("").append("").append("")
	        .append("").append("")
	        .append("").toString();
	    return result;
  }
  
  /**
   * Builds a ranged search request for one folder: from and to bound the query, extra and flag add
   * optional fragments, and start with its derived end sets the window.
   */
  public final String buildTimeRangeXml(String folderId, String from, String to, String extra, boolean flag, int start, AccountSettings settings)
  {
	    // end is start plus 24, so start 0 writes end 24 and start 25 writes end 49.
	    int end = start + 24;
	    StringBuffer xml = new StringBuffer();
	    xml.append("");
	    xml.append("");
	    xml.append(folderId);
	    xml.append("");
	    // The versions are compared as doubles and must match exactly; a version that parseDouble
	    // cannot read throws, and nothing in this method catches it.
	    if (Double.parseDouble(settings.getProtocolVersion()) == Double.parseDouble(""))
	    {
	      xml.append("");
	    }
	    xml.append("");
	    xml.append(from);
	    xml.append("");
	    xml.append("");
	    xml.append(to);
	    xml.append("");
	    if (!extra.trim().equals(""))
	    {
	      xml.append("");
	      xml.append(extra);
	      xml.append("");
	    }
	    xml.append("");
	    if (flag)
	    {
	      xml.append("");
	    }
	    xml.append("");
	    xml.append(start);
	    xml.append("");
	    xml.append(end);
	    xml.append("");
	    xml.append("");
	    xml.append("");
	    xml.append("");
	    xml.append("");
	    xml.append("");
	    xml.append("");
	    Log.d("", "" + xml.toString());
	    result = xml.toString();
	    return result;
  }
  
  /**
   * Writes type; then, when type passes the outer check, three id entries, and when it also passes
   * the inner check, a name/value pair before them. ids must hold at least three elements; ids[1]
   * and ids[2] are both paired with second.
   */
  public final String buildIndexedXml(String first, String second, String type, int[] ids, String name, String value)
  {
	    StringBuffer xml = new StringBuffer();
	    xml.append("");
	    xml.append(type);
	    xml.append("");
	    if (!type.equals(""))
	    {
	      if (!type.equals(""))
	      {
	        xml.append("");
	        xml.append(name);
	        xml.append("");
	        xml.append(value);
	        xml.append("");
	      }
	      xml.append("");
	      xml.append(ids[0]);
	      xml.append("");
	      xml.append(first);
	      xml.append("");
	      xml.append("");
	      xml.append(ids[1]);
	      xml.append("");
	      xml.append(second);
	      xml.append("");
	      xml.append("");
	      xml.append(ids[2]);
	      xml.append("");
	      xml.append(second);
	      xml.append("");
	    }
	    xml.append("");
	    Log.d("", "" + xml.toString());
	    result = xml.toString();
	    return result;
  }
  
  /**
   * After two leading fragments, writes four fragments, each preceded by the character with octal
   * code 035 and followed by the one with octal code 036.
   */
  public final String buildDelimitedXml()
  {
	    StringBuffer xml = new StringBuffer();
	    xml.append("");
	    xml.append("");
	    xml.append('\035');
	    xml.append("");
	    xml.append('\036');
	    xml.append('\035');
	    xml.append("");
	    xml.append('\036');
	    xml.append('\035');
	    xml.append("");
	    xml.append('\036');
	    xml.append('\035');
	    xml.append("");
	    xml.append('\036');
	    Log.d("", "" + xml.toString());
	    result = xml.toString();
	    return result;
  }
  
  /**
   * Writes only the SyncState server id between fixed fragments after loadSyncKey; null on
   * failure.
   */
  public final String buildServerIdRequestXml(Context context)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      result = new StringBuffer().append("")
	          .append("").append("").append("")
	          .append("").append("").append("").append("")
	          .append("").append("").append(SyncState.getInstance().getServerId())
	          .append("").append("")
	          .append("").append("").toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Settings request with the sync key and server id and the two-version block after the header.
   */
  public final String buildSettingsRequestXml(Context context, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer sb = new StringBuffer();
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      sb.append("");
	      sb.append(SyncState.getInstance().getSyncKey());
	      sb.append("");
	      sb.append("");
	      sb.append(SyncState.getInstance().getServerId());
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      // A ten-fragment block follows only when the trimmed protocol version differs from the
	      // fixed value.
	      if (!settings.getProtocolVersion().trim().equals(""))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      result = sb.append("").append("").append("").toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Windowed sync request with a window size of 10 and value written near the end; null on
   * failure.
   */
  public final String buildWindowedSyncXml(Context context, String value, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer sb = new StringBuffer();
	      if (settings.getProtocolVersion().equals("")) {
	        sb.append("");
	      } else {
	        sb.append("");
	      }
	      sb.append("");
	      sb.append("");
	      // Account type 14 skips this block whatever its version; other account types need one of
	      // two specific version strings.
	      if ((settings.getAccountType() != 14) && ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals(""))))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      sb.append("");
	      sb.append(SyncState.getInstance().getSyncKey());
	      sb.append("");
	      sb.append("");
	      sb.append(SyncState.getInstance().getServerId());
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append(10);
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      if (settings.getProtocolVersion().equals(""))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      result = sb.append("").append("").append(value)
	          .append("").append("")
	          .append("").append("").toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Sets up the same way as buildCommandXml: sync picks the key lookup, an optional server id
   * override and the source of the number. It has no catch block, so exceptions reach the caller
   * after finally closes both DAOs.
   */
  public final String buildFolderSyncKeyXml(Context context, String sync, String serverId, AccountSettings settings)
  {
	    AccountSettingsDb settingsDao = new AccountSettingsDb(context);
	    SyncKeyDao synckeyDao = new SyncKeyDao(context);
	    
	    try
	    {
	      if (sync.trim().equals(""))
	      {
	        synckeyDao.loadSyncKey("");
	      }
	      else
	      {
	        synckeyDao.loadSyncKey("");
	        SyncState.getInstance().setServerId(serverId);
	      }
	      // Declared without a value; both branches below assign it before it is written.
	      int mtu;
	      if (sync.trim().equals(""))
	      {
	        Cursor c = settingsDao.queryAccount("");
	        c.moveToFirst();
	        mtu = c.getInt(c.getColumnIndexOrThrow(""));
	        c.close();
	      }
	      else
	      {
	        mtu = EasSyncEngine.retryCount;
	      }
	      StringBuffer sb = new StringBuffer();
	      sb.append("");
	      if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      // Writes server id, then the number, then the sync key, an order different from
	      // buildCommandXml.
	      sb.append("");
	      sb.append(SyncState.getInstance().getServerId());
	      sb.append("");
	      sb.append(mtu);
	      sb.append("");
	      sb.append(SyncState.getInstance().getSyncKey());
	      sb.append("");
	      Log.d("", "" + sb.toString());
	      result = sb.toString();
	    }
	    finally
	    {
	      settingsDao.close();
	      synckeyDao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Like buildOptionsXml, but the policy key is written with no length check, so an empty key
   * still produces its element.
   */
  public final String buildOptionsWithValueXml(AccountSettings settings)
  {
	    StringBuffer xml = new StringBuffer();
	    xml.append("");
	    xml.append("");
	    xml.append("");
	    if (settings.getProtocolVersion().equals("")) {
	      xml.append("");
	    } else {
	      xml.append("");
	    }
	    result = xml.append("").append(settings.getPolicyKey()).append("")
	        .append("").append("")
	        .append("").append("")
	        .append("").append("")
	        .append("").toString();
	    return result;
  }
  
  /**
   * Surrounds value with two fixed fragments on each side and stores the string in result.
   */
  public final String wrapXml(String value)
  {
	    result = new StringBuffer().append("").append("").append(value)
	        .append("").append("").toString();
	    return result;
  }
  
  /**
   * Writes the sync key and server id between fixed fragments after loadSyncKey; null on failure.
   */
  public final String buildSyncKeyRequestXml(Context context)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      result = new StringBuffer().append("")
	          .append("").append("").append("")
	          .append("").append("").append("").append(SyncState.getInstance().getSyncKey())
	          .append("").append("").append(SyncState.getInstance().getServerId())
	          .append("").append("")
	          .append("").append("").append("")
	          .append("").append("")
	          .append("").append("").toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Builds a change batch from EmailDao rows. The account lookup runs in its own try, so its
   * failure only drops one element. Each row then adds its id, an optional second column, and,
   * depending on its change type, fragments stamped with today's date.
   */
  public final String buildChangesXml(Context context, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    EmailDao mailDao = new EmailDao(context);
	    AccountSettingsDb settingsDao = new AccountSettingsDb(context);
	    int mtu = -1;
	    result = null;
	    try
	    {
	      Cursor c = settingsDao.queryAccount("");
	      c.moveToFirst();
	      mtu = c.getInt(c.getColumnIndexOrThrow(""));
	      c.close();
	    }
	    catch (Exception e)
	    {
	      // without a stored value the element is left out below
	    }
	    finally
	    {
	      settingsDao.close();
	    }
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer xml = new StringBuffer();
	      xml.append("");
	      xml.append("");
	      if (!settings.getProtocolVersion().equals(""))
	      {
	        xml.append("");
	      }
	      xml.append('\036');
	      xml.append("");
	      // The three-fragment block is written for versions at or below the threshold, compared
	      // as numbers.
	      if (Double.parseDouble(settings.getProtocolVersion()) <= Double.parseDouble(""))
	      {
	        xml.append("");
	        xml.append("");
	        xml.append("");
	      }
	      xml.append("");
	      xml.append(SyncState.getInstance().getSyncKey());
	      xml.append("");
	      xml.append(SyncState.getInstance().getServerId());
	      xml.append("");
	      if (mtu != -1)
	      {
	        xml.append("");
	        xml.append(mtu);
	        xml.append("");
	        xml.append("");
	      }
	      xml.append("");
	      // With no rows, moveToFirst returns false and only the fixed opening and closing
	      // fragments are written around an empty batch.
	      Cursor items = mailDao.queryAll("");
	      if (items.moveToFirst())
	      {
	        do
	        {
	          int changeType = items.getInt(items.getColumnIndexOrThrow(""));
	          xml.append("");
	          xml.append("");
	          xml.append(items.getString(items.getColumnIndexOrThrow("")));
	          xml.append("");
	          // The second column is read twice, once to test it for null and once to write it.
	          if (items.getString(items.getColumnIndexOrThrow("")) != null)
	          {
	            xml.append("");
	            xml.append(items.getString(items.getColumnIndexOrThrow("")));
	            xml.append("");
	          }
	          // Negative change types, and the fixed protocol version, get no date fragments, only
	          // the row id part.
	          if ((changeType >= 0) && (!settings.getProtocolVersion().equals("")))
	          {
	            // The date comes from the device calendar when the batch is built, read once per
	            // row.
	            Calendar now = Calendar.getInstance();
	            int day = now.get(Calendar.DAY_OF_MONTH);
	            String dayText;
	            if (day < 10) {
	              dayText = "" + day;
	            } else {
	              dayText = "" + day;
	            }
	            // Calendar.MONTH counts from 0, so January is 0 and the +1 makes it 1; December
	            // becomes 12.
	            int month = now.get(Calendar.MONTH) + 1;
	            String monthText;
	            if (month < 10) {
	              monthText = "" + month;
	            } else {
	              monthText = "" + month;
	            }
	            // Type 2 writes the date four times, type 1 twice, type 0 one fixed fragment;
	            // other non-negative values write nothing here.
	            if (changeType == 2)
	            {
	              Log.d("", "" + changeType);
	              xml.append("");
	              xml.append("");
	              xml.append(changeType);
	              xml.append("");
	              xml.append("");
	              xml.append("");
	              xml.append("");
	              xml.append("");
	              // Joins year, month text and day text with fixed separators; the same date text
	              // fills each slot.
	              xml.append(now.get(Calendar.YEAR) + "" + monthText + "" + dayText + "");
	              xml.append("");
	              xml.append("");
	              xml.append(now.get(Calendar.YEAR) + "" + monthText + "" + dayText + "");
	              xml.append("");
	              xml.append("");
	              xml.append(now.get(Calendar.YEAR) + "" + monthText + "" + dayText + "");
	              xml.append("");
	              xml.append("");
	              xml.append(now.get(Calendar.YEAR) + "" + monthText + "" + dayText + "");
	              xml.append("");
	              xml.append("");
	            }
	            else if (changeType == 1)
	            {
	              Log.d("", "" + changeType);
	              xml.append("");
	              xml.append("");
	              xml.append(changeType);
	              xml.append("");
	              xml.append("");
	              xml.append(now.get(Calendar.YEAR) + "" + monthText + "" + dayText + "");
	              xml.append("");
	              xml.append("");
	              xml.append(now.get(Calendar.YEAR) + "" + monthText + "" + dayText + "");
	              xml.append("");
	              xml.append("");
	            }
	            else if (changeType == 0)
	            {
	              Log.d("", "" + changeType);
	              xml.append("");
	            }
	          }
	          xml.append("");
	        } while (items.moveToNext());
	      }
	      items.close();
	      xml.append("");
	      xml.append("");
	      Log.d("", "" + xml.toString());
	      result = xml.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	      mailDao.close();
	    }
	    
	    return result;
  }
  
  public final String buildWindowedFetchXml(Context context, String value, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer sb = new StringBuffer();
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      result = sb.append("").append(SyncState.getInstance().getSyncKey()).append("")
	          .append("").append(SyncState.getInstance().getServerId()).append("")
	          .append("").append("")
	          .append("").append(10).append("")
	          .append("").append(value).append("")
	          .append("").append("").append("")
	          .toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Builds a delete batch from EmailDao rows and, while doing so, calls
   * GappAttachmentProvider.deleteByMail for each row id before adding it.
   */
  public final String buildDeleteXml(Context context, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    EmailDao mailDao = new EmailDao(context);
	    AccountSettingsDb settingsDao = new AccountSettingsDb(context);
	    int mtu = -1;
	    result = null;
	    try
	    {
	      Cursor c = settingsDao.queryAccount("");
	      c.moveToFirst();
	      mtu = c.getInt(c.getColumnIndexOrThrow(""));
	      c.close();
	    }
	    catch (Exception e)
	    {
	      // without a stored value the element is left out below
	    }
	    finally
	    {
	      settingsDao.close();
	    }
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer xml = new StringBuffer();
	      xml.append("");
	      xml.append('\036');
	      xml.append("");
	      // Same numeric threshold test as the change batch: versions at or below it get the
	      // three-fragment block.
	      if (Double.parseDouble(settings.getProtocolVersion()) <= Double.parseDouble(""))
	      {
	        xml.append("");
	        xml.append("");
	        xml.append("");
	      }
	      xml.append("");
	      xml.append(SyncState.getInstance().getSyncKey());
	      xml.append("");
	      xml.append(SyncState.getInstance().getServerId());
	      xml.append("");
	      if (mtu != -1)
	      {
	        xml.append("");
	        xml.append(mtu);
	        xml.append("");
	        xml.append("");
	      }
	      xml.append("");
	      Cursor items = mailDao.queryAll("");
	      if (items.moveToFirst())
	      {
	        do
	        {
	          String itemId = items.getString(items.getColumnIndexOrThrow(""));
	          // Runs before the id is appended, so deleteByMail has already been called for
	          // earlier rows if building stops at a later row.
	          GappAttachmentProvider.deleteByMail(context, itemId);
	          xml.append("");
	          xml.append("");
	          xml.append(itemId);
	          xml.append("");
	          xml.append("");
	        } while (items.moveToNext());
	      }
	      items.close();
	      xml.append("");
	      xml.append("");
	      Log.d("", "" + xml.toString());
	      result = xml.toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	      mailDao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Folder request writing only the SyncState server id, plus the two-version block after the
   * header.
   */
  public final String buildFolderItemsXml(Context context, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer sb = new StringBuffer();
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      result = sb.append("").append("").append("")
	          .append("").append(SyncState.getInstance().getServerId()).append("")
	          .append("").append("")
	          .append("").append("").toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Initial sync request with a window size of 10; the fixed protocol version gets a
   * three-fragment tail and every other version an eight-fragment tail.
   */
  public final String buildInitialSyncXml(Context context, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer sb = new StringBuffer();
	      if (settings.getProtocolVersion().equals("")) {
	        sb.append("");
	      } else {
	        sb.append("");
	      }
	      sb.append("");
	      sb.append("");
	      if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      sb.append("");
	      sb.append(SyncState.getInstance().getSyncKey());
	      sb.append("");
	      sb.append("");
	      sb.append(SyncState.getInstance().getServerId());
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append(10);
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      if (settings.getProtocolVersion().equals(""))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      else
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      result = sb.append("").append("")
	          .append("").append("").toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Same shape as buildFolderItemsXml: the server id only, plus the two-version block.
   */
  public final String buildFolderContentsXml(Context context, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer sb = new StringBuffer();
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      result = sb.append("").append("").append("")
	          .append("").append(SyncState.getInstance().getServerId()).append("")
	          .append("").append("")
	          .append("").append("").toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Windowed request with the sync key, server id and a window size of 10, but no caller value.
   */
  public final String buildWindowedRequestXml(Context context, AccountSettings settings)
  {
	    SyncKeyDao dao = new SyncKeyDao(context);
	    result = null;
	    try
	    {
	      dao.loadSyncKey("");
	      StringBuffer sb = new StringBuffer();
	      sb.append("");
	      sb.append("");
	      sb.append("");
	      if ((settings.getProtocolVersion().equals("")) || (settings.getProtocolVersion().equals("")))
	      {
	        sb.append("");
	        sb.append("");
	        sb.append("");
	      }
	      result = sb.append("").append(SyncState.getInstance().getSyncKey()).append("")
	          .append("").append(SyncState.getInstance().getServerId()).append("")
	          .append("").append("")
	          .append("").append(10).append("")
	          .append("").append("").append("")
	          .toString();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      dao.close();
	    }
	    
	    return result;
  }
  
  /**
   * Splits the recipient string, keeping trailing empty pieces because of the -1 limit, and reads
   * it four pieces per entry: the first is the text, the fourth its kind. The three text fields
   * are cleared first, so nothing from an earlier call carries over, and each text is appended to
   * the field for its kind followed by a fixed separator.
   */
  private void parseTokens(String tokenString)
  {
    tertiaryText = "";
    secondaryText = "";
    primaryText = "";
    tokens = tokenString.split("", -1);
    size = tokens.length;
    currentToken = "";
    // The loop test needs the entry's fourth piece to exist: with 8 pieces entries start at 0 and
    // 4, with 7 only at 0, so a short trailing group is ignored.
    for (int i = 0; i + 3 < size; i++)
    {
      currentToken = tokens[i];
      // each entry spans four tokens; the last one tells its kind
      i++;
      // After these steps i points at the entry's fourth piece; the loop's own i++ then moves to
      // the next entry's first piece.
      i = i + 1 + 1;
      if (tokens[i].equals(""))
      {
        tertiaryText += currentToken;
        tertiaryText += "";
      }
      else if (tokens[i].equals(""))
      {
        secondaryText += currentToken;
        secondaryText += "";
      }
      else
      {
        primaryText += currentToken;
        primaryText += "";
      }
    }
  }
  
  /**
   * Builds the event text used by buildMailItemXml. type picks the address tag pair; types 1 to 3
   * get a readable time summary and attendee lines, 4 to 6 the account user's name and address.
   * Every type then gets organizer, times, optional location, an optional recurrence block, title,
   * reminder and status.
   */
  private String buildItemXml(Context context, AccountSettings settings, CalendarEvent item, int type)
  {
	    String addressTag = null;
	    String addressCloseTag = null;
	    // Types outside 1 to 6 leave both tags null, and StringBuffer writes a null String as the
	    // text null.
	    switch (type)
	    {
	    case 1: 
	    case 2: 
	      addressTag = "";
	      addressCloseTag = "";
	      break;
	    case 3: 
	      addressTag = "";
	      addressCloseTag = "";
	      break;
	    case 4: 
	      addressTag = "";
	      addressCloseTag = "";
	      break;
	    case 5: 
	      addressTag = "";
	      addressCloseTag = "";
	      break;
	    case 6: 
	      addressTag = "";
	      addressCloseTag = "";
	      break;
	    }
	    StringBuffer itemBuffer = new StringBuffer();
	    
	    itemBuffer.append("");
	    itemBuffer.append("");
	    switch (type)
	    {
	    case 1: 
	    case 2: 
	    case 3: 
	      // The resource arrays are reloaded into the instance fields on every call for types 1 to
	      // 3.
	      MONTH_NAMES = context.getResources().getStringArray(R.array.MONTH_NAME);
	      // Start and end go through parseLocalDateTime and formatWithZone; the substrings below
	      // read the year from characters 0 to 3, the month from 4 to 5, the day from 6 to 7 and
	      // the time of day from 9 to 12.
	      String utcstarttime = EasTimeZoneHelper.getInstance(context).formatWithZone(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(item.getStartTime()), false);
	      String utcendtime = EasTimeZoneHelper.getInstance(context).formatWithZone(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(item.getEndTime()), false);
	      StringBuffer bufferbody = new StringBuffer();
	      if (item.getRecurType().equals("")) {
	        bufferbody.append("");
	      } else {
	        bufferbody.append("");
	      }
	      bufferbody.append("\r\n");
	      bufferbody.append("");
	      bufferbody.append(EasTimeZoneHelper.getInstance(context).dayNameOf(utcstarttime));
	      bufferbody.append(',');
	      bufferbody.append(' ');
	      // The two-digit month minus one indexes MONTH_NAMES, so a month field of 03 selects
	      // index 2, the third name.
	      bufferbody.append(MONTH_NAMES[Integer.parseInt(utcstarttime.substring(4, 6)) - 1]);
	      bufferbody.append(' ');
	      bufferbody.append(utcstarttime.substring(6, 8));
	      bufferbody.append(',');
	      bufferbody.append(' ');
	      bufferbody.append(utcstarttime.substring(0, 4));
	      bufferbody.append(' ');
	      // The four characters from position 9 are passed to formatTimeOfDay to render the clock
	      // time.
	      bufferbody.append(EasTimeZoneHelper.getInstance(context).formatTimeOfDay(utcstarttime.substring(9, 13)));
	      bufferbody.append(' ');
	      bufferbody.append('-');
	      bufferbody.append(' ');
	      bufferbody.append(MONTH_NAMES[Integer.parseInt(utcendtime.substring(4, 6)) - 1]);
	      bufferbody.append(' ');
	      bufferbody.append(utcendtime.substring(6, 8));
	      bufferbody.append(',');
	      bufferbody.append(' ');
	      bufferbody.append(utcendtime.substring(0, 4));
	      bufferbody.append(' ');
	      bufferbody.append(EasTimeZoneHelper.getInstance(context).formatTimeOfDay(utcendtime.substring(9, 13)));
	      bufferbody.append('.');
	      bufferbody.append("\r\n");
	      bufferbody.append("");
	      bufferbody.append(':');
	      bufferbody.append(' ');
	      MEETING_TIMEZONE_NAME = context.getResources().getStringArray(R.array.MEETING_TIMEZONE_NAME);
	      // findTimeZoneIndex chooses which display name from the resource array is written.
	      String str = MEETING_TIMEZONE_NAME[EasTimeZoneHelper.getInstance(context).findTimeZoneIndex()];
	      str.replaceAll("", "");
	      bufferbody.append(str);
	      bufferbody.append("\r\n");
	      if (!item.getLocation().equals(""))
	      {
	        bufferbody.append("");
	        bufferbody.append(item.getLocation());
	      }
	      bufferbody.append("\r\n");
	      bufferbody.append("\r\n");
	      bufferbody.append("");
	      bufferbody.append("\r\n");
	      bufferbody.append("\r\n");
	      String cvrt_publictext = item.getNotes();
	      if (!cvrt_publictext.equals("")) {
	        bufferbody.append(cvrt_publictext);
	      }
	      itemBuffer.append(bufferbody.toString());
	      break;
	    }
	    itemBuffer.append("");
	    itemBuffer.append(addressTag);
	    itemBuffer.append("");
	    itemBuffer.append("");
	    itemBuffer.append(addressCloseTag);
	    itemBuffer.append("");
	    switch (type)
	    {
	    case 1: 
	    case 2: 
	    case 3: 
	      // Attendees use the same four-piece layout that parseTokens reads.
	      String recipient_unformatted = item.getAttendees();
	      String[] recipient_formatted = recipient_unformatted.split("", -1);
	      size = recipient_formatted.length;
	      // When the trimmed list ends with the fixed suffix, the last piece left by the -1 split
	      // is excluded from the count.
	      if (item.getAttendees().trim().endsWith("")) {
	        size = recipient_formatted.length - 1;
	      }
	      // Steps four pieces per attendee: the name is written in quotes, the kind piece at i + 3
	      // picks a fixed fragment, and the first piece is written again before CRLF. Each
	      // attendee must supply all four pieces, since i + 3 is read directly.
	      for (int i = 0; i < size; i++)
	      {
	        itemBuffer.append("");
	        itemBuffer.append('"');
	        itemBuffer.append(recipient_formatted[i]);
	        itemBuffer.append('"');
	        if ((recipient_formatted[(i + 1 + 1 + 1)].equals("")) || (recipient_formatted[(i + 1 + 1 + 1)].equals("")))
	        {
	          itemBuffer.append("");
	        }
	        else if (recipient_formatted[(i + 1 + 1 + 1)].equals(""))
	        {
	          itemBuffer.append("");
	        }
	        else if (recipient_formatted[(i + 1 + 1 + 1)].equals(""))
	        {
	          itemBuffer.append("");
	        }
	        itemBuffer.append(recipient_formatted[i]);
	        // These three increments plus the loop's own make the four-piece step.
	        i++;
	        i++;
	        itemBuffer.append("\r\n");
	        i++;
	      }
	      break;
	    case 4: 
	    case 5: 
	    case 6: 
	      // Types 4 to 6 name the account user and address from settings instead of listing
	      // attendees.
	      itemBuffer.append("");
	      itemBuffer.append('"');
	      itemBuffer.append(settings.getUsername());
	      itemBuffer.append('"');
	      itemBuffer.append("");
	      itemBuffer.append(addressTag);
	      itemBuffer.append("");
	      itemBuffer.append(settings.getEmail());
	      itemBuffer.append("\r\n");
	    }
	    itemBuffer.append("");
	    itemBuffer.append(item.getOrganizerEmail());
	    itemBuffer.append("");
	    itemBuffer.append(item.getStartTime());
	    itemBuffer.append("");
	    itemBuffer.append(item.getTimestamp());
	    if (!item.getLocation().equals(""))
	    {
	      itemBuffer.append("");
	      itemBuffer.append(item.getLocation());
	    }
	    itemBuffer.append("");
	    
	    itemBuffer.append("");
	    itemBuffer.append(item.getEndTime());
	    itemBuffer.append("");
	    itemBuffer.append(item.getAllDay());
	    // && binds tighter than ||, so the block is written when the recurrence type differs from
	    // the fixed value and at least one of three further tests holds: two more type checks, the
	    // instance check, or three day-of-week checks.
	    if (!item.getRecurType().equals("") && (!item.getRecurType().equals("") && !item.getRecurType().equals("") || item.getRecurInstance().equals("")
	        || !item.getRecurDayOfWeek().equals("") && !item.getRecurDayOfWeek().equals("") && !item.getRecurDayOfWeek().equals("")))
	    {
		      itemBuffer.append("");
		      // Each recurrence-type branch writes an end bound, using the until value when it
		      // passes its check and the occurrence count otherwise, then the interval and its own
		      // day fields.
		      if (item.getRecurType().equals(""))
		      {
		        if ((item.getRecurDayOfWeek().equals("")) && (item.getRecurInterval().equals(""))) {
		          itemBuffer.append("");
		        } else {
		          itemBuffer.append("");
		        }
			        if ((!item.getRecurUntil().equals("")) && (!item.getRecurUntil().equals("")))
			        {
				          itemBuffer.append("");
				          itemBuffer.append(item.getRecurUntil());
				          itemBuffer.append("");
			        }
			        else if ((!item.getRecurOccurrence().equals("")) && (!item.getRecurOccurrence().equals("")))
			        {
				          itemBuffer.append("");
				          itemBuffer.append(item.getRecurOccurrence());
				          itemBuffer.append("");
			        }
		        
			        if ((!item.getRecurInterval().equals("")) && (!item.getRecurInterval().equals("")))
			        {
			          itemBuffer.append("");
			          itemBuffer.append(item.getRecurInterval());
			          itemBuffer.append("");
			        }
		        if ((!item.getRecurDayOfWeek().equals("")) && (!item.getRecurInterval().equals("")))
			        {
			          itemBuffer.append("");
			          itemBuffer.append("");
			        }
		      }
		      else if (item.getRecurType().equals(""))
		      {
		        itemBuffer.append("");
			        if ((!item.getRecurUntil().equals("")) && (!item.getRecurUntil().equals("")))
			        {
				          itemBuffer.append("");
				          itemBuffer.append(item.getRecurUntil());
				          itemBuffer.append("");
			        }
			        else if ((!item.getRecurOccurrence().equals("")) && (!item.getRecurOccurrence().equals("")))
			        {
				          itemBuffer.append("");
				          itemBuffer.append(item.getRecurOccurrence());
				          itemBuffer.append("");
			        }
		        
			        if ((!item.getRecurInterval().equals("")) && (!item.getRecurInterval().equals("")))
			        {
			          itemBuffer.append("");
			          itemBuffer.append(item.getRecurInterval());
			          itemBuffer.append("");
			        }
			        if ((!item.getRecurDayOfWeek().equals("")) && (!item.getRecurDayOfWeek().equals("")))
			        {
			          itemBuffer.append("");
			          // The day-of-week value is parsed as an integer mask; weekMaskToNames turns
			          // it into day names, and each recognised name adds a fixed fragment.
			          int RecurrenceType = Integer.parseInt(item.getRecurDayOfWeek());
			          Vector<String> daysVector = EasTimeZoneHelper.getInstance(context).weekMaskToNames(RecurrenceType);
			          String days = "";
			          if (daysVector != null)
			          {
			    	        String daylist = "";
			    	        int i = 0;
			    	        for (i = 0; i < daysVector.size(); i++)
			    	        {

			    	          if (daysVector.elementAt(i).toString().equals(""))
			    	          {
			    	            daylist = daylist + "";
			    	          }
			    	          else if (daysVector.elementAt(i).toString().equals(""))
			    	          {
			    	            daylist = daylist + "";
			    	          }
			    	          else if (daysVector.elementAt(i).toString().equals(""))
			    	          {
			    	            daylist = daylist + "";
			    	          }
			    	          else if (daysVector.elementAt(i).toString().equals(""))
			    	          {
			    	            daylist = daylist + "";
			    	          }
			    	          else if (daysVector.elementAt(i).toString().equals(""))
			    	          {
			    	            daylist = daylist + "";
			    	          }
			    	          else if (daysVector.elementAt(i).toString().equals(""))
			    	          {
			    	            daylist = daylist + "";
			    	          }
			    	          else if (daysVector.elementAt(i).toString().equals(""))
			    	          {
			    	            daylist = daylist + "";
			    	          }
			          
			    	        }
			    	        // Drops the final character of the joined list; at least one name must
			    	        // match a branch, because an empty list gives end -1 and substring
			    	        // throws.
			    	        days = daylist.substring(0, daylist.length() - 1);
			          }
			          
			          itemBuffer.append(days);
			          itemBuffer.append("");
			        }
		      }
		      else
		      {
		        if (item.getRecurType().equals(""))
		        {
		          itemBuffer.append("");
			          if ((!item.getRecurUntil().equals("")) && (!item.getRecurUntil().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurUntil());
				            itemBuffer.append("");
			          }
			          else if ((!item.getRecurOccurrence().equals("")) && (!item.getRecurOccurrence().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurOccurrence());
				            itemBuffer.append("");

			          }
		          
			          if ((!item.getRecurInterval().equals("")) && (!item.getRecurInterval().equals("")))
			          {
			            itemBuffer.append("");
			            itemBuffer.append(item.getRecurInterval());
			            itemBuffer.append("");
			          }
			          if ((!item.getRecurDayInMonth().equals("")) && (!item.getRecurDayInMonth().equals("")))
			          {
			            itemBuffer.append("");
			            itemBuffer.append(item.getRecurDayInMonth());
			            itemBuffer.append("");
			          }
		        }

		        else if (item.getRecurType().equals(""))
		        {

		          itemBuffer.append("");
			          if ((!item.getRecurUntil().equals("")) && (!item.getRecurUntil().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurUntil());
				            itemBuffer.append("");
			          }
			          else if ((!item.getRecurOccurrence().equals("")) && (!item.getRecurOccurrence().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurOccurrence());
				            itemBuffer.append("");
			          }
			          
			          if ((!item.getRecurInterval().equals("")) && (!item.getRecurInterval().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurInterval());
				            itemBuffer.append("");
			          }
			          
			          if ((!item.getRecurInstance().equals("")) && (!item.getRecurInstance().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurInstance());
				            if (!item.getRecurDayOfWeek().equals(""))
				            {
				              // The day-of-week value is matched against nine fixed values; a
				              // value matching none adds nothing after the instance.
				              if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              } else if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              } else if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              } else if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              } else if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              } else if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              } else if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              } else if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              } else if (item.getRecurDayOfWeek().equals("")) {
				                itemBuffer.append("");
				              }
				            }
				            itemBuffer.append("");
			          }
		        }

		        else if (item.getRecurType().equals(""))
		        {
		          itemBuffer.append("");
			          if ((!item.getRecurUntil().equals("")) && (!item.getRecurUntil().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurUntil());
				            itemBuffer.append("");
			          }
			          else if ((!item.getRecurOccurrence().equals("")) && (!item.getRecurOccurrence().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurOccurrence());
				            itemBuffer.append("");
			          }
		          
		          if ((!item.getRecurInterval().equals("")) && (!item.getRecurInterval().equals("")))
		          {
		            itemBuffer.append("");
		            itemBuffer.append(item.getRecurInterval());
		            itemBuffer.append("");
		          }
		          if ((!item.getRecurDayInMonth().equals("")) && (!item.getRecurDayInMonth().equals("")))
		          {
		            itemBuffer.append("");
		            itemBuffer.append(item.getRecurDayInMonth());
		            itemBuffer.append("");
		          }
		          if ((!item.getRecurMonth().equals("")) && (!item.getRecurMonth().equals("")))
		          {
		            itemBuffer.append("");
		            itemBuffer.append(item.getRecurMonth());
		            itemBuffer.append("");
		          }
		        }

		        else if (item.getRecurType().equals(""))
		        {
		          itemBuffer.append("");
			          if ((!item.getRecurUntil().equals("")) && (!item.getRecurUntil().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurUntil());
				            itemBuffer.append("");
			          }
			          else if ((!item.getRecurOccurrence().equals("")) && (!item.getRecurOccurrence().equals("")))
			          {
				            itemBuffer.append("");
				            itemBuffer.append(item.getRecurOccurrence());
				            itemBuffer.append("");
			          }
		          
		          if ((!item.getRecurInterval().equals("")) && (!item.getRecurInterval().equals("")))
		          {
		            itemBuffer.append("");
		            itemBuffer.append(item.getRecurInterval());
		            itemBuffer.append("");
		          }
		          if ((!item.getRecurInstance().equals("")) && (!item.getRecurInstance().equals("")))
		          {
		            itemBuffer.append("");
		            itemBuffer.append(item.getRecurInstance());
		            if (!item.getRecurDayOfWeek().equals(""))
		            {
		              if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              } else if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              } else if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              } else if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              } else if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              } else if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              } else if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              } else if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              } else if (item.getRecurDayOfWeek().equals("")) {
		                itemBuffer.append("");
		              }
		            }
		            itemBuffer.append("");
		          }
		        }
		      }
		      itemBuffer.append("");
    }
    
	    itemBuffer.append("");
	    itemBuffer.append(item.getTitle());
	    itemBuffer.append("");
	    
      // The reminder is written only when it differs from the fixed value and parses to a non-zero
      // integer; a reminder that is not a number makes parseInt throw out of this method.
      if (((!item.getReminder().equals("")) && (Integer.parseInt(item.getReminder()) != 0)))
      {
        itemBuffer.append("");
        itemBuffer.append(item.getReminder());
        itemBuffer.append("");
      }
	    
	    itemBuffer.append("");
	    itemBuffer.append(item.getBusyStatus());
	    itemBuffer.append("");
	    itemBuffer.append(item.getMeetingStatus());
	    itemBuffer.append("");
	    itemBuffer.append("");
	    itemBuffer.append("");
	
	    // This local result hides the field of the same name, so this private builder leaves the
	    // shared result field untouched.
	    String result = itemBuffer.toString();
	    return result;
  }

}
