package com.bravitor.account.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Codes for a request that got no usable reply: the device has no network, or the server could
 * not be reached or answered badly.
 */
public class ErrorCode {
	private static final int NO_NETWORK = 1001;
	private static final int SERVER_ERROR = 1002;

	public static int getErrorCode(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? SERVER_ERROR : NO_NETWORK;
	}

	public static class ErrorDescMap {
		public static String get(int code) {
			return code == NO_NETWORK ? "网络未连接，请检查网络设置" : "服务器连接失败，请稍后重试";
		}
	}
}
