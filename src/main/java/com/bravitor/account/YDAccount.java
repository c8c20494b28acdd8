/*
 * Keeps the SDK's entry points behind one shared instance, and keeps the game's activity, app id,
 * open key and callback in static fields. init must run first: it stores these values, gets the
 * package manager and name, and builds a main-looper handler. On that handler, message 1 reports
 * init success and message 2 starts YdPay channel init. Login, pay and real-name calls go to
 * LoginSDKActivity and YdPay, and their results reach the game through YDCallBack, as JSON or
 * pass-through strings. Permission results come back through onRequestPermissionsResult, where
 * isGetPre stops the udid setup and channel init from being run twice on that path.
 */
package com.bravitor.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.u8.control.PrivacyDialog;
import com.u8.control.WebviewActivity;
import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.activity.MediaInterface;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.listener.OnYdPayListener;
import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.net.YdPayHttpUsage;
import com.bravitor.account.ui.BoxDialog;
import com.bravitor.account.util.AppUtils;
import com.bravitor.account.util.MiitHelper;
import com.bravitor.account.util.MutilChannelPackageUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YDAccount {

    private static YDAccount instance;
    public static YDCallBack mYDCallBack;
    public static Activity ydActivity;
    public static String ydAppId;
    public static String ydOpenKey;
    /**
     * Meta-data key that getChannelInfo looks up in the application manifest.
     */
    public static String CHANNELID ="yd_channelId";
    /**
     * Set to true once a permission path has called setUdid and queued channel init.
     * initSDKWithoutRequestPermissions neither reads nor sets it.
     */
    public  static  boolean isGetPre =false;
    /**
     * Stays null until init runs, so initSDK, initSDKWithoutRequestPermissions and
     * onRequestPermissionsResult need init to have been called first.
     */
    public Handler handler;
    public PackageManager packageManager;
    public String packageName;
    /**
     * Filled by a successful login and later sent with role data by submitExtraData. It is null
     * before any login succeeds.
     */
    public String curYdUserId;
    //获取接口实例
    public static YDAccount getInstance() {
        if (instance == null) {
            instance = new YDAccount();
        }
        return instance;
    }


    /**
     * grantResults is never read, so a denied request counts the same as a granted one. For
     * example, code 204 with isGetPre false sets the flag, sets the udid, queues message 2 for 500
     * ms later and reports init success. The loop then sees WRITE_EXTERNAL_STORAGE, but the flag
     * is already true, so it does nothing more.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("hz", "permissions requestCode = " + requestCode);
        //权限返回
        if (requestCode == 204 || requestCode == 205) {
            if(!isGetPre){
                isGetPre = true;
                YdPay.getInstance().setUdid();
                handler.sendEmptyMessageDelayed(2,500);
            }
            if(mYDCallBack!=null){
                mYDCallBack.onInitResult("init success");
                Log.e("hz", "init success");
            }
        }
        // Covers request codes other than 204 and 205. Asking for storage under any code still
        // sets up the udid and channel init, but only once.
        for(int i =0 ;i<permissions.length;i++){
            Log.e("hz", permissions[i]);
            if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&!isGetPre){
                isGetPre = true;
                Log.e("hz", "permissions :"+isGetPre);
                YdPay.getInstance().setUdid();
                handler.sendEmptyMessageDelayed(2,500);
            }
        }
        // Code 1001 only reports init success and does not touch the udid or the channel.
        if(requestCode==1001){
            if(mYDCallBack!=null){
                mYDCallBack.onInitResult("init success");
                Log.e("hz", "init success");
            }
        }
    }
    //退出接口
    public void exit() {
        // Does nothing until init has set ydActivity.
        if (ydActivity != null) {
            exitDialog();
        }
    }

    /**
     * The manifest meta-data comes first, then the package channel, then "yd". For example, empty
     * meta-data and a package channel of "abc" returns "abc". If both are empty the result is
     * "yd".
     */
    public String getChannelInfo() {
        //获取认领配置的渠道信息
        String sdkChannelId = AppUtils.getStringMetaData(YDApplication.ydApplication,CHANNELID);
        Log.e("hz", "getStringMetaData: " +sdkChannelId );
        //渠道信息未配置时，使用包内渠道号，仍为空则默认 yd
        if(TextUtils.isEmpty(sdkChannelId)){
            sdkChannelId =  PackageUtils.getCHANNELID(YDApplication.ydApplication);
            Log.e("hz", "getCHANNELID: " +sdkChannelId );
            if(TextUtils.isEmpty(sdkChannelId)){
                sdkChannelId = "yd";
                Log.e("hz", "sdkChannelId.isEmpty: " +sdkChannelId );
            }
        }
        Log.e("hz", "cp getChannelInfo: " +sdkChannelId );
        return sdkChannelId;
    }

    /**
     * The role string is saved under "role_info" before it is sent with curYdUserId.
     */
    public void submitExtraData(String userInfo) {
        Log.e("hz", "submit userInfo success :"+userInfo);
        PreferenceUtils.setPrefString("role_info",userInfo);
        YdPay.getInstance().createRole(curYdUserId,userInfo);
    }

    public void init(Activity activity, String appId, String openKey, YDCallBack callBack) {
        // mYDCallBack is assigned before the handler exists, because message 1 calls it with no
        // null check.
        mYDCallBack = callBack;
        this.ydActivity = activity;
        this.ydAppId = appId;
        this.ydOpenKey = openKey;
        packageManager = ydActivity.getPackageManager();
        packageName = ydActivity.getPackageName();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mYDCallBack.onInitResult("init success");
                        Log.e("hz", "init success WithoutRequestPermissions");
                        break;
                    case 2:
                        YdPay.getInstance().initChannel(ydActivity,ydAppId,ydOpenKey);
                        Log.e("hz", "YdPay.getInstance().initChannel");
                        break;
                }
            }
        };

        // Marking agreement before init means the is_agree gate in login passes on later calls.
        PreferenceUtils.setPrefBoolean("is_agree", true);
        initSDKWithoutRequestPermissions();
        // Every account switch reported by LoginSDKActivity is passed on to the game as
        // onSwitchAccount.
        LoginSDKActivity.registerSwitchUserCallback(new YDAccountSwitchCallback() {
            @Override
            public void callback(YDAccountModel model) {
                mYDCallBack.onSwitchAccount();
            }
        });
    }

    private void showPrivacyDialog(final Activity activity) {
        final PrivacyDialog privacyDialog = new PrivacyDialog(activity);
        privacyDialog.setOnClickListener(new PrivacyDialog.OnClickListener() {
            @Override
            public void onAgree(boolean isCheck) {
                // An unchecked box shows a toast and leaves the dialog open. Nothing else happens
                // until the user agrees again.
                if (!isCheck) {
                    Toast.makeText(activity, "请勾选用户协议和隐私协议", Toast.LENGTH_LONG).show();
                    return;
                }
                privacyDialog.dismiss();
                // Agreeing runs the same steps as the end of init: device-id and channel setup,
                // the switch callback, and the is_agree flag.
                initSDKWithoutRequestPermissions();
                LoginSDKActivity.registerSwitchUserCallback(new YDAccountSwitchCallback() {
                    @Override
                    public void callback(YDAccountModel model) {
                        mYDCallBack.onSwitchAccount();
                    }
                });
                PreferenceUtils.setPrefBoolean("is_agree", true);
            }

            @Override
            public void onPrivacy() {
                Intent i = new Intent(activity, WebviewActivity.class);
                // The URL from the channel config is used when it is set. Otherwise AppConfig's
                // default privacy URL is used. The protocol handler below does the same with
                // AGREE_URL.
                String url = MutilChannelPackageUtils.getConfigInfo(activity, "ydUrlConfig", "YINSI_URL");
                if (TextUtils.isEmpty(url)) {
                    i.putExtra("url", AppConfig.userYinsiUrl);
                } else {
                    i.putExtra("url", url);
                }
                activity.startActivityForResult(i, 2);
            }

            @Override
            public void onProtocol() {
                Intent i = new Intent(activity, WebviewActivity.class);
                String url = MutilChannelPackageUtils.getConfigInfo(activity, "ydUrlConfig", "AGREE_URL");
                if (TextUtils.isEmpty(url)) {
                    i.putExtra("url", AppConfig.userAgreementUrl);
                } else {
                    i.putExtra("url", url);
                }
                activity.startActivityForResult(i, 2);
            }

            @Override
            public void onRefuse() {
                // Refusing ends both the activity and the whole process.
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onBackPressed() {
                Log.e("hz", "onBackPressed");
            }
        });

    }

    /**
     * Permission-driven init. The path depends on whether storage is granted and on the
     * "is_device_active" preference. Results for the 204 and 205 requests arrive through
     * onRequestPermissionsResult.
     */
    public void initSDK() {


        if (PackageManager.PERMISSION_DENIED == packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName)) {

            //文件读写权限
            PreferenceUtils.initPreferenceUtils(ydActivity);
            // When the device is already marked active, the storage request is skipped. Init then
            // finishes at once, even though storage is still denied.
            boolean isActive = PreferenceUtils.getPrefBoolean("is_device_active", false);
            if (!isActive) {
                ActivityCompat.requestPermissions(ydActivity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 204);
                Log.e("hz", "request READ_PHONE_STATE");
            } else {
                //获取udid
                YdPay.getInstance().setUdid();
                handler.sendEmptyMessageDelayed(2, 500);
                mYDCallBack.onInitResult("init success");
                Log.e("hz", "init success");
            }
        } else {
            // Storage is already granted, so the udid is set now, and the 205 result does not set it
            // again. Only phone state may still need asking, with code 205.
            isGetPre = true;
            YdPay.getInstance().setUdid();
            handler.sendEmptyMessageDelayed(2, 500);
            //初始化权限
            if (PackageManager.PERMISSION_DENIED == packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName)) {
                Log.e("hz", "request READ_PHONE_STATE");
                ActivityCompat.requestPermissions(ydActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 205);
            } else {
                Log.e("hz", "init success");
                mYDCallBack.onInitResult("init success");
            }
        }
    }

    public void initSDKWithoutRequestPermissions() {
        Log.e("hz", "MiitHelper");
        // A non-empty oaid is saved under "oaid" and passed to MediaInterface. An exception there
        // is caught, so the saved value stays.
        MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(@NonNull String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    Log.e("hz", "oaid: " + oaid);
                    PreferenceUtils.setPrefString("oaid",oaid);
                    try {
                        MediaInterface.onSetOaid(oaid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        miitHelper.getDeviceIds(YDApplication.ydApplication);
        YdPay.getInstance().setUdid();
        // Message 1 is queued with no delay, so onInitResult reaches the game before message 2
        // starts channel init 500 ms later.
        handler.sendEmptyMessageDelayed(2, 500);
        handler.sendEmptyMessage(1);
    }

    //登录
    public void login(final Activity activity) {
        // Returns with no callback at all, so the game gets no login result in this case or while
        // YdPay.isDownloading is set.
        if (!PreferenceUtils.getPrefBoolean("is_agree", false)) {
            //第一次登陆需要登录同意撩协议。
            return;
        }
        if(YdPay.isDownloading){
            return;
        }
        LoginSDKActivity.login(activity, ydAppId, ydOpenKey, new YDAccountCallback() {
            @Override
            public void onResult(String data) {
                //实名认证信息
                mYDCallBack.onAuthenticationInfo(data);
            }

            @Override
            public void onSuccess(int type, YDAccountModel model) {
                // If any put throws, the later keys are skipped and curYdUserId keeps its old
                // value. The partly filled JSON is still sent.
                JSONObject userInfo = new JSONObject();
                try {
                    userInfo.put("uid", model.uid);
                    userInfo.put("key", model.accountName);
                    userInfo.put("birthday", model.birthday);
                    userInfo.put("authState", model.authState);
                    userInfo.put("openId", model.openId);
                    // Reads the package channel directly, not through getChannelInfo, so the
                    // manifest meta-data and the "yd" fallback are not used here.
                    userInfo.put("channelId", PackageUtils.getCHANNELID(activity));
                    userInfo.put("token", model.getToken());
                    userInfo.put("sign", model.sign);
                    userInfo.put("ts", model.ts);
                    curYdUserId = model.uid;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("hz", "accountInfo uid :" + model.uid);
                mYDCallBack.onLoginResult(userInfo.toString());
            }

            @Override
            public void onCancel() {
                JSONObject userInfo = new JSONObject();
                try {
                    // Cancel and error also go through onLoginResult. The game tells them apart
                    // from success by a "code" key where a success would have "uid"; a cancel
                    // always has code 100.
                    userInfo.put("code", 100);
                    userInfo.put("msg", "cancel login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mYDCallBack.onLoginResult(userInfo.toString());
            }

            @Override
            public void onError(int type, int code, String message) {
                JSONObject userInfo = new JSONObject();
                try {
                    userInfo.put("code", code);
                    userInfo.put("msg", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mYDCallBack.onLoginResult(userInfo.toString());
            }
        });
    }

    //注销
    public void logout(Activity context) {
        LoginSDKActivity.logout(context);
        // onLogout is called right after LoginSDKActivity.logout returns, without waiting for any
        // result from it.
        mYDCallBack.onLogout();
    }

    public void exitDialog() {
        // Sets the package name in ResUtils before BoxDialog is built from ydActivity.
        ResUtils.setPkgName(ydActivity, packageName);
        final BoxDialog myDialog = new BoxDialog(ydActivity);
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wl);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setTitle("提 示");
        myDialog.setMessage(" 确认退出游戏吗？");
        myDialog.setYesOnclickListener("确认", new BoxDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                // The logout event is sent first. A background thread then waits 500 ms before
                // finishing the activity and killing the process. Any exception in that thread is
                // caught and dropped.
                YdPayHttpUsage.onEventLogout();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            ydActivity.finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            myDialog.dismiss();
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                }).start();
            }
        });
        myDialog.setNoOnclickListener("取消", new BoxDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    public void pay(final Context context,
                    String orderId,
                    String goodsId,
                    final String goodsName,
                    String goodsDesc,
                    final int price,
                    String gameRoleId,
                    String gameRoleName) {
        // payCode is not passed on. The game only gets orderInfo through onPayResult.
        YdPay.getInstance().pay(context, orderId, goodsId, goodsName, goodsDesc,
                price, gameRoleId, gameRoleName, new OnYdPayListener() {
                    @Override
                    public void onPayResult(int payCode, String orderInfo) {
                        mYDCallBack.onPayResult(orderInfo);
                    }
                });

    }

    public void pay(final Context context,
                    String orderId,
                    String goodsId,
                    final String goodsName,
                    String goodsDesc,
                    final int price,
                    String gameRoleId,
                    String gameRoleName,
                    String serverId) {
        // Same as the overload above, with serverId also passed to YdPay.
        YdPay.getInstance().pay(context, orderId, goodsId, goodsName, goodsDesc,
                price, gameRoleId, gameRoleName, serverId, new OnYdPayListener() {
                    @Override
                    public void onPayResult(int payCode, String orderInfo) {
                        mYDCallBack.onPayResult(orderInfo);
                    }
                });
    }

    //实名认证接口
    public void goRealName(Activity activity) {
        // Runs against ydActivity, not the activity argument. Only onResult reaches the game;
        // success, cancel and error produce no callback.
        LoginSDKActivity.realNameAuthentication(ydActivity, new YDAccountCallback() {
            @Override
            public void onResult(String data) {
                //实名认证信息
                mYDCallBack.onAuthenticationInfo(data);
            }

            @Override
            public void onSuccess(int type, YDAccountModel model) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int type, int code, String message) {

            }
        });
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to LoginSDKActivity, including the request code 2 used by the
        // privacy and protocol web pages.
        LoginSDKActivity.gameActivityResult(requestCode, resultCode, data);
    }

    public void onPause(Activity activity) {
        LoginSDKActivity.pause(activity);
    }

    public void onResume(Activity activity) {
        LoginSDKActivity.resume(activity);
    }

    /**
     * onDestroy through initTouTiaoData have no effect, except that initReYun writes the key to
     * the log.
     */
    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void initDataEye(Activity activity, String appid) {
    }

    public void initReYun(Activity activity, String appKey) {
        Log.e("hz", "reYunAppKey: " + appKey);
    }

    public void initTouTiaoData(Activity activity, int video_id) {
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private YDAccount() {
    }

}
