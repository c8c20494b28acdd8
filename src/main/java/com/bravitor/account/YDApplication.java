/*
 * Stores itself in the static ydApplication, which YDAccount reads for channel lookups, then sets
 * up preferences and media init.
 */
package com.bravitor.account;

import android.app.Application;
import android.util.Log;

import com.bravitor.account.activity.MediaInterface;
import com.bravitor.account.util.PreferenceUtils;

public class YDApplication extends Application{
    public static Application ydApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        ydApplication = this;
        PreferenceUtils.initPreferenceUtils(this);
        // Media init errors are caught, so startup continues.
        try {
            Log.e("hz", "mediaInitInApplication");
            MediaInterface.mediaInitInApplication(ydApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
