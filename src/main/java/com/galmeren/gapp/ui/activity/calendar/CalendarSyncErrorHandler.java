/*
 * Reacts to sync error messages for the day event view, choosing by msg.what. Case 0 carries an
 * errMsg that either marks sync as unavailable (provisioning required or sync disabled) or is
 * recorded and shown as an alert. Cases 1 and 4 show errMsg as a toast and finish the activity
 * with result -1 (RESULT_OK). Each message opens its own SyncKeyDao, which the finally block
 * closes on every path, and any exception is printed and swallowed so the handler keeps running.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.gapp.ui.activity.EASSync;

final class CalendarSyncErrorHandler extends Handler {

	final private CalendarDayEventView calendarDayEventView;
	
	CalendarSyncErrorHandler(CalendarDayEventView calendarDayEventView)
	{
		super();
		this.calendarDayEventView = calendarDayEventView;
	}
	
	@Override
	public final void handleMessage(Message msg)
    {
        String logMessage = "********** CEV " + msg.what;
        CalendarDayEventView.getLogTag();
        SyncKeyDao syncKeyDao = new SyncKeyDao(CalendarDayEventView.context);
        try
        {
	        switch (msg.what)
	        {
	        case 0: // '\0'
	            // If the bundle has no errMsg, equals throws a NullPointerException; the catch
	            // below prints it and the DAO is still closed.
	            if (msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled"))
	            {
	                // While a device wipe is pending, syncUnavailable is left unchanged, but the
	                // create-or-continue step below still runs.
	                if (!PolicyManager.deviceWipePending)
	                	calendarDayEventView.syncUnavailable = true;
	                if (msg.getData().getString("errMsg").equals("Device Provisioning required"))
	                	calendarDayEventView.account.setPolicyKey("");
	                if (!calendarDayEventView.editMode)
	                {
	                	calendarDayEventView.createNewCalendarEventFromDialog();
	                } 
	                else
	                {
	                	calendarDayEventView.continueWithoutSync();
	                }
	            }else
	            {
	                calendarDayEventView.syncErrorOccurred = true;
	                if (!calendarDayEventView.editMode)
	                {
	                	// Only outside edit mode is the error text stored for the Calendar sync
	                	// key, paired with the key ERROR.
	                	syncKeyDao.updateSyncKey("Calendar", new String[] {
	                        "ERROR"
	                    }, new String[] {
	                        msg.getData().getString("errMsg")
	                    });
	                }
	                
	                calendarDayEventView.showAlert(msg.getData().getString("errMsg"), "ERROR");
	            }
	            break;

	        case 1: // '\001'
	            // After a cancel no toast is shown, but the activity still finishes with
	            // result -1 (RESULT_OK).
	            if(EASSync.syncCancelled)
	            {
	            	calendarDayEventView.setResult(-1);
            		calendarDayEventView.finish();
	            }else
	            {
	            	// Duration 0 is Toast.LENGTH_SHORT and gravity 1 is Gravity.CENTER_HORIZONTAL.
	            	Toast toast = Toast.makeText(CalendarDayEventView.context, msg.getData().getString("errMsg"), 0);
		            toast.setGravity(1, 0, 0);
		            toast.show();
		            calendarDayEventView.setResult(-1);
		            calendarDayEventView.finish();
	            }
	            break;

	        case 4: // '\004'
	        	// Unlike case 1, this case does nothing at all after a cancel.
	        	if(!EASSync.syncCancelled)
	        	{
	        		Toast toast = Toast.makeText(CalendarDayEventView.context, msg.getData().getString("errMsg"), 0);
	                toast.setGravity(1, 0, 0);
	                toast.show();
	                calendarDayEventView.setResult(-1);
	                calendarDayEventView.finish();
	        	}
	            break;
	        }
	    }catch(Exception exception){
	    	exception.printStackTrace();
	    } finally{
    		syncKeyDao.close();
    	}
    }

}
