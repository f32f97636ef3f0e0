/*
 * Mutable holder for one queued sync request; the worker reads type to pick an operation, uses
 * only the fields that operation needs, and sends most replies to replyHandler.
 */
package com.galmeren.eas.sync3;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.tasks.TaskItem;

public final class SyncCommand
{
	
	
	
	public int type;
	public Context context;
	public Application application;

	public Handler resultHandler;
	public Handler replyHandler;
	public TaskItem options;
	
	public CalendarEvent client;
	public int mode;
	
	public String folderId;
	public String collectionId;
	public int flags;
	
	public TaskData result;
	public AccountSettings account;


	public SyncCommand()
	{
	}
	
}
