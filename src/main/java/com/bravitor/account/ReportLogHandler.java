/*
 * Turns the reply to a log report into exactly one call on the given listener. A parsed reply
 * passes on its statusCode and content as they are. A parse error or a failed request gives -1
 * with an error text.
 */
package com.bravitor.account;

import android.os.Looper;
import android.util.Log;

import com.bravitor.account.net.HttpResponseHandler;

import org.json.JSONObject;

class ReportLogHandler extends HttpResponseHandler {
    final YDTool ydTool;
    final OnResultListener mOnResultListener;

    ReportLogHandler(final YDTool ydTool, Looper looper, final OnResultListener mOnResultListener) {
        super(looper);
        this.ydTool = ydTool;
        this.mOnResultListener = mOnResultListener;
    }


    @Override
    public void onSuccess(String response) {
        Log.e("hz", "reportLog: " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("statusCode");
            // getString throws if "content" is missing, so a reply without it lands in the catch
            // and the listener gets -1 rather than a partial result.
            String message = jsonObject.getString("content");
            mOnResultListener.onResult(code, message);
        } catch (Exception e) {
            Log.e("hz", "reportLog failure, caused by " + e.getMessage());
            mOnResultListener.onResult(-1, "status error");
        }
    }

    @Override
    public void onFailure(int code) {
        Log.e("hz", "reportLog errorCode:" + code);
        // The failing code is appended to the text, e.g. 404 gives (-1, "status error:404").
        mOnResultListener.onResult(-1, "status error:" + code);
    }

    @Override
    public void onStart() {
    }
}
