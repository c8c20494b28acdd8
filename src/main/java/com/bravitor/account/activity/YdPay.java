/*
 * Coordinates an SDK's startup, payment launch and in-app update flow around one shared instance.
 * initChannel stores the app ID and key, then asks the server for a channel ID. channelListener
 * saves that ID, or a locally derived fallback, to preferences and then calls initSDK, which sends
 * the registration-limit, agreement-URL and update requests, plus the device-activation request on
 * first run. Each request answers through its own HttpResponseHandler on the main looper, which
 * writes results into preferences, static fields or dialogs. pay only opens the checkout activity
 * after checkSdkInit passes, so initChannel must complete first, and YDAccount.ydActivity must be
 * set before most of these methods run.
 */
package com.bravitor.account.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bravitor.account.YDAccount;
import com.bravitor.account.YDApplication;
import com.bravitor.account.listener.DownloadListener;
import com.bravitor.account.listener.OnYdPayListener;
import com.bravitor.account.net.DownloadTask;
import com.bravitor.account.net.HttpResponseHandler;
import com.bravitor.account.net.YdPayHttpUsage;
import com.bravitor.account.ui.BoxDialog;
import com.bravitor.account.ui.DownloadDialog;
import com.bravitor.account.util.DeviceUtils;
import com.bravitor.account.util.MutilChannelPackageUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;
import com.bravitor.account.util.UserInfoUtils;
import com.bravitor.account.util.YDLogger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APPID, DEVELOPER_KEY, isInitSucc and isDownloading are static and shared by every caller. The
 * pay listener, update dialog and download URL live on the single instance returned by
 * getInstance.
 */
public class YdPay {
	/**
	 * Stays empty until initChannel receives non-empty arguments, and checkSdkInit treats an empty
	 * value as not initialized.
	 */
	public static String APPID = "";
	public static String DEVELOPER_KEY = "";
	/**
	 * Time in milliseconds of the last accepted pay call, shared by both pay overloads for the 200
	 * ms debounce.
	 */
	private long lastClickTime = 0;

	/**
	 * Set true by initSDK once its requests are queued without throwing, and also by
	 * initSDKListener; pay refuses to run while it is false.
	 */
	public static boolean isInitSucc = false;
	/**
	 * True from showDownloadDialog until the update dialog is cancelled or dismissed.
	 */
	public static boolean isDownloading = false;
	private OnYdPayListener payListener;
	public DownloadDialog myDialog;

	public static final String PAY_RESULT_ACTION = "com.bravitor.account.activity.YdCheckoutActivity.action";

	private static final String REYUN_APPID = "REYUN_APPID";

	/**
	 * Kept so that the retry button shown after a failed download can restart DownloadTask with
	 * the same URL.
	 */
	public String mDownloadUrl;

	private static YdPay payObj;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so the
	 * listener, dialog and URL fields persist between calls.
	 */
	public static YdPay getInstance() {
		if (payObj == null) {
			payObj = new YdPay();
		}
		return payObj;
	}

	/**
	 * Fallback used when the server supplies no channel ID. It saves the manifest channel, or "yd"
	 * when that is empty, then overwrites it with MediaInterface's channel if that one is
	 * non-empty. An exception from MediaInterface is only logged, so the first value stays.
	 */
	private void setLocalChannelId() {
		String channelId = MutilChannelPackageUtils.getChannelFromMeta(YDAccount.ydActivity);
		channelId = channelId.isEmpty() ? "yd" : channelId;
		PreferenceUtils.setPrefString("channelId", channelId);

		try {
			String sdkId = MediaInterface.getChannel(YDAccount.ydActivity);
			if (!sdkId.isEmpty()) {
				Log.e("hz", "HumeSDK channelId : " + sdkId);
				PreferenceUtils.setPrefString("channelId", sdkId);
			}
		} catch (Exception e) {
			Log.e("hz", "Exception:" + e);
		}
	}

	/** 初始化 **/
	public void initChannel(Context context, String appID, String key) {
		// Returns before touching any state when an argument is empty or null, so APPID stays
		// empty and every later pay call fails checkSdkInit.
		if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(key) || context == null) {
			Log.e("hz", "支付SDK初始化失败，请检测传入参数是否为空");
			return;
		}
		APPID = appID;
		DEVELOPER_KEY = key;
		// Preferences must be ready before this request, because channelListener and initSDK read
		// and write them.
		PreferenceUtils.initPreferenceUtils(context);
		DeviceUtils.saveUa(context);

