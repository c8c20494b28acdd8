package com.bravitor.account.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GlobalUtils {
	private static final String SAVED_PASSWORD = "********";

	/** Shown in the password field for a saved password; LoginFragment compares the field with it. */
	public static String genSePassword() {
		return SAVED_PASSWORD;
	}

	/** Window size as a share of the screen; a height share of 0 wraps the content. */
	public static void setDisplayParams(Activity activity, double width, double height) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.width = (int) (dm.widthPixels * width);
		lp.height = height > 0 ? (int) (dm.heightPixels * height) : WindowManager.LayoutParams.WRAP_CONTENT;
		activity.getWindow().setAttributes(lp);
	}

	public static void setDisplayParams(Activity activity, double width) {
		setDisplayParams(activity, width, 0);
	}

	public static void setDisplayParams(Activity activity) {
		setDisplayParams(activity, 1, 0);
	}

	/** Coupon window, landscape. */
	public static void setDisplayParamsLandscape(Activity activity) {
		setDisplayParams(activity, 0.7, 0.9);
	}

	/** Coupon window, portrait. */
	public static void setDisplayParamsPortrait(Activity activity) {
		setDisplayParams(activity, 0.9, 0.6);
	}

	/** 0 landscape, 1 portrait. */
	public static void setScreenOrientation(Activity activity, int orientation) {
		activity.setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Account names (6-20 letters or digits) and phone numbers. */
	public static boolean checkLoginUserName(String userName) {
		return userName != null && userName.matches("[A-Za-z0-9]{6,20}");
	}

	/** 6-20 letters or digits. */
	public static boolean checkPasswd(String passwd) {
		return passwd != null && passwd.matches("[A-Za-z0-9]{6,20}");
	}
}
