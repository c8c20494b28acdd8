/*
 * Wraps the account and ad SDK behind one lazily created instance that the activity and the game
 * call into. init stores the AppActivity in a static field and registers the callbacks, and later
 * calls pass that field to the SDK, so init has to run first. Results return to the game as JSON
 * strings through GameMessage.javaCallJs under the names LoginResp, PayResp and VideoResp.
 * Lifecycle methods forward straight to YDAccount.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.bravitor.account.AdInterface;
import com.bravitor.account.YDAccount;
import com.bravitor.account.YDCallBack;

import org.cocos2dx.javascript.gamemessage.GameMessage;
import org.cocos2dx.javascript.util.XLog;
import org.json.JSONException;
import org.json.JSONObject;

public class YDSDK {
    private static YDSDK mInstance;
    private static AppActivity activity;
    String appId = "YOUR_APP_ID";
    String openKey = "YOUR_OPEN_KEY";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static YDSDK getInstance() {
        if (mInstance == null) {
            mInstance = new YDSDK();
        }
        return mInstance;
    }

    /**
     * Last login payload sent as LoginResp, with channelId added; null until a login payload
     * parses.
     */
    String loginResult;
    /**
     * Status kept between reward-video callbacks; reset to 1004 each time a video is shown.
     */
    private int onVideoCode;

    private void initAd() {
        try {
            // Failures while setting up ads are printed and swallowed, so init still completes.
            AdInterface.initAd(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVideoResult(int code) {
        final int resultCode = code;
        // Sends {"code": n} to the game as VideoResp 300 ms later, on the Looper of the calling
        // thread; new Handler() without arguments needs that thread to have a Looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    JSONObject resData = new JSONObject();
                    resData.put("code", resultCode);
                    GameMessage.javaCallJs("VideoResp", resData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, 300);

    }


    public void exit() {
        YDAccount.getInstance().exit();
    }

    public void goRealName() {
        YDAccount.getInstance().goRealName(activity);
    }

    public void hideBanner() {
        try {
            AdInterface.destroyBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(AppActivity activity) {
        YDSDK.activity = activity;
        // Registers the callbacks that report login, payment and verification results back to the
        // game.
        YDAccount.getInstance().init(activity, appId, openKey, new YDCallBack() {

            @Override
            public void onLoginResult(String data) {
                try {
                    // Text that is not a JSON object throws here and leads to an empty LoginResp
                    // below; loginResult then keeps its earlier value.
                    JSONObject loginData = new JSONObject(data);

                    XLog.e("onLoginResult 登录成功 " + loginData);

                    String channelInfo = YDAccount.getInstance().getChannelInfo();

                    XLog.e("onLoginResult 登录成功 getChannelInfo " + channelInfo);


                    // loginResult keeps the payload with channelId, for the resend after real-name
                    // verification.
                    loginData.put("channelId", channelInfo);


                    loginResult = loginData.toString();
                    GameMessage.javaCallJs("LoginResp", loginData.toString());

                } catch (JSONException e) {
                    XLog.e("onLoginResult 登录解析失败");
                    e.printStackTrace();


                    GameMessage.javaCallJs("LoginResp", "");

                }


            }

            @Override
            public void onLogout() {
                XLog.e("onLogout 登出");
            }

            @Override
            public void onInitResult(String message) {
                XLog.e("初始化成功: " + message);
            }

            @Override
            public void onPayResult(String data) {
                XLog.e("支付结果: " + data);

                try {
                    // The reply is built without reading data, so every pay callback sends
                    // {"isSucceed":"1"} to the game.
                    JSONObject data1 = new JSONObject();
                    data1.put("isSucceed", "1");
                    GameMessage.javaCallJs("PayResp", data1.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onSwitchAccount() {
                XLog.e("onSwitchAccount 游戏切换");
            }

            @Override
            public void onAuthenticationInfo(String data) {
                XLog.e("实名认证后再登录: " + loginResult);


                try {
                    JSONObject authInfo = new JSONObject(data);

                    // Both birthday and idCipher are required; if either is missing, the
                    // JSONException skips the resend of LoginResp.
                    String birthday = authInfo.getString("birthday");
                    String idCipher = authInfo.getString("idCipher");
                    XLog.e("实名认证信息 birthday: " + birthday);
                    XLog.e("实名认证信息 idCipher: " + idCipher);

                    // Resends the stored login payload; before any login has parsed this is null.
                    GameMessage.javaCallJs("LoginResp", loginResult);


                } catch (JSONException e) {
                    XLog.e("实名认证失败: " + e);
                    e.printStackTrace();
                }


            }
        });


        // Ads are set up after the account init, using the activity stored above.
        initAd();

    }

    public void login() {
        XLog.e("登录 login ");
        YDAccount.getInstance().login(activity);
    }

    public void logout() {
        YDAccount.getInstance().logout(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YDAccount.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // The banner is destroyed before the account SDK shuts down.
        hideBanner();
        YDAccount.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        YDAccount.getInstance().onNewIntent(intent);
    }

    public void onPause(Activity activity) {
        YDAccount.getInstance().onPause(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        YDAccount.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        YDAccount.getInstance().onRestart();
    }

    public void onResume(Activity activity) {
        YDAccount.getInstance().onResume(activity);
    }

    public void onStart() {
        YDAccount.getInstance().onStart();
    }

    public void onStop() {
        YDAccount.getInstance().onStop();
    }


    public void pay(String data) {

        try {

            // Needs orderId, productName, userId and customInfo as strings and totalFee as an int;
            // if any key is missing or mistyped, the exception is printed, pay is not called and
            // no PayResp follows from this call.
            JSONObject data1 = new JSONObject(data);


            String orderId = data1.getString("orderId");        //游戏订单号
            String productName = data1.getString("productName");//商品名称
            String userId = data1.getString("userId");
            String customInfo = data1.getString("customInfo");
            int totalFee = data1.getInt("totalFee");
            // The product code is the same for every order and does not come from the request.
            String productCode = "P001595";


            // The last two arguments are passed as empty strings.
            YDAccount.getInstance().pay(activity, orderId, productName, userId, productCode, totalFee, customInfo, "", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void showBanner() {

        XLog.d("YDAD showBanner start show");
        try {
            // Result codes are only logged; the game is not told whether the banner showed.
            AdInterface.showBanner(activity, new AdInterface.OnAdResultListener() {
                @Override
                public void onResult(int statusCode, String message) {
                    XLog.d("YDAD showBanner statusCode: " + statusCode);
                    XLog.d("YDAD showBanner message: " + message);


                }
            });
        } catch (Exception e) {
            XLog.e("YDAD showBanner error" + e.toString());
            e.printStackTrace();
        }
    }


    public void showInterstitial() {

        try {
            AdInterface.showInterstitial(activity, new AdInterface.OnAdResultListener() {
                @Override
                public void onResult(int statusCode, String message) {
                    XLog.d("YDAD showInterstitial statusCode: " + statusCode);
                    XLog.d("YDAD showInterstitial message: " + message);


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRewardVideo() {
        try {
            // Preset so that a 1003 with no earlier status still reports 1004: callbacks 1001 then
            // 1003 send code 1001, while a lone 1003 sends 1004.
            onVideoCode = 1004;
            AdInterface.showRewardVideo(activity, new AdInterface.OnAdResultListener() {
                @Override
                public void onResult(int statusCode, String message) {
                    XLog.d("YDAD showRewardVideo statusCode: " + statusCode);
                    XLog.d("YDAD showRewardVideo message: " + message);

                    // 1003 reports the last stored status; other codes are stored, and 1004 is reported at once
                    if (statusCode == 1003) {
                        onVideoResult(onVideoCode);
                    } else {
                        onVideoCode = statusCode;

                        if (onVideoCode == 1004) {
                            onVideoResult(onVideoCode);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSplashAd() {
        try {
            // The splash ad listener ignores every result.
            AdInterface.showSplashAd(activity, new AdInterface.OnAdResultListener() {
                @Override
                public void onResult(int statusCode, String message) {


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitRoleData(String data) {
        try {


            // Parsing first means only text that forms a JSON object reaches submitExtraData;
            // anything else is printed and dropped.
            JSONObject roleData = new JSONObject(data);
            YDAccount.getInstance().submitExtraData(roleData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }




    }
}
