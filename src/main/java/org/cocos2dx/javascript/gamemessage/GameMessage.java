/*
 * Carries messages between the game's JavaScript and the SDK through one shared Cocos2dxActivity,
 * which init must set before either direction is used. jsCallJava logs the message and, on the UI
 * thread, maps its type to one YDSDK call, passing the data only to pay and submitRoleData.
 * javaCallJs builds a window.javaCallJs script with both strings quoted as JSON literals and runs
 * it on the GL thread.
 */
package org.cocos2dx.javascript.gamemessage;

import android.app.Activity;

import org.cocos2dx.javascript.YDSDK;
import org.cocos2dx.javascript.util.XLog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Message bridge with the game's JS: JS calls jsCallJava(type, data) to run a YDSDK method;
 * Java answers through javaCallJs(type, data), which calls window.javaCallJs(type, data) in JS.
 */
public class GameMessage {
    private static GameMessage mInstance;
    private static Cocos2dxActivity activity;

    /**
     * Created lazily and not synchronised; the instance itself holds no state, since activity is
     * static.
     */
    public static GameMessage getInstance() {
        if (mInstance == null) {
            mInstance = new GameMessage();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        GameMessage.activity = (Cocos2dxActivity) activity;
    }

    public static void javaCallJs(String type, String data) {
        XLog.d("javaCallJs " + type + " " + data);
        // JSONObject.quote escapes quotes, backslashes and control characters, so data such as a"b
        // still reaches JS as one string argument.
        final String script = "window.javaCallJs(" + JSONObject.quote(type) + "," + JSONObject.quote(data) + ")";
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void jsCallJava(final String type, final String data) {
        XLog.d("jsCallJava " + type + " " + data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YDSDK sdk = YDSDK.getInstance();
                switch (type) {
                    case "login": sdk.login(); break;
                    case "logout": sdk.logout(); break;
                    case "goRealName": sdk.goRealName(); break;
                    case "pay": sdk.pay(data); break;
                    case "submitRoleData": sdk.submitRoleData(data); break;
                    case "showBanner": sdk.showBanner(); break;
                    case "hideBanner": sdk.hideBanner(); break;
                    case "showInterstitial": sdk.showInterstitial(); break;
                    case "showRewardVideo": sdk.showRewardVideo(); break;
                    case "showSplashAd": sdk.showSplashAd(); break;
                    case "exit": sdk.exit(); break;
                    // A type matching no case is only logged, and nothing is sent back to JS.
                    default: XLog.e("jsCallJava unknown type " + type);
                }
            }
        });
    }
}
