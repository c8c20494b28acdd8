package com.bravitor.account.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.bravitor.account.net.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class PackageUtils {

	/**
	 * "k=v&k=v" sorted by key, values as String.valueOf gives them. It is also the string that is
	 * signed, so the server rebuilds it the same way.
	 */
	public static String mapToString(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * JSON text of the device facts sent with requests. Some bodies carry it unencoded, so the
	 * values are kept free of & = % + and spaces.
	 */
	public static String buildExt(Context context) {
		JSONObject ext = new JSONObject();
		try {
			ext.put("udid", plain(UserInfoUtils.getUdidInfo(context, UserInfoUtils.UDID_DIR, UserInfoUtils.UDID_FILE)));
			ext.put("oaid", plain(PreferenceUtils.getPrefString("oaid", "")));
			ext.put("model", plain(Build.MODEL));
			ext.put("osVersion", plain(Build.VERSION.RELEASE));
			ext.put("packageName", getPackageName(context));
			ext.put("versionCode", getVersionCode(context));
		} catch (JSONException e) {
			Log.e("hz", "buildExt: " + e);
		}
		return ext.toString();
	}

	private static String plain(String value) {
		return value == null ? "" : value.replaceAll("[&=%+\\s]", "");
	}

	/** The channel id YdPay stores; "" before it is fetched. */
	public static String getCHANNELID(Context context) {
		return PreferenceUtils.getPrefString("channelId", "");
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** MD5 hex of the signing certificate, "" when there is none. */
	public static String getSign(Context context) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			return SignUtils.bytesToHexString(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
		} catch (Exception e) {
			return "";
		}
	}
}
