/*
 * Three hooks for a proxy of application create, base-context attach and configuration change.
 */
package com.bravitor.account;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface YDAppListener {
    public void onProxyCreate();

    public void onProxyAttachBaseContext(Application application, Context context);

    public void onProxyConfigurationChanged(Configuration newConfig);
}
