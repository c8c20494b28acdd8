/*
 * Wraps the ad SDK for AdInterface, which reaches this class only by reflection and creates a new
 * instance for every call. Because of that, the ad objects and the banner window are held in
 * static fields: initAd creates and loads the reward video, interstitial and splash ads, and show
 * and destroy calls made later on other instances use those same objects. Results go back as
 * numeric codes through adResultCallback, which reflectively calls AdInterface.adResultCallback;
 * 1xxx codes come from reward video, 2xxx from splash, 3xxx from interstitial and 4xxx from
 * banner. initAd must run before any show call, since the show methods read fields it sets.
 */
package com.bravitor.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class AdMethod {

    public static Context context;

    public static ATRewardVideoAd mATRewardVideoAd;

    public static ATInterstitial mInterstitialAd;
    public static ATBannerView mBannerView;
    public static RelativeLayout bannerRelativeLayout;
    /**
     * Instance field, unlike the others, so it holds a value only inside the showBanner call that
     * sets it; that is why destroyBanner asks the layout's context for a window manager instead.
     */
    private WindowManager mWindowManager;
    public static ATSplashAd splashAd;
    /**
     * Looked up by name in adResultCallback each time a code is reported.
     */
    public static String mediaClassName = "com.bravitor.account.AdInterface";

    public void initAd(Activity activity){
        context = activity;

        // A key with no manifest entry gives null here, not an empty string, because
        // getStringMetaData returns an empty string only when the lookup throws.
        String TopOnAppID = AdMethod.getStringMetaData(context.getApplicationContext(),"TopOnAppID");
        String TopOnAppKey = AdMethod.getStringMetaData(context.getApplicationContext(),"TopOnAppKey");
        String TopOnAppRewardKey = AdMethod.getStringMetaData(context.getApplicationContext(),"TopOnAppRewardKey");
        String TopOnAppBannerKey = AdMethod.getStringMetaData(context.getApplicationContext(),"TopOnAppBannerKey");

        Log.e("hz","TopOnAppID = " + TopOnAppID + "  TopOnAppKey = " + TopOnAppKey + "  TopOnAppRewardKey = " + TopOnAppRewardKey + "  TopOnAppBannerKey = " + TopOnAppBannerKey);
        // The SDK is initialised before any ad object is built from the placement keys read above.
        ATSDK.init(activity, TopOnAppID, TopOnAppKey);
        ATSDK.setNetworkLogDebug(true);

        // Created and loaded once; showRewardVideo shows only when this load, or a later reload,
        // has finished.
        mATRewardVideoAd = new ATRewardVideoAd(activity, TopOnAppRewardKey);
        mATRewardVideoAd.load();
        mATRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.e("hz","onRewardedVideoAdPlayStart " + entity);
                // Reloading as soon as playback starts prepares the next video, so a later
                // showRewardVideo can find one ready.
                mATRewardVideoAd.load();
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.e("hz","onRewardedVideoAdPlayEnd " + entity);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError error,ATAdInfo entity) {
                Log.e("hz","onRewardedVideoAdPlayFailed:" + error.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.e("hz","onRewardedVideoAdClosed " + entity);
                try {
                    // Close (1003) is sent whether or not a reward (1001) was granted, so 1003
                    // alone does not mean the video was watched.
                    adResultCallback(1003,"1003 RewardedVideoAdClosed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.e("hz","onRewardedVideoAdPlayClicked " + entity);
            }

            @Override
            public void onReward(ATAdInfo entity) {
                Log.e("hz","onReward  下发奖励 " + entity);
                try {
                    adResultCallback(1001,"1001 下发奖励");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                Log.e("hz","onRewardedVideoAdFailed:" + error.getFullErrorInfo());
                try {
                    // Load failures reach the game as 1004, while play failures above are only
                    // logged.
                    adResultCallback(1004,"1004 onRewardedVideoAdFailed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.e("hz","mATRewardVideoAd.isAdReady:" + mATRewardVideoAd.isAdReady());
            }
        });


        // Read with the activity rather than the application context; both resolve to the same
        // package, so the same meta-data is read.
        String TopOnAppInterstitialKey = AdMethod.getStringMetaData(activity,"TopOnAppInterstitialKey");
        Log.e("hz","TopOnAppInterstitialKey:" + TopOnAppInterstitialKey);

        mInterstitialAd = new ATInterstitial(activity, TopOnAppInterstitialKey);

        mInterstitialAd.load();

        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Log.e("hz","onInterstitialAdLoaded");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.e("hz","onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Log.e("hz","onInterstitialAdClicked: " + entity);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Log.e("hz","onInterstitialAdShow: " + entity);
                // Reloading on show lets the next showInterstitial find an ad ready.
                mInterstitialAd.load();
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                Log.e("hz","onInterstitialAdClose: " + entity);
                try {
                    // Only show (3002) and close (3003) reach the game; load and video errors are
                    // logged only.
                    adResultCallback(3003,"3003 InterstitialAdClose");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                Log.e("hz","onInterstitialAdVideoStart: " + entity);
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                Log.e("hz","onInterstitialAdVideoEnd: " + entity);
            }

            @Override
            public void onInterstitialAdVideoError(AdError errorCode) {
                Log.e("hz","onInterstitialAdVideoError: " + errorCode);
            }
        });

        // The splash ad is loaded here and reloaded on each show in onAdShow; dismissal is logged
        // but sends no code.
        splashAd = new ATSplashAd(activity, AdMethod.getStringMetaData(activity,"TopOnAppSplashKey"));
        splashAd.load();
        splashAd.setAdListener(new ATSplashAdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("hz","onSplashAdLoaded");
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.e("hz","onSplashNoAdError:" + adError.getFullErrorInfo());
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.e("hz","onSplashAdShow: " + entity);
                splashAd.load();
            }

            @Override
            public void onAdDismiss(ATAdInfo entity) {
                Log.e("hz","onSplashAdDismiss: " + entity);
            }
        });

    }

    private void jumpToMainActivity() throws ClassNotFoundException, SecurityException, IllegalArgumentException {
        String ACTION_PRIVACY_ACTIVITY = AdMethod.getConfigInfo(context,"ydConfig","ACTION_PRIVACY_ACTIVITY");
        if(TextUtils.isEmpty(ACTION_PRIVACY_ACTIVITY)) {
            Class<?> cls = Class.forName("com.youai.qile.activity.GameActivity");
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
        }else {
            Class<?> cls = Class.forName(ACTION_PRIVACY_ACTIVITY);
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
        }
    }

    /**
     * Creates a new AdInterface each time and invokes its adResultCallback(int, String).
     * Reflection errors are thrown to the caller, and each caller in this class catches and prints
     * them, so a failed report does not interrupt the ad flow.
     */
    public void adResultCallback(int resultCode,String message) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> cls = Class.forName(mediaClassName);
        Object instance = cls.newInstance();
        Method method = cls.getMethod("adResultCallback",int.class,String.class);
        method.invoke(instance,resultCode,message);
    }

    public void showRewardVideo(Activity activity) {
        Log.e("hz","mATRewardVideoAd.isAdReady() = " + mATRewardVideoAd.isAdReady());

        // When no ad is ready the call returns without showing anything, and the game receives no
        // code for this request.
        if(mATRewardVideoAd.isAdReady()) {
            mATRewardVideoAd.show(activity);
            try {
                // 1002 is sent right after show is called, before the SDK reports that playback
                // has started.
                adResultCallback(1002,"1002 showRewardVideo");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showBanner(Activity activity) {
        // Removing any previous banner first keeps a single banner window on screen.
        destroyBanner();
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        // The window sits at the bottom centre and spans the width; FLAG_NOT_FOCUSABLE keeps key
        // input going to the activity underneath.
        mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // A new container each time, stored statically so destroyBanner on another instance can
        // find and remove it.
        bannerRelativeLayout = new RelativeLayout(activity);

        mBannerView = new ATBannerView(activity);

//展示位置的唯一标识 ID
        mBannerView.setPlacementId(AdMethod.getStringMetaData(activity.getApplicationContext(),"TopOnAppBannerKey"));

//set Banner 宽度
        final float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // screenWidth holds the screen width in pixels, and the banner height is width / 6.4. For
        // example, 1080 px wide gives 1080 / 6.4 = 168.75, which is cast down to 168 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)screenWidth, (int) (screenWidth / 6.4f));
        mBannerView.setLayoutParams(layoutParams);

        bannerRelativeLayout.addView(mBannerView);
        // Each call adds a new RelativeLayout window; destroyBanner above removed the last one.
        mWindowManager.addView(bannerRelativeLayout, mWindowParams);

        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                Log.e("hz","onBannerLoaded");
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e("hz","onBannerFailed:" + adError.getFullErrorInfo());
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                Log.e("hz","onBannerClicked: " + entity);
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                Log.e("hz","onBannerShow: " + entity);
                try {
                    // 4001 means the SDK actually showed a banner, while 4002 below is sent as
                    // soon as loading is requested; a failed load therefore gives 4002 with no
                    // 4001.
                    adResultCallback(4001,"4001 BannerShow");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                Log.e("hz","onBannerClose: " + entity);
                try {
                    adResultCallback(4003,"4003 BannerClose");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Detaching on close leaves a later destroyBanner only the window to remove.
                if (mBannerView != null && mBannerView.getParent() != null) {
                    ((ViewGroup)mBannerView.getParent()).removeView(mBannerView);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.e("hz","onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
            }
        });

        // Loading is requested only after the view is in the window and the listener is set.
        mBannerView.loadAd();
        Log.e("hz","showBanner");
        try {
            // Sent whether or not the load later succeeds.
            adResultCallback(4002,"4002 showBanner");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyBanner() {
        Log.e("hz","destroyBanner");
        // The banner view is removed from its container, and the RelativeLayout window added in
        // showBanner from the window manager.
        if (mBannerView != null && mBannerView.getParent() != null) {
            Log.e("hz","destroyBanner:destroied");
            ((ViewGroup)mBannerView.getParent()).removeView(mBannerView);
        }
        // The null and parent checks cover the first call, before any banner exists, and a layout
        // whose window was already removed.
        if (bannerRelativeLayout != null && bannerRelativeLayout.getParent() != null) {
            ((WindowManager) bannerRelativeLayout.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(bannerRelativeLayout);
        }
    }

    public void showInterstitial(Activity activity) {
        Log.e("hz","mInterstitialAd.isAdReady():" + mInterstitialAd.isAdReady());
        // As with reward video, nothing is shown and no code is sent when no ad is ready.
        if(mInterstitialAd.isAdReady()) {
            mInterstitialAd.show(activity);
            Log.e("hz","showInterstitial");
            try {
                adResultCallback(3002,"3002 showInterstitial");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showSplashAd(Activity activity) {
        // 2002 is the only code the splash path sends to the game.
        if (splashAd.isAdReady()) {
            splashAd.show(activity);
            Log.e("hz","showSplashAd");
            try {
                adResultCallback(2002,"2002 showSplashAd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getIntMetaData(Context context, String key) {
        try {
            PackageManager localPackageManager = context.getPackageManager();
            ApplicationInfo appInfo = localPackageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            int result = appInfo.metaData.getInt(key);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads a string from the application's manifest meta-data. A key with no entry yields null
     * from Bundle.getString; an empty string comes back only when the lookup throws, for example
     * when the application has no meta-data and appInfo.metaData is null.
     */
    public static String getStringMetaData(Context context, String key) {
        try {
            PackageManager localPackageManager = context.getPackageManager();
            ApplicationInfo appInfo = localPackageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            String result = appInfo.metaData.getString(key);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Loads the named asset file as a properties file and returns the key's value. It returns null
     * when the file lacks the key and an empty string when the file cannot be opened or read;
     * try-with-resources closes the stream either way.
     */
    public static String getConfigInfo(Context context, String configName, String key) {
        String info = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(configName)) {
            properties.load(in);
            info = properties.getProperty(key);
        }catch (IOException e){
            e.printStackTrace();
            Log.e("hz","读取不到配置文件");
        }
        return info;
    }
}
