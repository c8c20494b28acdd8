package com.bravitor.account.util;

import android.content.Context;
import android.webkit.WebSettings;

import java.util.UUID;

public class DeviceUtils {

	/** A new random id (kept by YdPay in the y_yddid file). */
	public static String getDeviceUUID() {
		return UUID.randomUUID().toString();
	}

	/** Keeps the web user agent in the preference "ua". */
	public static void saveUa(Context context) {
		PreferenceUtils.setPrefString("ua", WebSettings.getDefaultUserAgent(context));
	}
}
