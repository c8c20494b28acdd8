/*
 * Looks up resource ids by name and type through getIdentifier, in the context and package set by
 * setPkgName, or else in YDApplication.ydApplication and that context's own package. The getters
 * differ only in the resource type they pass.
 */
package com.bravitor.account.util;

import android.content.Context;

import com.bravitor.account.YDApplication;

/**
 * Finds resources by name; before setPkgName it looks in YDApplication.ydApplication.
 */
public class ResUtils {
	private static Context mContext;
	private static String mPkgName;

	public static void setPkgName(Context context, String pkgName) {
		mContext = context.getApplicationContext();
		mPkgName = pkgName;
	}

	private static int getRes(String name, String type) {
		// Each field falls back on its own, and getIdentifier gives 0 when nothing matches.
		Context context = mContext != null ? mContext : YDApplication.ydApplication;
		String pkgName = mPkgName != null ? mPkgName : context.getPackageName();
		return context.getResources().getIdentifier(name, type, pkgName);
	}

	public static int getId(String name) {
		return getRes(name, "id");
	}

	public static int getLayout(String name) {
		return getRes(name, "layout");
	}

	public static int getString(String name) {
		return getRes(name, "string");
	}

	public static int getDrawable(String name) {
		return getRes(name, "drawable");
	}

	public static int getStyle(String name) {
		return getRes(name, "style");
	}

	public static int getColor(String name) {
		return getRes(name, "color");
	}
}
