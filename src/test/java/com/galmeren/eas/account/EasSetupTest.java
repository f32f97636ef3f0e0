/*
 * Runs account setup's protocol check, through the app's HTTP client, against a local EasServer
 * that each test starts with port 0 and fixed credentials and stops afterwards. The account helper
 * points at that server's name and seals the password the way the account stores it, so the only
 * thing that changes between the tests is the password. One test checks the version chosen and the
 * OPTIONS request; the other checks the message the user sees on a 401.
 */
package com.galmeren.eas.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import easserver.EasServer;

/** Account setup's protocol check, through the app's HTTP client, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EasSetupTest {

	private EasServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		// The username and password given here must match those in account(), or the check is
		// refused.
		server = new EasServer(0, "alice", "s3cret").start();
		app = RuntimeEnvironment.getApplication();
		// The controller is got for this test's application before any check runs.
		EASController.getInstance(app);
	}

	@After
	public void stopServer() {
		// Stopping after every test means each test talks to a fresh server with an empty command
		// log.
		server.stop();
	}

	/**
	 * The server name comes from the running server, SSL is 0 and the domain is empty; only the
	 * password varies per test.
	 */
	private AccountSettings account(String password) {
		AccountSettings as = new AccountSettings();
		as.setServerName(server.getServerName());
		as.setUsername("alice");
		as.setDomain("");
		as.setSsl(0);
		// The password is set in its encrypted form, as encryptText returns it.
		as.setPassword(SyncSchedules.encryptText(password));
		return as;
	}

	@Test
	public void protocolCheckTakesTheHighestVersionTheServerOffers() throws Exception {
		AccountSettings as = account("s3cret");

		EasSetup.checkProtocolVersion(app, as);

		// 12.1 is the highest version this server offers; the command log is the failure message,
		// so a failing run shows what was sent.
		assertEquals("12.1", as.getProtocolVersion());
		assertTrue(server.commandLog().toString(), server.commandLog().toString().contains("OPTIONS"));
	}

	@Test
	public void wrongPasswordReachesTheUserAsAuthorizationFailure() {
		try {
			// A password that differs from the server's must end in EasException, not in a stored
			// protocol version.
			EasSetup.checkProtocolVersion(app, account("wrong"));
			fail("a 401 must end the setup");
		} catch (EasException e) {
			assertEquals("Authorization failure, Invalid Credentials", e.getMessage());
		}
	}
}
