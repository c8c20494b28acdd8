/*
 * Keeps the SDK's settings in one private SharedPreferences file opened by initPreferenceUtils,
 * which must run before any getter or setter because they all go through the shared static sp.
 * Plain values are read with a caller-given default and written with commit, so each write is done
 * before the setter returns. The JSON helpers read the string under a key as an object, using an
 * empty object when the string is empty, change one field and write the whole object back.
 */
package com.bravitor.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's settings, all in one preferences file. The JSON helpers change one field of the JSON
 * object stored under a key and keep its other fields.
 */
public class PreferenceUtils {
	private static SharedPreferences sp;

	public static void initPreferenceUtils(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("yd_sdk", Context.MODE_PRIVATE);
	}

	public static String getPrefString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void setPrefString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static int getPrefInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static void setPrefInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * A read-modify-write of the whole stored object: with {"a":1} stored, setPrefJson(key, "b",
	 * 2) stores {"a":1,"b":2}. If the stored string is not valid JSON, the error is logged and
	 * nothing is written.
	 */
	public static void setPrefJson(String key, String jsonKey, Object value) {
		try {
			JSONObject obj = getJson(key);
			obj.put(jsonKey, value);
			setPrefString(key, obj.toString());
		} catch (JSONException e) {
			Log.e("hz", "setPrefJson " + key + ": " + e);
		}
	}

	public static void setPrefJsonNoWriteOver(String key, String jsonKey, JSONObject value) {
		setPrefJson(key, jsonKey, value);
	}

	public static void removeJsonKey(String key, String jsonKey) {
		try {
			JSONObject obj = getJson(key);
			obj.remove(jsonKey);
			setPrefString(key, obj.toString());
		} catch (JSONException e) {
			Log.e("hz", "removeJsonKey " + key + ": " + e);
		}
	}

	private static JSONObject getJson(String key) throws JSONException {
		String str = getPrefString(key, "");
		return TextUtils.isEmpty(str) ? new JSONObject() : new JSONObject(str);
	}
}
