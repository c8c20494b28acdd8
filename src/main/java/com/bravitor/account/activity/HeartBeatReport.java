/*
 * Runs the anti-addiction heartbeat for users under 18 when the stored antiAddictionSwitch is 1.
 * toGetTimeInterval sends a first report, takes the interval from content.antiHeartTime and starts
 * a CountDownTimer through resetTimer. When the countdown runs out, it posts to handler, which
 * sends the next report through HeartBeatListener, and then restarts itself, so reports repeat at
 * each interval. All state is static and shared: timer, code, age, the countdown and both dialogs.
 * A non-200 reply stops the countdown and shows a blocking dialog. Its button opens real-name
 * verification for codes 463 and 465, and otherwise logs out and back in through switchAccount.
 */
package com.bravitor.account.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bravitor.account.YDAccount;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.net.HttpResponseHandler;
import com.bravitor.account.net.YdPayHttpUsage;
import com.bravitor.account.ui.InfoDialog;
import com.bravitor.account.ui.TipsDialog;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import org.json.JSONObject;

/**
 * @className：HeartBeatReport
 * @function 心跳包上报及防沉迷提示
 **/
public class HeartBeatReport {
    /**
     * 心跳包上报间隔
     * 默认 心跳包上报间隔
     */
    public static long timer = 2000;   //防沉迷开启且未实名默认间隔

    /**
     * Holds at most one live countdown: resetTimer and noticeDialog cancel the old one before
     * replacing or stopping it.
     */
    public static CountDownTimer countDownTimer = null; // 防沉迷倒计时器
    public static InfoDialog myDialog = null;
    public static TipsDialog myTipsDialog = null;

    /**
     * Holds the last statusCode from either heartbeat reply. The confirm button reads it when
     * tapped, so a later reply can change which action that button takes.
     */
    public static int code = 0;

    /**
     * Set only when the user confirms a 463 or 465 dialog, before real-name verification opens.
     */
    public static boolean TIMEOUT_FLAG = false; //防沉迷超时间成年换账号超时判断

    /**
     * 定位年龄
     */
    public static int age = 18;

    /**
     * 事件
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            try {
                // The interval goes out in seconds, e.g. a timer of 20000 ms is reported as 20.
                // The reply goes to HeartBeatListener, which only updates timer. Rescheduling is
                // left to the countdown.
                YdPayHttpUsage.heartBeatReport(YdPay.APPID, timer / 1000, HeartBeatListener);
            } catch (Exception e) {
                Log.e("hz", "heartBeatReport printStackTrace");
                e.printStackTrace();
            }
        }
    };


    /**
     * @desc 获取心跳间隔并开启防沉迷计时
     */
    public static void toGetTimeInterval() {
        try {
            // The first report always sends 2, whatever timer currently holds.
            YdPayHttpUsage.heartBeatReport(YdPay.APPID, 2L, new HttpResponseHandler(Looper.getMainLooper()) {
                @Override
                public void onSuccess(String response) {
                    Log.e("hz", "HeartBeat response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        code = jsonObject.getInt("statusCode");
                        if (code == 200) {
                            JSONObject content = jsonObject.getJSONObject("content");
                            // antiHeartTime is read in seconds and stored in ms, e.g. 60 becomes
                            // 60000. The countdown is then started at once with that length.
                            timer = content.getInt("antiHeartTime") * 1000;
                            resetTimer();
                        } else {
                            // With a non-200 reply no countdown is started, and noticeDialog
                            // cancels any running one. Heartbeats stop until the user acts on the
                            // dialog.
                            String msg = jsonObject.getString("message");// 返回message里面是否有不在防沉迷时间的提示
                            noticeDialog(msg);
                        }
                    } catch (Exception e) {
                        Log.e("hz", "SDK failure, caused by " + (e != null ? e.getMessage() : ""));
                        // A parse error, and likewise a failed request, falls back to a 20-second
                        // interval (20000 ms). The countdown still starts, so heartbeats go on.
                        timer = 1000 * 20;
                        resetTimer();
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    Log.e("hz", "SDK onFailure errorCode:" + statusCode);
                    timer = 1000 * 20;
                    resetTimer();
                }

                @Override
                public void onStart() {

                }
            });
        } catch (Exception e) {
            Log.e("hz", "heartBeatReport printStackTrace11");
            e.printStackTrace();
        }
    }

    /**
     * Handles the repeat reports. Unlike the first request, an error here leaves timer unchanged
     * and restarts nothing, because the countdown has already restarted itself.
     */
    private static HttpResponseHandler HeartBeatListener = new HttpResponseHandler(Looper.getMainLooper()) {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String response) {
            Log.e("hz", "HeartBeat response:" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                code = jsonObject.getInt("statusCode");
                if (code == 200) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    // The new interval takes effect only at the next resetTimer call. The
                    // countdown already running keeps the length it was built with.
                    timer = content.getInt("antiHeartTime") * 1000;
                } else {
                    String msg = jsonObject.getString("message");// 返回message里面是否有不在防沉迷时间的提示
                    noticeDialog(msg);
                }
            } catch (Exception e) {
                Log.e("hz", "SDK failure, caused by " + (e != null ? e.getMessage() : ""));
            }
        }

