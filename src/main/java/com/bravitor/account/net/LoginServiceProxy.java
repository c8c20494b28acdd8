/*
 * Sends account requests such as login, registration, verification codes, real-name checks,
 * sharing, notices and coupons to fixed HTTPS endpoints, and reports each reply to a UI Handler.
 * Most public methods pick a URL, a MessageType code and a caller tag, then hand off to one of
 * three workers. httpRequst posts a signed form body built by buildRequestBody, httpRequstPOST
 * posts the raw JSON, and httpRequstGET fetches a URL. Each worker runs on a new thread and, when
 * a handler is given, sends one Message whose obj is a JsonResult, with mCurFragment in its
 * Bundle. The static ext_json is shared by all threads and is refreshed before some requests.
 */
package com.bravitor.account.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.ui.BaseFragment;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.security.GlobalSecurityUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 登录服务代理类
 */
public class LoginServiceProxy {

	/**
	 * Charset name used both for URL-encoding form values and for turning the raw JSON body into
	 * bytes in httpRequstPOST.
	 */
	public static final String ENCODE = "UTF-8";
	/**
	 * Single shared instance; its handler and context come only from the first getInstance call.
	 */
	private static LoginServiceProxy instance;
	private Handler mainThreadHandler = null;
	private Context mContext = null;
	/**
	 * Extra payload built by PackageUtils.buildExt; because it is static, every request on any
	 * thread reads whichever value was built last.
	 */
	private static String ext_json = "";
	/**
	 * Attached to each callback message under the key "activity". It is read when the worker
	 * finishes, not when the request starts, so a later setCurFragment changes what an earlier
	 * pending request reports.
	 */
	private BaseFragment mCurFragment = null;

	private LoginServiceProxy(Context ctx, Handler handler) {
		mainThreadHandler = handler;
		mContext = ctx;
	}

	/**
	 * Rebuilds ext_json on every call, but only the first call creates the instance, so later ctx
	 * and handler arguments never reach mContext or mainThreadHandler.
	 */
	public static LoginServiceProxy getInstance(Context ctx, Handler handler) {
		ext_json = PackageUtils.buildExt(ctx);
		if (instance == null) {
			synchronized (LoginServiceProxy.class) {
				instance = new LoginServiceProxy(ctx, handler);
			}
		}

		return instance;
	}

	public void login(String argJson, String caller, Context ctx) {
		// Refreshes ext_json before signing; bindGameUserId, regist, retrieve and getCode do not,
		// and use the value left by an earlier call.
		ext_json = PackageUtils.buildExt(ctx);
		String url = "https://user.account.example/usr/login.do";
		httpRequst(argJson, url, MessageType.LOGIN, caller, mainThreadHandler);
	}

	public void quickRegister(String argJson, Context ctx) {
		ext_json = PackageUtils.buildExt(ctx);
		String url = "https://user.account.example/usr/registOne.do";
		httpRequst(argJson, url, MessageType.QUICK_REGIST, "quickRegister",
				mainThreadHandler);
	}

	public void deviceActive(String argJson, Context ctx) {
		ext_json = PackageUtils.buildExt(ctx);
		String url = "https://pay.account.example/pay/initalVerify.do";
		httpRequst(argJson, url, MessageType.DEVICE_ACTIVE, "deviceActive",
				mainThreadHandler);
	}

	/**
	 * Produces the form body for httpRequst. The sign covers the unencoded text
	 * appId&argJson&ext_json under the open key; for appId 1001 and argJson {"a":1} the signed
	 * text is 1001&{"a":1}& followed by ext_json. Afterwards json, ext and sign are URL-encoded,
	 * while appID is sent as is.
	 */
	public String buildRequestBody(String argJson) {
		String appId = AccountUtils.getAPPID();
		String sign = GlobalSecurityUtils.getSign(appId + "&" + argJson + "&"
				+ ext_json, AccountUtils.getOpenKey());
		HashMap<String, String> paramMap = new HashMap<String, String>();
		try {
			paramMap.put("appID", AccountUtils.getAPPID());
			paramMap.put("json", URLEncoder.encode(argJson, ENCODE));
			paramMap.put("ext", URLEncoder.encode(ext_json, ENCODE));
			paramMap.put("sign", URLEncoder.encode(sign, ENCODE));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String args = toParamsString(paramMap);
		Log.e("hz", "httpRequst ext_json :" + ext_json);
		return args;
	}

	/**
	 * Joins entries as key=value pairs separated by "&", in HashMap iteration order rather than
	 * insertion order. Values are appended as given, so callers encode them first. The map must be
	 * non-empty, since the last character is dropped to remove the trailing "&".
	 */
	public static String toParamsString(HashMap<String, String> args) {
		StringBuffer paramsBuffer = new StringBuffer();
		Set<String> keySet = args.keySet();
		Iterator<String> keys = keySet.iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			paramsBuffer.append(key + "=" + args.get(key));
			paramsBuffer.append("&");
		}
		String params = paramsBuffer.toString();
		return params.substring(0, params.length() - 1);
	}

