/*
 * Builds signed request bodies for an SDK's account, event-log and payment endpoints and hands
 * each one, with a response handler, to HttpResponse. Every public method fills a HashMap, turns
 * it into text, signs it with SignUtils and sends it. The v3 endpoints sign the whole
 * PackageUtils.mapToString output with getSign16 and append "&sign=". The .do and pay/query
 * endpoints sign raw field values with getSign and carry the URL-encoded signature inside the map,
 * serialized by toParamsString. Logout and heartbeat read the current account JSON from
 * preferences and send nothing when it holds no token.
 */
package com.bravitor.account.net;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravitor.account.activity.YdPay;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.security.SecureRandom;
import java.util.Set;

import org.json.JSONObject;

public class YdPayHttpUsage {

	/*
	 * 登出sdk HttpResponseHandler
	 */
	private static HttpResponseHandler logoutSDKListener = new HttpResponseHandler(
			Looper.getMainLooper()) {
		// Only onEventLogout passes this shared handler, so the logout result is only logged and
		// nothing else reacts to it.
		public void onSuccess(String response) {

			Log.e("hz", "logoutSDKListener: " + response);
			return;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(int errorCode) {
			Log.e("hz", "Bravitor Pay initSDK onFailure errorCode:" + errorCode);
		}
	};

	/**
	 * The signed text and the sent body both come from mapToString on the same unchanged map, so
	 * the body is exactly the signed string followed by the sign parameter.
	 */
	public static void getChannelId(String mAppId, String appKey,
									HttpResponseHandler listener) {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("appID", mAppId);
		paraMap.put("ext", YdPay.getInstance().getExtInfo());// 携带的额外信息
		String sign = SignUtils.getSign16(PackageUtils.mapToString(paraMap),
				appKey);
		// The one-argument encode uses the platform default charset and escapes any '+', '/' or
		// '=' in the signature so it survives as form data.
		sign = URLEncoder.encode(sign);

		Log.e("hz", "getChannelId:" + PackageUtils.mapToString(paraMap));
		Log.e("hz", "sign:" + sign);
		HttpResponse.sendHttpRequest(
				"https://user.sdkservice.example/api/v3/device/media/channel",
				PackageUtils.mapToString(paraMap) + "&sign=" + sign, listener);
	}

	/**
	 * Follows the same appID/ext sign-and-append steps as getChannelId, without logging.
	 */
	public static void getRegistLimit(String mAppId, String appKey,
									  HttpResponseHandler listener) {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("appID", mAppId);
		paraMap.put("ext", YdPay.getInstance().getExtInfo());// 携带的额外信息
		String sign = SignUtils.getSign16(PackageUtils.mapToString(paraMap),
				appKey);
		sign = URLEncoder.encode(sign);

		HttpResponse.sendHttpRequest(
				"https://user.sdkservice.example/api/v3/user/app/limit/register",
				PackageUtils.mapToString(paraMap) + "&sign=" + sign, listener);
	}

	/**
	 * version goes into the map as an Integer and is serialized by mapToString, both for signing
	 * and in the body.
	 */
	public static void getDownloadUrl(String appId, String mKey,
									  String mChannelInfo, int version, HttpResponseHandler listener) {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("appID", appId);
		paraMap.put("version", version);
		paraMap.put("channelId", mChannelInfo);
		String sign = SignUtils.getSign16(PackageUtils.mapToString(paraMap),
				mKey);
		sign = URLEncoder.encode(sign);

		Log.e("hz", "getDownloadUrl:" + PackageUtils.mapToString(paraMap));
		HttpResponse.sendHttpRequest("https://user.sdkservice.example/api/v3/app/version",
				PackageUtils.mapToString(paraMap) + "&sign=" + sign, listener);
	}

	/**
	 * Sends a GET instead of a POST; content enters the signed string and the query exactly as
	 * passed, with no separate encoding.
	 */
	public static void isSensitiveWords(String mAppId, String mKey,
										String content, HttpResponseHandler listener){
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("appID", mAppId);
		paraMap.put("content", content);
		String sign = SignUtils.getSign16(PackageUtils.mapToString(paraMap),
				mKey);
		sign = URLEncoder.encode(sign);
		HttpResponse.sendHttpGetRequest("https://user.sdkservice.example/api/v3/app/word/check",
				PackageUtils.mapToString(paraMap) + "&sign=" + sign, listener);
	}

	/**
	 * No signature is computed for this GET; platform is fixed at 2 and the body is just the
	 * serialized map.
	 */
	public static void getYinsiUrl(String mAppId, String mKey, String channelId,
								 int type, HttpResponseHandler listener) {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("appID", mAppId);
		paraMap.put("channelid", channelId);
		paraMap.put("platform", 2);
		paraMap.put("type", type);
		HttpResponse.sendHttpGetRequest("https://user.sdkservice.example/api/v3/init/data",
				PackageUtils.mapToString(paraMap), listener);
	}

	public static void onEventCreateRole(String mAppId, String key,
										 String uid, String role, HttpResponseHandler listener) {

		// These starting values are replaced on every path that reaches the request: unknown types
		// return early, and every gender string maps to 0, 1 or 2.
		int actionType = 0;
		int gender = 2;


		// Any missing or mistyped key (zoneid, zonename, roleid, rolename, rolelevel, vip, power,
		// gender, type) throws here. The catch below logs it and tells the listener of the failure.
		try {
			JSONObject jsObj = new JSONObject(role);
			String type = jsObj.getString("type");
			// Word names and numeric codes share three actionType values: "enterServer" or "1"
			// gives 0, "createRole" or "2" gives 1, and "levelUp" or "3" gives 2.
			if (type.equals("createRole")) {
				actionType = 1;
			} else if (type.equals("enterServer")) {
				actionType = 0;
			} else if (type.equals("levelUp")) {
				actionType = 2;
			} else if (type.equals("1")) {
				actionType = 0;
			} else if (type.equals("2")) {
				actionType = 1;
			} else if (type.equals("3")) {
				actionType = 2;
			} else {
				// An unrecognised type ends the call with no request and no listener callback, so
				// the caller hears nothing.
				return;
			}

			String jsonGender = jsObj.getString("gender");
			// "男" maps to 1, "女" to 2, and any other string to 0.
			if (jsonGender.equals("男")) {
				gender = 1;
			} else if (jsonGender.equals("女")) {
				gender = 2;
			} else {
				gender = 0;

			}
			HashMap<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("actionType", actionType);
			paraMap.put("appID", mAppId);
			paraMap.put("openId", uid);
			paraMap.put("uid", uid);
			paraMap.put("zoneId", jsObj.getInt("zoneid"));
			paraMap.put("zoneName", jsObj.getString("zonename"));
			paraMap.put("roleId", jsObj.getString("roleid"));
			paraMap.put("roleName", jsObj.getString("rolename"));
			paraMap.put("roleLevel", jsObj.getInt("rolelevel"));
			paraMap.put("vipLevel", jsObj.getInt("vip"));
			paraMap.put("gender", gender);
			paraMap.put("powerValue", jsObj.getLong("power"));
			// A supplied rolecreatetime is always sent. Without it, only actionType 1 gets the
			// current time in milliseconds. For example, {"type":"3"} with no rolecreatetime sends
			// no createRoleTimestamp at all.
			if (jsObj.has("rolecreatetime")) {
				paraMap.put("createRoleTimestamp",
						jsObj.getLong("rolecreatetime"));
			} else {
				if (actionType == 1) {
					paraMap.put("createRoleTimestamp",
							System.currentTimeMillis());
				}
			}
			paraMap.put("channelId", YdPay.getInstance().getChannelInfo());
			paraMap.put("ext", YdPay.getInstance().getExtInfo());
			String sign = SignUtils.getSign16(
					PackageUtils.mapToString(paraMap), key);
			// The signature was taken over the raw names. After the two puts below, the body
			// differs from the signed string only in the zoneName and roleName values.
			sign = URLEncoder.encode(sign);

			// 签名之后再对中文字段进行编码
			paraMap.put("zoneName",
					URLEncoder.encode(paraMap.get("zoneName").toString(),
							"UTF-8"));
			paraMap.put("roleName",
					URLEncoder.encode(paraMap.get("roleName").toString(),
							"UTF-8"));

			Log.e("hz", "CREATE_ROLE:" + PackageUtils.mapToString(paraMap));
			HttpResponse.sendHttpRequest(
					"https://user.sdkservice.example/api/v3/device/log/role",
					PackageUtils.mapToString(paraMap) + "&sign=" + sign,
					listener);

		} catch (Exception e) {
			Log.e("hz", "createRole error!");
			listener.sendFailure(-1);
		}
	}

	/**
	 * Takes the app id and signing key from YdPay's static fields rather than from parameters. Any
	 * exception, including a stored account that is missing or not valid JSON, is caught and only
	 * logged.
	 */
	public static void onEventLogout() {
		try {
			HashMap<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("appID", YdPay.APPID);

			String channelId = YdPay.getInstance().getChannelInfo();
			paraMap.put("channelId", channelId);

			String account = PreferenceUtils.getPrefString("cur_account", "");
			JSONObject jsonObject = new JSONObject(account);
			String token = jsonObject.optString("token");
			String uid = jsonObject.optString("uid");
			// The token is checked only after parsing. uid may still be an empty string, because
			// optString returns "" for an absent key.
			if(TextUtils.isEmpty(token)){
				Log.e("hz", "token = null return");
				return;
			}
			String userName = jsonObject.optString("userName");

			paraMap.put("uid", uid);
			paraMap.put("token", token);
			paraMap.put("ext", YdPay.getInstance().getExtInfo());// 携带的额外信息

			String sign = SignUtils.getSign16(
					PackageUtils.mapToString(paraMap), YdPay.DEVELOPER_KEY);
			sign = URLEncoder.encode(sign);

			Log.e("hz", "ACTTION_LOGOUT");
			HttpResponse.sendHttpRequest("https://user.sdkservice.example/api/v3/device/log/logout",
					PackageUtils.mapToString(paraMap) + "&sign=" + sign,
					logoutSDKListener);
		} catch (Exception e) {
			Log.e("hz", "createRole error!");
		}
	}

	/**
	 * Unlike onEventLogout, this reads the account without a try block, so a parse failure
	 * propagates to the caller. A missing token returns without calling the listener.
	 */
	public static void heartBeatReport(String mAppId, Long antiHeartTime, HttpResponseHandler listener) throws Exception {

		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("appID", mAppId);
		String accounts = PreferenceUtils.getPrefString("cur_account", "");

		JSONObject jsonObject = new JSONObject(accounts);
		String token = jsonObject.optString("token");
		String uid = jsonObject.optString("uid");

		if(TextUtils.isEmpty(token)){
			Log.e("hz", "token = null return");
			return;
		}
		paraMap.put("uid", uid);
		String channelinfo = YdPay.getInstance().getChannelInfo();
		paraMap.put("channelId", channelinfo);
		paraMap.put("token", token);
		paraMap.put("antiHeartTime", antiHeartTime);
		paraMap.put("ext", YdPay.getInstance().getExtInfo());// 携带的额外信息

		String sign = SignUtils.getSign16(PackageUtils.mapToString(paraMap),
				YdPay.DEVELOPER_KEY);
		sign = URLEncoder.encode(sign);

		HttpResponse.sendHttpRequest("https://user.sdkservice.example/api/v3/device/heartbeat/monitor",
				PackageUtils.mapToString(paraMap) + "&sign=" + sign, listener);
	}

	/**
	 * 设备激活
	 */
	public static void initSDK(String mAppId, String mKey,
							   HttpResponseHandler listener) throws Exception {

		// The signature is computed over the raw appID, the literal "{}" and the raw ext string.
		// The map holds URL-encoded copies of ext, json and sign for the body.
		HashMap<String, Object> paraMap = new HashMap<String, Object>();

		Log.e("hz", "ext:  " + YdPay.getInstance().getExtInfo());
		String json = "{}";
		paraMap.put("appID", mAppId);
		paraMap.put("ext",
				URLEncoder
						.encode(YdPay.getInstance().getExtInfo(), "UTF-8"));
		paraMap.put("json", URLEncoder.encode(json, "UTF-8"));
		// Signing must use the unencoded values; the encoded forms in the map are only for
		// transport.
		String sign = SignUtils.getSign(mAppId, json, YdPay.getInstance().getExtInfo(), mKey);
		paraMap.put("sign", URLEncoder.encode(sign, "UTF-8"));

		HttpResponse.sendHttpRequest(
				"https://user.sdkservice.example/usr/deviceActive.do",
				toParamsString(paraMap), listener);

	}

	/**
	 * 获取全部支付方式<br>
	 * 异步请求
	 *
	 * @param appId
	 *            应用id
	 * @param productNo
	 *            商品编号
	 * @param amount
	 *            支付金额
	 * @param mKey
	 *            签名密钥
	 * @param mHttpResponseHandler
	 *            请求结果的回调
	 * @throws Exception
	 */
	public static void getAllPayWay(String appId, String productNo,
									int amount, String mKey, HttpResponseHandler mHttpResponseHandler)
			throws Exception {
		// The json parameter carries only productNo and amount. It is signed as raw text and sent
		// URL-encoded.
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		json.put("productNo", productNo);
		json.put("amount", amount);
		paraMap.put("appID", appId);
		paraMap.put("json", URLEncoder.encode(json.toString(), "UTF-8"));
		paraMap.put("ext",
				URLEncoder
						.encode(YdPay.getInstance().getExtInfo(), "UTF-8"));

		String sign = SignUtils.getSign(appId, json.toString(), YdPay.getInstance().getExtInfo(), mKey);

		paraMap.put("sign", URLEncoder.encode(sign, "UTF-8"));

		HttpResponse.sendHttpRequest("https://pay.sdkservice.example/pay/getAllPayWay.do",
				toParamsString(paraMap), mHttpResponseHandler);
	}

	/**
	 * 将游戏的订单相关信息提交给sdk<br>
	 * 异步请求
	 *
	 * @param appId
	 *            应用id
	 * @param mKey
	 *            签名密钥
	 * @param orderNo
	 *            订单号
	 * @param uid
	 *            作为userName提交
	 * @param productNo
	 *            商品编号
	 * @param productName
	 *            商品名称
	 * @param amount
	 *            支付金额
	 * @param payWay
	 *            支付方式
	 * @param username
	 *            作为userpara提交
	 * @param userCoupon
	 *            是否使用代金券
	 * @param callbackUrl
	 *            回调地址
	 * @param mHttpResponseHandler
	 *            请求结果的回调
	 * @throws Exception
	 */
	public static void submitOrder(String appId, String mKey, String orderNo,
								   String uid, String productNo, String productName, String amount,
								   String payWay, String username, String userCoupon,
								   String callbackUrl,
								   HttpResponseHandler mHttpResponseHandler)
			throws Exception {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		json.put("orderNo", orderNo);
		json.put("userName", uid);
		json.put("productNo", productNo);
		json.put("productName", productName);
		json.put("amount", amount);
		json.put("payWay", payWay);
		json.put("userpara", username);
		json.put("userCoupon", userCoupon);
		json.put("callbackUrl", callbackUrl);
		// Role info is optional. An empty preference adds nothing, but a non-empty value that is
		// not valid JSON throws out of submitOrder. zoneid and roleid are each copied as strings
		// only when present.
		String roleinfo = PreferenceUtils.getPrefString("role_info", "");
		if(!TextUtils.isEmpty(roleinfo)) {
			JSONObject jsonObject = new JSONObject(roleinfo);
			if(jsonObject.has("zoneid")) {
				json.put("zoneId", jsonObject.getString("zoneid"));
				Log.e("hz", "submitOrder zoneId:" + jsonObject.getString("zoneid"));
			}
			if(jsonObject.has("roleid")) {
				json.put("roleId", jsonObject.getString("roleid"));
				Log.e("hz", "submitOrder roleId:" + jsonObject.getString("roleid"));
			}
		}
		json.put("returnurl", "https://return.sdkservice.example");

		// Serializing once keeps the signed JSON text and the encoded json parameter identical in
		// content; calling toString again after more puts would break that.
		String sjson = json.toString();
		paraMap.put("appID", appId);
		paraMap.put("json", URLEncoder.encode(sjson, "UTF-8"));
		paraMap.put("ext",
				URLEncoder
						.encode(YdPay.getInstance().getExtInfo(), "UTF-8"));// 携带的额外信息

		String sign = SignUtils.getSign(appId, sjson, YdPay.getInstance().getExtInfo(), mKey);

		paraMap.put("sign", URLEncoder.encode(sign, "UTF-8"));

		HttpResponse.sendHttpRequest("https://pay.sdkservice.example/pay/submitOrder.do",
				toParamsString(paraMap), mHttpResponseHandler);
	}

	/**
	 * 查询订单结果<br>
	 * 异步请求
	 *
	 * @param appId
	 *            应用id
	 * @param mKey
	 *            签名密钥
	 * @param orderNo
	 *            订单号
	 * @param mHttpResponseHandler
	 *            请求结果的回调
	 * @throws Exception
	 */
	public static void orderResultQuery(String appId, String mKey,
										String orderNo, HttpResponseHandler mHttpResponseHandler)
			throws Exception {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		// The nonce makes each query's signature differ. Example: appId "a1", orderNo "o9" and
		// nonce "14271" followed by the eight-digit day give the source "a1&o9&14271" followed by
		// that day.
		String nonceStr = getRandomNumber();
		String source = appId + "&" + orderNo + "&" + nonceStr;
		paraMap.put("appID", appId);
		paraMap.put("orders", orderNo);
		paraMap.put("nonceStr", nonceStr);
		// This uses the two-argument getSign over the joined source string, unlike the field-wise
		// signing in submitOrder.
		paraMap.put("sign",
				URLEncoder.encode(SignUtils.getSign(source, mKey), "UTF-8"));
		HttpResponse.sendHttpRequest("https://pay.sdkservice.example/pay/query",
				toParamsString(paraMap), mHttpResponseHandler);
	}

	/**
	 * Joins the entries as key=value pairs separated by '&' in HashMap iteration order. Values are
	 * appended as given, so callers must URL-encode them beforehand.
	 */
	public static String toParamsString(HashMap<String, Object> mHashMap) {
		StringBuffer sb = new StringBuffer();
		Set<String> aSet = mHashMap.keySet();
		for (String key : aSet) {
			sb.append(key + "=" + mHashMap.get(key));
			sb.append("&");
		}
		// This drops the trailing '&'. An empty map leaves sb empty, and substring(0, -1) then
		// throws StringIndexOutOfBoundsException; every caller here fills the map first.
		return sb.toString().substring(0, sb.length() - 1);
	}

	public static String getRandomNumber() {
		// A new formatter is created on each call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat yyyyMdd = new SimpleDateFormat("yyyyMMdd");
		String curDay = yyyyMdd.format(new Date());
		SecureRandom aRandom = new SecureRandom();
		// The two ints are added before any string concatenation. nextInt(90000) returns 0 to
		// 89999, so the prefix is always five digits from 10000 to 99999. A draw of 4271 gives
		// "14271" followed by the eight-digit day, thirteen characters in all.
		return aRandom.nextInt(90000) + 10000 + curDay;
	}

}
