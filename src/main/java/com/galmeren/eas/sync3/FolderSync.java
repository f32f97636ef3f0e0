/*
 * Stores the result of a folder-hierarchy sync in the local database. applyChanges walks a flat
 * Vector of strings from the server response. When the header values match, it saves or updates
 * the sync key of the Folders row, then reads folder entries. Each entry's type decides whether it
 * becomes an email folder row through saveItem, a named collection row through saveCollection, or
 * both. Every database helper opens its DAO and closes it in finally, and the write methods are
 * synchronized on the instance.
 */
package com.galmeren.eas.sync3;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.sync.TaskLabels;

import java.util.Vector;

public final class FolderSync {
	/**
	 * Folder being assembled by applyChanges, replaced for each entry and reset to null only at
	 * the end of a run that throws nothing.
	 */
	TaskLabels pendingItem = null;	
	static FolderSync instance =null;
	
	public static FolderSync getInstance(){

		if(instance == null)
			instance = new FolderSync();
		
		return instance;	
	}
	
	/**
	 * Counts sync-key rows named Folders and returns 0 if the query throws, which makes
	 * applyChanges insert the Folders row rather than update it.
	 */
	public static int countFolders(Context context) {
		int count = 0;
		SyncKeyDao skd = new SyncKeyDao(context);
		try {
			count = skd.countByCollectionName("Folders"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			skd.close();
		}
			
		return count;
	}
	
	/**
	 * Sets only COLLECTION_KEY on the rows for collectionName; DAO errors propagate to the caller
	 * after the DAO is closed.
	 */
	public final synchronized void updateKey(Context context, String collectionName, String syncKeyValue) {
		SyncKeyDao skd = new SyncKeyDao(context);
		try {
			String key[] = {"COLLECTION_KEY"};
			String value[] = {syncKeyValue};
			skd.updateSyncKey(collectionName, key, value);
		}
		finally{
			skd.close();
		}
			
	}

	/**
	 * Upsert keyed by COLLECTION_NAME. An existing row gets only its COLLECTION_ID replaced and
	 * keeps its key, while a new row stores id, name and syncKeyValue. Errors are printed and
	 * swallowed.
	 */
	public final synchronized void saveCollection(Context context,String name, String id, String syncKeyValue)
	{
		SyncKeyDao skd = new SyncKeyDao(context);
		try {
			Cursor rs = skd.queryRowsByColumn("", "COLLECTION_NAME", name);
			if (rs.getCount() > 0) {
				String value[] = {id};
				String key[] = {"COLLECTION_ID"};
				// quotes in the name are doubled so they stay inside the literal
				String where = "COLLECTION_NAME='" + String.valueOf(name).replace("'", "''")
						+ "'";
				skd.updateRows("",key, value, where);
			} else {
				// add mailbox
				String column[] = {"COLLECTION_ID","COLLECTION_NAME","COLLECTION_KEY"};
				String value[] = {id,name,syncKeyValue};
				skd.insertRow("", column, value);

			}
			rs.close();

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			skd.close();
		}
	}
	
	/**
	 * Chooses the action by the suffix of methodType, and any other suffix writes nothing. Entry
	 * parts map second to PARENTID, first to SERVERID, fourth to FOLDER_NAME and third to TYPE;
	 * update and delete find rows by SERVERID.
	 */
	private synchronized void saveItem(Context context, String methodType, TaskLabels itemId){
		EmailDao ed = new EmailDao(context);
		try{
			String keyTop[] = {"PARENTID","SERVERID","FOLDER_NAME","TYPE"};
			String valueTop[] = {itemId.getSecond(),itemId.getFirst(),itemId.getFourth(),itemId.getThird()};
			if(methodType.endsWith("insert"))
			{
				ed.insertRow("", keyTop, valueTop);	
			}else if(methodType.endsWith("update"))
			{
				ed.updateInTransaction("SERVERID", itemId.getFirst(), "", keyTop, valueTop);	
			}else if(methodType.endsWith("delete"))
			{
				ed.deleteByField("", "SERVERID", itemId.getFirst());
			}
		}
		finally{
			ed.close();
		}
		
	}
	
	/**
	 * Element 4 carries the new folder sync key, and elements 1 to 3 and 5 to 6 must match
	 * expected values; folder entries start at element 8. Any exception, including a bad cast or
	 * an index past the end, is rethrown as EasException carrying only the original message.
	 */
	public final synchronized void applyChanges(Context context, Vector requestParams){
		int folderIndex = 1, index = 4;

		// Read before any write, so the choice between inserting and updating the Folders row
		// reflects the table as it was on entry.
		int folderCount=countFolders(context);
		try{
			if(((String)requestParams.elementAt(folderIndex)).toString().equals("")
					&& ((String)requestParams.elementAt(folderIndex+1)).toString().equals("1")
						&& ((String)requestParams.elementAt(folderIndex+2)).toString().equals(""))
			{
				String syncKeyValue=((String)requestParams.elementAt(index)).toString();
				// A blank key leaves the stored Folders key untouched, but entries are still
				// processed.
				if(syncKeyValue.trim().equals("")==false)
				{
					if(folderCount==0)
						saveCollection(context,"Folders"," ", syncKeyValue);
					else
						updateKey(context,"Folders", syncKeyValue);
				}
				if(((String)requestParams.elementAt(index+1)).toString().equals("") && ((String)requestParams.elementAt(index+2)).toString().equals(""))
				{
					int collectionSize=requestParams.size();
					for(int i=index+4; i< collectionSize; i++)
					{
						String serverID = "";
						String mailBoxType = "";
						String serverIDInfo = ((String)requestParams.elementAt(i)).toString();
						if(serverIDInfo.equals("")){//list of adds
							pendingItem = new TaskLabels();
							// An add or update entry spans eight elements from i, read as
							// tag/value pairs; each matched tag consumes its value by advancing
							// the inner index one extra step.
							int entryEnd = i + 8;
							
							for(int requestParamsIndex=i; requestParamsIndex<entryEnd;requestParamsIndex++)
							{
								String serverIdTag = ((String)requestParams.elementAt(requestParamsIndex)).toString();
								if (serverIdTag.equals("")) {
									requestParamsIndex = requestParamsIndex+1;
									serverID = ((String)requestParams.elementAt(requestParamsIndex)).toString();
									pendingItem.setFirst(((String)requestParams.elementAt(requestParamsIndex)).toString());// server id
								}else if (serverIdTag.equals("")) {
									requestParamsIndex = requestParamsIndex+1;
									pendingItem.setSecond(((String)requestParams.elementAt(requestParamsIndex)).toString());// parent id
								}
								else if (serverIdTag.equals("")) {
									requestParamsIndex = requestParamsIndex+1;
									pendingItem.setFourth(((String)requestParams.elementAt(requestParamsIndex)).toString());// folder name
								}else if (serverIdTag.equals("")) {
									requestParamsIndex= requestParamsIndex+1;
									mailBoxType = ((String)requestParams.elementAt(requestParamsIndex)).toString();
									pendingItem.setThird(mailBoxType);// type
								}
								
							}
							// Only types 2 to 9 and 12 are kept. Types 7, 8 and 9 become only
							// collection rows, type 2 becomes both a folder row and the Inbox
							// collection, and the rest become only folder rows. For example, type
							// 8 with server id 5 saves a Calendar collection with id 5 and key 0.
							if(mailBoxType.equals("2") 
									|| mailBoxType.equals("3") 
									|| mailBoxType.equals("4") 
									|| mailBoxType.equals("5") 
									|| mailBoxType.equals("6")
									|| mailBoxType.equals("7")
									|| mailBoxType.equals("8")
									|| mailBoxType.equals("9")
									|| mailBoxType.equals("12"))
									{
										if(!mailBoxType.equals("8")
												&& !mailBoxType.equals("9")
													&& !mailBoxType.equals("7"))
										{
											saveItem(context,"insert",pendingItem);
										}
										if(mailBoxType.equals("2"))
											saveCollection(context,"Inbox",serverID ,"0");
										else if(mailBoxType.equals("8"))
											saveCollection(context,"Calendar",serverID ,"0");
										else if(mailBoxType.equals("9"))
											saveCollection(context,"Contacts",serverID ,"0");
										else if(mailBoxType.equals("7"))
											saveCollection(context,"Tasks",serverID ,"0");
									}
						}
						else if(serverIDInfo.equals(""))//list of deletes
						{
							pendingItem = new TaskLabels();
							// A delete entry is a tag followed by a server id; unlike the add and
							// update scans, this loop advances the outer index i itself.
							int entryEnd = i + 2;
							
							for(; i<entryEnd; i++)
								{
								if (((String)requestParams.elementAt(i)).toString().equals("")) {
									serverID = ((String)requestParams.elementAt(i+1)).toString();
									pendingItem.setFirst(serverID);
									saveItem(context,"delete",pendingItem);
								}
								
							}
						}
						else if(serverIDInfo.equals("")){//list of updates
							pendingItem = new TaskLabels();
							int entryEnd = i + 8;
							
							for(int requestParamsIndex=i; requestParamsIndex<entryEnd;requestParamsIndex++)
							{
								String serverIdTag = ((String)requestParams.elementAt(requestParamsIndex)).toString();
								if (serverIdTag.equals("")) {
									requestParamsIndex = requestParamsIndex+1;
									serverID = ((String)requestParams.elementAt(requestParamsIndex)).toString();
									pendingItem.setFirst(serverID);// server id
								}else if (serverIdTag.equals("")) {
									requestParamsIndex = requestParamsIndex+1;
									pendingItem.setSecond(((String)requestParams.elementAt(requestParamsIndex)).toString());// parent id
								}
								else if (serverIdTag.equals("")) {
									requestParamsIndex = requestParamsIndex+1;
									pendingItem.setFourth(((String)requestParams.elementAt(requestParamsIndex)).toString());// folder name
								}else if (serverIdTag.equals("")) {
									requestParamsIndex= requestParamsIndex+1;
									mailBoxType = ((String)requestParams.elementAt(requestParamsIndex)).toString();
									pendingItem.setThird(mailBoxType);// type
								}
								
							}
							// Same type filter as for adds, but collection rows are saved before
							// the folder row is updated.
							if(mailBoxType.equals("2") 
									|| mailBoxType.equals("3") 
									|| mailBoxType.equals("4") 
									|| mailBoxType.equals("5") 
									|| mailBoxType.equals("6")
									|| mailBoxType.equals("7")
									|| mailBoxType.equals("8")
									|| mailBoxType.equals("9")
									|| mailBoxType.equals("12"))
									{
										if(mailBoxType.equals("2"))
											saveCollection(context,"Inbox",serverID ,"0");
										else if(mailBoxType.equals("8"))
											saveCollection(context,"Calendar",serverID ,"0");
										else if(mailBoxType.equals("9"))
											saveCollection(context,"Contacts",serverID ,"0");
										else if(mailBoxType.equals("7"))
											saveCollection(context,"Tasks",serverID ,"0");
											
										if(!mailBoxType.equals("8")
												&& !mailBoxType.equals("9")
													&& !mailBoxType.equals("7"))
										{
											saveItem(context,"update",pendingItem);
										}
									}
						}
					}
					
					
				}
			}
		}catch (Exception ex) {
			throw new EasException(ex.getMessage());
		}
		

		pendingItem = null;
		
	}
	
	
	
}
