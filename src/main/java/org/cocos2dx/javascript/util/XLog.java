package org.cocos2dx.javascript.util;

import android.util.Log;

/**
 * Game-side log, all under one tag.
 */
public class XLog {
    private static final String TAG = "YDSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