        @Override
        public void onFailure(int errorCode) {
            Log.e("hz", "SDK onFailure errorCode:" + errorCode);
        }
    };

    /**
     * @desc 重开计时器
     */
    public static void resetTimer() {

        // Adults never get a countdown. age starts at 18, so nothing runs until other code lowers
        // it.
        if (age >= 18) {
            Log.e("hz", "big than 18");
            return;
        }

        // The stored antiAddictionSwitch must also be 1; a missing value reads as 0. Any previous
        // countdown is cancelled first, so only one runs at a time.
        if (PreferenceUtils.getPrefInt("antiAddictionSwitch", 0) == 1 && age < 18) {
            if (countDownTimer != null) countDownTimer.cancel();
            Log.e("hz", "countDownTimer.timer = " + timer);
            countDownTimer = new CountDownTimer(timer, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division splits the remaining ms into hours, minutes and seconds.
                    // For example, 3723000 ms gives 1 h, 2 min and 3 s, and the tick returns. All
                    // three reach zero only when less than 1000 ms remain, and then a report is
                    // sent. resetTimer then cancels this countdown and starts a fresh one.
                    long hours = millisUntilFinished / (60 * 60 * 1000);
                    long minutes = ((millisUntilFinished / 1000) - hours * 60 * 60) / 60;
                    long second = (millisUntilFinished / 1000) - hours * 60 * 60 - minutes * 60;
                    if (hours != 0 || minutes != 0 || second != 0) {
                        return;
                    }
                    handler.sendEmptyMessage(0);
                    resetTimer();
                }

                @Override
                public void onFinish() {
                    // Reached when no tick came under one second (the last one had exactly a second left).
                    handler.sendEmptyMessage(0);
                    resetTimer();
                }
            }.start();
        }
    }


    /**
     * @desc 弹窗提示
     */
    public static void noticeDialog(String msg) {
        // Showing the dialog stops the countdown, so no heartbeats are sent while it is open.
        if (countDownTimer != null) countDownTimer.cancel();
        // If the activity is already destroyed, no dialog appears, but the countdown stays
        // cancelled.
        if (YDAccount.ydActivity.isDestroyed()) return;

        // Any earlier dialog is dismissed first, so only one is ever shown.
        if (myDialog != null) {
            myDialog.dismiss();
            Log.e("hz", "noticeDialog dismiss");
        }

        myDialog = new InfoDialog(YDAccount.ydActivity);
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The transparent background means only the dialog's own layout shows.
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        myDialog.setMessage(msg);
        myDialog.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close the dialog, so the confirm button is its only way
        // out.
        myDialog.setCancelable(false);
        myDialog.setYesOnclickListener("确  认", new InfoDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                myDialog.dismiss();
                // code 为 463 或 465 时前往实名认证，否则切换账号
                if (code == 463 || code == 465) {
                    TIMEOUT_FLAG = true;   //超时状态未实名，登录切换账号按钮打开实名认证页面
                    YDAccount.getInstance().goRealName(null);
                } else {
                    switchAccount();
                }
            }
        });
        myDialog.setTipOnclickListener(new InfoDialog.onTipOnclickListener() {
            @Override
            public void onTipOnclick() {
                // The tip link opens a separate TipsDialog over this one, showing the
                // yd_realname_notice text.
                showTipDialog(YDAccount.ydActivity.getResources().getString(ResUtils.getString("yd_realname_notice")));
            }
        });
        myDialog.show();
    }

    public static void showTipDialog(String msg) {
        // Returns quietly when there is no live activity to attach the dialog to.
        if (YDAccount.ydActivity == null) return;
        if (YDAccount.ydActivity.isDestroyed()) return;

        if (myTipsDialog != null) {
            myTipsDialog.dismiss();
            Log.e("hz", "noticeDialog dismiss");
        }

        myTipsDialog = new TipsDialog(YDAccount.ydActivity);
        Window window = myTipsDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        myTipsDialog.setMessage(msg);
        myTipsDialog.setNoOnclickListener(new TipsDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myTipsDialog.dismiss();
            }
        });
        myTipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                myTipsDialog.dismiss();
            }
        });
        myTipsDialog.show();

    }


    /**
     * @desc 切换账号
     */
    public static void switchAccount() {

        try {

            // The saved account is read before it is cleared below, so the switch callback still
            // receives the old uid, password, phone and name. Missing keys become "" through
            // optString.
            JSONObject json = new JSONObject(PreferenceUtils.getPrefString("cur_account", "{}"));
            // The order is: log out, close the web view, clear the stored account and login flag,
            // notify the switch callback, reset the interval, then log in again.
            LoginSDKActivity.logout(YDAccount.ydActivity);  //退出

            Message msg = new Message();
            msg.what = AppConfig.CLOSE_WEB_VIEW;
            LoginSDKActivity.mainHandler.sendMessage(msg);

            PreferenceUtils.setPrefString("cur_account", "{}");

            PreferenceUtils.setPrefBoolean("login_status", false);

            YDAccountSwitchCallback callback = LoginSDKActivity.getSwitchUserCallback();
            if (callback != null) {
                YDAccountModel account = new YDAccountModel();
                if (json != null) {
                    account.setUid(json.optString("uid"));
                    account.setPassword(json.optString("passwd"));
                    account.setPhoneNumber(json.optString("tel"));
                    account.setAccountName(json.optString("userName"));
                }
                callback.callback(account);
            }

            // The interval goes back to its 2000 ms default before the new login.
            timer = 2000;
            LoginSDKActivity.isSwitchAccount = true;
            LoginSDKActivity.login(YDAccount.ydActivity, AccountUtils.getAPPID(), AccountUtils.getOpenKey(), LoginSDKActivity.getLoginCallback());  //重新登陆
        } catch (Exception e) {
            // If cur_account holds malformed JSON, parsing throws before logout, so the whole
            // sequence is skipped and only the trace is printed.
            e.printStackTrace();
        }

    }


}