	/**
	 * 发起httpPost请求
	 * 
	 * @param argJson
	 *            请求的json参数
	 * @param requstUrl
	 *            请求地址
	 * @param type
	 *            操作消息的标识
	 * @param caller
	 *            调用方
	 * @param threadHandler
	 *            操作主线程界面刷新的Handler
	 */
	public void httpRequst(final String argJson, final String requstUrl,
			final int type, final String caller, final Handler threadHandler) {
		// Runs the whole exchange off the calling thread; the result comes back only through
		// threadHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// HTTP_SERVER_CALLBACK_CODE marks the message as a server reply; type and caller
				// let the handler tell requests apart.
				msg.what = AppConfig.HTTP_SERVER_CALLBACK_CODE;
				JsonResult rsltMsg = new JsonResult();
				rsltMsg.setType(type);
				rsltMsg.setCaller(caller);
				try {
					URL url = new URL(requstUrl);
					HttpURLConnection urlConn = (HttpURLConnection) url
							.openConnection();

					urlConn.setRequestMethod("POST");
					// 20-second connect limit and 8-second read limit; going past either throws
					// and lands in the catch block.
					urlConn.setConnectTimeout(20000);
					urlConn.setReadTimeout(8000);
					urlConn.setDoOutput(true);
					urlConn.setDoInput(true);
					urlConn.setUseCaches(false);
					urlConn.connect();
					// Parsing argJson here means malformed JSON fails after the connection opens
					// but before any body is written.
					rsltMsg.setRequestData(new JSONObject(argJson));

					DataOutputStream dos = new DataOutputStream(
							urlConn.getOutputStream());
					// writeBytes writes only the low byte of each char, so non-ASCII text reaches
					// the server only through the URL-encoding done in buildRequestBody.
					dos.writeBytes(buildRequestBody(argJson));
					dos.flush();
					dos.close();

					// The HTTP status is not checked here; HttpURLConnection throws on error
					// statuses such as 404 when the input stream is requested, which routes them
					// to the catch block.
					InputStream in = urlConn.getInputStream();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();
					String str = "";
					// readLine strips line breaks, so a multi-line reply is joined into one
					// string.
					while ((str = br.readLine()) != null) {
						sb.append(str);
					}

					String jsonStr = sb.toString();

					JSONObject jsonObject = new JSONObject(jsonStr);

					// statusCode must be set before content is read, because isSuccess decides
					// whether content becomes data or message.
					if (jsonObject.has("statusCode"))
						rsltMsg.setCode(jsonObject.getInt("statusCode"));
					if (jsonObject.has("content")) {
						if (rsltMsg.isSuccess()) {
							rsltMsg.setData(jsonObject.getString("content"));
						} else {
							rsltMsg.setMessage(jsonObject.getString("content"));
						}
					}
				} catch (Exception e) {
					// Any failure, whether network, timeout, bad JSON or a missing field, is
					// replaced by the code ErrorCode derives from mContext, with its text from
					// ErrorDescMap.
					int statusCode = ErrorCode
							.getErrorCode(mContext);
					rsltMsg.setCode(statusCode);
					rsltMsg.setMessage(ErrorCode.ErrorDescMap
							.get(statusCode));
				} finally {
					// Runs on both success and failure, so the handler gets exactly one message
					// per request unless threadHandler is null.
					if (threadHandler != null) {
						msg.obj = rsltMsg;
						Bundle data = new Bundle();
						data.putSerializable("activity", mCurFragment);
						msg.setData(data);
						threadHandler.sendMessage(msg);
					}
				}
			}
		}).start();

	}

	/**
	 * Fetches invitation info by GET; appID, inviteNew=1 and channelId go in the query string
	 * rather than a body.
	 */
	public void toShare() {
		String channlId = PackageUtils.getCHANNELID(mContext);

		String url = "https://user.account.example/api/v3/app/info/invitation" + "?appID="
				+ AccountUtils.getAPPID() + "&" + "inviteNew=1"+"&"
				+"channelId="+channlId;
		httpRequstGET(url, MessageType.SHARE, "share", mainThreadHandler);
	}

	/**
	 * Unlike httpRequst, sends argJson as UTF-8 bytes without appID, ext or sign, and checks the
	 * HTTP status explicitly.
	 */
	public void httpRequstPOST(final String argJson, final String requstUrl,
			final int type, final String caller, final Handler threadHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = AppConfig.HTTP_SERVER_CALLBACK_CODE;
				JsonResult rsltMsg = new JsonResult();
				rsltMsg.setType(type);
				rsltMsg.setCaller(caller);
				try {
					URL url = new URL(requstUrl);
					HttpURLConnection urlConn = (HttpURLConnection) url
							.openConnection();

					urlConn.setRequestMethod("POST");
					urlConn.setConnectTimeout(20000);
					urlConn.setReadTimeout(8000);
					urlConn.setDoOutput(true);
					urlConn.setDoInput(true);
					urlConn.setUseCaches(false);
					urlConn.connect();

					DataOutputStream dos = new DataOutputStream(
							urlConn.getOutputStream());
					dos.write(argJson.getBytes(ENCODE));
					dos.flush();
					dos.close();
					int code = urlConn.getResponseCode();
					// For any status other than 200, only the error stream is logged; the handler
					// still gets a message whose JsonResult carries just type and caller.
					if (code == 200) {
						InputStream in = urlConn.getInputStream();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(in));
						StringBuilder sb = new StringBuilder();
						String str = "";
						while ((str = br.readLine()) != null) {
							sb.append(str);
						}

						String jsonStr = sb.toString();
						JSONObject jsonObject = new JSONObject(jsonStr);
						Log.e("hz", "jsonObject :" + jsonObject);

						if (jsonObject.has("statusCode")) {
							rsltMsg.setCode(jsonObject.getInt("statusCode"));
							// Data first holds the whole reply text; on success it is overwritten
							// with content below.
							rsltMsg.setData(jsonStr);
						}
						if (jsonObject.has("content")) {
							if (rsltMsg.isSuccess()) {
								rsltMsg.setData(jsonObject.getString("content"));
								// getString throws if "message" is absent, which sends an
								// otherwise successful reply down the catch path as an error.
								rsltMsg.setMessage(jsonObject.getString("message"));
							} else {
								rsltMsg.setMessage(jsonObject
										.getString("content"));
							}
						}
					} else {
						Log.e("hz",
								"connection.getErrorStream(): "
										+ urlConn.getErrorStream());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("hz", "httpRequst exception : " + e.getMessage());
					int statusCode = ErrorCode
							.getErrorCode(mContext);
					rsltMsg.setCode(statusCode);
					rsltMsg.setMessage(ErrorCode.ErrorDescMap.get(statusCode));
				} finally {
					if (threadHandler != null) {
						msg.obj = rsltMsg;
						Bundle data = new Bundle();
						data.putSerializable("activity", mCurFragment);
						msg.setData(data);
						threadHandler.sendMessage(msg);
					}
				}
			}
		}).start();

	}


	/**
	 * GET variant with no request body; on success, content is expected to be a JSON object or
	 * JSON null.
	 */
	public void httpRequstGET(final String requstUrl, final int type,
			final String caller, final Handler threadHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = AppConfig.HTTP_SERVER_CALLBACK_CODE;
				JsonResult rsltMsg = new JsonResult();
				rsltMsg.setType(type);
				rsltMsg.setCaller(caller);
				try {
					URL url = new URL(requstUrl);
					HttpURLConnection urlConn = (HttpURLConnection) url
							.openConnection();
					urlConn.setRequestMethod("GET");
					urlConn.setConnectTimeout(20000);
					urlConn.setReadTimeout(8000);
					urlConn.connect();
					int code = urlConn.getResponseCode();
					if (code == 200) {
						InputStream in = urlConn.getInputStream();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(in));
						StringBuilder sb = new StringBuilder();
						String str = "";
						while ((str = br.readLine()) != null) {
							sb.append(str);
						}

						String jsonStr = sb.toString();

						JSONObject obj = new JSONObject(jsonStr);
						if (obj.has("statusCode")) {
							rsltMsg.setCode(obj.getInt("statusCode"));
							rsltMsg.setData(jsonStr);
						}
						if (obj.has("content")) {
							if (rsltMsg.isSuccess()) {
								// org.json represents JSON null as JSONObject.NULL, whose
								// equals(null) is true, so a null content yields empty data
								// instead of an exception from getJSONObject.
								if (obj.get("content").equals(null)) {
									rsltMsg.setData("");
								} else {
									rsltMsg.setData(obj
											.getJSONObject("content")
											.toString());
								}
							} else {
								// On failure, content must also be an object; a plain string here
								// throws, and the error-code path replaces the message.
								rsltMsg.setMessage(obj.getJSONObject("content")
										.toString());
							}
						}
					} else {
						Log.e("hz",
								"connection.getErrorStream(): "
										+ urlConn.getErrorStream());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("hz", "httpRequst exception : " + e.getMessage());
					int statusCode = ErrorCode
							.getErrorCode(mContext);
					rsltMsg.setCode(statusCode);
					rsltMsg.setMessage(ErrorCode.ErrorDescMap.get(statusCode));
				} finally {
					if (threadHandler != null) {
						msg.obj = rsltMsg;
						Bundle data = new Bundle();
						data.putSerializable("activity", mCurFragment);
						msg.setData(data);
						threadHandler.sendMessage(msg);
					}
				}
			}
		}).start();

	}

	/**
	 * Uses the signed form post; ext_json here is whatever the last refresh produced.
	 */
	public void bindGameUserId(String argJson) {
		String url = "https://user.account.example/usr/bindGame.do";
		httpRequst(argJson, url, MessageType.BIND_GAME_USERID,
				"bindGameUserId", mainThreadHandler);
	}

	/**
	 * The only request here that takes its own handler, so the reply can go somewhere other than
	 * mainThreadHandler.
	 */
	public void getCode(String argJson, Handler handler) {
		String url = "https://user.account.example/common/sendVerifyCode.do";
		httpRequst(argJson, url, MessageType.RETRIEVE_GETCODE, "getCode",
				handler);
	}

	public void getAnnouncement() {
		String url = "https://user.account.example/api/v3/app/notice" + "?appID="
				+ AccountUtils.getAPPID();
		httpRequstGET(url, MessageType.ANNOUNCEMENT, "announcement",
				mainThreadHandler);
	}

	public void regist(String argJson) {
		String url = "https://user.account.example/usr/regist.do";
		httpRequst(argJson, url, MessageType.REGIST, "regist",
				mainThreadHandler);
	}

	public void retrieve(String argJson) {
		String url = "https://user.account.example/usr/resetPasswd.do";
		httpRequst(argJson, url, MessageType.RETRIEVE, "retrieve",
				mainThreadHandler);
	}

	public void setCurFragment(BaseFragment baseFragment) {
		mCurFragment = baseFragment;
	}

	/**
	 * getVerifi, submit, telRigist, getOneKeyToken and receiveCoupon all pass the caller tag
	 * "realname", so only their type codes tell their replies apart.
	 */
	public void getVerifi(String argJson) {
		String url = "https://user.account.example/api/v3/user/verify/code";
		httpRequstPOST(argJson, url, MessageType.VERIFICATION, "realname",
				mainThreadHandler);
	}

	/**
	 * Reports as MessageType.LOGIN like login and getOneKeyLogin; the caller tag "channellogin"
	 * separates them.
	 */
	public void getChannelLogin(String argJson) {
		String url = "https://user.account.example/api/v3/union/notice/login";
		httpRequstPOST(argJson, url, MessageType.LOGIN, "channellogin",
				mainThreadHandler);
	}

	public void submit(String argJson) {
		String url = "https://user.account.example/api/v3/user/identity/submit";
		httpRequstPOST(argJson, url, MessageType.REALNAME, "realname",
				mainThreadHandler);
	}

	public void telRigist(String argJson) {
		String url = "https://user.account.example/api/v3/user/register/phone";
		httpRequstPOST(argJson, url, MessageType.TELRIGIST, "realname",
				mainThreadHandler);
	}
	public void getOneKeyLogin(String argJson) {
		String url = "https://user.account.example/api/v3/usr/phone/login";
		httpRequstPOST(argJson, url, MessageType.LOGIN, "onekeylogin",
				mainThreadHandler);
	}
	public void getOneKeyToken(String argJson) {
		String url = "https://user.account.example/api/v3/app/usr/phone/secret";
		httpRequstPOST(argJson, url, MessageType.ONEKEYTOKEN, "realname",
				mainThreadHandler);
	}
	public void receiveCoupon(String argJson) {
		String url = "https://user.account.example/api/v3/user/coupon/receive";
		httpRequstPOST(argJson, url, MessageType.COUPON, "realname",
				mainThreadHandler);
	}
}
