/*
 * Forwards app lifecycle, account and payment events to an optional media class and a channel
 * class, which are found by name at run time and called through reflection. Every static call
 * repeats the same steps: load the class, look up a public method by exact name and parameter
 * types, create a fresh instance with its no-argument constructor and invoke the method on it. Any
 * reflection failure reaches the caller as a checked exception. channelInit stores the listener
 * that initResultCallback later reports to. loginCallback turns channel login data into a signed
 * request for LoginSDKActivity's service proxy.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bravitor.account.OnResultListener;
import com.bravitor.account.net.SignUtils;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.PackageUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 联运接口类
 */


public class MediaInterface {


    /**
     * Public and not final, so other code may point the media calls at another class before they
     * run; it is read again on every call.
     */
    public static String mediaClassName = "com.bravitor.media.mediaMethod";
    /**
     * Shared by all callers: channelInit sets it and initResultCallback reads it, which fails with
     * a NullPointerException while it is still null.
     */
    public static OnResultListener mOnResultListener;


    /**
     * 初始化联运
     *
     * @param application Application
     */
    public static void mediaInitInApplication(Application application) throws ClassNotFoundException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        // Class.forName throws ClassNotFoundException when no media class is packaged, so callers
        // that treat the media layer as optional must catch it.
        Class<?> clazz = Class.forName(mediaClassName);
        Method method = clazz.getMethod("initMediaInApplication", new Class[]{Application.class});
        // A new instance is made on every call, so no instance field of the media class carries
        // over between these methods; an exception thrown inside the target arrives wrapped in
        // InvocationTargetException.
        method.invoke(clazz.newInstance(), new Object[]{application});


    }

    /**
     * @param application
     *            Application
     * @param appId
     *            应用 ID
     */
    public static void initMedia(Application application, String appId)
            throws ClassNotFoundException, SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        Method method = clazz.getMethod("initMedia", new Class[]{Application.class, String.class});
        method.invoke(clazz.newInstance(), new Object[]{application, appId});


    }

    /**
     * 获取渠道编号
     *
     * @param activity Android 主 Activity
     * @return 渠道编号
     */
    public static String getChannel(Activity activity) throws ClassNotFoundException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        Method method = clazz.getMethod("getChannel", new Class[]{Activity.class});
        // The result is cast to String, so a target returning another type throws
        // ClassCastException here; a null return passes through as null.
        return (String) method.invoke(clazz.newInstance(), new Object[]{activity});
    }

    public static void mediaPause(Activity activity) throws ClassNotFoundException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        Method method = clazz.getMethod("onPause", new Class[]{Activity.class});
        method.invoke(clazz.newInstance(), new Object[]{activity});
    }

    public static void mediaResume(Activity activity) throws ClassNotFoundException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        Method method = clazz.getMethod("onResume", new Class[]{Activity.class});
        method.invoke(clazz.newInstance(), new Object[]{activity});
    }


    public static void mediaRegister() throws ClassNotFoundException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        // onRegister and onActive are looked up with no parameter types and invoked with no
        // arguments.
        Method method = clazz.getMethod("onRegister");
        method.invoke(clazz.newInstance());
    }

    public static void mediaActive() throws ClassNotFoundException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        Method method = clazz.getMethod("onActive");
        method.invoke(clazz.newInstance());
    }


    public static void mediaPay(int money)
            throws ClassNotFoundException, SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        // int.class matches only a primitive int parameter; money is boxed to Integer for invoke,
        // which unboxes it again.
        Method method = clazz.getMethod("mediaPay", new Class[]{int.class});
        method.invoke(clazz.newInstance(), new Object[]{money});
    }


    public static void onSetOaid(String oaid) throws ClassNotFoundException, SecurityException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        Method method = clazz.getMethod("onSetOaid", new Class[]{String.class});
        method.invoke(clazz.newInstance(), new Object[]{oaid});

    }


    public static void onLogin() throws ClassNotFoundException, SecurityException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(mediaClassName);
        Method method = clazz.getMethod("onLogin");
        method.invoke(clazz.newInstance());

    }

    /**
     * Unlike mediaClassName this name is private, so the channel calls cannot be pointed elsewhere
     * from outside.
     */
    private static String channel_className = "com.bravitor.channel.channelMethod";

    public static void channelInit(Activity activity, OnResultListener onResultListener) throws ClassNotFoundException, SecurityException,
            NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        Log.e("hz", "com.bravitor.channel.channelMethod channelInit");
        // The listener is stored before the reflective lookup, so it stays set even if the channel
        // class is missing and this call throws.
        mOnResultListener = onResultListener;
        Class<?> clazz = Class.forName(channel_className);
        Method method = clazz.getMethod("channelInit", new Class[]{Activity.class});
        method.invoke(clazz.newInstance(), new Object[]{activity});
    }

    /**
     * An instance method, so whoever reports the init result needs a MediaInterface object; an
     * empty or null code is dropped and any other code is reported with status 200.
     */
    public void initResultCallback(final String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        mOnResultListener.onResult(200, code);
    }


    public static void channelLogin(Activity activity, String portal, String cfg) throws ClassNotFoundException, SecurityException,
            NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        Log.e("hz", "com.bravitor.channel.channelMethod channelInit");
        Class<?> clazz = Class.forName(channel_className);
        Method method = clazz.getMethod("channelLogin", new Class[]{Activity.class, String.class, String.class});
        method.invoke(clazz.newInstance(), new Object[]{activity, portal, cfg});
    }


    /**
     * Builds the login request from a JSON string that must hold nickName, CHANNEL and openUserId;
     * getString throws for a missing key, which lands in the catch.
     */
    public void loginCallback(final String data) {
        HashMap params = new HashMap<>();
        String content = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            params.put("appID", AccountUtils.getAPPID());
            params.put("ext", YdPay.getInstance().getExtInfo());
            // nickName and openUserId are URL-encoded as UTF-8 before signing, so the sign is
            // computed over the encoded text.
            params.put("nickName", URLEncoder.encode(jsonObject.getString("nickName"), "UTF-8"));
            params.put("simpleCode", jsonObject.getString("CHANNEL"));
            params.put("openUserId", URLEncoder.encode(jsonObject.getString("openUserId"), "UTF-8"));
            params.put("channelId", YdPay.getInstance().getChannelInfo());

            // The sign is SignUtils.getSign16 over the map text with the open key, then
            // URL-encoded itself with the single-argument encode.
            String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), AccountUtils.getOpenKey()));
            // After signing, the two user fields are encoded a second time; for example a nickName
            // of "a b" is signed as "a+b" and sent as "a%2Bb".
            params.put("nickName", URLEncoder.encode(params.get("nickName").toString(), "UTF-8"));
            params.put("openUserId", URLEncoder.encode(params.get("openUserId").toString(), "UTF-8"));
            // The sign is appended last as its own sign field after the map text.
            content = PackageUtils.mapToString(params) + "&" + "sign" + "=" + sign;


        } catch (Exception e) {
            e.printStackTrace();
            // Data that can't be read sends no channel login.
            return;
        }
        // Reached only when every field was read, since the catch returns early.
        Log.e("hz", "content:" + content);
        LoginSDKActivity.mServiceProxy.getChannelLogin(content);
    }


}
