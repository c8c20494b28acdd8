// Stand-in for the TopOn ad SDK's entry: no ad network; it records the app id that lets ads load.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    static String appId;
    static boolean logDebug;

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        Log.e("ATSDK", "init " + appId);
    }

    public static void setNetworkLogDebug(boolean debug) {
        logDebug = debug;
    }
}
