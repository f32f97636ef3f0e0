/*
 * Holds one account's server, credential, PIN, protocol and policy values as plain fields. The
 * setters assign without any check, so whatever a caller passes, null included, is what later
 * getters return. Text fields begin as "", and the 0/1 flags begin at 0 except attachmentsEnabled.
 * The policy numbers that can be absent begin at -1, so a freshly built object already reads as an
 * account with no policy applied.
 */
package com.galmeren.eas.account;

/**
 * The account in memory: the row of DB_EAS_ACCOUNT that the screens and the sync engine load,
 * change and hand to PolicyManager.savePolicy. The protocol version is the SERVER_TYPE column and
 * the policy key the POLICY column. The flag getters named is... return the stored 0/1 value,
 * because savePolicy writes them as text into INTEGER columns. A policy value the server did not
 * send is -1, as PolicyManager sets it.
 */
public class AccountSettings {

	private String serverName = "";
	private int ssl;
	private String username = "";
	/**
	 * The setter keeps the text as given; nothing in this class encrypts or decrypts it, so
	 * whether it holds plain or encoded text depends on the caller.
	 */
	private String password = "";
	private String domain = "";
	private String email = "";
	private String pin = "";
	/**
	 * Held apart from pin; no method here compares the two, so a mismatch survives until a caller
	 * checks it.
	 */
	private String confirmPin = "";
	private String protocolVersion = "";
	private String signature = "";
	private String policyKey = "";
	/**
	 * Type and value are independent fields with separate setters, so setting one leaves the other
	 * at its current value, which is -1 on a new object.
	 */
	private int policyFrequencyType = -1;
	private int policyFrequencyValue = -1;
	private int minPassLength;
	private int passComplexity;
	private int deviceWipeThreshold = -1;
	private int hasNewPolicy;
	private int devPassEnabled;
	private int devEncrypt;
	/**
	 * Starts at 1, unlike the other flags, so a new account permits attachments until a policy
	 * stores 0.
	 */
	private int attachmentsEnabled = 1;
	private int inactiveTime = -1;
	/**
	 * A long, so sizes above 2,147,483,647 bytes fit without overflow.
	 */
	private long maxAttachmentSize = -1;
	private int allowSimplePass;
	/**
	 * Starts at -1, a third state beside 0 and 1: a test isRememberPin() == 1 and a test
	 * isRememberPin() == 0 are both false until something sets it.
	 */
	private int rememberPin = -1;
	/**
	 * A long defaulting to -1, the same absent marker the int policy fields use.
	 */
	private long passwordExpiration = -1;
	private int ignoreSsl;
	/**
	 * A short, so a caller passing an int must cast it, and values outside -32768 to 32767 are
	 * truncated by that cast.
	 */
	private short accountType;
	private int contactNative;
	private int syncType;
	private int syncMode;
	private int pinState;
	private int testMode;
	private int confirmed;

	public final String getServerName() { return serverName; }
	public final void setServerName(String serverName) { this.serverName = serverName; }

	/** 1 for https, 0 for http. */
	public final int getSsl() { return ssl; }
	public final void setSsl(int ssl) { this.ssl = ssl; }

	public final String getUsername() { return username; }
	public final void setUsername(String username) { this.username = username; }

	public final String getPassword() { return password; }
	public final void setPassword(String password) { this.password = password; }

	public final String getDomain() { return domain; }
	public final void setDomain(String domain) { this.domain = domain; }

	public final String getEmail() { return email; }
	public final void setEmail(String email) { this.email = email; }

	public final String getPin() { return pin; }
	public final void setPin(String pin) { this.pin = pin; }

	public final String getConfirmPin() { return confirmPin; }
	public final void setConfirmPin(String confirmPin) { this.confirmPin = confirmPin; }

