/*
 * Application class that extends YDApplication and implements YDAppListener with empty bodies, so
 * the proxy attach, create and configuration-change hooks add no work of their own.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bravitor.account.YDAppListener;
import com.bravitor.account.YDApplication;

public class MyApplication extends YDApplication implements YDAppListener {

    @Override
    public void onProxyAttachBaseContext(Application app, Context base) {

    }

    @Override
    public void onProxyCreate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
