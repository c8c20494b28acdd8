package com.bravitor.account.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size in pixels, for placing the float views. */
public class ScreenUtils {
	public static int screenWidth;
	public static int screenHeight;

	public static void initScreenUtils(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