	/** The ActiveSync version in use ("2.5", "12.0", "12.1"), sent as MS-ASProtocolVersion. */
	public final String getProtocolVersion() { return protocolVersion; }
	public final void setProtocolVersion(String protocolVersion) { this.protocolVersion = protocolVersion; }

	public final String getSignature() { return signature; }
	public final void setSignature(String signature) { this.signature = signature; }

	/** The key of the last Provision, sent as X-MS-PolicyKey; empty before provisioning. */
	public final String getPolicyKey() { return policyKey; }
	public final void setPolicyKey(String policyKey) { this.policyKey = policyKey; }

	public final int getPolicyFrequencyType() { return policyFrequencyType; }
	public final void setPolicyFrequencyType(int type) { this.policyFrequencyType = type; }

	public final int getPolicyFrequencyValue() { return policyFrequencyValue; }
	public final void setPolicyFrequencyValue(int value) { this.policyFrequencyValue = value; }

	public final int getMinPassLength() { return minPassLength; }
	public final void setMinPassLength(int minPassLength) { this.minPassLength = minPassLength; }

	public final int getPassComplexity() { return passComplexity; }
	public final void setPassComplexity(int passComplexity) { this.passComplexity = passComplexity; }

	public final int getDeviceWipeThreshold() { return deviceWipeThreshold; }
	public final void setDeviceWipeThreshold(int threshold) { this.deviceWipeThreshold = threshold; }

	/**
	 * Returns the stored number, not a boolean, so callers compare it with 1; any value a setter
	 * stored, including values other than 0 and 1, comes back unchanged.
	 */
	public final int hasNewPolicy() { return hasNewPolicy; }
	public final void setHasNewPolicy(int hasNewPolicy) { this.hasNewPolicy = hasNewPolicy; }

	public final int isDevPassEnabled() { return devPassEnabled; }

	public final int isDevEncrypt() { return devEncrypt; }
	public final void setDevEncrypt(int devEncrypt) { this.devEncrypt = devEncrypt; }

	/** 0 when the policy forbids attachments. */
	public final int isAttachmentsEnabled() { return attachmentsEnabled; }
	public final void setAttachmentsEnabled(int enabled) { this.attachmentsEnabled = enabled; }

	/**
	 * Starts at -1 with the other absent policy values, so a stored 0 is a distinct, set value.
	 */
	public final int getInactiveTime() { return inactiveTime; }
	public final void setInactiveTime(int inactiveTime) { this.inactiveTime = inactiveTime; }

	/** The largest attachment the policy allows, -1 for no limit. */
	public final long getMaxAttachmentSize() { return maxAttachmentSize; }
	public final void setMaxAttachmentSize(long size) { this.maxAttachmentSize = size; }

	public final int isAllowSimplePass() { return allowSimplePass; }

	public final int isRememberPin() { return rememberPin; }
	public final void setRememberPin(int rememberPin) { this.rememberPin = rememberPin; }

	public final long getPasswordExpiration() { return passwordExpiration; }
	public final void setPasswordExpiration(long expiration) { this.passwordExpiration = expiration; }

	/** 1 when the server's certificate is not checked. */
	public final int isIgnoreSsl() { return ignoreSsl; }
	public final void setIgnoreSsl(int ignoreSsl) { this.ignoreSsl = ignoreSsl; }

	public final short getAccountType() { return accountType; }
	public final void setAccountType(short accountType) { this.accountType = accountType; }

	public final int getContactNative() { return contactNative; }
	public final void setContactNative(int contactNative) { this.contactNative = contactNative; }

	public final void setSyncType(int syncType) { this.syncType = syncType; }

	public final int getSyncMode() { return syncMode; }
	public final void setSyncMode(int syncMode) { this.syncMode = syncMode; }

	public final void setPinState(int pinState) { this.pinState = pinState; }

	public final void setTestMode(int testMode) { this.testMode = testMode; }

	public final void setConfirmed(int confirmed) { this.confirmed = confirmed; }
}
