/*
 * Clears the cached time-zone data, reloads the time-zone index and, if the calendar already holds
 * a sync key other than "0", starts an asynchronous calendar cache load and pauses the sync
 * schedule. It runs on its own thread, and only when at least one account row exists.
 */
package com.galmeren.eas.service;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.SyncState;

final class CalendarTimezoneTask implements Runnable {

	final PingService service;

	CalendarTimezoneTask(PingService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		int count = 0;
		try {
			// If counting throws, count stays 0 and the task does nothing at all.
			count = service.db.countAccountRows("DB_EAS_ACCOUNT");
		} catch (Exception ex) {
		}
		if (count > 0) {
			PingService.logDebug("in ACTION_RESET_CALENDAR_TIMEZONE");
			SyncSchedules.timeZoneData = "";
			SyncSchedules.timeZoneFields = null;
			SyncSchedules.encodedTimeZone = "";
			EasTimeZoneHelper.getInstance(PingService.application).loadTimeZoneIndex();
			
			SyncKeyDao calendarDb = new SyncKeyDao(PingService.application);
			try {
				// loadSyncKey puts the calendar key into the SyncState singleton that is read on
				// the next line.
				calendarDb.loadSyncKey("Calendar");
				if (!SyncState.getInstance().getSyncKey().trim()
						.equals("0")) {
					CalendarCache.startLoadAsync(PingService.application);
					
					SyncSchedules.isPaused = true;
				}				
			} finally {
				// Closed in finally, so the handle is released even when loading the key or
				// starting the cache throws.
				calendarDb.close();
			}
		}
	}
}
