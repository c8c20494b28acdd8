package com.bravitor.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.activity.HeartBeatReport;
import com.bravitor.account.jsbridge.ServerCallback;
import com.bravitor.account.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user center page's bridge, added to its WebView as "ydsdk". Page calls arrive on a
 * background thread and are handed to mainHandler.
 */
public class WebViewJsFunction {

    /** Set when the user center is made; LoginFragment and YdCheckoutActivity size views with it. */
    public static Context mContext;

    private final Handler mainHandler;
    private final ServerCallback serverCallback;

    public WebViewJsFunction(Handler mainHandler, ServerCallback serverCallback) {
        this.mainHandler = mainHandler;
        this.serverCallback = serverCallback;
    }

    @JavascriptInterface
    public void closeWebView() {
        mainHandler.sendEmptyMessage(AppConfig.CLOSE_WEB_VIEW);
    }

    @JavascriptInterface
    public void closeFloatBall() {
        mainHandler.sendEmptyMessage(AppConfig.CLOSE_FLOAT_BALL);
    }

    @JavascriptInterface
    public void toCoupon() {
        mainHandler.sendEmptyMessage(1001);
    }

    /**
     * The page's verification result (age, birthday...), passed on to the login callback's onResult.
     */
    @JavascriptInterface
    public void userCenterNotify(String info) {
        Message msg = mainHandler.obtainMessage(AppConfig.USERCENTER_NOTIFY);
        Bundle data = new Bundle();
        data.putString("birthday", info);
        msg.setData(data);
        mainHandler.sendMessage(msg);
    }

    /**
     * Answers callbackMethod with the current account: {"uid","userName","tel","token"}.
     */
    @JavascriptInterface
    public void getUserInfo(String callbackMethod) {
        JSONObject info = new JSONObject();
        try {
            JSONObject cur = new JSONObject(PreferenceUtils.getPrefString("cur_account", "{}"));
            info.put("uid", cur.optString("uid"));
            info.put("userName", cur.optString("userName"));
            info.put("tel", cur.optString("tel"));
            info.put("token", cur.optString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = mainHandler.obtainMessage(AppConfig.JS_CALLBACK_CODE, serverCallback);
        Bundle data = new Bundle();
        data.putString("callbackMethod", callbackMethod);
        data.putString("param", info.toString());
        msg.setData(data);
        mainHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void switchAccount() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HeartBeatReport.switchAccount();
            }
        });
    }
}
