/*
 * Wraps a text check and three server lookups behind callbacks on OnResultListener. Each public
 * method first validates its input, answering at once if it is bad. Otherwise it sends the request
 * through YdPayHttpUsage and parses the JSON reply in an anonymous HttpResponseHandler built with
 * the main looper. Every reply has the shape statusCode plus content, and the lookups read
 * content.agreeInfos and pick entries by type (1, 2 or 12). The lookups answer -1 on empty input
 * or any error, 0 when the matching entry is closed and 1 when it is open. The word check answers
 * -1 on bad input, 0 on failure, and otherwise passes on the server's result.
 */
package com.bravitor.account;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravitor.account.net.HttpResponseHandler;
import com.bravitor.account.net.YdPayHttpUsage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className：YDTool
 * @function 有点工具类
 **/

public class YDTool {

    /**
     * One shared instance, created on the first getInstance call.
     */
    private static YDTool instance;

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static YDTool getInstance() {
        if (instance == null) {
            instance = new YDTool();
        }
        return instance;
    }

    /**
     * 敏感字校验
     *
     * @param sdp
     * @param uid
     * @param words
     * @param mOnResultListener
     */
    public void isSensitiveWords(String sdp, String uid, String words, final OnResultListener mOnResultListener) {

        // Bad input is answered before any request is sent. Null or empty words give -1, and so
        // does text longer than 300 characters. For example, a 301-character string gives (-1,
        // "words is too long").
        if (TextUtils.isEmpty(words)) {
            mOnResultListener.onResult(-1, "words is empty");
        } else if (words.length() > 300) {
            mOnResultListener.onResult(-1, "words is too long");
        } else {
            YdPayHttpUsage.isSensitiveWords(sdp, uid, words, new HttpResponseHandler(Looper.getMainLooper()) {
                @Override
                public void onSuccess(String response) {
                    Log.e("hz", "Sensitive: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("statusCode"); // 状态码
                        // Only status 200 reads content.result, and that value is passed on
                        // unchanged as the result code. Any other status gives 0 with the status
                        // appended, e.g. 500 gives (0, "check fail:500").
                        if (status == 200) {
                            JSONObject content= jsonObject.getJSONObject("content");
                            int result = content.getInt("result");  //校验结果类型
                            mOnResultListener.onResult(result, "check success");
                        } else {
                            mOnResultListener.onResult(0, "check fail:" + status);
                        }
                    } catch (Exception e) {
                        // On a parse error the stack trace is printed and the listener gets no
                        // callback on this path.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // A failed request reports 0, the same code as a non-200 status, so callers
                    // can only tell the two apart by the message text.
                    mOnResultListener.onResult(0, "check fail:" + errorCode);
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    /**
     * 获取隐私协议状态
     *
     * @param sdp
     * @param uid
     * @param token
     */
    public void getPrivacyInfo(String sdp, String uid, String token, final OnResultListener mOnResultListener) {
        // Only sdp is checked. If it is empty, the listener gets -1 with "appId is empty" and
        // nothing is sent.
        if (TextUtils.isEmpty(sdp)) {
            mOnResultListener.onResult(-1, "appId is empty");
        } else {
            //type 协议类型：1 隐私协议开关信息 2 隐私声明（检测是否收集隐私开关）
            YdPayHttpUsage.getYinsiUrl(sdp, uid, token, 1, new HttpResponseHandler(Looper.getMainLooper()) {
                @Override
                public void onSuccess(String response) {
                    Log.e("hz", "PrivacyInfo: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("statusCode"); // 状态码

                        if (status == 200) {
                            JSONObject content = jsonObject.getJSONObject("content");
                            //协议信息 ， 0关闭，1打开
                            JSONArray agreeInfos = content.getJSONArray("agreeInfos");
                            // Every entry is scanned, and each entry of type 1 makes its own
                            // callback. The listener can therefore be called more than once, or
                            // never if no entry has type 1. For example,
                            // [{type:2},{type:1,status:1}] gives one call, (1, "status open"). An
                            // empty array gives -1.
                            if (agreeInfos.length() > 0) {
                                for (int i = 0; i < agreeInfos.length(); i++) {
                                    if (agreeInfos.getJSONObject(i).getInt("type") == 1) {
                                        if (agreeInfos.getJSONObject(i).getInt("status") == 1) { //1打开协议，0关闭协议
                                            mOnResultListener.onResult(1, "status open");
                                        } else {
                                            mOnResultListener.onResult(0, "status close");
                                        }
                                    }
                                }
                            } else {
                                mOnResultListener.onResult(-1, "agreeInfos null");
                            }

                        } else {
                            mOnResultListener.onResult(-1, "status error");
                        }
                    } catch (Exception e) {
                        // The catch also covers an entry without "type" or "status". If a callback
                        // already fired for an earlier entry, the listener then gets a second call
                        // with -1.
                        Log.e("hz", "PrivacyInfo failure, caused by " + (e != null ? e.getMessage() : ""));
                        mOnResultListener.onResult(-1, "status error");
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // A failed request gives -1 with the code appended, e.g. (-1, "status
                    // error:503").
                    Log.e("hz", "PrivacyInfo errorCode:" + errorCode);
                    mOnResultListener.onResult(-1, "status error:" + errorCode);
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    /**
     * 获取隐私声明状态（判断是否收集隐私）
     *
     * @param sdp
     * @param uid
     * @param token
     */
    public void getPrivacyCheckInfo(String sdp, String uid, String token, final OnResultListener mOnResultListener) {
        // The same empty-sdp check as getPrivacyInfo. Only the requested type differs.
        if (TextUtils.isEmpty(sdp)) {
            mOnResultListener.onResult(-1, "appId is empty");
        } else {
            //type 协议类型：1 隐私协议开关信息 2 隐私声明（检测是否收集隐私开关）
            YdPayHttpUsage.getYinsiUrl(sdp, uid, token, 2, new HttpResponseHandler(Looper.getMainLooper()) {
                @Override
                public void onSuccess(String response) {
                    Log.e("hz", "getPrivacyCheckInfo: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("statusCode"); // 状态码

                        if (status == 200) {
                            JSONObject content = jsonObject.getJSONObject("content");
                            //协议信息 ， 0关闭，1打开
                            JSONArray agreeInfos = content.getJSONArray("agreeInfos");
                            if (agreeInfos.length() > 0) {
                                for (int i = 0; i < agreeInfos.length(); i++) {
                                    // Only entries of type 2 count here. Several of them mean
                                    // several callbacks, and none means no callback at all.
                                    if (agreeInfos.getJSONObject(i).getInt("type") == 2) {
                                        if (agreeInfos.getJSONObject(i).getInt("status") == 1) { //1打开协议，0关闭协议
                                            mOnResultListener.onResult(1, "status open");
                                        } else {
                                            mOnResultListener.onResult(0, "status close");
                                        }
                                    }
                                }
                            } else {
                                mOnResultListener.onResult(-1, "agreeInfos null");
                            }

                        } else {
                            mOnResultListener.onResult(-1, "status error");
                        }
                    } catch (Exception e) {
                        Log.e("hz", "PrivacyCheckInfo failure, caused by " + (e != null ? e.getMessage() : ""));
                        mOnResultListener.onResult(-1, "status error");
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    Log.e("hz", "PrivacyCheckInfo errorCode:" + errorCode);
                    mOnResultListener.onResult(-1, "status error:" + errorCode);
                }

                @Override
                public void onStart() {

                }
            });
        }
    }


    /**
     * 获取游戏公告的详细状态信息
     *
     * @param sdp
     * @param uid
     * @param token
     * @param mOnResultListener
     */
    public void getNoticeInfo(String sdp, String uid, String token, final OnResultListener mOnResultListener) {
        // Only sdp is checked. An empty one answers -1 at once.
        if (TextUtils.isEmpty(sdp)) {
            mOnResultListener.onResult(-1, "appId is empty");
        } else {
            //type 协议类型：12 游戏公告
            YdPayHttpUsage.getYinsiUrl(sdp, uid, token, 12, new HttpResponseHandler(Looper.getMainLooper()) {
                @Override
                public void onSuccess(String response) {
                    Log.e("hz", "NoticeInfo: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("statusCode"); // 状态码

                        if (status == 200) {
                            JSONObject content = jsonObject.getJSONObject("content");
                            //协议信息 ， 0关闭，1打开
                            JSONArray agreeInfos = content.getJSONArray("agreeInfos");
                            if (agreeInfos.length() > 0) {
                                for (int i = 0; i < agreeInfos.length(); i++) {
                                    // Only entries of type 12 count, and each one found makes its
                                    // own callback.
                                    if (agreeInfos.getJSONObject(i).getInt("type") == 12) {
                                        // Both branches pass the entry's url as the message, so
                                        // only the code tells open (1) from closed (0). An entry
                                        // without "url" throws, and the catch then reports (-1,
                                        // "status error").
                                        if (agreeInfos.getJSONObject(i).getInt("status") == 1) { //1打开协议，0关闭协议
                                            //带回URL 地址
                                            mOnResultListener.onResult(1, agreeInfos.getJSONObject(i).getString("url"));
                                        } else {
                                            mOnResultListener.onResult(0, agreeInfos.getJSONObject(i).getString("url"));
                                        }
                                    }
                                }
                            } else {
                                mOnResultListener.onResult(-1, "agreeInfos null");
                            }

                        } else {
                            mOnResultListener.onResult(-1, "status error");
                        }
                    } catch (Exception e) {
                        Log.e("hz", "NoticeInfo failure, caused by " + (e != null ? e.getMessage() : ""));
                        mOnResultListener.onResult(-1, "status error");
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    Log.e("hz", "NoticeInfo errorCode:" + errorCode);
                    mOnResultListener.onResult(-1, "status error:" + errorCode);
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

}
