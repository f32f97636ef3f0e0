package com.galmeren.gapp.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry activity of the app, opened again once the last reminder is dismissed: it keeps the
 * application for the ping handler and opens the menu. It also holds the app's shared static
 * state: sync, pause, PIN, licence and billing flags.
 */
public class EASSync extends Activity {

	/** Application context for the ping handler when it has none of its own. */
	public static Application application;

	// ---- Sync state ----

	/** A sync is running: set as one starts, cleared by its completion; the scheduler and the
	 * ping service wait while it is set. */
	public static boolean syncInProgress;
	/** The user cancelled the sync or its progress screen: progress and results are no longer
	 * shown and the sync loops stop. Cleared before each new sync. */
	public static boolean syncCancelled;
	/**
	 * These fields are static: shared by every screen, they live as long as the process and start
	 * again at their defaults when it restarts.
	 */
	public static boolean syncError;
	public static boolean syncActive;
	public static boolean syncEnabled;
	public static boolean syncRequested;
	public static boolean syncSettingsChanged;
	public static boolean isSyncing;
	public static boolean syncComplete;
	public static boolean resetRequested;
	public static boolean folderSyncActive;
	public static boolean flgFolderSyncRunning;
	public static boolean flgFromInsideApp;
	public static boolean lastPingCompleted;
	public static boolean pingPaused;
	public static String syncMode;
	public static int syncCount;

	/** Sort column of the mail lists: "DATE", "sSUBJECT" or "sFROM". */
	public static String sortOrder = "DATE";
	/** Position of sortOrder in the sort dialog. */
	public static int sortIndex;

	// ---- Pause flags: set in onPause, checked in onResume to ask for the PIN ----

	public static boolean flgCheckPin;
	/**
	 * One screen's onPause sets these and the next screen's onResume reads them, so a flag set
	 * here outlives the screen that set it.
	 */
	public static boolean paused;
	public static boolean appPaused;
	public static boolean isPaused;
	public static boolean wasPaused;
	public static boolean pausePending;
	public static boolean checkPinOnResume;
	public static boolean pinCheckNeeded;
	public static boolean resumeCheck;
	public static boolean resumeCheckNeeded;
	public static boolean resumeCheckPending;
	public static boolean resumePending;
	public static boolean resumed;
	public static boolean leaving;
	public static boolean wentToBackground;
	public static boolean inBackground;
	public static boolean appInBackground;
	public static boolean suspended;
	public static boolean dirty;
	public static int iMenuCounter;

	// ---- PIN ----

	/** Wrong PINs allowed before the password is asked; -1 until set, screens then use 3. */
	public static int deviceWipeThreshold = -1;
	/** Wrong PINs entered so far. */
	public static int wipeCount;
	public static int passwordAttempts;
	public static int passwordExpiration;
	public static boolean needsPin;
	/** The password was accepted and a new PIN is being chosen. */
	public static boolean passwordChecked;
	public static boolean pinEntryDone;
	public static boolean pinPromptPending;
	public static boolean pinPrompted;
	public static boolean pinFlowActive;
	public static boolean resetPending;
	// Set by each screen when it opens the PIN screen.
	public static boolean flgPinRequested;
	/** A PIN is asked for: set before a PIN screen opens, cleared once it is entered or saved. */
	public static boolean pinRequired;
	public static boolean pinRequested;
	public static boolean pinPending;
	public static boolean pinPromptActive;
	public static boolean pinScreenActive;
	public static boolean pinScreenRequested;
	public static boolean pinEntryActive;
	public static boolean lockRequested;
	public static boolean showPin;
	public static int iPinMode;
	public static int pinEntryMode;
	public static int pinMode;
	public static int pinState;
	public static int pinCaller;
	public static int pinTrigger;
	public static int pinEntryCaller;
	public static int pinLockOrigin;
	public static int pinOrigin;
	public static int pinSource;
	public static int pinStage;
	public static int pinResult;
	public static int pauseReason;
	public static int lockMode;
	public static int lockState;

	// ---- Licence and billing ----

	/** A licence or product was bought. */
	public static boolean flgBilling;
	public static boolean flgTrialCheck;
	/** Offer the purchase while the trial runs. */
	public static boolean flgShowBuyDialog = true;
	public static boolean billingSupported;
	public static boolean purchaseConfirmed;
	public static boolean subscribed;

	// ---- Exit ----

	public static int exitCode;
	public static int exitState;
	public static int resultCode;
	public static int backPresses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static reference to the Application stays valid after this activity finishes.
		application = getApplication();
		// A new launch opens the menu again, whatever Back presses counted before.
		iMenuCounter = 0;
		// Finishing after starting the menu keeps this empty screen out of the back stack.
		startActivity(new Intent(this, MenuGrid.class));
		finish();
	}
}
