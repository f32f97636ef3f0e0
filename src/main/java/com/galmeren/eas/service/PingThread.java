package com.galmeren.eas.service;

/**
 * Runs PingService.checkAccount on its own thread. If any exception escapes it, the thread calls
 * syncNow to reset the sync schedule.
 */
final class PingThread extends Thread {

	final PingService service;

	PingThread(final PingService service) {
		super();
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			service.checkAccount();
		} catch (IllegalStateException ex) {
			service.syncNow();
		} catch (Exception ex) {
			PingService.logDebug("Exception##: " + ex.getMessage());
			service.syncNow();
		}

	}
}
