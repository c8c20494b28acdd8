// Stand-in for the u8 channel framework's config: the channel's app id and name from manifest meta-data.
package com.u8.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class SdkConfig {
    public static String APPID = "";
    public static String CHANNEL = "";

    public static void initConfig(Activity activity) {
        try {
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            APPID = meta.getString("U8_APPID", "");
            CHANNEL = meta.getString("U8_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SdkConfig", "initConfig " + e);
        }
    }
}
