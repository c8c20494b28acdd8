package com.bravitor.account.util;

import android.util.Log;

/** The SDK's own trace lines; logged once traceLogging() has turned them on. */
public class YDLogger {
	private static boolean trace = false;

	public static void traceLogging() {
		trace = true;
	}

	public static void self(String message) {
		if (trace) {
			Log.e("hz", message);
		}
	}
}
