package com.galmeren.gapp.ui.activity;

/**
 * The provider (account type) of the configured account, such as 14, 15, 16 or 17 (m.hotmail.com).
 * The account screens set it from the stored account and the settings and sync code read it to
 * leave out what that provider does not offer.
 */
public final class ProviderList {

	/**
	 * 0 until the account screens set it; as a static, it is lost when the process restarts.
	 */
	public static short selectedProvider = 0;
}
