// Stand-in for the media attribution plug-in that MediaInterface loads by name: no attribution network; each
// event is logged and recorded in events ("name" or "name value"), and there is no media channel.
package com.bravitor.media;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class mediaMethod {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void event(String event) {
        Log.e("mediaMethod", event);
        events.add(event);
    }

    public void initMediaInApplication(Application application) {
        event("initMediaInApplication");
    }

    public void initMedia(Application application, String appId) {
        event("initMedia " + appId);
    }

    public String getChannel(Activity activity) {
        event("getChannel");
        return "";
    }

    public void onPause(Activity activity) {
        event("onPause");
    }

    public void onResume(Activity activity) {
        event("onResume");
    }

    public void onRegister() {
        event("onRegister");
    }

    public void onActive() {
        event("onActive");
    }

    public void mediaPay(int money) {
        event("mediaPay " + money);
    }

    public void onSetOaid(String oaid) {
        event("onSetOaid " + oaid);
    }

    public void onLogin() {
        event("onLogin");
    }
}
