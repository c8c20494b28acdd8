package com.bravitor.account.util;

/**
 * The app id and open key LoginSDKActivity.login was given, for signing requests.
 */
public class AccountUtils {
	private static String appId = "";
	private static String openKey = "";

	public static String getAPPID() {
		return appId;
	}

	public static void setAPPID(String id) {
		appId = id;
	}

	public static String getOpenKey() {
		return openKey;
	}

	public static void setOpenKey(String key) {
		openKey = key;
	}
}
