/*
 * Process-wide holder of one server id and one sync key, both starting at defaultValue and changed
 * only through the setters; getInstance creates it on first use.
 */
package com.galmeren.eas.sync3;

public final class SyncState {
	static private SyncState instance = null;
	private static String defaultValue = "";
	private String serverId = defaultValue;
	private String syncKey = defaultValue;

	public static SyncState getInstance() {
		if (instance == null) {
			instance = new SyncState();
		}
		return instance;
	}

	public final void setServerId(String svrId) {
		this.serverId = svrId;
	}

	public final String getServerId() {
		return this.serverId;
	}

	public final void setSyncKey(String syncKey) {
		this.syncKey = syncKey;
	}

	public final String getSyncKey() {
		return this.syncKey;
	}
}