		try {
			// The request is asynchronous, and startup continues in channelListener.onSuccess,
			// which calls initSDK. If the request fails, onFailure only logs, so initSDK never
			// runs and isInitSucc stays false.
			YdPayHttpUsage.getChannelId(appID, key, channelListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the stored ID from the "y_yddid" file under "/Android/qsdb/". Only when that is empty
	 * does it generate a device UUID and write it there, so later reads return the same value.
	 */
	public void setUdid() {
		String fileName = "y_yddid";
		String udid = UserInfoUtils.getUdidInfo(YDAccount.ydActivity, "/Android/qsdb/", fileName);
		Log.e("hz:", fileName + ":" + udid);
		if (TextUtils.isEmpty(udid)) {
			String myUdid = DeviceUtils.getDeviceUUID();
			Log.e("hz:", fileName + " myUdid:" + myUdid);

			String pathStr = UserInfoUtils.getUdidInfoPath(YDAccount.ydActivity, "/Android/qsdb/");
			UserInfoUtils.writeTxtToFile(myUdid, pathStr, fileName);
		}
	}

	public void initSDK() {
		// The channel ID from PackageUtils serves as the key for MediaInterface.initMedia and for
		// the agreement-URL request.
		String reYunAppKey = getChannelInfo();
		Log.e("hz", "reYunAppKey channeId: " + reYunAppKey);
		YDLogger.traceLogging();

		// The reflection workaround in closeAndroidPDialog applies only on Android P and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			closeAndroidPDialog();
		}

		try {
			MediaInterface.initMedia(YDApplication.ydApplication, reYunAppKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These three requests are sent on every initSDK call. Their results arrive later in the
		// listeners below, after this method has returned.
		try {
			YdPayHttpUsage.getRegistLimit(APPID, DEVELOPER_KEY, registLimitSDKListener);
			YdPayHttpUsage.getYinsiUrl(APPID, DEVELOPER_KEY, reYunAppKey, 1, getYinsiSDKListener);
			YdPayHttpUsage.getDownloadUrl(APPID, DEVELOPER_KEY, PackageUtils.getCHANNELID(YDAccount.ydActivity),
					PackageUtils.getVersionCode(YDAccount.ydActivity), downloadSDKListener);
			// Activation is requested only until initSDKListener records any successful response,
			// because its onSuccess sets "is_device_active" to true.
			if (!PreferenceUtils.getPrefBoolean("is_device_active", false)) {
				YdPayHttpUsage.initSDK(APPID, DEVELOPER_KEY, initSDKListener);
				String pass = PreferenceUtils.getPrefString("account_password", "");
				// When no password is saved yet, a non-empty uid read from the "y_uid" file is
				// copied into the "account_password" preference.
				if (TextUtils.isEmpty(pass)) {
					String uid = UserInfoUtils.readTxtFile(YDAccount.ydActivity, "y_uid");
					if (!TextUtils.isEmpty(uid)) {
						PreferenceUtils.setPrefString("account_password", uid);
						Log.e("hz", "account:" + pass);
					}
				}
			}

			// Marks success as soon as the requests are queued, not when they answer. Only an
			// exception while queuing them clears the flag.
			isInitSucc = true;
		} catch (Exception e) {
			isInitSucc = false;
			Log.e("hz", "isInitSucc = false");
			e.printStackTrace();
		}

		// Re-queries any orders still recorded as pending each time the SDK initializes.
		queryPayResult();

		try {
			MediaInterface.mediaActive();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards the result to the most recent non-null listener given to pay. When no listener has
	 * been given, the result is dropped.
	 */
	public void onPayResult(int state, String message) {
		if (payListener != null) {
			payListener.onPayResult(state, message);
		}

	}

	/**
	 * Validates the arguments, debounces, stores the listener and starts YdCheckoutActivity with
	 * the order fields as intent extras.
	 */
	public void pay(Context context, String orderId, String orderName, String userId, String productNo, int price,
			String userPara, String reserved, OnYdPayListener listener) {
		if (!checkSdkInit()) {
			Log.e("hz", "YdPay.pay接口调用失败，请首先调用初始化.");
			return;
		}

		if (!checkExtra(orderId, orderName, userId, productNo, price)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数.");
			return;
		}

		long curTime = System.currentTimeMillis();
		long inteval = 200;

		// Debounce example: with calls at 1000 ms and 1150 ms, the second returns because 150 <=
		// 200; a call at 1201 ms passes and becomes the new lastClickTime.
		if (curTime - lastClickTime <= inteval) {
			return;
		}
		lastClickTime = curTime;

		// A null listener keeps the previously stored one rather than clearing it.
		if (listener != null)
			payListener = listener;

		Intent intent = new Intent(context, YdCheckoutActivity.class);

		intent.putExtra("userId", userId);
		intent.putExtra("orderId", orderId);
		intent.putExtra("orderName", orderName);
		intent.putExtra("productNo", productNo);
		intent.putExtra("price", price);
		// The "userpara" extra is added only when non-empty, so the checkout activity finds it
		// absent instead of empty.
		if (!TextUtils.isEmpty(userPara)) {
			intent.putExtra("userpara", userPara);
		}
		context.startActivity(intent);
	}

	/**
	 * Same flow as the other overload, except that callbackUrl is always added as an extra, even
	 * when it is null.
	 */
	public void pay(Context context, String orderId, String orderName, String userId, String productNo, int price,
			String userPara, String reserved, String callbackUrl, OnYdPayListener listener) {
		if (!checkSdkInit()) {
			Log.e("hz", "YdPay.pay接口调用失败，请首先调用初始化.");
			return;
		}

		if (!checkExtra(orderId, orderName, userId, productNo, price)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数.");
			return;
		}

		long curTime = System.currentTimeMillis();
		long inteval = 200;

		if (curTime - lastClickTime <= inteval) {
			return;
		}
		lastClickTime = curTime;

		if (listener != null)
			payListener = listener;

		Intent intent = new Intent(context, YdCheckoutActivity.class);

		intent.putExtra("userId", userId);
		intent.putExtra("orderId", orderId);
		intent.putExtra("orderName", orderName);
		intent.putExtra("productNo", productNo);
		intent.putExtra("price", price);
		intent.putExtra("callbackUrl", callbackUrl);
		if (!TextUtils.isEmpty(userPara)) {
			intent.putExtra("userpara", userPara);
		}
		context.startActivity(intent);
	}

	/**
	 * Checks run in order and log only the first failure. Example: an empty APPID returns false
	 * without DEVELOPER_KEY or isInitSucc being checked.
	 */
	public static boolean checkSdkInit() {
		if (TextUtils.isEmpty(APPID)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检查APPID.");
			return false;
		}

		if (TextUtils.isEmpty(DEVELOPER_KEY)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检查OPENKEY.");
			return false;
		}

		if (!isInitSucc) {
			Log.e("hz", "YdPay.pay接口调用失败，请检查包签名的MD5值是否在后台配置.");
			return false;
		}
		return true;
	}

	/**
	 * Same checks as the five-argument overload, without the price rule.
	 */
	private static boolean checkExtra(String orderId, String orderName, String userId, String productNo) {
		if (TextUtils.isEmpty(orderId)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(orderId).");
			return false;
		}
		if (TextUtils.isEmpty(orderName)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(orderName).");
			return false;
		}
		if (TextUtils.isEmpty(userId)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(userId).");
			return false;
		}
		if (TextUtils.isEmpty(productNo)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(productNo).");
			return false;
		}

		return true;
	}

	private static boolean checkExtra(String orderId, String orderName, String userId, String productNo,
			int price) {
		if (TextUtils.isEmpty(orderId)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(orderId).");
			return false;
		}
		if (TextUtils.isEmpty(orderName)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(orderName).");
			return false;
		}
		if (TextUtils.isEmpty(userId)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(userId).");
			return false;
		}
		if (TextUtils.isEmpty(productNo)) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(productNo).");
			return false;
		}
		// Any price of 0 or less is rejected. Example: a price of 0 logs the price message and
		// returns false.
		if (price <= 0) {
			Log.e("hz", "YdPay.pay接口调用失败，请检测传入参数(price).");
			return false;
		}

		return true;
	}

	public String getChannelInfo() {
		return PackageUtils.getCHANNELID(YDAccount.ydActivity);
	}

	public String getExtInfo() {
		return PackageUtils.buildExt(YDAccount.ydActivity);
	}

	/**
	 * Uses reflection to set ActivityThread.mHiddenApiWarningShown to true on the current thread
	 * object, so the platform's hidden-API warning dialog is not shown. Each block has its own
	 * try, so a failure in the first block does not skip the second.
	 */
	private void closeAndroidPDialog() {
		try {
			Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class<?> cls = Class.forName("android.app.ActivityThread");
			Method currentActivityThread = cls.getDeclaredMethod("currentActivityThread");
			currentActivityThread.setAccessible(true);
			Object activityThread = currentActivityThread.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "pay_order" holds a JSON object keyed by out_trade_no. Each key is removed before its query
	 * is sent, so every pending order is queried once per call even if that query never answers.
	 * The "{}" default yields no keys, and a parse error is logged and stops the loop.
	 */
	public void queryPayResult() {
		String pay_order = PreferenceUtils.getPrefString("pay_order", "{}");
		try {
			if (!TextUtils.isEmpty(pay_order)) {
				JSONObject order = new JSONObject(pay_order);
				Iterator<String> iterator = order.keys();
				while (iterator.hasNext()) {
					String out_trade_no = iterator.next();
					PreferenceUtils.removeJsonKey("pay_order", out_trade_no);
					YdPayHttpUsage.orderResultQuery(APPID, DEVELOPER_KEY, out_trade_no, glWXHandler);
				}
			}
		} catch (Exception e) {
			Log.e("hz", "queryPayResult error:" + e);
		}
	}

	/**
	 * Handles order-query responses. Only statusCode 200 counts, and only the first element of
	 * "orders" is passed to dealWithPayResult.
	 */
	final HttpResponseHandler glWXHandler = new HttpResponseHandler(Looper.getMainLooper()) {

		@Override
		public void onSuccess(String response) {
			Log.e("hz", "glWXHandler response : " + response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.getInt("statusCode");
				if (code == 200) {
					JSONArray array = obj.getJSONArray("orders");
					if (array.length() > 0) {
						JSONObject orderObj = array.getJSONObject(0);

						dealWithPayResult(orderObj);
					}
				} else {
					Log.e("hz", "GL WX Query Pay Result Failure!");
				}
			} catch (Exception e) {
				Log.e("hz", "GL WX Query Pay Result Failure!");
			}

		}

		@Override
		public void onFailure(int errorCode) {
			Log.e("hz", "glWXHandler onFailure errorCode:" + errorCode);
		}

		@Override
		public void onStart() {

		}
	};

	/**
	 * Reports the amount to MediaInterface only when status and needCallBall are both 1. optInt
	 * yields 0 for missing keys, so {"status":1} alone reports nothing.
	 */
	public void dealWithPayResult(JSONObject orderObj) {
		int status = orderObj.optInt("status");
		orderObj.optString("outTradeNo");
		int amount = orderObj.optInt("amount");
		int needCallBill = orderObj.optInt("needCallBall");
		if (status == 1 && needCallBill == 1) {
			try {
				MediaInterface.mediaPay(amount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any onSuccess marks the device active, even a non-200 or unparseable body, so the activation
	 * request is not sent again. Both status branches set isInitSucc to true. createRole also
	 * reuses this handler.
	 */
	private HttpResponseHandler initSDKListener = new HttpResponseHandler(Looper.getMainLooper()) {

		@Override
		public void onSuccess(String response) {
			Log.e("hz", "response:" + response);
			PreferenceUtils.setPrefBoolean("is_device_active", true);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.getInt("statusCode");
				if (code == 200) {
					YdPay.isInitSucc = true;
				} else {
					YdPay.isInitSucc = true;
					obj.getString("statusInfo");
				}
			} catch (Exception e) {
				Log.e("hz", "Bravitor Pay initSDK failure, caused by " + (e != null ? e.getMessage() : ""));
			}

		}

		@Override
		public void onFailure(int errorCode) {
			Log.e("hz", "Bravitor Pay initSDK onFailure errorCode:" + errorCode);

		}

		@Override
		public void onStart() {

		}
	};

	/**
	 * Stores content.oneRegisterSwitch as the "limit_register" preference. A non-200 response or a
	 * parse error leaves the previous value.
	 */
	private HttpResponseHandler registLimitSDKListener = new HttpResponseHandler(Looper.getMainLooper()) {

		@Override
		public void onSuccess(String response) {
			Log.e("hz", "limitRegister: " + response);
			try {
				JSONObject obj = new JSONObject(response);
				int statusCode = obj.getInt("statusCode");
				if (statusCode == 200) {
					JSONObject content = obj.getJSONObject("content");
					int oneRegisterSwitch = content.getInt("oneRegisterSwitch");
					PreferenceUtils.setPrefInt("limit_register", oneRegisterSwitch);
				}

			} catch (Exception e) {
				Log.e("hz", "limitRegister failure, caused by " + (e != null ? e.getMessage() : ""));
			}
		}

		@Override
		public void onFailure(int errorCode) {
			Log.e("hz", "Bravitor Pay initSDK onFailure errorCode:" + errorCode);

		}

		@Override
		public void onStart() {

		}
	};

	/**
	 * For each agreeInfos entry with status 1 and a non-empty url, type 1 sets
	 * AppConfig.userYinsiUrl and any other type sets userAgreementUrl. Later entries overwrite
	 * earlier ones. Example: [{status:1,type:1,url:a},{status:0},{status:1,type:2,url:b}] gives
	 * userYinsiUrl=a and userAgreementUrl=b.
	 */
	private HttpResponseHandler getYinsiSDKListener = new HttpResponseHandler(Looper.getMainLooper()) {

		@Override
		public void onSuccess(String response) {
			Log.e("hz", "YinsiSDKListener: " + response);
			try {
				JSONObject obj = new JSONObject(response);
				int statusCode = obj.getInt("statusCode");
				if (statusCode == 200) {
					JSONObject content = obj.getJSONObject("content");
					JSONArray agreeInfos = content.getJSONArray("agreeInfos");
					if (agreeInfos.length() > 0) {
						for (int i = 0; i < agreeInfos.length(); i++) {
							// The same variable first holds the entry's status, then is reused for
							// its type.
							int type = agreeInfos.getJSONObject(i).getInt("status");
							if (type == 1) {
								String url = agreeInfos.getJSONObject(i).getString("url");
								if (!TextUtils.isEmpty(url)) {
									type = agreeInfos.getJSONObject(i).getInt("type");
									if (type == 1) {
										AppConfig.userYinsiUrl = url;
										Log.e("hz", "AppConfig.userYinsiUrl: " + AppConfig.userYinsiUrl);
									} else {
										AppConfig.userAgreementUrl = url;
										Log.e("hz", "AppConfig.userAgreementUrl: " + AppConfig.userAgreementUrl);
									}
								}

							}
						}
					}

				}

			} catch (Exception e) {
				Log.e("hz", "YinsiSDKListener failure, caused by " + (e != null ? e.getMessage() : ""));
			}
		}

		@Override
		public void onFailure(int errorCode) {
			Log.e("hz", "Bravitor Pay initSDK onFailure errorCode:" + errorCode);

		}

		@Override
		public void onStart() {

		}
	};

	private HttpResponseHandler downloadSDKListener = new HttpResponseHandler(Looper.getMainLooper()) {

		@Override
		public void onSuccess(String response) {
			Log.e("hz", "downloadSDKListener: " + response);
			try {
				JSONObject obj = new JSONObject(response);
				int statusCode = obj.getInt("statusCode");
				if (statusCode == 200) {
					JSONObject content = obj.getJSONObject("content");
					String downloadUrl = content.getString("updateUrl");
					content.getInt("version");
					int updateSwitch = content.getInt("updateSwitch");
					String versionDesc = content.getString("versionDesc");

					// An updateSwitch of 1 shows the dialog on every start. Any other value shows
					// it at most once per calendar day, because showDownloadDialog records today
					// and compareDate then returns true.
					if (updateSwitch == 1) {
						showDownloadDialog(versionDesc, downloadUrl, updateSwitch);
					} else {
						boolean isSameDate = compareDate();
						if (isSameDate != true) {
							showDownloadDialog(versionDesc, downloadUrl, updateSwitch);
						}
					}
				} else {
					// A non-200 response removes downloaded .apk files from the app's download
					// folder.
					deleteApk();
				}

			} catch (Exception e) {
				Log.e("hz", "downloadSDKListener failure, caused by " + (e != null ? e.getMessage() : ""));
			}
		}

		@Override
		public void onFailure(int errorCode) {
			Log.e("hz", "Bravitor Pay initSDK onFailure errorCode:" + errorCode);

		}

		@Override
		public void onStart() {

		}
	};

	/**
	 * A non-empty server channel is saved but then replaced by MediaInterface's channel if that
	 * one is non-empty. A missing channel or a non-200 response falls back to setLocalChannelId.
	 * initSDK runs both after that path and in the catch, so a malformed response still lets
	 * startup continue.
	 */
	private HttpResponseHandler channelListener = new HttpResponseHandler(Looper.getMainLooper()) {

		@Override
		public void onSuccess(String response) {
			Log.e("hz", "response:" + response);
			try {
				JSONObject obj = new JSONObject(response);
				int statusCode = obj.getInt("statusCode");
				if (statusCode == 200) {
					JSONObject content = obj.getJSONObject("content");
					String channelId = content.getString("channelId");
					if (!TextUtils.isEmpty(channelId)) {
						Log.e("hz", "channelId:" + channelId);
						PreferenceUtils.setPrefString("channelId", channelId);

						String sdkId = MediaInterface.getChannel(YDAccount.ydActivity);
						if (!sdkId.isEmpty()) {
							Log.e("hz", "HumeSDK channelId : " + sdkId);
							PreferenceUtils.setPrefString("channelId", sdkId);
						}
					} else {
						setLocalChannelId();
					}
				} else {
					setLocalChannelId();
				}
				initSDK();
			} catch (Exception e) {
				initSDK();
				Log.e("hz", "Bravitor Pay initSDK failure, caused by " + (e != null ? e.getMessage() : ""));
			}
		}

		// Only logs, so a network failure here stops startup before initSDK.
		@Override
		public void onFailure(int errorCode) {
			Log.e("hz", "Bravitor Pay initSDK onFailure errorCode:" + errorCode);

		}

		@Override
		public void onStart() {

		}
	};

	/**
	 * Shows a centered BoxDialog with a transparent window background, where both buttons only
	 * dismiss it.
	 */
	public void installGameDialog(String message, final int updateSwitch) {
		ResUtils.setPkgName(YDAccount.ydActivity, YDAccount.ydActivity.getPackageName());
		final BoxDialog myDialog = new BoxDialog(YDAccount.ydActivity);
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		myDialog.setTitle("发现新版本，现在更新？");
		myDialog.setMessage(message);
		myDialog.setYesOnclickListener("确认", new BoxDialog.onYesOnclickListener() {

			@Override
			public void onYesOnclick() {
				myDialog.dismiss();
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

	/**
	 * URI of the last downloaded or cancelled package, reused by later install-button clicks.
	 */
	private Uri mUri;

	/**
	 * Updates myDialog as the download proceeds, so showDownloadDialog must have created myDialog
	 * before any DownloadTask uses this listener.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		// 进度更新
		@Override
		public void onProgress(int progress) {
			YdPay.this.myDialog.setDownloadProgress("正在下载:" + progress + "%，请勿退出");
		}

		// 下载完成
		@Override
		public void onSuccess(Uri uri) {
			// Launches the installer right away and also sets the dialog button to launch it again
			// with the saved URI.
			mUri = uri;
			YdPay.this.myDialog.reSetTitle("下载完成");
			YdPay.this.myDialog.setDownloadProgress("安装新版本");
			YdPay.this.myDialog.setOnInstallListener(new DownloadDialog.onInstallListener() {

				@Override
				public void onInstallOnclick() {
					installGame(mUri);
				}
			});
			installGame(uri);
		}

		// 下载失败
		@Override
		public void onFailed() {
			// Changes the dialog button into a retry that starts a new DownloadTask with
			// mDownloadUrl.
			YdPay.this.myDialog.reSetTitle("下载失败，请检查网络");
			YdPay.this.myDialog.setDownloadProgress("点击重试");
			YdPay.this.myDialog.setOnInstallListener(new DownloadDialog.onInstallListener() {

				@Override
				public void onInstallOnclick() {
					new DownloadTask(YDAccount.ydActivity, downloadListener).execute(mDownloadUrl);
				}
			});
		}

		// 取消下载
		@Override
		public void onCanceled(Uri uri) {
			// A cancelled download still passes a URI, which is saved and opened in the installer
			// at once, and the button is set to install it again.
			mUri = uri;
			installGame(mUri);
			YdPay.this.myDialog.setDownloadProgress("立即更新");
			YdPay.this.myDialog.setOnInstallListener(new DownloadDialog.onInstallListener() {

				@Override
				public void onInstallOnclick() {
					installGame(mUri);
				}
			});
		}

	};

	/**
	 * Opens the package installer with the APK MIME type. NEW_TASK lets it start from this
	 * activity, and the URI permission flags let the installer read a content URI.
	 */
	private void installGame(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		YDAccount.ydActivity.startActivity(intent);
	}

	/**
	 * Records today's date before showing anything, so a non-forced update is suppressed for the
	 * rest of the day even if the user declines.
	 */
	public void showDownloadDialog(String message, final String downloadUrl, final int updateSwitch) {
		setActiveTime();// 记录时间
		isDownloading = true;
		mDownloadUrl = downloadUrl;
		ResUtils.setPkgName(YDAccount.ydActivity, YDAccount.ydActivity.getPackageName());
		myDialog = new DownloadDialog(YDAccount.ydActivity, updateSwitch);
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		myDialog.setTitle("发现新版本，现在更新?");
		myDialog.setMessage(message);
		myDialog.setYesOnclickListener(new DownloadDialog.onYesOnclickListener() {

			@Override
			public void onYesOnclick() {
				// Starts the download with the URL passed in, which matches mDownloadUrl, the URL
				// the failure retry uses.
				new DownloadTask(YDAccount.ydActivity, downloadListener).execute(downloadUrl);
			}
		});
		myDialog.setNoOnclickListener(new DownloadDialog.onNoOnclickListener() {

			@Override
			public void onNoClick() {
				isDownloading = false;
				myDialog.dismiss();
			}
		});
		// Resets isDownloading however the dialog closes, including through paths other than the
		// No button.
		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isDownloading = false;
				myDialog.dismiss();
			}
		});
		myDialog.show();

	}

	// 判断时间间隔
	public boolean compareDate() {
		int specialYear;
		int specialMonth;
		int specialDay;
		int currentYear;
		int currentMonth;
		int currentDay;

		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get 1 to 12, the same convention
		// setActiveTime uses.
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		specialYear = PreferenceUtils.getPrefInt("year", 0);
		specialMonth = PreferenceUtils.getPrefInt("month", 0);
		specialDay = PreferenceUtils.getPrefInt("day", 0);
		if (specialYear != 0 && specialMonth != 0 && specialDay != 0) {
			if (specialYear == currentYear && specialMonth == currentMonth && specialDay == currentDay) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Saves today's year, month (1 to 12) and day for compareDate to read.
	 */
	private void setActiveTime() {
		Calendar calendar = Calendar.getInstance();
		PreferenceUtils.setPrefInt("year", calendar.get(Calendar.YEAR));
		PreferenceUtils.setPrefInt("month", calendar.get(Calendar.MONTH) + 1);
		PreferenceUtils.setPrefInt("day", calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Deletes every file whose name contains ".apk" in the app-specific external "download"
	 * directory.
	 */
	private void deleteApk() {
		String path = YDAccount.ydActivity.getExternalFilesDir("download").getAbsolutePath();
		File filePath = new File(path);
		File[] files = filePath.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(".apk")) {
				Log.e("hz", "contains .apk" + files[i].getName());
				files[i].delete();
			}
		}
	}

	/**
	 * Sends a role-creation event through initSDKListener, so a successful response also sets
	 * "is_device_active" and isInitSucc.
	 */
	public void createRole(String uid, String role) {
		YdPayHttpUsage.onEventCreateRole(APPID, DEVELOPER_KEY, uid, role, initSDKListener);

	}
}
