/*
 * Routes the game's ad requests either to the AdMethod class, reached only through reflection, or,
 * when initAd cannot load that class, to a numeric test dialog and a local BannerView. initAd must
 * run first, since isClassExist starts true and only initAd can clear it. Each show call stores
 * its listener in the one static mOnAdResultListener before dispatching. AdMethod later reports
 * result codes by reflectively calling adResultCallback, which forwards them to that listener, so
 * codes always go to whichever listener was stored last.
 */
package com.bravitor.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.bravitor.account.ui.BannerView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdInterface {

    public static String mediaClassName = "com.bravitor.account.AdMethod";
    /**
     * Starts true, so a show call made before initAd takes the reflective path; initAd can set it
     * false, and nothing sets it back.
     */
    public static boolean isClassExist = true;
    /**
     * Titles for the fallback dialog, picked by index: 0 for reward video, 2 for interstitial, 3
     * for splash.
     */
    public static String[] mAdType = new String[]{"RewardVideo","Banner","Interstitial","SplashAd"};
    public static String dialogTitle = "";
    /**
     * Shared by every ad kind and overwritten by each show call, so a banner close code (4003)
     * arriving after a later showInterstitial goes to the interstitial's listener.
     */
    public static OnAdResultListener mOnAdResultListener;
    public static BannerView mBannerViewInstance;
    /**
     * Kept so showAdDialog can refuse to open a second dialog while one is still on screen.
     */
    public static AlertDialog alertDialog;


    public static void initAd(Activity activity) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Log.e("hz","initAd");
        // Without the ad implementation class, the show methods fall back to a test dialog
        try{
            Class.forName(mediaClassName);
        }
        catch (ClassNotFoundException e) {
            isClassExist = false;
            return;
        }
            // A fresh instance receives the activity; AdMethod keeps its ad objects in static
            // fields, so later calls on other fresh instances still find them.
            Class<?> cls = Class.forName(mediaClassName);
            Method method = cls.getMethod("initAd",Activity.class);
            method.invoke(cls.newInstance(),activity);
    }

    public static void showRewardVideo(Activity activity, OnAdResultListener onAdResultListener) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Log.e("hz","showRewardVideo");
        // Stored before the branch so both the reflective path and the fallback report to this
        // listener.
        mOnAdResultListener = onAdResultListener;
        if(isClassExist) {
            Class<?> cls = Class.forName(mediaClassName);
            Method method = cls.getMethod("showRewardVideo",Activity.class);
            method.invoke(cls.newInstance(),activity);
        }else {
            showAdDialog(activity,mAdType[0]);
        }
    }

    public static void showBanner(Activity activity,OnAdResultListener onAdResultListener) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Log.e("hz","showBanner");
        mOnAdResultListener = onAdResultListener;
        if(isClassExist) {
            Class<?> cls = Class.forName(mediaClassName);
            Method method = cls.getMethod("showBanner",Activity.class);
            method.invoke(cls.newInstance(),activity);
        }else {
            // On the fallback path the banner is a view rather than a dialog; the instance is kept
            // so destroyBanner can remove it.
            mBannerViewInstance = BannerView.getInstance(activity,onAdResultListener);
        }
    }

    public static void destroyBanner() throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Log.e("hz","destroyBanner");
        if(isClassExist) {
            Class<?> cls = Class.forName(mediaClassName);
            // AdMethod.destroyBanner takes no arguments, so it is looked up with no parameter
            // types and invoked on a new instance.
            Method method = cls.getMethod("destroyBanner");
            method.invoke(cls.newInstance());
        }else{
            if (mBannerViewInstance != null) {
                mBannerViewInstance.destroy();
                mBannerViewInstance = null;
                // Close is reported as 0 only when a banner existed; a second call finds the field
                // null and reports nothing.
                mOnAdResultListener.onResult(0, "关闭广告");
            }
        }
    }

    public static void showInterstitial(Activity activity,OnAdResultListener onAdResultListener) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Log.e("hz","showInterstitial");
        mOnAdResultListener = onAdResultListener;
        if(isClassExist) {
            Class<?> cls = Class.forName(mediaClassName);
            Method method = cls.getMethod("showInterstitial",Activity.class);
            method.invoke(cls.newInstance(),activity);
        }else {
            showAdDialog(activity,mAdType[2]);
        }
    }

    public static void showSplashAd(Activity activity,OnAdResultListener onAdResultListener) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Log.e("hz","showSplashAd");
        mOnAdResultListener = onAdResultListener;
        if(isClassExist) {
            Class<?> cls = Class.forName(mediaClassName);
            Method method = cls.getMethod("showSplashAd",Activity.class);
            method.invoke(cls.newInstance(),activity);
        }else {
            showAdDialog(activity,mAdType[3]);
        }
    }

    public interface OnAdResultListener{
        void onResult(int resultCode, String message);
    }

    /**
     * Instance method, called through reflection on a newly created AdInterface; it needs no
     * instance state because the listener is static. For example, a granted reward arrives as 1001
     * and is passed on unchanged.
     */
    public void adResultCallback(int resultCode, String message){
        Log.e("hz","mOnAdResultListener.onResult " + resultCode);
        mOnAdResultListener.onResult(resultCode,message);
    }

    public static void showAdDialog(Activity activity, String dialogTitle) {
        // A request made while the dialog is open is dropped, but its show method has already
        // replaced mOnAdResultListener, so the open dialog's buttons now report to the newer
        // listener.
        if(alertDialog != null&&alertDialog.isShowing()){
            return;
        }
        AdInterface.dialogTitle = dialogTitle;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AdInterface.dialogTitle);
        final EditText input = new EditText(activity);
        input.setHint("输入返回码");
        // Numeric input lets the tester type a code such as 1001 to imitate a granted reward.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        builder.setPositiveButton("播放完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int resultCode = 0;
                try {
                    resultCode = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    // No code typed: reported as 0, the code a close sends.
                }
                // Sends the typed code; the message is the same whatever code is typed.
                mOnAdResultListener.onResult(resultCode,"广告播放完成");
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnAdResultListener.onResult(0,"关闭广告");
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
