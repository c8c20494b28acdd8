/*
 * Holds the SDK's fixed settings: endpoint URLs made by joining a host prefix with a path, and
 * small integer codes used as message and request identifiers. Nothing here runs; other classes
 * read these static fields directly.
 */
package com.bravitor.account.activity;

public class AppConfig {

    public static final String SdkVerison = "3.1.7";

    public static final String PACKAGE_NAME = "com.bravitor.pay";
    public static final String ACTIVITY_NAME = "com.bravitor.account.activity.LoginSDKActivity";

    public static final String FILE_NAME = "ydUrlConfig";

    /**
     * Each host prefix ends with "/" because every endpoint appends its path without a leading
     * slash. HTTP_HOST and APP_HOST hold the same value, so URLs built from either point at the
     * same server.
     */
    public static final String HTTP_HOST = "https://user.sdkhost.example/";

    public static final String VERIFI_LOGIN_URL = HTTP_HOST + "api/v3/user/register/phone";  //验证码快捷登录

    public static final String CHANNEL_LOGIN_URL = HTTP_HOST + "api/v3/union/notice/login";  //渠道登录通知

    //SDK 心跳包上报接口
    public static final String ACTION_HEARTREPORT = HTTP_HOST + "api/v3/device/heartbeat/monitor";

    //支付
    public static final String APP_HOST = "https://user.sdkhost.example/";
    /**
     * The payment endpoints below are joined to this host. DEVICE_ACTIVE_URL also uses it, while
     * ACTION_INITVERIFY uses APP_HOST.
     */
    public static final String BASE_URL = "https://pay.sdkhost.example/";
    // 调用支付接口，  对应的ACTION
    public static final String ACTION_SUBMITORDER = BASE_URL + "pay/submitOrder.do";    //提交订单List
    public static final String ACTION_GETALLPAYWAY = BASE_URL + "pay/getAllPayWay.do";
    //获取订单支付结果
    public static final String ACTION_ORDER_RESULT_QUERY = BASE_URL + "pay/query";
    public static final String ACTION_INITVERIFY = APP_HOST + "usr/deviceActive.do";    //初始化请求
    public static final String ACTION_BASE = APP_HOST + "common/base.do";    //获取V协议
    public static final String ACTION_DOWNLOAD = APP_HOST + "api/v3/app/version";
    /**
     * The integer codes in this class take the values 0 to 13 with no two the same. A Handler or
     * result check can therefore switch on any of them without clashes.
     */
    public static final int USERCENTER_NOTIFY = 11; //Activity通知Fragment
    public static final int RESTART_LOGINFRAGMENT = 13;

    public static final String DEVICE_ACTIVE_URL = BASE_URL + "pay/initalVerify.do";
    public static final String agreementUrl = APP_HOST + "help/payment-agreement.html"; //充值协议地址

    public static final String GET_VERIFI_URL = APP_HOST + "api/v3/user/verify/code";

    /**
     * These two URLs are not final, unlike the others, so the language lets other code replace
     * them at runtime.
     */
    public static String userAgreementUrl = APP_HOST + "help/user-agreement.html";
    public static String userYinsiUrl = APP_HOST + "help/private-policy.html";
    // 一键登录URL
    public static final String ONEKEY_TOKEN_URL = APP_HOST + "api/v3/app/usr/phone/secret";
    public static final String ONEKEY_LOGIN_URL = APP_HOST + "api/v3/usr/phone/login";

    /**
     * This is a String.format template. It fills userName, appID, autoLogin and openKey in that
     * order, with autoLogin as an integer (%d). For example, ("u1", "123", 1, "k") gives
     * ...userName=u1&appID=123&platform=android&autoLogin=1&openKey=k. A non-integer autoLogin
     * throws IllegalFormatConversionException.
     */
    public static final String USER_CENTER_HOME_URL_FOR_SIMPLIFIED = APP_HOST + "center/v41_coupon/index.html?userName=%s&appID=%s&platform=android&autoLogin=%d&openKey=%s";

    // 绑定跳转
    public static final String USER_CENTER_BIND_PHONE_URL_FOR_SIMPLIFIED = APP_HOST + "center/v41/index.html?userName=%s&appID=%s&platform=android&autoLogin=%d&openKey=%s&page=Bindtel";

    public static final String LOGIN_BASE_URL = APP_HOST + "usr/login.do";
    public static final String REGIST_BASE_URL = APP_HOST + "usr/regist.do";  //普通注册

    public static final String REGIST_ONE_BASE_URL = APP_HOST + "usr/registOne.do";  //一键注册

    public static final String SEND_VERITY_BASE_URL = APP_HOST + "common/sendVerifyCode.do";
    public static final String RESET_PASSWD_BASE_URL = APP_HOST + "usr/resetPasswd.do";
    public static final String BIND_GAME_USERID_URL = APP_HOST + "usr/bindGame.do";
    public static final int GET_UID_CODE = 5;

    /**
     * This is a charset name as a string, in the form the String-based java.io and java.net
     * encoding methods accept.
     */
    public static final String ENCODE = "UTF-8";


    /**
     * HeartBeatReport sends CLOSE_WEB_VIEW as Message.what to LoginSDKActivity.mainHandler when it
     * switches accounts.
     */
    public static final int OPEN_WEB_VIEW = 1;
    public static final int CLOSE_WEB_VIEW = 0;


    //实名认证提交信息接口
    public static final String SUBMIT_INFO_URL = APP_HOST + "api/v3/user/identity/submit";

    // 分享  推广
    public static final String TO_SHARE_URL = APP_HOST + "api/v3/app/info/invitation";

    // 关闭悬浮球
    public static final int CLOSE_FLOAT_BALL = 12;
    // 广告页返回请求码
    public static final int ADV_REQ_CODE = 10;
    // 公告查询
    public static final String GET_ANNOUNCEMENT_URL = APP_HOST + "api/v3/app/notice";


    //用户限制注册免登陆
    public static final String ACTION_LIMIT_REGISTER = APP_HOST + "api/v3/user/app/limit/register";

    public static final int JS_CALLBACK_CODE = 4;

    public static final int HTTP_SERVER_CALLBACK_CODE = 6;

    public static final String RECEIVE_COUPON_URL = APP_HOST + "api/v3/user/coupon/receive"; //领取优惠卷

    public static final String ACTION_GETCHANNEL = APP_HOST + "api/v3/device/media/channel"; //中盾参数

    public static final int HIDE_USER_CENTER_FLOAT_VIEW = 3;

    public static final int SHOW_USER_CENTER_FLOAT_VIEW = 2;

    public static final int DESTROY_USER_CENTER_FLOAT_VIEW = 7;

    public static final int GO_BINDING_PHONE_FRAGMENT = 8;

    public static final int START_ONEKEY_LOGIN = 9;

    /**
     * These four URLs spell out the host instead of using APP_HOST, so changing APP_HOST does not
     * move them.
     */
    public static final String ACTTION_LOGOUT = "https://user.sdkhost.example/api/v3/device/log/logout";

    public static final String CREATE_ROLE = "https://user.sdkhost.example/api/v3/device/log/role";

    public static final String YINSI_CHECK = "https://user.sdkhost.example/api/v3/init/data"; //隐私协议及防沉迷开关接口

    public static final String WORDS_CHECK = "https://user.sdkhost.example/api/v3/app/word/check"; //敏感词校验

    public static final String PAY_FINISH_RETURN_URL_SCHEME = "https://pay-finish.example"; //支付完成回跳地址

    public static final long WAIT_FOR_PAY_TIME = 200;

}
