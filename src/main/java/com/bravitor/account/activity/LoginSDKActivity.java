/*
 * Hosts the account SDK's login screen and routes every server reply back to the game. The static
 * entry points login and realNameAuthentication store the host activity, the game callback and the
 * credentials in static fields, then start this activity. Its initView sends a device-activation
 * request and, on the login path, asks for the one-key login secret. Each reply comes back on
 * mainHandler as a JsonResult, and httpServerCallback dispatches it by message type: it saves
 * account data to preferences, swaps fragments in one content container, shows toasts, float views
 * and dialogs, and reports to the game callback. Much of the state is static and shared, including
 * the latest instance, the host activity, the callback, orientation and several flags. So an entry
 * point and initView must run before any handler message, bind call or fragment switch that reads
 * them.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.bravitor.account.YDAccount;
import com.bravitor.account.jsbridge.MarshallableString;
import com.bravitor.account.jsbridge.ServerCallback;
import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.net.JsonResult;
import com.bravitor.account.net.LoginServiceProxy;
import com.bravitor.account.net.MessageType;
import com.bravitor.account.net.SignUtils;
import com.bravitor.account.net.YdPayHttpUsage;
import com.bravitor.account.ui.AuthenticationNoticeFragment;
import com.bravitor.account.ui.BaseFragment;
import com.bravitor.account.ui.BindingFragment;
import com.bravitor.account.ui.CouponFragment;
import com.bravitor.account.ui.FloatView;
import com.bravitor.account.ui.LoginFragment;
import com.bravitor.account.ui.MoregameFragment;
import com.bravitor.account.ui.RealNameFragment;
import com.bravitor.account.ui.RetrieveFragment;
import com.bravitor.account.ui.ShareFloatView;
import com.bravitor.account.ui.UserCenterWebView;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.DimenUtils;
import com.bravitor.account.util.GlobalUtils;
import com.bravitor.account.util.MutilChannelPackageUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;
import com.bravitor.account.util.ScreenUtils;
import com.bravitor.account.util.ToastUtils;
import com.bravitor.account.util.UserInfoUtils;
import com.bravitor.account.util.security.MD5Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSDKActivity extends BaseActivity implements OnLoginFragmentListener {
    protected static final String TAG = "LoginSDKActivity";
    /**
     * Holds the host activity passed to an entry point, not this activity. It is the context for
     * the float views, dialogs, the user-center web view and the phone-number auth helper.
     */
    private static Activity mActivity;
    /**
     * Holds the application context of the host. It is used for preferences, resources and toasts;
     * logout falls back to its own argument while this is still null.
     */
    private static Context mContext;
    /**
     * Holds the game's callback, set by both entry points. It receives onSuccess/onError from
     * httpServerCallback, onResult for real-name and user-center events, and onCancel from
     * onDestroy.
     */
    private static YDAccountCallback mYDAccountCallback;
    /**
     * Is only stored and returned through registerSwitchUserCallback and getSwitchUserCallback in
     * this class.
     */
    private static YDAccountSwitchCallback mYDAccountSwitchCallback;
    /**
     * These cached fragments let startFragment build and wire each kind only once per activity
     * instance, then reuse it on later switches.
     */
    private LoginFragment mLoginFragment;
    private RetrieveFragment mRetrieveFragment;
    private BindingFragment mBindingFragment;
    private AuthenticationNoticeFragment mAuthenticationNoticeFragment;
    private MoregameFragment mMoregameFragment;
    /**
     * Is created in sdkInit, so getLoginToken and the handler's 101 message need a received secret
     * first.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    /**
     * Is set to true only in the environment-check branch of the token listener; nothing in this
     * class resets it.
     */
    public boolean checkEnvAvailable = false;
    /**
     * Becomes true once a login or registration reply has been handled. onDestroy reads it to
     * decide whether to report onCancel, then resets it.
     */
    private static boolean login_flag = false;
    /**
     * Is true only when started through realNameAuthentication. initView then skips the one-key
     * secret request, and initEvent opens the real-name page instead.
     */
    private static boolean authentication_flag = false;
    private ProgressDialog mProgressDialog;
    /**
     * These values are the callbackType passed to onSuccess/onError; httpServerCallback starts
     * from LOGIN and switches for register, retrieve and quick register replies.
     */
    public static final int CALLBACK_TYPE_LOGIN = 0;
    public static final int CALLBACK_TYPE_REGISTER = 1;
    public static final int CALLBACK_TYPE_RETRIEVE = 2;
    public static final int CALLBACK_TYPE_QUICK_REGISTER = 3;
    /**
     * Uses 0 for landscape and 1 for portrait, unlike getOrientation, which returns Configuration
     * values. The entry points set 0, but initView replaces it with the real screen orientation,
     * and every fragment factory receives it.
     */
    public static int orientation = 1;//默认是竖屏  0横屏，1竖屏

    /**
     * Is created or destroyed only by SHARE replies, depending on the invitation switch.
     */
    private static ShareFloatView mShareFloatViewInstance;
    /**
     * Tracks the fragment last placed through startFragment or a go*Fragment helper. onBackPressed
     * and exit branch on its type, and the service proxy is told about it on each switch.
     */
    private BaseFragment currentFragment;
    /**
     * Is recreated by toShowFloat after each login, and destroyed by the logout and close-ball
     * messages so no old view stays attached.
     */
    private static FloatView mFloatViewInstance;

    /**
     * Is bound to the main looper, so the service proxy, web view and float views can post from
     * any thread and the UI work below still runs on the main thread. Its branches read
     * loginActivity, mUserCenterWebView and mYDAccountCallback, so they need initView and an entry
     * point to have run.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AppConfig.CLOSE_WEB_VIEW) { //关闭用户中心
                mUserCenterWebView.removePoppedView();
            } else if (msg.what == AppConfig.OPEN_WEB_VIEW) { //打开用户中心
                // The page address travels in the message bundle under the key "url".
                String url = msg.getData().getString("url");
                mUserCenterWebView.show(url);
            }else if (msg.what == AppConfig.DESTROY_USER_CENTER_FLOAT_VIEW) {//退出登录，移除浮窗
                if (mFloatViewInstance != null) {
                    mFloatViewInstance.destroy();
                    mFloatViewInstance = null;
                }
                // Clearing login_status makes bindGameUserId return false and stops the next
                // login() call from reporting a logout.
                PreferenceUtils.setPrefBoolean("login_status", false);
            }else if(msg.what == AppConfig.JS_CALLBACK_CODE) {//回调js
                // The message object carries the ServerCallback, and the bundle carries the
                // function name and a parameter string. The string is wrapped in
                // MarshallableString before invoke.
                ServerCallback cb = (ServerCallback) msg.obj;
                Bundle data = msg.getData();
                String func = data.getString("callbackMethod");
                String params = data.getString("param");
                MarshallableString msString = new MarshallableString(params);
                cb.invoke(func, msString);
            }else if(msg.what == AppConfig.HTTP_SERVER_CALLBACK_CODE) {//网络请求结果
                // Every network reply takes this branch; see httpServerCallback for the per-type
                // handling.
                httpServerCallback(msg);
            }else if(msg.what == 8) {
                // 不处理
            }else if(msg.what == AppConfig.USERCENTER_NOTIFY){
                // The birthday string is passed to the game unchanged through onResult.
                String message = msg.getData().getString("birthday");

                mYDAccountCallback.onResult(message);
            }else if(msg.what == AppConfig.CLOSE_FLOAT_BALL) {//移除浮窗，避免内存泄漏
                if (mFloatViewInstance != null) {
                    mFloatViewInstance.destroy();
                    mFloatViewInstance = null;
                }
            }else if(msg.what == AppConfig.RESTART_LOGINFRAGMENT) {//回到登录页
                // startFragment swaps the passed instance for the cached login fragment when one
                // exists, so earlier login-page state is reused.
                loginActivity.startFragment(LoginFragment.newInstance(orientation));
            }else if(msg.what == 101) {//阿里云跳授权页面
                // Opens the phone-number auth page with a 5000 timeout; this works only after
                // sdkInit has created the helper.
                loginActivity.getLoginToken(5000);
            }else if(msg.what == 1001) {//跳转优惠券页面
                // Opens the coupon page when a stored coupon list is non-empty, and otherwise
                // closes the activity.
                loginActivity.isTogoCouponFragment();
            }
        }
    };

    /**
     * Points to the most recently created instance, set in initView. The static helpers and
     * handler branches act through it, so they need at least one instance to exist.
     */
    private static LoginSDKActivity loginActivity;

    /**
     * Is set by initView; bindGameUserId and reBindGameUserId do nothing until it is true.
     */
    private static boolean isInitSuccess = false;
    private static UserCenterWebView mUserCenterWebView;
    /**
     * Is handed mainHandler, and its replies reach httpServerCallback through that handler. It is
     * static, so the static bind helpers can use it once initView has run.
     */
    public static LoginServiceProxy mServiceProxy;

    /**
     * When true, a successful environment check opens the password login page even if no saved
     * credentials exist.
     */
    public static boolean isSwitchAccount = false;

    @Override
    public void initView() {
        Log.e("hz", "loginActivity.initView");
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Must run before setContentView, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Publishes this instance before any request is sent, because replies are handled through
        // the static field.
        loginActivity=this;

        getIntent().getExtras();
        // The value comes from the current configuration, so the 0 set by the entry points is
        // replaced: a portrait screen gives 1.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 0;
        } else {
            orientation = 1;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GlobalUtils.setScreenOrientation(this, orientation);
        setContentView(ResUtils.getLayout("yd_activity_login"));
        // orientation is always 0 or 1 here, so only the first two branches can run: landscape
        // passes two size factors, portrait passes one.
        if (orientation == 0) {
            GlobalUtils.setDisplayParams(this, 0.85, 0.65);
        } else if(orientation == 1) {
            GlobalUtils.setDisplayParams(this, 0.9);
        } else {
            GlobalUtils.setDisplayParams(this);
        }

        // Both singletons are built from the host activity and mainHandler, and they must exist
        // before the device-activation request below.
        mUserCenterWebView = UserCenterWebView.getInstance(mActivity, mainHandler);
        mUserCenterWebView.setmOrientation(orientation);
        mServiceProxy = LoginServiceProxy.getInstance(mActivity,mainHandler);
        //初始化设备参数
        isInitSuccess = true;

        // The activation payload has the form {"platform":2,"packageName":...,"sign":...}. Its
        // DEVICE_ACTIVE reply sets YdPay.isInitSucc.
        String sign=PackageUtils.getSign(loginActivity);
        String mPackageName=PackageUtils.getPackageName(loginActivity);
        try {
            JSONObject signObj = new JSONObject();
            signObj.put("platform", 2);
            signObj.put("packageName", mPackageName);
            signObj.put("sign", sign);
            mServiceProxy.deviceActive(signObj.toString(),loginActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the login path fetches the one-key secret; the real-name path shows its page from
        // initEvent instead.
        if (!authentication_flag){
            aliToken();
        }
        // Cancels a running heartbeat countdown and resets the interval field to 2000 while this
        // screen is open.
        if(HeartBeatReport.countDownTimer != null) { //关闭计时器
            HeartBeatReport.countDownTimer.cancel();
            Log.e("hz", "countDownTimer.cancel");
        }
        HeartBeatReport.timer = 2000l;
    }

    @Override
    public void initEvent() {
        // In real-name mode, passes 1 to the page when the heartbeat timeout flag is set and then
        // clears that flag; otherwise it passes 0.
        if (authentication_flag){
            if(HeartBeatReport.TIMEOUT_FLAG) {
                goRealNameFragment(1);
                HeartBeatReport.TIMEOUT_FLAG = false;
            }else {
                goRealNameFragment(0);
            }
        }
    }

    public static void login(Activity activity,String APPID,String OPENKEY,YDAccountCallback callback) {
        // Clears real-name mode, stores the app id, key and callback, and initialises preferences
        // and screen utilities before the activity starts. The logout report runs after
        // startActivity returns, which happens before the new activity is created.
        authentication_flag = false;
        ResUtils.setPkgName(activity,activity.getPackageName());
        Intent intent = new Intent(activity, LoginSDKActivity.class);
        // Names the activity by its fully qualified class in the host's package, so it resolves
        // inside the game's own app.
        intent.setComponent(new ComponentName(activity.getPackageName(), "com.bravitor.account.activity.LoginSDKActivity"));
        orientation = 0;
        intent.putExtra("orientation", orientation);

        AccountUtils.setAPPID(APPID);
        AccountUtils.setOpenKey(OPENKEY);

        LoginSDKActivity.mActivity = activity;
        LoginSDKActivity.mContext = activity.getApplicationContext();
        LoginSDKActivity.mYDAccountCallback = callback;
        PreferenceUtils.initPreferenceUtils(mContext);
        ScreenUtils.initScreenUtils(mContext);

        activity.startActivity(intent);

        // A login_status left true from an earlier session is reported as a logout before the new
        // login replies arrive.
        if (PreferenceUtils.getPrefBoolean("login_status", false)) {
            YdPayHttpUsage.onEventLogout();
        }
    }

    public static void realNameAuthentication(Activity activity,YDAccountCallback callback) {
        // Turns on real-name mode and starts the same activity. The app id, key and resource
        // package stay as an earlier login() set them.
        authentication_flag = true;
        Intent intent = new Intent(activity, LoginSDKActivity.class);
        intent.setComponent(new ComponentName(activity.getPackageName(), "com.bravitor.account.activity.LoginSDKActivity"));
        orientation = 0;
        intent.putExtra("orientation", orientation);
        LoginSDKActivity.mActivity = activity;
        mContext = activity.getApplicationContext();
        LoginSDKActivity.mYDAccountCallback = callback;
        PreferenceUtils.initPreferenceUtils(mContext);
        ScreenUtils.initScreenUtils(mContext);
        activity.startActivity(intent);
    }

    /**
     * 返回当前屏幕是横向还是竖向
     * 横向值为2
     * 竖向值为1
     */
    public static int getOrientation(){
        // Returns the Configuration constant (2 or 1) of the live instance, not the 0/1
        // orientation field, and needs loginActivity to be set.
        Configuration mConfiguration = loginActivity.getResources().getConfiguration(); //获取设置的配置信息
        return mConfiguration.orientation; //获取屏幕方向
    }

    /**
     * Has an empty body; results for this activity arrive through onActivityResult.
     */
    public static void gameActivityResult(int requestCode, int resultCode, Intent data){}

    /**
     * 游戏暂停时数据上报
     * */
    public static void pause(Activity activity) {
        // Any exception from the media report is logged and swallowed, so the game's pause path
        // goes on.
        try{
            MediaInterface.mediaPause(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 游戏恢复时数据上报和计时器开启
     * */
    public static void resume(Activity activity) {
        try{
            // The heartbeat interval is refreshed before the media resume report, and both are
            // guarded by one try, so a failure in the first skips the second.
            HeartBeatReport.toGetTimeInterval();
            MediaInterface.mediaResume(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 注销
     */
    public static void logout(Activity activity) {
        // Initialises preferences from whichever context is available, so logout also works in a
        // process where login() never ran.
        if (mContext == null) {
            PreferenceUtils.initPreferenceUtils(activity.getApplicationContext());
        } else {
            PreferenceUtils.initPreferenceUtils(mContext);
        }

        // Turns off auto-login for the saved account. With no saved account the default "{}" gives
        // an empty uid, so the key written is "auto_logined_".
        String info = PreferenceUtils.getPrefString("cur_account", "{}");
        try {
        JSONObject obj = new JSONObject(info);
        String y_uid = obj.optString("uid");
        PreferenceUtils.setPrefBoolean("auto_logined_" + y_uid, false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        YdPayHttpUsage.onEventLogout();
        HeartBeatReport.timer = 2000l;

        // The float view is removed through the handler so the view work runs on the main thread.
        mainHandler.sendEmptyMessage(AppConfig.DESTROY_USER_CENTER_FLOAT_VIEW);
    }

    /**
     * 绑定角色
     * @return 返回一个直接给接入者的boolean
     * @param gameUserId gameUserId
     */
    public static boolean bindGameUserId(String gameUserId) {
        // Returns false when not initialised, not logged in, without a saved account, or on a JSON
        // error. True only means the request was sent; a failed reply stores the payload in
        // bind_game_info for reBindGameUserId.
        if(!isInitSuccess){
            return false;
        }
        boolean loginStatus=PreferenceUtils.getPrefBoolean("login_status",false);
        if(!loginStatus){
            return false;
        }
        String curAccount = PreferenceUtils.getPrefString("cur_account", "");
        if(curAccount.equals("")){
            return false;
        }
        try {
        JSONObject accountObj = new JSONObject(curAccount);
        String userName = accountObj.optString("userName");
        String uid = accountObj.optString("uid");

        // The payload has the form {"userName":...,"uid":...,"gameUid":gameUserId}, with the names
        // taken from the saved current account.
        JSONObject cObj = new JSONObject();
            cObj.put("userName", userName);
            cObj.put("uid", uid);
            cObj.put("gameUid", gameUserId);
            mServiceProxy.bindGameUserId(cObj.toString());
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * 重新绑定未成功绑定的角色信息
     */
    public static void reBindGameUserId() {
        // Resends the payload saved by a failed bind reply; a successful reply clears
        // bind_game_info, so an empty value means nothing is pending.
        if(!isInitSuccess){
            return;
        }
        String info = PreferenceUtils.getPrefString("bind_game_info", "");
        if(info.equals("")){
            return;
        }
        mServiceProxy.bindGameUserId(info);
    }

    /**
     * 返回键处理
     */
    @Override
    public void onBackPressed() {
        // The login page ignores back, and the real-name and phone-binding pages stay open. The
        // coupon page closes the activity, and any other page returns to the login page.
        if(currentFragment instanceof LoginFragment) {
            return;
        }
        if(currentFragment instanceof RealNameFragment||currentFragment instanceof BindingFragment){
            // 实名认证和绑定手机页面不允许返回
        }else if(currentFragment instanceof CouponFragment){
            loginActivity.finish();
        }else {
            // Before the login page was first built (one-key login), startFragment builds it.
            startFragment(mLoginFragment != null ? mLoginFragment : LoginFragment.newInstance(orientation));
        }
    }

    //统一切换 fragment
    @Override
    public void startFragment(Fragment fragment) {
        // For the five cached kinds, the passed fragment only selects the type: a cached instance,
        // created and wired on first use, replaces it. Other types, such as coupon or real-name,
        // are committed as passed, and currentFragment keeps its old value.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();


        if(fragment instanceof LoginFragment) {
            if(mLoginFragment == null) {
                mLoginFragment = LoginFragment.newInstance(orientation);
                mLoginFragment.setOnLoginFragmentListener(this);
                mLoginFragment.setMainHandler(mainHandler);
            }
            fragment = mLoginFragment;
            currentFragment = mLoginFragment;
        } else if(fragment instanceof BindingFragment) {
            if(mBindingFragment == null) {
                mBindingFragment = BindingFragment.newInstance(orientation);
                mBindingFragment.setOnLoginFragmentListener(this);
                mBindingFragment.setMainHandler(mainHandler);
            }
            fragment = mBindingFragment;
            currentFragment = mBindingFragment;
        }else if(fragment instanceof MoregameFragment) {
            if(mMoregameFragment == null) {
                mMoregameFragment = MoregameFragment.newInstance(orientation);
                mMoregameFragment.setOnLoginFragmentListener(this);
                mMoregameFragment.setMainHandler(mainHandler);
            }
            fragment = mMoregameFragment;
            currentFragment = mMoregameFragment;
        } else if(fragment instanceof RetrieveFragment) {
            if(mRetrieveFragment == null) {
                mRetrieveFragment = RetrieveFragment.newInstance(orientation);
                mRetrieveFragment.setOnLoginFragmentListener(this);
                mRetrieveFragment.setMainHandler(mainHandler);
            }
            fragment = mRetrieveFragment;
            currentFragment = mRetrieveFragment;
        }else if(fragment instanceof AuthenticationNoticeFragment) {
            if(mAuthenticationNoticeFragment == null) {
                mAuthenticationNoticeFragment = AuthenticationNoticeFragment.newInstance("");
                mAuthenticationNoticeFragment.setOnLoginFragmentListener(this);
                mAuthenticationNoticeFragment.setMainHandler(mainHandler);
            }
            fragment = mAuthenticationNoticeFragment;
            currentFragment = mAuthenticationNoticeFragment;
        }

        // The proxy is told the current page before the commit, so replies that need it can reach
        // it.
        mServiceProxy.setCurFragment(currentFragment);

        // commitAllowingStateLoss avoids an exception when the switch happens after the state was
        // saved, for example from a reply that arrives while the activity is in the background;
        // such a switch may be lost on restore.
        ft.replace(ResUtils.getId( "yd_activity_login_content"), fragment).commitAllowingStateLoss();
    }

    /**
     * 是否需要显示手机号码绑定界面（只显示一次）
     */
    private static boolean needBindingPhoneFragment() {
        // Returns true only on the first call per install, because the stored flag defaults to
        // true and is set to false as soon as it has been read as true.
        Boolean isShowBindPhone = PreferenceUtils.getPrefBoolean("is_show_bindphone",true);
        if(isShowBindPhone){
            PreferenceUtils.setPrefBoolean("is_show_bindphone",false);
        }
        return isShowBindPhone;
    }

    public static void goBindFragment() {
        // Builds a new binding fragment each time instead of the cached mBindingFragment. It is
        // static so the reply handler can call it, and it needs loginActivity.
        FragmentTransaction ft = loginActivity.getSupportFragmentManager().beginTransaction();

        BindingFragment fragment = BindingFragment.newInstance(orientation);
        fragment.setOnLoginFragmentListener(loginActivity);
        fragment.setMainHandler(mainHandler);

        loginActivity.currentFragment=fragment;

        mServiceProxy.setCurFragment(loginActivity.currentFragment);
        ft.replace(ResUtils.getId( "yd_activity_login_content"), fragment).commitAllowingStateLoss();
    }

    /**
     * The raw login reply JSON is passed to the notice page as its argument.
     */
    public static void goAuthenticationNoticeFragment(String realnameInfo) {
        FragmentTransaction ft = loginActivity.getSupportFragmentManager().beginTransaction();

        AuthenticationNoticeFragment fragment = AuthenticationNoticeFragment.newInstance(realnameInfo);
        fragment.setOnLoginFragmentListener(loginActivity);
        fragment.setMainHandler(mainHandler);

        loginActivity.currentFragment=fragment;

        mServiceProxy.setCurFragment(loginActivity.currentFragment);
        ft.replace(ResUtils.getId( "yd_activity_login_content"), fragment).commitAllowingStateLoss();
    }

    /**
     * The argument is the JSON array string of coupons, as stored under cur_coupon_list.
     */
    public static void goCouponFragment(String couponList){
        FragmentTransaction ft = loginActivity.getSupportFragmentManager().beginTransaction();

        CouponFragment fragment = CouponFragment.newInstance(couponList);
        fragment.setOnLoginFragmentListener(loginActivity);
        fragment.setMainHandler(mainHandler);

        loginActivity.currentFragment=fragment;

        mServiceProxy.setCurFragment(loginActivity.currentFragment);
        ft.replace(ResUtils.getId( "yd_activity_login_content"), fragment).commitAllowingStateLoss();
    }

    /**
     * count is 1 after a heartbeat timeout and 0 otherwise, as chosen in initEvent.
     */
    public static void goRealNameFragment(int count) {
        FragmentTransaction ft = loginActivity.getSupportFragmentManager().beginTransaction();
        RealNameFragment fragment = RealNameFragment.newInstance(count);

        fragment.setOnLoginFragmentListener(loginActivity);
        fragment.setMainHandler(mainHandler);

        loginActivity.currentFragment=fragment;

        mServiceProxy.setCurFragment(loginActivity.currentFragment);
        ft.replace(ResUtils.getId( "yd_activity_login_content"), fragment).commitAllowingStateLoss();
    }

    /**
     * 关闭SDK活动界面，或回到登录页
     */
    @Override
    public void exit(boolean easeOut) {
        // On the login page the activity always closes. Elsewhere easeOut closes it, and false
        // returns to the login page through the handler.
        if(currentFragment instanceof LoginFragment) {
            finish();
            return;
        }
        if(easeOut) {
            finish();
        } else {
            mainHandler.sendEmptyMessage(AppConfig.RESTART_LOGINFRAGMENT);
        }
    }

    /**
     * 将Activity结果转发给登录页
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the cached login fragment. If none exists, one is created so the call has
        // a receiver; that new fragment is not placed on screen here.
        super.onActivityResult(requestCode, resultCode, data);
        if(mLoginFragment == null) {
            mLoginFragment = LoginFragment.newInstance(orientation);
        }
        mLoginFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示悬浮按钮
     */
    public void toShowFloat() {

        // Destroys any previous float view first, so only one exists after repeated logins. It
        // then requests the share and announcement data handled in the SHARE and ANNOUNCEMENT
        // branches.
        if (mFloatViewInstance != null) {
            mFloatViewInstance.destroy();
            mFloatViewInstance = null;
        }
        mFloatViewInstance = FloatView.getInstance(mContext, mActivity, mainHandler);

        mServiceProxy.toShare();
        mServiceProxy.getAnnouncement();
    }

    public static void createAlertDialog(String Title, String message){
        // Shows the message as HTML in a web view inside a dialog owned by the host activity; the
        // close button cancels the dialog.
        AlertDialog.Builder mdialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View view = factory.inflate(ResUtils.getLayout("yd_announcement"), null);
        final AlertDialog mDialog = mdialogBuilder.create();
        Button mbtn_close = (Button) view.findViewById(ResUtils.getId("yd_announcement_close"));

        mbtn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        WebView webView = (WebView) view.findViewById(ResUtils.getId("yd_announcement_page"));
        webView.setVerticalScrollBarEnabled(true);
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // throwing.
        String html = "" + message;
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // The window is set up after show(), because showing installs the dialog's default
        // content, which setContentView then replaces. The height is fixed at 500 dp converted to
        // pixels.
        mDialog.show();
        Window window  = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height= DimenUtils.dp2px(mActivity, 500);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Merges the reply into the per-uid record kept in the account_password preference and makes
     * it the cur_account. It then sets login_status and writes the whole map to a file. The two
     * halves differ only in where the password comes from: the request when one exists, otherwise
     * the reply.
     */
    private static void saveUserInfoInLogin(JsonResult jsonResult){
        try {
            JSONObject requestData = jsonResult.getRequestData();
            JSONObject result = new JSONObject((String) jsonResult.getData());

            String userName = result.optString("userName");
            String y_tel = result.optString("tel");
            String y_token = result.optString("token");
            String y_uid = result.optString("uid");
            String caller = jsonResult.getCaller();
            if(requestData != null) {
                // The map is keyed by uid, so each account keeps one record, whatever name it
                // logged in with.
                String apJson = PreferenceUtils.getPrefString("account_password", "{}");
                JSONObject apObj = new JSONObject(apJson);
                JSONObject nObj = apObj.optJSONObject(y_uid);

                String passwd = requestData.optString("passwd");

                long currentTimeMillis = System.currentTimeMillis();
                // A new record gets every field. isQR is 1 only when the caller is "quickRegist",
                // and the caller name is kept too.
                if(nObj == null) {
                    nObj = new JSONObject();
                    nObj.put("passwd", passwd);
                    nObj.put("tel", y_tel);
                    nObj.put("token", y_token);
                    nObj.put("userName", userName);
                    nObj.put("uid", y_uid);
                    nObj.put("loginTime", currentTimeMillis);
                    if(caller != null && caller.equals("quickRegist")) {
                        nObj.put("isQR", 1);
                    } else {
                        nObj.put("isQR", 0);
                    }
                    nObj.put("caller", caller);
                    apObj.put(y_uid, nObj);

                    PreferenceUtils.setPrefString("cur_account", nObj.toString());
                    PreferenceUtils.setPrefJsonNoWriteOver("account_password", y_uid, nObj);
                } else {
                    // Registration, quick registration and retrieval always overwrite the stored
                    // password. A login overwrites it only when the new value differs from the
                    // stored one and the stored one is not its MD5: stored md5("abc") with typed
                    // "abc" keeps the hash.
                    if(caller != null && (caller.equals("quickRegist") || caller.equals("register") || caller.equals("retrieve"))) {
                        nObj.put("passwd", passwd);
                    } else if(caller != null && caller.equals("login")) {
                        String recordpasswd = nObj.optString("passwd");
                        if (!passwd.equals(recordpasswd) && !recordpasswd.equals(MD5Utils.md5(passwd))) {
                            nObj.put("passwd", passwd);
                        }
                    }
                    // These fields and the login time are refreshed each time; isQR and caller
                    // keep their values from the first save.
                    nObj.put("userName", userName);
                    nObj.put("tel", y_tel);
                    nObj.put("token", y_token);
                    nObj.put("loginTime", currentTimeMillis);

                    apObj.put(y_uid, nObj);

                    PreferenceUtils.setPrefString("cur_account", nObj.toString());
                    PreferenceUtils.setPrefJsonNoWriteOver("account_password", y_uid, nObj);

                }

                // Set only after the record is written, so bindGameUserId finds a saved account
                // whenever this flag is true.
                PreferenceUtils.setPrefBoolean("login_status", true);
            } else {
                String apJson = PreferenceUtils.getPrefString("account_password", "{}");
                JSONObject apObj = new JSONObject(apJson);
                JSONObject nObj = apObj.optJSONObject(y_uid);

                // Without a password in the reply, the MD5 of the user name's last six characters
                // is stored: "player123456" gives md5("123456").
                String passwd = result.optString("passwd");
                if(TextUtils.isEmpty(passwd)) {
                    passwd = MD5Utils.md5(userName.substring(userName.length() - 6));
                }
                long currentTimeMillis = System.currentTimeMillis();
                if(nObj == null) {
                    nObj = new JSONObject();
                    nObj.put("passwd", passwd);
                    nObj.put("tel", y_tel);
                    nObj.put("token", y_token);
                    nObj.put("userName", userName);
                    nObj.put("uid", y_uid);
                    nObj.put("loginTime", currentTimeMillis);
                    if(caller != null && caller.equals("quickRegist")) {
                        nObj.put("isQR", 1);
                    } else {
                        nObj.put("isQR", 0);
                    }
                    nObj.put("caller", caller);
                    apObj.put(y_uid, nObj);

                    PreferenceUtils.setPrefString("cur_account", nObj.toString());
                    PreferenceUtils.setPrefJsonNoWriteOver("account_password", y_uid, nObj);
                } else {
                    if(caller != null && (caller.equals("quickRegist") || caller.equals("register") || caller.equals("retrieve"))) {
                        nObj.put("passwd", passwd);
                    } else if(caller != null && caller.equals("login")) {
                        String recordpasswd = nObj.optString("passwd");
                        if (!passwd.equals(recordpasswd) && !recordpasswd.equals(MD5Utils.md5(passwd))) {
                            nObj.put("passwd", passwd);
                        }
                    }
                    nObj.put("userName", userName);
                    nObj.put("tel", y_tel);
                    nObj.put("token", y_token);
                    nObj.put("loginTime", currentTimeMillis);

                    apObj.put(y_uid, nObj);

                    PreferenceUtils.setPrefString("cur_account", nObj.toString());
                    PreferenceUtils.setPrefJsonNoWriteOver("account_password", y_uid, nObj);

                }

                PreferenceUtils.setPrefBoolean("login_status", true);
            }

            // The map is read back after the writes, so the file receives the merged content,
            // including this account.
            String apJson = PreferenceUtils.getPrefString("account_password", "{}");
            UserInfoUtils.writeTxtToFile(apJson, UserInfoUtils.getUserInfoPath(mActivity), "y_uid");
        }catch (JSONException e){
            // A JSON error is only logged, and preference writes that already ran stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Returns the server message only for a failed result with a non-empty message, and the
     * default otherwise. A failure with message "" gives defMsg, and any success also gives
     * defMsg.
     */
    private static String parseErrorMsg(JsonResult jsonResult, String defMsg) {
        if(!jsonResult.isSuccess()) {
            String message = jsonResult.getMessage();
            if(message != null && !message.equals("")) {
                return message;
            } else {
                return defMsg;
            }
        } else {
            return defMsg;
        }
    }

    private static void httpServerCallback(Message msg){
        // Starts as LOGIN; only the register, retrieve and quick-register branches change it
        // before the final report.
        int callbackType = CALLBACK_TYPE_LOGIN;
        Object result = msg.obj;
        // Other message objects are ignored. Bind, real-name, verification, coupon, secret,
        // phone-registration, activation, share and announcement replies return early. Login,
        // register, retrieve, quick-register and any other types fall through to the final report
        // to the game.
        if(result instanceof JsonResult) {
            JsonResult jsonResult = (JsonResult)result;
            int type = jsonResult.getType();
            String caller = jsonResult.getCaller();
            String callResultData = (String)jsonResult.getData();
            try {
                if (type == MessageType.LOGIN) {//登录
                    // The reply is handled as a login only when it succeeds with a non-empty body;
                    // otherwise the failure branch below shows a toast, and the final report sends
                    // onError.
                    if(jsonResult.isSuccess() && callResultData != null && !callResultData.equals("")) {
                        // Saving comes before the float view and the page switches, so everything
                        // after sees the new cur_account and login_status.
                        saveUserInfoInLogin(jsonResult);
                        loginActivity.toShowFloat();
                        JSONObject loginInfo = new JSONObject(callResultData);
                        Log.e("hz", "loginInfo received");
                        String tel = loginInfo.optString("tel");
                        String userName = loginInfo.optString("userName");
                        String userCoupons = "";
                        // The coupon list and address are kept in preferences;
                        // isTogoCouponFragment reads the list later, after real-name verification.
                        if(loginInfo.has("userCoupons"))
                        {
                            userCoupons = loginInfo.getString("userCoupons");
                            PreferenceUtils.setPrefString("cur_coupon_list",userCoupons);
                        }
                        if(loginInfo.has("couponUrl"))
                        {
                            PreferenceUtils.setPrefString("cur_coupon_url",loginInfo.getString("couponUrl"));
                        }
                        // Age, authState and the two switches are stored for later checks
                        // elsewhere; identityBoxSwitch is used only for the page choice below.
                        HeartBeatReport.age = loginInfo.optInt("age");
                        int authState = loginInfo.optInt("authState");//authState
                        boolean identitySwitch = loginInfo.optBoolean("identitySwitch");//是否开启认证开关
                        int antiAddictionSwitch = loginInfo.optInt("antiAddictionSwitch");//是否开启防沉迷
                        PreferenceUtils.setPrefBoolean("identitySwitch",identitySwitch);
                        PreferenceUtils.setPrefInt("authState",authState);
                        PreferenceUtils.setPrefInt("antiAddictionSwitch",antiAddictionSwitch);

                        int identityBoxSwitch = loginInfo.optInt("identityBoxSwitch");//是否强制认证

                        // Login, one-key and channel login each show a welcome toast built from
                        // two string resources around the user name.
                        if (caller.equals("login")) {
                            String welcome = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_welcome"));
                            String comeback = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_comeback"));
                            ToastUtils.showLong(mContext, welcome + userName + comeback);
                        }
                        else if (caller.equals("onekeylogin")){
                            String welcome = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_welcome"));
                            String comeback = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_comeback"));
                            ToastUtils.showLong(mContext, welcome + userName + comeback);
                            // For a one-key login with a non-zero loginType, the returned name and
                            // password are saved and sent again as a "telRegist" login. The return
                            // skips the page choice and the final report; the reply to that second
                            // login drives them.
                            int loginType = loginInfo.getInt("loginType");
                            if(loginType != 0){//注册
                                try {
                                    MediaInterface.mediaRegister();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                String password = loginInfo.optString("passwd");
                                UserInfoUtils.saveUserInfoBitmap(mActivity, userName, password);//用户名密码加入图片中
                                Log.e("hz","onekeylogin : "+ userName);
                                JSONObject accountObj = new JSONObject();

                                accountObj.put("userName", userName);
                                accountObj.put("passwd", password);
                                mServiceProxy.login(accountObj.toString(), "telRegist", mContext);
                                login_flag = true;
                                return;
                            }
                        }
                        else if (caller.equals("channellogin")){
                            String welcome = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_welcome"));
                            String comeback = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_comeback"));
                            ToastUtils.showLong(mContext, welcome + userName + comeback);
                            Log.e("hz", "channellogin info : " + userName);
                            int loginType = loginInfo.getInt("loginType");
                            if(loginType != 0){//注册
                                try {
                                    MediaInterface.mediaRegister();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // A new channel account gets its image saved with a fixed password
                                // string, then continues to the page choice below, unlike the
                                // one-key case.
                                String password ="PLACEHOLDER_PASSWORD";
                                UserInfoUtils.saveUserInfoBitmap(mActivity, userName, password);//用户名密码加入图片中
                                Log.e("hz","onekeylogin : "+ userName);
                            }
                        }
                        // Marks the session as logged in, so closing the activity after this point
                        // does not report onCancel.
                        login_flag = true;
                        // With the identity switch on and authState 0, the notice page opens
                        // whether identityBoxSwitch is 0 or 1. Any other box value, such as 2,
                        // falls to the coupon and phone-binding checks.
                        if(identitySwitch&&identityBoxSwitch ==1&&authState ==0){

                            //            跳转实名认证通知页面
                            goAuthenticationNoticeFragment(callResultData);
                        }else if(identitySwitch&&identityBoxSwitch ==0&&authState ==0){
                            //          跳转实名认证通知页面
                            goAuthenticationNoticeFragment(callResultData);
                        }else {
                            // A non-empty coupon array opens the coupon page when the preference
                            // allows it; "[]" closes the activity instead.
                            if(!TextUtils.isEmpty(userCoupons)&&PreferenceUtils.getPrefBoolean("canshow_coupon_list", true))
                            {
                                JSONArray jsa =  new JSONArray(userCoupons);
                                if(jsa!=null&&jsa.length()>0)
                                {
                                    goCouponFragment(userCoupons);
                                }else {
                                    loginActivity.finish();
                                }
                            }else {
                                // An account without a phone number sees the binding page once per
                                // install, because needBindingPhoneFragment flips its flag on the
                                // first true.
                                if((tel == null || tel.equals(""))&&needBindingPhoneFragment()){
                                    //手机号码绑定界面
                                    goBindFragment();
                                }else {
                                    loginActivity.finish();
                                }
                            }
                        }
                        // Each successful login retries a game-role binding that failed earlier.
                        reBindGameUserId();//绑定角色
                    } else {
                        // Only password logins show a failure toast. The auto_logining flag is
                        // cleared for every caller, and the final report then sends onError.
                        if(caller.equals("login")) {
                            String errorMsg = parseErrorMsg(jsonResult, mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_fail_to_login")));
                            ToastUtils.showLong(mContext, errorMsg);
                        }
                        PreferenceUtils.setPrefBoolean("auto_logining", false);
                    }
                } else if (type == MessageType.REGIST) {//注册
                    if (jsonResult.isSuccess()) {
                        // Logs in at once with the requested name and password as "register"; that
                        // login returns as its own LOGIN message.
                        JSONObject requestData =  jsonResult.getRequestData();
                        JSONObject obj = new JSONObject();

                        obj.put("userName", requestData.optString("userName"));
                        obj.put("passwd", requestData.optString("passwd"));
                        String success = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_success_in_registing"));
                        ToastUtils.showLong(mContext, success);
                        mServiceProxy.login(obj.toString(), "register", mContext);

                        String accountStr;
                        String passwdStr;
                        // The labelled account and recovery-code strings are drawn into the saved
                        // image only when the request's loginType is non-zero. A missing loginType
                        // throws after the login request was sent, which skips login_flag and the
                        // final report.
                        accountStr ="账号："+ requestData.getString("userName");
                        passwdStr ="恢复码："+ requestData.getString("passwd");
                        int loginType = requestData.getInt("loginType");
                        if(loginType != 0){//注册
                            try {
                                MediaInterface.mediaRegister();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            UserInfoUtils.saveUserInfoBitmap(mActivity,accountStr,passwdStr);//用户名密码加入图片中
                        }
                        login_flag = true;
                    } else {
                        String errorMsg = parseErrorMsg(jsonResult, mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_fail_to_regist")));
                        ToastUtils.showLong(mContext, errorMsg);
                    }
                    // Makes the final report use the register type for both success and failure.
                    callbackType = CALLBACK_TYPE_REGISTER;
                } else if (type == MessageType.RETRIEVE) {//找回密码
                    if (jsonResult.isSuccess()) {
                        JSONObject requestData =  jsonResult.getRequestData();
                        JSONObject obj = new JSONObject();

                        obj.put("userName", requestData.getString("tel"));
                        obj.put("passwd", requestData.getString("passwd"));
                        String success = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_success_in_retrieving"));
                        ToastUtils.showLong(mContext, success);
                        // Clearing cur_account drops the saved credentials. exit(false) then
                        // returns to the login page, or closes the activity if the login page is
                        // already showing.
                        PreferenceUtils.setPrefString("cur_account", "{}");
                        loginActivity.exit(false);
                    } else {
                        String errorMsg = parseErrorMsg(jsonResult, mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_fail_to_retrieve")));
                        ToastUtils.showLong(mContext, errorMsg);
                    }
                    callbackType = CALLBACK_TYPE_RETRIEVE;
                }else if(type == MessageType.QUICK_REGIST) {//快速注册
                    // The fragment that sent the request is passed in the bundle under "activity";
                    // a login page gets its quick-login control enabled again, whatever the
                    // outcome.
                    BaseFragment fragment = (BaseFragment)msg.getData().getSerializable("activity");
                    if(fragment instanceof LoginFragment) {
                        ((LoginFragment)fragment).enableQuickLogin();
                    }
                    Log.e("hz", "quick register result received");
                    if (jsonResult.isSuccess() && callResultData != null && !callResultData.equals("")) {
                        JSONObject registerInfo = new JSONObject(callResultData);
                        JSONObject obj = new JSONObject();

                        obj.put("userName", registerInfo.getString("userName"));
                        obj.put("passwd", registerInfo.getString("passwd"));
                        String success = mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_success_in_quick_registing"));
                        ToastUtils.showLong(mContext, success);

                        // Marks that a quick registration happened and logs in as "quickRegist",
                        // which saveUserInfoInLogin stores as isQR 1.
                        PreferenceUtils.setPrefBoolean("is_quick_register", true);
                        mServiceProxy.login(obj.toString(), "quickRegist", mContext);

                        String accountStr;
                        String passwdStr;
                        accountStr ="账号："+ registerInfo.getString("userName");
                        passwdStr ="恢复码："+ registerInfo.getString("passwd");
                        try {
                            MediaInterface.mediaRegister();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        UserInfoUtils.saveUserInfoBitmap(mActivity,accountStr,passwdStr);//用户名密码加入图片中
                        login_flag = true;
                    } else {
                        String errorMsg = parseErrorMsg(jsonResult, mContext.getResources().getString(ResUtils.getString("yd_login_sdk_activity_fail_to_quick_regist")));
                        ToastUtils.showLong(mContext, errorMsg);
                    }
                    callbackType = CALLBACK_TYPE_QUICK_REGISTER;
                }else if(type == MessageType.BIND_GAME_USERID) {//绑定角色
                    // Success clears the pending payload; failure stores the request for
                    // reBindGameUserId when it is present.
                    if(jsonResult.isSuccess()) {
                        PreferenceUtils.setPrefString("bind_game_info", "");
                    } else {
                        parseErrorMsg(jsonResult, "Bind GameuserId Fail!");
                        JSONObject requestData =  jsonResult.getRequestData();
                        if(requestData != null) {
                            PreferenceUtils.setPrefString("bind_game_info", requestData.toString());
                        }
                    }
                    return;
                }else if( type == MessageType.REALNAME ) {//实名认证结果
                    if ( jsonResult.isSuccess() ) {
                        Log.e("hz", "rsponseJson:" + callResultData);
                        BaseFragment fragment = (BaseFragment) msg.getData().getSerializable("activity");
                        // The raw reply goes to the game first. When it carries an age, the age
                        // and the result code are stored, and the next step runs only if the
                        // sending fragment is still attached.
                        mYDAccountCallback.onResult(callResultData);
                        if (callResultData != null && !callResultData.equals("")) {
                            JSONObject json = new JSONObject(callResultData);
                            if (json.has("age")) {
                                HeartBeatReport.age = json.getInt("age");
                                PreferenceUtils.setPrefInt("authState",json.getInt("result"));
                            }
                        }
                        if (fragment != null && fragment.getActivity() != null) {
                            loginActivity.isTogoCouponFragment();
                        }

                    } else {
                        ToastUtils.showLong(mContext, jsonResult.getMessage());
                    }
                    return;
                } else if (type == MessageType.VERIFICATION) {//获取验证码
                    // Any non-empty body is shown through its message field, whatever the success
                    // flag; an empty body shows a fixed error toast.
                    if (callResultData != null && !callResultData.equals("")) {
                        JSONObject json = new JSONObject(callResultData);
                        String message = json.getString("message");
                        ToastUtils.showLong(mContext, message);
                        Log.e("hz", "message:" + message);
                    }else {
                        ToastUtils.showLong(mContext, "获取验证码异常");
                    }
                    return;
                }else if(type == MessageType.COUPON) {//优惠券兑换成功
                    if (jsonResult.isSuccess()) {
                        Log.e("hz", "message:" + jsonResult.getMessage());
                        ToastUtils.showLong(mContext, jsonResult.getMessage());
                        //兑换成功后退出
                        BaseFragment fragment = (BaseFragment) msg.getData().getSerializable("activity");
                        // After a successful redemption, the activity holding the sending fragment
                        // closes.
                        if (fragment != null && fragment.getActivity() != null) {
                            fragment.getActivity().finish();
                        }
                    }
                    return;
                } else if (type == MessageType.ONEKEYTOKEN) {//一键登录密钥
                    // An empty body or empty secret falls back to the password login page.
                    // Otherwise the secret is stored and passed to sdkInit, which starts the
                    // environment check.
                    if (callResultData != null && !callResultData.equals("")) {
                        JSONObject tokenInfo = new JSONObject(callResultData);
                        String token =  tokenInfo.getString("secretKey");
                        if(TextUtils.isEmpty(token)) {
                            loginActivity.startFragment(LoginFragment.newInstance(orientation));
                        } else {
                            PreferenceUtils.setPrefString("onekeylogin_token", token);
                            loginActivity.sdkInit(token);
                            Log.e("hz", "secretKey received");
                        }
                    } else {
                        loginActivity.startFragment(LoginFragment.newInstance(orientation));
                    }
                    return;
                }
                else if (type==MessageType.TELRIGIST) {//手机号注册
                    // Saves the image for a new account (non-zero loginType), then logs in with
                    // the returned credentials as "telRegist"; the reply arrives as a LOGIN
                    // message.
                    if (jsonResult.isSuccess() && callResultData != null && !callResultData.equals("")) {
                        JSONObject registerInfo = new JSONObject(callResultData);
                        JSONObject obj = new JSONObject();

                        obj.put("userName", registerInfo.getString("userName"));
                        obj.put("passwd", registerInfo.getString("passwd"));

                        String accountStr;
                        String passwdStr;
                        accountStr ="账号："+ registerInfo.getString("userName");
                        passwdStr ="恢复码："+ registerInfo.getString("passwd");
                        int loginType = registerInfo.getInt("loginType");
                        if(loginType != 0){//注册
                            try{
                                MediaInterface.mediaRegister();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            UserInfoUtils.saveUserInfoBitmap(mActivity,accountStr,passwdStr);//用户名密码加入图片中
                        }
                        mServiceProxy.login(obj.toString(), "telRegist", mContext);

                        login_flag = true;
                    } else {
                        // No reply body (no connection, or an HTTP error): the request's own message.
                        String message = callResultData == null ? jsonResult.getMessage() : new JSONObject(callResultData).getString("message");
                        ToastUtils.showLong(mContext, message);
                    }
                    return;
                }else if(type == MessageType.DEVICE_ACTIVE) {//初始化
                    // Only records whether activation succeeded; the result code is logged either
                    // way.
                    if(jsonResult.isSuccess()) {
                        YdPay.isInitSucc = true;
                        Log.e("hz","DEVICE_ACTIVE:" + jsonResult.getCode());
                    } else {
                        YdPay.isInitSucc = false;
                        Log.e("hz","签名校验失败:" + jsonResult.getCode());
                    }
                    return;
                }else if( type == MessageType.SHARE ) {//用户分享
                    if ( jsonResult.isSuccess() ) {
                        // The invitation address is stored when present. A switch of 1 stores the
                        // whole reply for the share view and creates it; any other value destroys
                        // an existing one.
                        JSONObject json = new JSONObject(callResultData);
                        String invitationUrl = json.getString("invitationUrl");
                        int invitationSwitch = json.getInt("invitationSwitch");
                        if(!TextUtils.isEmpty(invitationUrl)){
                            PreferenceUtils.setPrefString("download_url",invitationUrl);
                        }
                        if(invitationSwitch==1) {//is open true or false
                            PreferenceUtils.setPrefString("backgroud_url", callResultData);
                            mShareFloatViewInstance = ShareFloatView.getInstance(mContext, mActivity);
                        }else {
                            if (mShareFloatViewInstance != null) {
                                mShareFloatViewInstance.destroy();
                                mShareFloatViewInstance = null;
                            }
                        }
                    }
                    return;
                } else if( type == MessageType.ANNOUNCEMENT ) {//公告信息
                    // A dialog opens only when the reply succeeds and its notice content is
                    // non-empty.
                    if ( jsonResult.isSuccess() && callResultData != null && !callResultData.isEmpty() ) {
                        JSONObject json = new JSONObject(callResultData);
                        String noticeTitle = json.getString("noticeTitle");
                        String noticeContent = json.getString("noticeContent");
                        Log.e("hz", "noticeContent:" + noticeContent );
                        if(!TextUtils.isEmpty(noticeContent)) {
                            createAlertDialog(noticeTitle, noticeContent);
                        }
                    } else {
                        Log.e("hz","callResultData:" + callResultData);
                    }
                    return;
                }

                // Fallthrough types end here. onSuccess is sent only for loginType 0, so a reply
                // with another loginType gets neither onSuccess nor onError.
                if ( jsonResult.isSuccess() && callResultData != null && !callResultData.equals("")) {
                    Log.e("hz", "callResultData received");
                    JSONObject json = new JSONObject(callResultData);
                    YDAccountModel ydAccountModel = new YDAccountModel();

                    String uid = json.optString("uid");
                    String userName = json.optString("userName");
                    String tel = json.optString("tel");
                    int authState = json.optInt("authState");
                    String birthday = json.optString("birthday");
                    int loginType = json.optInt("loginType");
                    ydAccountModel.setAccountName(userName);
                    ydAccountModel.setPhoneNumber(tel);
                    // openId is set only when the reply contains it; the other fields default to
                    // empty or 0 through opt*.
                    if (json.has("openId")){
                        ydAccountModel.setOpenId(json.optString("openId"));
                    }
                    ydAccountModel.setUid(uid);
                    ydAccountModel.setAuthState(authState);
                    ydAccountModel.setBirthday(birthday);
                    ydAccountModel.setToken(json.optString("token"));
                    ydAccountModel.setSign(json.optString("sign"));
                    ydAccountModel.setTs(json.optString("ts"));

                    if(loginType==0) {
                        mYDAccountCallback.onSuccess(callbackType, ydAccountModel);
                        try {
                            MediaInterface.onLogin();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }else {
                    // A failure or an empty body reaches the game with the result's code and
                    // message.
                    mYDAccountCallback.onError(callbackType,jsonResult.getCode(),jsonResult.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //直接进入优惠券兑换
    public void isTogoCouponFragment(){
        // Shows the coupon page only for a stored, non-empty array that the preference allows. Any
        // other case, a parse error included, closes the activity.
        try{
            String userCoupon = PreferenceUtils.getPrefString("cur_coupon_list","");
            if(!TextUtils.isEmpty(userCoupon)&&PreferenceUtils.getPrefBoolean("canshow_coupon_list", true))
            {
                JSONArray jsa =  new JSONArray(userCoupon);
                if(jsa!=null&&jsa.length()>0)
                {
                    goCouponFragment(userCoupon);
                }else {
                    loginActivity.finish();
                }
            }else {
                loginActivity.finish();
            }
        }catch (Exception e){
            loginActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        // Refreshes the heartbeat interval. If no login was handled, it reports onCancel; the flag
        // is then reset for the next session.
        super.onDestroy();
        HeartBeatReport.toGetTimeInterval();
        if (!login_flag) {
            mYDAccountCallback.onCancel();
        }
        login_flag = false;
    }

    public static YDAccountCallback getLoginCallback(){
        return mYDAccountCallback;
    }
    public static YDAccountSwitchCallback getSwitchUserCallback(){
        return mYDAccountSwitchCallback;
    }
    /**
     * Only stores the callback; getSwitchUserCallback returns it.
     */
    public static void registerSwitchUserCallback(YDAccountSwitchCallback callback){
        mYDAccountSwitchCallback = callback;
    }

    //一键登录
    private void Onekeylogin(String spToken) {
        // Builds a signed query from the channel, platform 2, app id, the auth token and ext. The
        // mapToString text is signed with the open key, URL-encoded and appended as "&sign=". If
        // building fails, an empty string is still sent.
        String signString = "";
        HashMap<String, Object> signParm = new HashMap<>();
        try {
            signParm.put("channelId", YdPay.getInstance().getChannelInfo());
            signParm.put("platform", 2);
            signParm.put("appID", AccountUtils.getAPPID());
            signParm.put("spToken", spToken);
            signParm.put("ext", PackageUtils.buildExt(mActivity));
            String sign = SignUtils.getSign16(PackageUtils.mapToString(signParm), AccountUtils.getOpenKey());
            sign = URLEncoder.encode(sign);
            signString = PackageUtils.mapToString(signParm) + "&sign=" + sign;
        }catch (Exception e){
            e.printStackTrace();
        }
        mServiceProxy.getOneKeyLogin(signString);
    }

    //获取一键登录密钥
    private void aliToken() {
        // Requests the one-key secret with the app id, upgradeType 1 and this package name, signed
        // the same way as Onekeylogin. The ONEKEYTOKEN reply calls sdkInit or falls back to the
        // password page.
        String signString = "";
        try {
            HashMap<String, Object> signParm = new HashMap<>();
            signParm.put("appID", AccountUtils.getAPPID());
            signParm.put("upgradeType", 1);
            signParm.put("verifyPack", PackageUtils.getPackageName(loginActivity));
            String sign = SignUtils.getSign16(PackageUtils.mapToString(signParm), AccountUtils.getOpenKey());
            sign = URLEncoder.encode(sign);
            signString = PackageUtils.mapToString(signParm) + "&sign=" + sign;
        }catch (Exception e){
            e.printStackTrace();
        }
        mServiceProxy.getOneKeyToken(signString);
    }

    /**
     * 初始化SDK
     * 更新授权页具体样式
     */
    public void sdkInit(String secretKey) {
        // One listener serves both the environment check and the token request. A good check opens
        // the auth page or the password page, a token starts the one-key login, and any failure
        // closes the auth page and shows the password page.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                Log.e("hz", "唤起授权页成功");
                // Either result hides the loading dialog that getLoginToken showed.
                hideLoadingDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // The page-shown code needs no action beyond hiding the dialog.
                    if ("600001".equals(tokenRet.getCode())) {
                        // 唤起授权页成功。
                    } else if ("600024".equals(tokenRet.getCode())) {
                        checkEnvAvailable = true;//检测环境成功
                        // After a good environment check, the auth page opens when the saved
                        // account has no name or password, or auto-login is off for its uid, and
                        // no account switch is in progress. Otherwise the password login page
                        // opens.
                        String info = PreferenceUtils.getPrefString("cur_account", "{}");
                        try {
                            JSONObject cur = new JSONObject(info);
                            String userName = cur.optString("userName");
                            String passwd = cur.optString("passwd");
                            String y_uid = cur.optString("uid");
                            // Defaults to true, so only a uid that logout marked false counts as
                            // auto-login off.
                            boolean isAuto = PreferenceUtils.getPrefBoolean("auto_logined_" + y_uid, true);
                            if ((userName == null || userName.equals("") ||
                                    passwd == null || passwd.equals("")||!isAuto) && !isSwitchAccount) {
                                    getLoginToken(5000);
                            } else {
                                if(mLoginFragment == null) {
                                    mLoginFragment = LoginFragment.newInstance(orientation);
                                    mLoginFragment.setOnLoginFragmentListener(loginActivity);
                                    mLoginFragment.setMainHandler(mainHandler);
                                }
                                startFragment(mLoginFragment);
                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The token code is checked separately from the chain above; the codes differ,
                    // so at most one branch acts on a result.
                    if ("600000".equals(tokenRet.getCode())) {
                        // 获取token成功
                        Log.e("hz", "获取token成功");
                        String token = tokenRet.getToken();
                        Onekeylogin(token);
                        // 关闭授权页
                        mPhoneNumberAuthHelper.quitLoginPage();
                        // The listener is detached after the token is used, so later helper events
                        // do not run this code again.
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                Log.e("hz", "获取token失败：" + ret);
                hideLoadingDialog();
                try {
                    // The parsed result is not used; the failure is only logged.
                    TokenRet.fromJson(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPhoneNumberAuthHelper.quitLoginPage();
                if(mLoginFragment == null) {
                    mLoginFragment = LoginFragment.newInstance(orientation);
                    mLoginFragment.setOnLoginFragmentListener(loginActivity);
                    mLoginFragment.setMainHandler(mainHandler);
                }
                startFragment(mLoginFragment);
            }
        };
        // The helper is created with the host activity, and the secret and environment check must
        // follow in this order before getLoginToken.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mActivity, mTokenResultListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        // sdk初始化
        mPhoneNumberAuthHelper.setAuthSDKInfo(secretKey);
        // 检测当前环境是否可以支持一键登录
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
        // 更新授权页控件
        mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(
                new AuthRegisterXmlConfig.Builder()
                        .setLayout(ResUtils.getLayout("yd_xieyi"), new AbstractPnsViewDelegate() {
                            @Override
                            public void onViewCreated(View view) {
                                // The custom layout's button opens a chat link through openQQ.
                                findViewById(ResUtils.getId("yd_onekey_qq")).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openQQ();
                                    }
                                });
                            }
                        }).build());
        //协议地址，未配置时使用默认地址
        String yinsiConfigInfo = MutilChannelPackageUtils.getConfigInfo(YDAccount.ydActivity,"ydUrlConfig","YINSI_URL");
        // An empty channel setting falls back to the built-in address; the same holds for the
        // agreement address below.
        if(TextUtils.isEmpty(yinsiConfigInfo)) {
            yinsiConfigInfo = AppConfig.userYinsiUrl;
        }
        String agreeConfigInfo = MutilChannelPackageUtils.getConfigInfo(YDAccount.ydActivity,"ydUrlConfig","AGREE_URL");
        if (TextUtils.isEmpty(agreeConfigInfo)) {
            agreeConfigInfo = AppConfig.userAgreementUrl;
        }
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavHidden(false)//导航栏是否隐藏
                .setNavReturnHidden(false)//关闭按钮(返回键)是否隐藏
                .setStatusBarHidden(false)//状态栏是否隐藏
                .setNavText(("")) // 导航栏标题
                .setLogBtnText("本机号码⼀键登录") // 登录按钮文本
                .setDialogWidth(350) // 对话框宽度
                .setDialogHeight(335) // 对话框高度
                .setSloganHidden(true) // 隐藏品牌名称文本
                .setNumberColor(Color.rgb(16, 97, 197)) // 设置手机号码文本颜色
                .setNumberSizeDp(30) // 设置手机号码文本大小
                .setNumFieldOffsetY(45) // 设置手机号码Y轴偏移量
                .setLogoHidden(true) // 隐藏品牌图标(Logo)
                .setSwitchAccText("更多登录方式") // 设置其他登录方式名称
                .setSwitchOffsetY(175) // 设置其他登录方式Y轴偏移量
                .setSwitchAccTextColor(Color.rgb(16, 97, 197)) // 设置其他登录方式文本颜色
                .setLogBtnTextColor(0xffffffff) // 设置登录按钮文本颜色
                .setLogBtnTextSizeDp(22) // 设置登录按钮文本大小
                .setLogBtnWidth(240) // 设置登录按钮宽度
                .setLogBtnHeight(60) // 设置登录按钮高度
                .setLogBtnOffsetY(100) // 设置登录按钮Y轴偏移量
                .setLogBtnBackgroundDrawable(mActivity.getResources().getDrawable(ResUtils.getDrawable("authsdk_privacy_btn"),null))
                //设置登录按钮背景drawable
                .setPrivacyBefore("勾选表示您已阅读并同意")
                .setPrivacyOffsetY_B(30)
                .setCheckBoxHeight(25)
                .setCheckBoxWidth(25)
                .setUncheckedImgDrawable(mActivity.getResources().getDrawable(ResUtils.getDrawable("authsdk_checkbox_uncheck_bg")))
                .setCheckedImgDrawable(mActivity.getResources().getDrawable(ResUtils.getDrawable("authsdk_checkbox_checked_bg")))
                .setAppPrivacyOne("<<用户协议>>",agreeConfigInfo)
                .setAppPrivacyTwo("<<隐私政策>>",yinsiConfigInfo)
                .create());
    }

    public void openQQ() {
        // Opens a chat deep link with ACTION_VIEW; when no installed app handles the scheme, the
        // toast replaces the crash.
        try {
            String qq="800000000";
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            loginActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showLong(loginActivity,"检查到您手机没有安装QQ，请安装后使用该功能");
        }
    }

    // get a token
    public void getLoginToken(int time) {
        // Needs sdkInit to have created the helper. The dialog shown here is closed by either
        // token callback.
        mPhoneNumberAuthHelper.getLoginToken(mActivity, time);
        showLoadingDialog("正在唤起授权页");
    }

    // show loading view
    public void showLoadingDialog(String message) {
        // The dialog is created once on the host activity and reused, with only its message
        // updated; it can be cancelled with back.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    // hide loading view
    public void hideLoadingDialog() {
        // Does nothing if no dialog was ever shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void initData() {}
}
