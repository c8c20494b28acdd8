/*
 * Connects TapTap login to the game. channelInit calls SdkConfig.initConfig, initialises the SDK
 * with SdkConfig.APPID and reports the channel. channelLogin registers result handlers and then
 * starts the login. Results reach the game through reflection on
 * com.bravitor.account.activity.MediaInterface, with a fresh instance for each call.
 */
package com.bravitor.channel;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.u8.sdk.SdkConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道方法
 */
public class channelMethod {

    public channelMethod() {
    }

    public  void channelInit(Activity activity) {
        SdkConfig.initConfig(activity);
        TapLoginHelper.init(activity,SdkConfig.APPID );
        try {
            // Reflection failures are printed and swallowed, so channelInit still returns
            // normally.
            initResultCallback(SdkConfig.CHANNEL);//渠道名通过回调给游戏端
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public  void channelLogin(final Activity activity, String type, String returnType) {
        // Registered before startTapLogin so that the login result has a handler.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                Profile profile = TapLoginHelper.getCurrentProfile();
                Log.e("hz", "profile:" + profile.toString());
                // Payload for the game, e.g. {"openUserId":..., "nickName":..., "CHANNEL":...},
                // built from the current profile and the configured channel.
                JSONObject jsonIn=new JSONObject();
                try {
                    jsonIn.put("openUserId",profile.getOpenid());
                    jsonIn.put("nickName", profile.getName());
                    jsonIn.put("CHANNEL", SdkConfig.CHANNEL);
                    loginCallback(jsonIn.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }

            @Override
            public void onLoginError(AccountGlobalError accountGlobalError) {
                Toast.makeText(activity, "Logininfo:" + accountGlobalError.toString(), Toast.LENGTH_SHORT).show();
                Log.e("hz", "Logininfo:" + accountGlobalError.toString());
            }

            @Override
            public void onLoginCancel() {
                Toast.makeText(activity, "取消登陆", Toast.LENGTH_SHORT).show();
            }
        });

        TapLoginHelper.startTapLogin(activity, "public_profile");
    }
    /**
     * 反射调用loginCallback，处理登陆回调
     */
    public static void loginCallback(String jsonIn) throws ClassNotFoundException, SecurityException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        Class<?> localClass = Class.forName("com.bravitor.account.activity.MediaInterface");
        Method loginCallback = localClass.getMethod("loginCallback", new Class[] { String.class });
        // MediaInterface needs an accessible no-argument constructor and a public
        // loginCallback(String) method.
        loginCallback.invoke(localClass.newInstance(), new Object[] { jsonIn });
    }
    public static void initResultCallback(String channelName) throws ClassNotFoundException, SecurityException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        Class<?> localClass = Class.forName("com.bravitor.account.activity.MediaInterface");
        Method method = localClass.getMethod("initResultCallback", new Class[] { String.class });
        // Same reflective pattern, passing the channel name to initResultCallback.
        method.invoke(localClass.newInstance(), new Object[] { channelName });
    }

}
