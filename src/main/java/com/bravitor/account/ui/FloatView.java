/*
 * Keeps one ball per activity, the same way BannerView keeps its banner. The ball is added at the
 * start edge, centred vertically. A tap builds the user center URL from the saved current account,
 * the app id and the open key. It then sends that URL to mainHandler as an OPEN_WEB_VIEW message,
 * and the handler passed when the instance was built is the one kept.
 */
package com.bravitor.account.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The float ball shown over the game after login; a tap opens the user center (mainHandler
 * message 1 with the page under "url").
 */
public class FloatView {

    private static FloatView mInstance;
    private final Activity mActivity;
    private final View ballView;

    private FloatView(Context context, Activity activity, final Handler mainHandler) {
        mActivity = activity;
        // Inflated with the given context but added to the activity's content below.
        ballView = LayoutInflater.from(context).inflate(ResUtils.getLayout("yd_float_view"), null);
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The account is kept as a JSON string under "cur_account"; with none saved,
                    // "{}" makes uid and userName "".
                    JSONObject cur = new JSONObject(PreferenceUtils.getPrefString("cur_account", "{}"));
                    String uid = cur.optString("uid");
                    // Defaults to true, that is 1, when nothing is stored for this uid, including
                    // the "auto_logined_" key used when no account is saved.
                    int autoLogin = PreferenceUtils.getPrefBoolean("auto_logined_" + uid, true) ? 1 : 0;
                    // Arguments go in this order: user name, app id, 0 or 1, then open key; the
                    // format string must take them in that order.
                    String url = String.format(AppConfig.USER_CENTER_HOME_URL_FOR_SIMPLIFIED,
                            cur.optString("userName"), AccountUtils.getAPPID(), autoLogin, AccountUtils.getOpenKey());
                    Message msg = mainHandler.obtainMessage(AppConfig.OPEN_WEB_VIEW);
                    Bundle data = new Bundle();
                    data.putString("url", url);
                    msg.setData(data);
                    mainHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        activity.addContentView(ballView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public static FloatView getInstance(Context context, Activity activity, Handler mainHandler) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new FloatView(context, activity, mainHandler);
        }
        return mInstance;
    }

    public void destroy() {
        if (ballView.getParent() != null) {
            ((ViewGroup) ballView.getParent()).removeView(ballView);
        }
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
