package com.galmeren.gapp.ui.activity.calendar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** The calendar tables as account setup creates them, events written through CalendarDb, and
 * screens started the way their worker threads need. */
final class CalendarTestData {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's tables as account setup creates them, and no cache left over from an earlier test. */
	static void reset() {
		// Each test starts with the tables as account setup makes them.
		EasSetup.createTables(app());
		SyncSchedules.userName = "";
		SyncSchedules.ownerName = "";
		SyncSchedules.sessionKey = "";
		SyncSchedules.isPaused = false;
		// Cached events from an earlier test would otherwise show in this one.
		CalendarCache.mainEvents = null;
		CalendarCache.exceptions = null;
		CalendarCache.allEvents = null;
		EASSync.paused = false;
		EASSync.syncCancelled = false;
		PolicyManager.deviceWipePending = false;
	}

	/** An event of DB_EAS_CALENDAR_MAIN; times are yyyyMMddTHHmmss. Recurrence: type, interval,
	 * day mask, occurrences. */
	static CalendarEvent event(String id, String title, String start, String end, String... recur) {
		CalendarEvent e = new CalendarEvent();
		e.setServerId(id);
		e.setTitle(title);
		// Times are given without the zone, and "Z" is added here.
		e.setStartTime(start + "Z");
		e.setEndTime(end + "Z");
		e.setAllDay("0");
		e.setEventStatus("0");
		e.setMeetingStatus("0");
		e.setEditable("1");
		e.setLocation("Room 1");
		e.setReminder("15");
		// A recurrence needs all four values. Fewer than four throws.
		if (recur.length > 0) {
			e.setRecurType(recur[0]);
			e.setRecurInterval(recur[1]);
			e.setRecurDayOfWeek(recur[2]);
			e.setRecurOccurrence(recur[3]);
		}
		CalendarDb db = new CalendarDb(app());
		try {
			db.insertCalendarEvent(e);
		} finally {
			db.close();
		}
		return e;
	}

	/**
	 * Counts the rows of the table whose column equals the value.
	 */
	static int count(String table, String column, String value) {
		CalendarDb db = new CalendarDb(app());
		try {
			android.database.Cursor c = db.queryCalendarRecords(table, column, value);
			int n = c.getCount();
			c.close();
			return n;
		} finally {
			db.close();
		}
	}

	/** Waits until the condition holds, then runs the main looper. The looper stays still meanwhile:
	 * the worker threads share the screen's calendars with its drawing. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms and fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Runs what the main looper holds, waits for the worker threads of the calendar screens to end, then runs the main looper. */
	static void waitForThreads() throws Exception {
		// dialog buttons reach their listeners through the main looper
		ShadowLooper.idleMainLooper();
		waitFor(() -> {
			// Only threads whose class is declared in the calendar screens' package are waited
			// for.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.isAlive() && t.getClass().getName().startsWith("com.galmeren.gapp.ui.activity.calendar."))
					return false;
			return true;
		});
	}

	/** Creates the screen, lets the thread it starts build its view, then shows it. */
	static <T extends Activity> T start(Class<T> screen, Intent intent, final Predicate<T> built) throws Exception {
		// Only creates the screen. The rest of the lifecycle waits until its thread has built the
		// view.
		final ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
		waitFor(() -> built.test(controller.get()));
		controller.start().postCreate(null).resume().visible();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Paints a custom view as the screen would. */
	static void draw(View view) {
		// The view is laid out at 480 × 800 exactly, on a bitmap of the same size.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}
}
